package com.callevex.sing.home.sing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.callevex.sing.R;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import app.guard.SongKeyView;
import stubhost.Host;
import stubserver.GameServer;

/** Moves the main looper's clock for the sing page tests and plays the keys as a user does. */
final class SingHarness {
    private SingHarness() {
    }

    /**
     * One frame. Only idling is not enough: a pending layout holds a sync barrier on the main
     * queue until the next (paused) Choreographer frame, and HTTP replies wait behind it.
     */
    static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(2);
    }

    /** Ticks until done, for at most 60 s of the app's clock (a slow machine only takes longer). */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int frames = 0; !done.getAsBoolean(); frames++, tick()) {
            if (frames > 3750) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    static void advance(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 16) {
            tick();
        }
    }

    /** The latest showing dialog that holds the view id, once there is one. */
    static Dialog dialogWith(int id) throws InterruptedException {
        Dialog[] found = {null};
        until("a dialog with " + id, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A key other than except that shows its tap hint (the one to tap), or null, also while the sing
     * page is not made yet. A key already tapped may light again for the same line, so the last one
     * tapped is left out.
     */
    static SongKeyView litKey(Activity a, SongKeyView except) {
        ViewGroup keys = a.findViewById(R.id.song_key_views);
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.getChildCount(); i++) {
            SongKeyView k = (SongKeyView) keys.getChildAt(i);
            if (k != except && k.findViewById(R.id.phone_click).getVisibility() == View.VISIBLE && k.noteKey.isClickable()) {
                return k;
            }
        }
        return null;
    }

    /** Waits for a key other than last to light, taps it delayMs later and checks the judgement shown. */
    static SongKeyView tapNext(Activity a, SongKeyView last, long delayMs, String judgement) throws InterruptedException {
        SongKeyView[] k = {null};
        until("the next key", () -> (k[0] = litKey(a, last)) != null);
        advance(delayMs);
        k[0].noteKey.performClick();
        assertEquals(judgement, ((LottieAnimationView) a.findViewById(R.id.text_status)).getImageAssetsFolder());
        return k[0];
    }

    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Sets a value of the running server stand-in's "config" object, as an edited songs.json would. */
    @SuppressWarnings("unchecked")
    static void serverConfig(String key, Object value) throws Exception {
        Field server = Host.class.getDeclaredField("server");
        server.setAccessible(true);
        Field data = GameServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((Map<String, Object>) ((Map<String, Object>) data.get(server.get(null))).get("config")).put(key, value);
    }

    /** Sets the server stand-in's state up as earlier play would have (a form POST). */
    static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RetrofitHttpManager.resolve("http://api.example" + path)).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();
    }
}
