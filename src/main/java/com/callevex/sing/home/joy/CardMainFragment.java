package com.callevex.sing.home.joy;

import com.liquid.box.fragment.BaseFragment;

/**
 * A tab page that shows its title (the tab name).
 */
public class CardMainFragment extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_card";
    }
}
