package com.callevex.sing.home.video;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liquid.box.fragment.BaseFragment;

/**
 * A tab page that shows its title: the tab name from the "title" argument, else "视频".
 */
public class VideoTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getActivity());
        title.setText(getArguments() != null ? getArguments().getString("title", "视频") : "视频");
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        return title;
    }

    @Override
    public String getPageName() {
        return "p_video";
    }
}
