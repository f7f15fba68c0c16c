package com.callevex.sing.home.video;

import com.liquid.box.fragment.BaseFragment;

/**
 * A tab page that shows its title (the tab name).
 */
public class VideoTabFragment extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_video";
    }
}
