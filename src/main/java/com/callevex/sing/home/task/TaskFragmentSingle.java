package com.callevex.sing.home.task;

import com.liquid.box.fragment.BaseFragment;

/**
 * A tab page that shows its title (the tab name).
 */
public class TaskFragmentSingle extends BaseFragment {

    @Override
    public String getPageName() {
        return "p_task_single";
    }
}
