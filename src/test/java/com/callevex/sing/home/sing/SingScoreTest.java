package com.callevex.sing.home.sing;

import static com.callevex.sing.home.sing.SingHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.callevex.sing.MainActivity;
import com.callevex.sing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.guard.BgMusicPlayer;
import app.guard.MusicPlayer;
import app.guard.PrefsUtil;
import app.guard.SongKeyView;
import app.guard.TaskManager;
import stubhost.Host;

/**
 * The rules a round rests on, played through the sing tab: the timing of a tap against its line
 * (perfect, cool, fail), the stars the points give, relive and claim, pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class SingScoreTest {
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

    /** A returning user at level 2 (song of 5 lines, perfect < 900 ms, cool <= 1900 ms) starts the app. */
    private MainActivity returningUserAtLevel2() throws Exception {
        PrefsUtil.putBoolean("file_user_data", "is_first_enter_home", false);
        PrefsUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        TaskManager.getInstance().loginWithWxCode("returning-user");
        until("the login", () -> TaskManager.getInstance().isLogin());
        post("/sing/game/submit_answer", "question_id=1&score=3");
        post("/sing/game/submit_answer", "question_id=1&score=-1");
        MainActivity a = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
        until("level 2", () -> "星星落在窗台".equals(text(a, R.id.song_title)));
        return a;
    }

    @Test
    public void tapTimingGivesPointsAndPointsGiveStars() throws Exception {
        MainActivity a = returningUserAtLevel2();

        // round 1: perfect (+2), cool (+1), fail (0): 10 - 3 = 7 points short -> 0 stars. The cool and
        // fail taps land 912-978 ms and 1920-1986 ms into their lines: past this song's 900 and
        // 1900 ms, inside the 1000 and 2000 ms used when no song gives its own times.
        SongKeyView key = tapNext(a, null, 200, "images_perfect/");
        // another tab pauses both players, coming back resumes them
        MediaPlayer singer = MusicPlayer.getInstance().mediaPlayer, music = BgMusicPlayer.getInstance().mediaPlayer;
        ViewGroup tabs = a.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(1).performClick();
        int at = music.getCurrentPosition();
        advance(500);
        assertFalse(singer.isPlaying() || music.isPlaying());
        assertEquals(at, music.getCurrentPosition());
        tabs.getChildAt(0).performClick();
        assertTrue(singer.isPlaying() && music.isPlaying());
        key = tapNext(a, key, 910, "images_cool/");
        tapNext(a, key, 1910, "images_fail/");
        Dialog result = dialogWith(R.id.tv_get_reward);
        assertNull(result.findViewById(R.id.star_img));
        // a failed level offers a relive: the same song again
        result.findViewById(R.id.tv_answer_again_btn).performClick();

        // round 2: three perfect, one cool, one line missed: 3 points short -> 2 stars
        key = null;
        for (int line = 0; line < 3; line++) {
            key = tapNext(a, key, 200, "images_perfect/");
        }
        tapNext(a, key, 1300, "images_cool/");
        result = dialogWith(R.id.star_img);
        assertEquals("images_two_star", ((LottieAnimationView) result.findViewById(R.id.star_img)).getImageAssetsFolder());
        assertEquals("+600金币", text(result, R.id.tv_reward));
        // claiming the reward goes on to the next level's song
        result.findViewById(R.id.tv_get_reward).performClick();
        until("level 3", () -> "骑车去远方".equals(text(a, R.id.song_title)));
    }

    @Test
    public void aCountDownEndingInTheBackgroundLeavesTheSongForTheReturn() throws Exception {
        MainActivity a = returningUserAtLevel2();
        LottieAnimationView countDown = a.findViewById(R.id.count_down);
        until("the count-down", countDown::isAnimating);
        app.pause();
        until("the count-down's end", () -> !countDown.isAnimating());
        advance(2000);
        assertNull(litKey(a, null));
        assertFalse(MusicPlayer.getInstance().mediaPlayer != null && MusicPlayer.getInstance().mediaPlayer.isPlaying());
        app.resume();
        until("the round", () -> litKey(a, null) != null);
    }
}
