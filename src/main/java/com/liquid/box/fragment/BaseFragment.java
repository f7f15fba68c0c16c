package com.liquid.box.fragment;

import android.app.Fragment;

import app.guard.StatsReporter;
import app.guard.StatusBarHelper;

/**
 * A tab page. isFirstEnter stays true until the page has been resumed once, so visibility
 * changes before that (the page is still loading) are left to the page's own start.
 */
public class BaseFragment extends Fragment {

    protected boolean isFirstEnter = true;

    /** The page name reported when the page shows. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    public void initStatusBar() {
        StatusBarHelper.with(this).setDarkFont(false).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirstEnter = false;
        if (getUserVisibleHint()) {
            initStatusBar();
            StatsReporter.report(getPageName(), null);
        }
    }
}
