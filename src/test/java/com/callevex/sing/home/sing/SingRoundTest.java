package com.callevex.sing.home.sing;

import static com.callevex.sing.home.sing.SingHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.callevex.sing.MainActivity;
import com.callevex.sing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.guard.SongKeyView;
import app.guard.TaskManager;
import stubhost.Host;

/** The sing tab's job: a new user starts the app, plays a round to its result and gets the next song. */
@RunWith(RobolectricTestRunner.class)
public class SingRoundTest {
    private ActivityController<MainActivity> app;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.pause().stop().destroy();
        }
        Host.stopServer();
    }

    @Test
    public void newUserPlaysARoundToItsResultAndGetsTheNextSong() throws Exception {
        MainActivity a = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // the new-user guide, then the first-use step: the hand points at the lit key
        dialogWith(R.id.tv_task_guide).findViewById(R.id.right).performClick();
        View hand = a.findViewById(R.id.img_guide_item);
        until("the guide hand", () -> hand.getVisibility() == View.VISIBLE);
        assertFalse(TaskManager.getInstance().isLogin());
        litKey(a, null).noteKey.performClick();
        // not signed in: WeChat login first; the app's own login reloads the question
        dialogWith(R.id.ib_wx_login_btn).findViewById(R.id.ib_wx_login_btn).performClick();
        until("the login", () -> TaskManager.getInstance().isLogin());
        until("the round", () -> litKey(a, null) != null);
        assertEquals("小城的晚风", text(a, R.id.song_title));
        assertEquals("1", text(a, R.id.tv_music_level));
        // one tap per lyric line, 200 ms after its key lights
        SongKeyView key = null;
        for (int line = 0; line < 4; line++) {
            key = tapNext(a, key, 200, "images_perfect/");
        }
        // the song ends: the score goes to the server; level 1's result is the questionnaire
        Dialog result = dialogWith(R.id.recyclerview_question);
        assertTrue(text(result, R.id.content).contains("0.3"));
        result.findViewById(R.id.left).performClick();
        until("the next song", () -> "星星落在窗台".equals(text(a, R.id.song_title)));
        assertEquals("2", text(a, R.id.tv_music_level));
        assertEquals("1", text(a, R.id.tv_total_music));
    }
}
