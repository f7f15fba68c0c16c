/*
 * Drives MainActivity under Robolectric from launch through its first screen. Each test starts
 * from reset static tab and AppConfig state, builds the activity with start(), then pumps the main
 * looper with waitFor until asynchronous HTTP replies land. The first test checks the tab bar, the
 * first song and the config values, then posts a MessageEvent on the default EventBus to switch
 * tabs. The second fetches the server tab list through TabConfigManager, checks both places it is
 * stored, then restarts with the server stopped to see that stored reply come back. The third
 * clears CloneGuard's static instance so that a second launch finishes.
 */
package com.callevex.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callevex.sing.home.me.PersonFragment;
import com.callevex.sing.home.sing.SingFragment;
import com.liquid.box.BaseApplication;
import com.liquid.box.message.MessageEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.guard.AppConfig;
import app.guard.CloneGuard;
import app.guard.PrefsUtil;
import app.guard.TabConfigManager;
import stubhost.Host;

/** The start: launcher, tabs from the config, the sing page's first song, the clone check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set by start() and read by tearDown, so every activity a test starts is paused, stopped and
     * destroyed after it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server is started before any request is made and stopped again in tearDown, so each
        // test begins with it answering.
        Host.start();
        // The tab list and the private loading flag are static and outlive a test, so both are
        // reset here to give every launch an empty list with no request marked as loading.
        TabConfigManager.navigationTabs.clear();
        ((AtomicBoolean) field(TabConfigManager.class, "loading").get(null)).set(false);
        // These differ from what the server's config sets (1 and 3), so the first test's checks of
        // these two fields can only pass if that config was applied.
        AppConfig.luckyBoxSwitch = 0;
        AppConfig.withdraw_level = 10;
        // no new-user guide dialog: the sing page starts its song at once
        PrefsUtil.putBoolean("file_user_data", "is_first_enter_home", false);
    }

    @After
    public void tearDown() {
        // The lifecycle calls are skipped once the activity is already destroyed, so the
        // controller is only driven down once.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Host.stopServer();
    }

    @Test
    public void startShowsBundledTabsLoadsSongAndSwitchesTabOnEvent() {
        MainActivity activity = start();
        // Five labels, read from the tab bar's children in order, before any server tab list has
        // been applied.
        assertEquals(List.of("猜歌", "娱乐", "任务", "邀请", "我的"), tabNames(activity));
        // The song title comes from an HTTP reply, so the looper is pumped until the title is
        // non-empty before its text is compared.
        assertTrue(waitFor(() -> !songTitle(activity).isEmpty()));
        assertEquals("小城的晚风", songTitle(activity));
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getSelectedTab());
        assertTrue(page(activity, 0) instanceof SingFragment);
        // the server's behaviors config reached AppConfig before the first page was made
        assertEquals(1, AppConfig.luckyBoxSwitch);
        assertEquals(3, AppConfig.withdraw_level);

        // The assertions follow the post directly, without pumping the looper, so the tab switch
        // is expected to happen while the event is delivered.
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        assertEquals(4, activity.getSelectedTab());
        assertTrue(page(activity, 4) instanceof PersonFragment);
        // Switching shows the new page and hides the first one rather than removing it, so both
        // the tab0 and tab4 tags still resolve.
        assertTrue(page(activity, 4).isVisible());
        assertTrue(page(activity, 0).isHidden());
    }

    @Test
    public void serverTabListIsSavedAndItsStoredReplyServesWhenServerIsDown() throws Exception {
        // The server's tab list has three keys, fewer than the five tabs shown at launch, so the
        // two lists can be told apart.
        List<String> serverKeys = List.of("key_answer_page", "key_task_page", "key_my_page");
        // The request is made with no activity, so the fetch and where it is saved are checked on
        // their own.
        TabConfigManager.requestTabConfig();
        assertTrue(waitFor(() -> keys().equals(serverKeys)));
        // The reply is expected in two places: a file in the app's private files directory and the
        // config string in the tab_config preferences. Only one key is looked for, so the format
        // of the text does not matter.
        File saved = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt");
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8").contains("key_task_page"));
        assertTrue(PrefsUtil.getString("tab_config", "config", "").contains("key_task_page"));

        // offline start without the saved file: bundled tabs first, then the stored reply
        saved.delete();
        // With the server stopped and the static state cleared, the launch cannot fetch tabs, so
        // any server keys that appear later must come from the stored preferences reply.
        Host.stopServer();
        TabConfigManager.navigationTabs.clear();
        ((AtomicBoolean) field(TabConfigManager.class, "loading").get(null)).set(false);
        MainActivity activity = start();
        assertEquals(5, tabNames(activity).size());
        // The wait also requires the deleted file to exist again, so serving the stored reply is
        // expected to write TabIndexConfig.txt back.
        assertTrue(waitFor(() -> keys().equals(serverKeys) && saved.exists()));
        // the config request failed too, and the first page still shows
        assertTrue(waitFor(() -> activity.getSelectedTab() == 0));
        assertTrue(page(activity, 0) instanceof SingFragment);
    }

    @Test
    public void cloneStartEndsTheStart() throws Exception {
        // The current guard is saved before the field is cleared and is put back in finally, so
        // later tests in this JVM still see it.
        Field instance = field(CloneGuard.class, "instance");
        Object guard = instance.get(null);
        try {
            // another copy of the app in this process: a new guard binds the name this start holds
            instance.set(null, null);
            // Running Application.onCreate again with no instance makes a new guard, and the
            // activity started after it is expected to be finishing at once.
            RuntimeEnvironment.getApplication().onCreate();
            assertTrue(start().isFinishing());
        } finally {
            instance.set(null, guard);
        }
    }

    private MainActivity start() {
        // setup() moves the activity through create, start, resume and visible, so its views and
        // first fragment exist on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static List<String> tabNames(MainActivity activity) {
        // Every child of the tab bar is cast to TextView; any other child type would throw
        // ClassCastException.
        ViewGroup bar = activity.findViewById(R.id.main_tab_bar);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            names.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static String songTitle(MainActivity activity) {
        TextView title = activity.findViewById(R.id.song_title);
        // Before the sing page has inflated, the view is missing and the title reads as empty,
        // which waitFor treats as not loaded yet.
        return title == null ? "" : title.getText().toString();
    }

    private static List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (TabConfigManager.NavigationTab tab : TabConfigManager.navigationTabs) {
            keys.add(tab.key);
        }
        return keys;
    }

    private static Fragment page(MainActivity activity, int position) {
        // Pages are found by the tag "tab" plus position, e.g. tab0 for the first and tab4 for the
        // fifth; the lookup gives null for a page never added.
        return activity.getFragmentManager().findFragmentByTag("tab" + position);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class, not inherited ones, and
        // setAccessible allows reading and writing the private statics used here, with null as the
        // target.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Lets the main looper run, a frame at a time (the paused Choreographer's frame lifts the
     * layout barrier that holds back the HTTP replies), until the condition holds or 8 s pass.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        // The 8 s limit is measured in real time, not on the looper's clock; with a 10 ms sleep in
        // each pass it allows at most about 800 passes.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives the HTTP threads real time to post their replies to the main
                // queue between frames; an interrupt ends the wait as failed.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
