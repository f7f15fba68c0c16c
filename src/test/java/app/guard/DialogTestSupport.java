package app.guard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callevex.sing.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Host;

/** A fresh server and user, and an activity that hosts the dialogs under test. */
public abstract class DialogTestSupport {
    protected final TaskManager user = TaskManager.getInstance();
    protected final List<String> tabKeys = new ArrayList<>();
    protected Activity activity;
    protected String server;

    @Before
    public void startHost() throws Exception {
        server = Host.start();
        user.refreshUserInfo();
        waitFor(() -> !user.isLogin() && user.getCoin() == 0 && user.getCash() == 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the login dialog is kept for the process; a new test is a new run of the app
        Field kept = DialogHelper.class.getDeclaredField("wxLoginDialog");
        kept.setAccessible(true);
        kept.set(null, null);
        EventBus.getDefault().register(this);
    }

    @After
    public void stopHost() {
        EventBus.getDefault().unregister(this);
        Host.stopServer();
    }

    /** Tab switches the dialogs ask for (MessageEvent code 2). */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.code == 2) {
            tabKeys.add(event.key);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Runs what is due. With the Choreographer paused (Host), a pending layout pass holds a sync
     * barrier in the main queue, so posted messages wait for the next frame (15 ms): pass one.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the 500 ms tap throttle (ClickUtil) pass. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Measures and lays out the dialog, so its lists bind their rows. */
    static View layout(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** A request to the server as another client of it would make it (e.g. playing levels). */
    String call(String path) throws Exception {
        try (InputStream in = new URL(server + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Plays levels 1..n with full marks: 0.3 yuan for level 1, then 900 coins a level. */
    void playLevels(int n) throws Exception {
        for (int level = 1; level <= n; level++) {
            call("/sing/game/submit_answer?question_id=" + level + "&score=3");
        }
        user.refreshUserInfo();
        waitFor(() -> user.getCash() > 0);
    }

    /** Signs in through the WeChat login dialog's button, as the user does. */
    void login() throws Exception {
        Dialog dialog = DialogHelper.showWxLoginDialog(activity);
        click(dialog, R.id.ib_wx_login_btn);
        waitFor(user::isLogin);
    }
}
