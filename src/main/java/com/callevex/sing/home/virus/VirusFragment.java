package com.callevex.sing.home.virus;

import com.liquid.box.fragment.BaseFragment;

/**
 * A tab page that shows its title (the tab name).
 */
public class VirusFragment extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_virus";
    }
}
