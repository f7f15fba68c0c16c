package app.guard;

import static app.guard.RewardsTest.idle;
import static app.guard.RewardsTest.popup;
import static app.guard.RewardsTest.text;
import static app.guard.RewardsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.sing.MainActivity;
import com.callevex.sing.R;
import com.callevex.sing.tinyredpacket.TinyRedPack;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.LinkedList;

import stubhost.Host;

/** Issue 5: the tiny red packs from the sing page's title bar. */
@RunWith(RobolectricTestRunner.class)
public class TinyRedPackTest {
    private final TinyRedPackManager manager = TinyRedPackManager.getInstance();
    private ActivityController<MainActivity> app;
    private TextView redPackButton;

    @Before
    public void setUp() throws Exception {
        Host.start();
        LinkedList<TinyRedPack> old = manager.getRedPacks();
        MainActivity activity = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
        manager.clearListener();
        manager.rewardReceived = false;
        // the sing page's title bar (the first tab, made once the settings answered); its third view
        // is the red-pack button
        waitFor(() -> activity.findViewById(R.id.title_view) != null);
        redPackButton = (TextView) ((ViewGroup) activity.findViewById(R.id.title_view)).getChildAt(2);
        // the title bar loads the packs when it is attached
        waitFor(() -> manager.getRedPacks() != old);
    }

    @After
    public void tearDown() {
        manager.dismissPopup();
        app.pause().stop().destroy();
        Host.stopServer();
    }

    private static PopupWindow shownPopup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** Packs with these need_time/total_time pairs, as the current list. */
    private LinkedList<TinyRedPack> packs(int... times) {
        LinkedList<TinyRedPack> list = manager.getRedPacks();
        list.clear();
        for (int i = 0; i < times.length; i += 2) {
            list.add(new Gson().fromJson("{need_time:" + times[i] + ",total_time:" + times[i + 1] + "}", TinyRedPack.class));
        }
        return list;
    }

    @Test
    public void titleBarButtonOpensPopupWhoseReadyPackPays() throws Exception {
        redPackButton.performClick();
        waitFor(() -> shownPopup() != null);
        PopupWindow popup = shownPopup();
        popup.getContentView().findViewById(R.id.other_red_pack).performClick();
        assertFalse(popup.isShowing());

        redPackButton.performClick();
        waitFor(() -> shownPopup() != null && ((RecyclerView) shownPopup().getContentView()
                .findViewById(R.id.tiny_pack_gird_item)).getChildCount() == 4);
        RecyclerView grid = shownPopup().getContentView().findViewById(R.id.tiny_pack_gird_item);
        // the first pack is ready at once, the others count down
        ViewGroup first = (ViewGroup) grid.getChildAt(0).findViewById(R.id.tiny_red_pack_item);
        assertEquals("领取", ((TextView) first.getChildAt(2)).getText().toString());
        ViewGroup second = (ViewGroup) grid.getChildAt(1).findViewById(R.id.tiny_red_pack_item);
        assertTrue(((TextView) second.getChildAt(2)).getText().toString().matches("00:\\d\\d"));

        grid.getChildAt(0).performClick();
        assertFalse(shownPopup() != null);
        waitFor(() -> manager.rewardReceived);
        assertEquals("+50金币", text(popup(), R.id.desc));
        // the title bar shows the paid coins, and again once the double-reward video has paid
        TextView coins = (TextView) ((ViewGroup) redPackButton.getParent()).getChildAt(0);
        waitFor(() -> coins.getText().toString().equals("金币 50"));
        idle(500); // a tap, not a double tap after the pack's
        popup().findViewById(R.id.go_wallet).performClick();
        waitFor(() -> coins.getText().toString().equals("金币 100"));
    }

    @Test
    public void countTimerRunsForTheShortestPositiveWait() {
        LinkedList<TinyRedPack> list = packs(30, 60, 0, 90, 12, 120);
        manager.startCountTimer();
        assertEquals(120, TinyRedPackManager.totalTime);
        // the first tick and a restart (as the popup's does) leave each wait whole
        idle(300);
        manager.startCountTimer();
        idle(300);
        assertEquals(30, list.get(0).getNeed_time());
        for (int s = 0; s < 20; s++) {
            idle(1000);
        }
        // each tick (and the finish) sets every pack to the seconds left, 0 at least; after 12 s the timer stops
        assertEquals(18, list.get(0).getNeed_time());
        assertEquals(0, list.get(1).getNeed_time() + list.get(2).getNeed_time());
        idle(5000);
        assertEquals(18, list.get(0).getNeed_time());
    }

    @Test
    public void titleBarShowsTheBroadcastCount() throws Exception {
        Method broadcast = TinyRedPackManager.class.getDeclaredMethod("broadcastCountState");
        broadcast.setAccessible(true);
        // the shortest wait, the last pack's too, counted down by the title bar; 0 (a ready pack, or none) shows the button
        int[][] cases = {{40, 60, 15, 60, 25, 60, 30, 60}, {20, 60, 0, 60, 30, 60}, {40, 60, 25, 60, 15, 60}, {}};
        String[] shown = {"00:15", "红包", "00:15", "红包"};
        for (int i = 0; i < cases.length; i++) {
            packs(cases[i]);
            broadcast.invoke(manager);
            idle(15);
            assertEquals(shown[i], redPackButton.getText().toString());
        }
        packs(cases[0]);
        broadcast.invoke(manager);
        idle(15);
        idle(1000);
        assertEquals("00:14", redPackButton.getText().toString());
    }
}
