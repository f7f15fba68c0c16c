package com.liquid.box.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    /** A plain page shows its title: the tab name from the "title" argument. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getActivity());
        title.setText(getArguments() != null ? getArguments().getString("title", getPageName()) : getPageName());
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        return title;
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
