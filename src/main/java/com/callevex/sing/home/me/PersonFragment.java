package com.callevex.sing.home.me;

import com.liquid.box.fragment.BaseFragment;

/**
 * A tab page that shows its title (the tab name).
 */
public class PersonFragment extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_person";
    }
}
