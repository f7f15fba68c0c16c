/*
 * Tests several sing-page views and audio helpers under Robolectric. The test draws a
 * VerticalProgressBar onto a recording canvas and checks its layers, switches a SongKeyView
 * through its states, and checks the players by the ShadowMediaPlayer state of each one's
 * mediaPlayer. It also binds CloneGuard sockets from separate instances. Activity, idle and
 * waitFor come from DialogTestSupport. The bgPrepared counter is shared between the @Subscribe
 * handler onGuide and the looping-track test, which waits on its count.
 */
package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.callevex.sing.R;
import com.callevex.sing.home.sing.singview.VerticalProgressBar;
import com.liquid.box.BaseApplication;
import com.liquid.box.message.BoxGuideMessage;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest extends DialogTestSupport {

    /** Keeps what the bar draws: the top of each rounded rectangle and its colour. */
    static class Recorder extends Canvas {
        final List<Float> tops = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        /**
         * Records each call instead of painting it, so fillTop can read the layers in the order
         * the bar draws them.
         */
        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            tops.add(rect.top);
            colors.add(paint.getColor());
        }

        @Override
        public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
            // Reports a non-empty clip so that drawing under the clip goes ahead and reaches
            // drawRoundRect.
            return true;
        }
    }

    /** The top of the filled part (drawn second, over the background). */
    static float fillTop(View bar) {
        Recorder canvas = new Recorder();
        bar.draw(canvas);
        // Exactly two rounded rectangles are expected: first the green background, then the red
        // fill over it.
        assertEquals(Arrays.asList(Color.GREEN, Color.RED), canvas.colors);
        return canvas.tops.get(1);
    }

    static List<Integer> visibility(View... views) {
        List<Integer> list = new ArrayList<>();
        for (View v : views) {
            list.add(v.getVisibility());
        }
        return list;
    }

    @Test
    public void verticalProgressBarFillsFromTheBottomEndsAtMaxAndWrapsPastIt() {
        VerticalProgressBar bar = new VerticalProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.finishColor, "#ff0000").addAttribute(R.attr.backgroundColor, "#00ff00")
                .addAttribute(R.attr.max, "50").addAttribute(R.attr.progress, "10").build());
        // An 11 by 201 exact measure gives the bar a fixed size for the fill positions asserted
        // below.
        bar.measure(View.MeasureSpec.makeMeasureSpec(11, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(201, View.MeasureSpec.EXACTLY));
        assertEquals(50f, bar.getMax(), 0);
        // The asserted tops fit a 200-pixel span filled from the bottom: 10 of 50 is a fifth, so
        // 200 − 40 = 160.
        assertEquals(160f, fillTop(bar), 0.01);
        int[] ends = {0};
        bar.setOnSetProgressEndListener(() -> ends[0]++);
        // Reaching max fires the end listener once and fills to the top, at 0.
        bar.setProgress(50);
        assertEquals(1, ends[0]);
        assertEquals(0f, fillTop(bar), 0.01);
        // Going past max does not fire the listener again and wraps: 65 − 50 = 15 of 50, so 200 −
        // 60 = 140.
        bar.setProgress(65);
        assertEquals(1, ends[0]);
        assertEquals(140f, fillTop(bar), 0.01);
        // A max of 0 is not taken, so getMax still reports 50.
        bar.setMax(0);
        assertEquals(50f, bar.getMax(), 0);
    }

    @Test
    public void songKeyViewSwitchesStatesAndReportsItsIndex() {
        SongKeyView key = new SongKeyView(activity);
        activity.setContentView(key);
        idle();
        View normal = key.findViewById(R.id.note_key_normal);
        View focus = key.findViewById(R.id.note_key_focus);
        View hint = key.findViewById(R.id.phone_click);
        List<Object> heard = new ArrayList<>();
        // Index 2 is what the click listener reports back; after the click, the two listeners
        // together have left the note key view and then that index in heard.
        key.setSongKeyClickListener((index, view) -> heard.add(index), 2);
        key.setOnActiviteListener(heard::add);

        // Activating shows the note key and the phone-click hint and hides the normal and focus
        // views.
        key.activate();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), visibility(normal, key.noteKey, focus, hint));
        key.noteKey.performClick();
        assertEquals(Arrays.asList(key.noteKey, 2), heard);

        key.showFocusKey();
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.GONE), visibility(normal, key.noteKey, focus, hint));
        // While the focus key shows, the note key stops taking clicks.
        assertFalse(key.noteKey.isClickable());
        // After 500 ms on the main looper, the focus state reverts by itself to the note key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), visibility(key.noteKey, focus));

        key.resetKeyState();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.GONE), visibility(normal, key.noteKey, focus, hint));

        int[][] colours = {{R.drawable.bg_click_blue_normal, R.drawable.blue_key_normal, R.drawable.blue_key, R.drawable.blue_key_focus},
            {R.drawable.bg_click_red_normal, R.drawable.red_key_normal, R.drawable.red_key, R.drawable.red_key_focus},
            {R.drawable.bg_click_yellow_normal, R.drawable.yellow_key_normal, R.drawable.yellow_key, R.drawable.yellow_key_focus},
            {R.drawable.bg_click_purple_normal, R.drawable.purple_key_normal, R.drawable.purple_key, R.drawable.purple_key_focus}};
        // Each row holds a background resource and the three drawables it should give the normal,
        // note and focus views. A following unknown value, 12345, leaves those drawables as they
        // were, yet getBackgroundColor reports it.
        for (int[] c : colours) {
            key.setBgColor(c[0]);
            key.setBgColor(12345);
            assertEquals(Arrays.asList(c[1], c[2], c[3]), Arrays.asList(shadowOf(normal.getBackground()).getCreatedFromResId(),
                    shadowOf(key.noteKey.getBackground()).getCreatedFromResId(), shadowOf(focus.getBackground()).getCreatedFromResId()));
        }
        assertEquals(12345, key.getBackgroundColor());
    }

    @Test
    public void soundPlayerPlaysTheRawSoundsToTheEnd() {
        SoundPlayer sound = SoundPlayer.getInstance();
        for (int raw : new int[]{R.raw.right, R.raw.error, R.raw.coin_rounnd}) {
            sound.playRawResource(activity, raw);
            idle();
            // Each playRawResource leaves the shared instance's player started, checked after each
            // of the three sounds.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound.mediaPlayer).getState());
        }
        // After 400 ms the last sound has played through to PLAYBACK_COMPLETED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(sound.mediaPlayer).getState());
    }

    /** A song URL whose length the host does not know: it plays for 300 ms. */
    static final String SONG = "http://api.example/sing/song.mp3", OTHER = "http://api.example/sing/other.mp3";
    /**
     * Counts guide-message-5 deliveries, that is BgMusicPlayer prepares, for the looping test.
     */
    private final AtomicInteger bgPrepared = new AtomicInteger();

    /** BgMusicPlayer's onPrepared (guide message 5). */
    @Subscribe
    public void onGuide(BoxGuideMessage message) {
        if (message.code == 5) {
            bgPrepared.incrementAndGet();
        }
    }

    static State state(MediaPlayer player) {
        return player == null ? null : shadowOf(player).getState();
    }

    @Test
    public void playersPlayTheirFirstUrlAndReleaseThePlayersTheyDrop() throws Exception {
        // a new player refuses stop(): each player's first URL is still prepared (and a sound started)
        MusicPlayer singer = new MusicPlayer(false);
        // These players are built with false, so they work off the main thread and the test polls
        // with waitFor rather than one idle.
        singer.playUrl(SONG, activity);
        waitFor(() -> state(singer.mediaPlayer) == State.PREPARED);
        SoundPlayer sound = new SoundPlayer(false);
        sound.playUrl(SONG, activity);
        waitFor(() -> state(sound.mediaPlayer) == State.STARTED);
        // the player getInstance builds (no handler thread) plays a URL on the caller's thread
        SoundPlayer main = new SoundPlayer(true);
        main.playUrl(SONG, activity);
        idle();
        assertEquals(State.STARTED, state(main.mediaPlayer));
        // ...and releases a player that never played, though it refuses stop()
        SoundPlayer unused = new SoundPlayer(true);
        MediaPlayer never = unused.mediaPlayer;
        // releasePlayer moves the player to END even though it never played.
        unused.releasePlayer();
        assertEquals(State.END, state(never));
        // stop() releases the player it drops
        BgMusicPlayer music = new BgMusicPlayer(false);
        music.playUrl(SONG, activity, false);
        waitFor(() -> state(music.mediaPlayer) == State.PREPARED);
        MediaPlayer dropped = music.mediaPlayer;
        // stop clears mediaPlayer asynchronously, hence the wait for null before checking the
        // dropped player.
        music.stop();
        waitFor(() -> music.mediaPlayer == null);
        assertEquals(State.END, state(dropped));
    }

    @Test
    public void aLoopingTrackIsPreparedAgainAfterEachEnd() throws Exception {
        BgMusicPlayer music = new BgMusicPlayer(false);
        // The first, non-looping URL gives one prepare; the looping URL that follows gives a
        // second.
        music.playUrl(SONG, activity, false);
        waitFor(() -> bgPrepared.get() == 1);
        music.playUrl(OTHER, activity, true);
        waitFor(() -> bgPrepared.get() == 2);
        // Each play followed by 400 ms outlasts the 300 ms song, so the track ends and the looping
        // player prepares again. The count therefore goes 3, 4, 5, as prepares = 2 + end.
        for (int end = 1; end <= 3; end++) {
            music.play();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            int prepares = 2 + end;
            waitFor(() -> bgPrepared.get() == prepares);
        }
    }

    @Test
    public void cloneGuardReportsASecondBindOfTheSameName() throws Exception {
        // each guard stands for one process of the app
        Constructor<CloneGuard> process = CloneGuard.class.getDeclaredConstructor();
        // The private constructor is opened so that each new instance can act as a separate
        // process.
        process.setAccessible(true);
        // A nanoTime suffix keeps the name from matching a socket bound earlier in the same JVM.
        String name = "guard" + System.nanoTime();
        int[] clones = {0};
        CloneGuard first = process.newInstance();
        // Binding the same name again from the same instance still returns false and does not run
        // the callback.
        assertFalse(first.bindLocalSocket(name, () -> clones[0]++));
        assertFalse(first.bindLocalSocket(name, () -> clones[0]++));
        // A second instance binding a name already held returns true. Across all three binds, a
        // callback runs exactly once.
        assertTrue(process.newInstance().bindLocalSocket(name, () -> clones[0]++));
        assertEquals(1, clones[0]);
        // the app's start holds its package name, so a copy started beside it is a clone
        assertTrue(process.newInstance().bindLocalSocket(BaseApplication.getContext().getPackageName(), null));
    }
}
