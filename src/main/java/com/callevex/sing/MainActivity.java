package com.callevex.sing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.guard.AppConfig;
import app.guard.TabConfigManager;
import app.guard.TabFragmentHelper;
import app.guard.TaskManager;

/**
 * The launcher: a bottom bar with one button per configured tab and the selected tab's page
 * above it. Pages are created once and then shown or hidden, with their user-visible hint set.
 * The tabs come from the saved or bundled config; the server's list, saved by
 * TabConfigManager.requestTabConfig, applies at the next start. The start also loads the user
 * and the server's settings (AppConfig); the first page is made once the settings answered or
 * failed, as the pages read them when they are made (the sing page's lucky box, the tab classes).
 */
public class MainActivity extends Activity {
    private final List<TabConfigManager.NavigationTab> tabs = new ArrayList<>();
    private LinearLayout tabBar;
    private int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tab_bar);
        // a copy: TabConfigManager refills its own list in place when the server answers
        tabs.addAll(TabConfigManager.getTabs());
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView button = new TextView(this);
            button.setText(tabs.get(i).name);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(position);
                }
            });
            tabBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        EventBus.getDefault().register(this);
        TabConfigManager.requestTabConfig();
        TaskManager.getInstance().refreshUserInfo();
        RetrofitHttpManager.post("http://api.songplay.example/sing/behaviors/config").execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") == 1) {
                        AppConfig.update(json.optJSONObject("data"));
                    }
                } catch (Exception e) {
                }
                showFirstTab();
            }

            @Override
            public void onError(ApiException e) {
                showFirstTab();
            }
        });
    }

    private void showFirstTab() {
        if (selected == -1 && !isFinishing() && !isDestroyed()) {
            selectTab(0);
        }
    }

    public void selectTab(int position) {
        if (position == selected) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment current = fm.findFragmentByTag("tab" + selected);
        if (current != null) {
            current.setUserVisibleHint(false);
            transaction.hide(current);
        }
        Fragment page = fm.findFragmentByTag("tab" + position);
        if (page == null) {
            Bundle args = new Bundle();
            String className = TabFragmentHelper.getTabClassNameFromList(tabs, position, args);
            if (position < tabs.size()) {
                args.putString("title", tabs.get(position).name);
            }
            page = Fragment.instantiate(this, className, args);
            transaction.add(R.id.main_container, page, "tab" + position);
        } else {
            page.setUserVisibleHint(true);
            transaction.show(page);
        }
        transaction.commitNow();
        selected = position;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#FA6400") : Color.GRAY);
        }
    }

    public int getSelectedTab() {
        return selected;
    }

    /** Code 2 selects the tab whose key the event carries (TabNavigator.switchTo and the dialogs). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.code != 2) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).key.equals(event.key)) {
                selectTab(i);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
