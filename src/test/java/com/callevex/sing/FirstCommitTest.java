/*
 * Tests the sing page and the pure helpers it relies on: MainActivity's first tab against the stub
 * Host server, TimeFormatter's three formats, and how TabConfigManager and TabFragmentHelper turn
 * tab JSON and positions into fragment classes. reset runs before and after each test because the
 * tab list and AppConfig fields are static and would otherwise carry over between tests, and the
 * server must be stopped.
 */
package com.callevex.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.callevex.sing.customview.TitleView;
import com.callevex.sing.home.joy.CardMainFragment;
import com.callevex.sing.home.me.PersonFragment;
import com.callevex.sing.home.me.PersonFragment2;
import com.callevex.sing.home.sing.SingFragment;
import com.callevex.sing.home.sing.singview.lrcview.LrcView;
import com.callevex.sing.home.task.TaskFragment;
import com.callevex.sing.home.task.TaskFragmentNew;
import com.callevex.sing.home.task.TaskFragmentSingle;
import com.callevex.sing.home.video.VideoTabFragment;
import com.callevex.sing.home.virus.VirusFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.guard.AppConfig;
import app.guard.TabConfigManager;
import app.guard.TabFragmentHelper;
import app.guard.TimeFormatter;
import stubhost.Host;

/** The first commit's files built and joined: the sing page from its own code, and its pure rules. */
@RunWith(RobolectricTestRunner.class)
public class FirstCommitTest {

    @Before
    @After
    public void reset() {
        TabConfigManager.navigationTabs.clear();
        AppConfig.taskPageStyle = 0;
        AppConfig.tabStyle = 0;
        // An empty cardUrl is the baseline; one test sets a URL to see it passed on as an
        // argument.
        AppConfig.cardUrl = "";
        Host.stopServer();
    }

    @Test
    public void singFragmentInflatesFragmentSingOnTheLauncher() throws Exception {
        Host.start();
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        Fragment page = null;
        // the first page comes once the server's settings answered
        for (long end = System.currentTimeMillis() + 5000; page == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            page = main.getFragmentManager().findFragmentByTag("tab0");
        }
        assertTrue(page instanceof SingFragment);
        View root = page.getView();
        assertTrue(root.findViewById(R.id.title_view) instanceof TitleView);
        assertTrue(root.findViewById(R.id.au_lrcView) instanceof LrcView);
        assertTrue(root.findViewById(R.id.song_key_views) instanceof LinearLayout);
        // closed, so its page leaves the bus, the account listeners and the shared players
        start.pause().stop().destroy();
    }

    @Test
    public void timeFormatterWritesItsThreeFormats() {
        // 90061 s is 25 h 1 min 1 s, shown as 01:01:01, so hours wrap at a day: 90061 − 86400 =
        // 3661.
        assertEquals(Arrays.asList("02:05", "01:02:05", "01:01:01"),
                Arrays.asList(TimeFormatter.formatElapsed(125), TimeFormatter.formatElapsed(3725), TimeFormatter.formatElapsed(90061)));
        assertEquals(Arrays.asList("00:02:05", "01:02:05", "00:00:00"), Arrays.asList(TimeFormatter.formatElapsedHourPadded(125),
                TimeFormatter.formatElapsedHourPadded(3725), TimeFormatter.formatElapsedHourPadded(0)));
        // A full day, 86400 s, likewise shows as zero.
        assertEquals(Arrays.asList("02分05秒", "01时02分05秒", "00时00分00秒"), Arrays.asList(TimeFormatter.formatElapsedChinese(125),
                TimeFormatter.formatElapsedChinese(3725), TimeFormatter.formatElapsedChinese(86400)));
    }

    @Test
    public void navigationTabsDropForbiddenOnesAndSortByIndex() throws Exception {
        // The input gives the forbidden tab 'x' and a tab 'first' with no index, among indexed
        // ones.
        List<TabConfigManager.NavigationTab> tabs = TabConfigManager.NavigationTab.fromJsonArray(new JSONArray("["
                + "{index:2,navigation_key:'c'},{index:0,forbid:1,navigation_key:'x'},{index:0,navigation_key:'a'},"
                + "{index:2,navigation_key:'d'},{navigation_key:'first',navigation_name:'N'},{index:1,navigation_key:'b'}]"));
        // The parser fills and returns the shared static list, not a new one.
        assertSame(TabConfigManager.navigationTabs, tabs);
        List<String> keys = new ArrayList<>();
        for (TabConfigManager.NavigationTab tab : tabs) {
            keys.add(tab.key);
        }
        // Forbid 1 drops 'x'. A missing index sorts as 0, and equal indexes keep input order: 'a'
        // before 'first', 'c' before 'd'.
        assertEquals(Arrays.asList("a", "first", "b", "c", "d"), keys);
        assertEquals("N", tabs.get(1).name);
        TabConfigManager.NavigationTab.fromJsonArray(new JSONArray());
        // An empty array leaves the list as it was, still five tabs.
        assertEquals(5, tabs.size());
    }

    @Test
    public void tabFragmentHelperMapsKeysAndPositionsToPages() throws Exception {
        List<TabConfigManager.NavigationTab> tabs = TabConfigManager.NavigationTab.fromJsonArray(new JSONArray("["
                + "{index:0,navigation_key:'key_answer_page'},{index:1,navigation_key:'key_virus_page'},{index:2,navigation_key:'key_h5_page'},"
                + "{index:3,navigation_key:'key_task_page'},{index:4,navigation_key:'key_task_page_new'},{index:5,navigation_key:'key_my_page'},"
                + "{index:6,navigation_key:'other'}]"));
        // The seventh key, 'other', is unknown and maps to SingFragment, as an empty list does
        // below.
        List<Class<?>> plain = Arrays.asList(SingFragment.class, VirusFragment.class, CardMainFragment.class, TaskFragment.class,
                TaskFragmentNew.class, PersonFragment.class, SingFragment.class);
        List<Class<?>> styled = Arrays.asList(SingFragment.class, VirusFragment.class, VideoTabFragment.class, TaskFragmentSingle.class,
                TaskFragmentNew.class, PersonFragment2.class, SingFragment.class);
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals(plain.get(i).getName(), TabFragmentHelper.getTabClassNameFromList(tabs, i, new Bundle()));
        }
        assertEquals(SingFragment.class.getName(), TabFragmentHelper.getTabClassNameFromList(new ArrayList<>(), 3, null));
        AppConfig.cardUrl = "http://api.example/card";
        Bundle args = new Bundle();
        // By position with no list: 1 is the card page, which writes cardUrl into args under
        // "url", and an unknown position such as 9 falls back to SingFragment.
        assertEquals(Arrays.asList(SingFragment.class.getName(), CardMainFragment.class.getName(), TaskFragment.class.getName(),
                PersonFragment.class.getName(), SingFragment.class.getName()), Arrays.asList(TabFragmentHelper.getTabClassName(0, null),
                TabFragmentHelper.getTabClassName(1, args), TabFragmentHelper.getTabClassName(2, null),
                TabFragmentHelper.getTabClassName(3, null), TabFragmentHelper.getTabClassName(9, null)));
        assertEquals("http://api.example/card", args.getString("url"));

        // Style 1 swaps the h5, task and my pages for VideoTabFragment, TaskFragmentSingle and
        // PersonFragment2; the other pages stay the same.
        AppConfig.taskPageStyle = 1;
        AppConfig.tabStyle = 1;
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals(styled.get(i).getName(), TabFragmentHelper.getTabClassNameFromList(tabs, i, new Bundle()));
        }
        assertEquals(Arrays.asList(TaskFragmentSingle.class.getName(), PersonFragment2.class.getName()),
                Arrays.asList(TabFragmentHelper.getTabClassName(2, null), TabFragmentHelper.getTabClassName(3, null)));
    }
}
