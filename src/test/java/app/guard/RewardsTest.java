/*
 * Robolectric tests for the reward dialogs, driven through a full MainActivity. They cover the
 * task reward popup with its ad and double-reward video, the countdown labels for each dialog tag,
 * the answer button routing, the lucky draw, and the box, lottery and fragment dialogs. Each test
 * starts Host, builds MainActivity and waits for the start guide dialog, so no start dialog lands
 * mid-test. EventBus events are recorded as strings in events for the assertions to search, and
 * time is advanced by hand, so countdowns move one tick at a time.
 */
package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.callevex.sing.MainActivity;
import com.callevex.sing.R;
import com.callevex.sing.home.sing.entity.AnswerEntity;
import com.callevex.sing.home.sing.entity.FragmentLotteryEntry;
import com.callevex.sing.home.sing.entity.FragmentSignEntry;
import com.callevex.sing.home.sing.entity.LottieEntry;
import com.callevex.sing.home.sing.entity.LottieRewardEntry;
import com.google.gson.Gson;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.TaskRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubhost.Host;

/** Issue 5: the task reward popup, its videos and reports, the lucky draw, the lottery and box dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private MainActivity activity;
    private ActivityController<MainActivity> app;
    /**
     * Holds "guide" plus the code for BoxGuideMessage, "tasks" for a task refresh, and code:key
     * for MessageEvent.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(BoxGuideMessage m) {
        events.add("guide" + m.code);
    }

    @Subscribe
    public void on(TaskRefreshMessageEvent m) {
        events.add("tasks");
    }

    @Subscribe
    public void on(MessageEvent m) {
        events.add(m.code + ":" + m.key);
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
        // setup() runs create, start and resume, so MainActivity is on screen before the test
        // body.
        activity = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Registered after setup, so events posted during the activity's start are not recorded.
        EventBus.getDefault().register(this);
        waitFor(() -> activity.getSelectedTab() == 0);
        // the start settles (question loaded, new-user guide shown), so no start dialog lands mid-test
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_task_guide) != null);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Takes the activity through pause, stop and destroy before the server stops.
        app.pause().stop().destroy();
        Host.stopServer();
    }

    /** Runs the main looper (one paused-Choreographer frame at a time) until done, up to 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each step, so one that is already true moves no clock
        // time. Each pass runs the looper 15 ms and sleeps 10 ms of real time so background
        // replies can arrive.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(15);
            Thread.sleep(10);
        }
        // Fails if the condition is still false after 10 s of real time.
        assertTrue(done.getAsBoolean());
    }

    /** Jumps the clock by ms and runs what is due (a timer ticks at most once per call). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The latest reward popup on screen (lottery_popwindow), or null. */
    static Dialog popup() {
        // Scans from newest to oldest so the latest popup wins; having a go_wallet view is what
        // marks a reward popup.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.go_wallet) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static AnswerEntity entity(String json) {
        return parse(json, AnswerEntity.class);
    }

    static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    static String latestToastView(int id) {
        // Null when no toast was shown or when the toast has no custom view.
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void extractShowsPopupWhoseVideoReportsTheReward() throws Exception {
        final String[] result = {null};
        // Extract task 0 goes to the server, and the popup shows once the reply arrives.
        RewardRequests.requestExtractTask(0, r -> result[0] = r);
        waitFor(() -> result[0] != null);
        Dialog popup = popup();
        // The popup is built on MainActivity's context.
        assertEquals(activity, ((android.content.ContextWrapper) popup.getContext()).getBaseContext());
        assertEquals("+50金币", text(popup, R.id.desc));
        // Showing the popup posts guide code 3 and a task refresh.
        assertTrue(events.contains("guide3") && events.contains("tasks"));
        assertEquals(RewardAdManager.getInstance().getFeedAd().getView(),
                ((ViewGroup) popup.findViewById(R.id.ad_view)).getChildAt(0));

        // go_wallet closes the popup and starts the double-reward video, which a toast announces.
        popup.findViewById(R.id.go_wallet).performClick();
        assertFalse(popup.isShowing());
        assertEquals("观看视频即可获得翻倍奖励", ShadowToast.getTextOfLatestToast());
        // the video's reward is reported (ad_reward) and toasted
        waitFor(() -> "看视频奖励已到账".equals(latestToastView(R.id.tv_desc)));
        assertEquals("+50金币", latestToastView(R.id.tv_reward_gold));
    }

    @Test
    public void rewardTextIsCoinsOrCash() {
        // no reply entity: no reward to show
        DialogHelper.showTaskRewardDialog(activity, null, DialogHelper.taskDialogTag);
        assertNull(popup());
        DialogHelper.showTaskRewardDialog(activity, entity("{reward:50,dialog_info:{reward_type:'coin'}}"), DialogHelper.taskDialogTag);
        assertEquals("+50金币", text(popup(), R.id.desc));
        // Cash rewards are shown with two decimals: 0.3 becomes +0.30元.
        DialogHelper.showTaskRewardDialog(activity, entity("{reward:0.3,dialog_info:{reward_type:'cash'}}"), DialogHelper.taskDialogTag);
        Dialog popup = popup();
        assertEquals("+0.30元", text(popup, R.id.desc));
        // Rewrites the popup already on screen: 100 coins and 0.01 yuan give the combined text,
        // go_wallet is hidden and the title is shown.
        DialogHelper.refreshRewardDialog(100, 0.01, null);
        assertEquals("+100金币=0.01元现金", text(popup, R.id.desc));
        assertEquals(View.GONE, popup.findViewById(R.id.go_wallet).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tv_title).getVisibility());

        // The amount string is shown as given, so "0.50" stays "+0.50元".
        DialogHelper.showZbRewardPopup(activity, "0.50");
        Dialog zb = ShadowDialog.getLatestDialog();
        assertEquals("+0.50元", text(zb, R.id.desc));
        zb.findViewById(R.id.go_wallet).performClick();
        assertFalse(zb.isShowing());
        // Closing through go_wallet posts a task refresh.
        assertTrue(events.contains("tasks"));
    }

    @Test
    public void countdownEndsOnEachTagsLabel() {
        // Each tag paired with the label its countdown ends on; the first three tags end on an
        // empty label.
        String[][] cases = {{DialogHelper.taskDialogTag, ""}, {DialogHelper.redPackDialogTag, ""}, {DialogHelper.guaguaDialogTag, ""},
                {DialogHelper.successDialogTag, "领奖,开始下一关"}, {DialogHelper.failDialogTag, "下一关"}, {"other", "1倍领取"}};
        for (String[] c : cases) {
            final boolean[] confirmed = {false};
            DialogHelper.showRewardAdDialog(activity, "+1金币", "", c[0], new DialogHelper.RewardDialogListener() {
                public void onRewardButtonClick() {
                }

                public void onRewardConfirmed() {
                    confirmed[0] = true;
                }
            });
            Dialog popup = popup();
            // The first 50 ms shows "3s", and each 1000 ms step after that moves the label one
            // second.
            idle(50);
            for (String label : new String[]{"3s", "2s", "1s", c[1]}) {
                assertEquals(c[0], label, text(popup, R.id.tv_time));
                idle(1000);
            }
            // Tags that end on an empty label show the close button, and the others hide it.
            assertEquals(c[0], c[1].isEmpty() ? View.VISIBLE : View.GONE, popup.findViewById(R.id.close_img).getVisibility());
            // Tapping the time label confirms and closes the popup.
            popup.findViewById(R.id.tv_time).performClick();
            assertTrue(!popup.isShowing() && confirmed[0]);
        }
    }

    @Test
    public void answerClickBranches() throws Exception {
        // go_answer: the sing tab
        activity.selectTab(2);
        // go_answer selects tab 0, here coming from tab 2.
        AnswerDialogHelper.onAnswerClick(entity("{dialog_info:{pBtnsInfo:{strBtnType:'go_answer'}}}"), DialogHelper.taskDialogTag);
        assertEquals(0, activity.getSelectedTab());
        // an unknown type does nothing
        int toasts = ShadowToast.shownToastCount();
        // An unknown type gives neither a task refresh nor a new toast within 100 ms.
        AnswerDialogHelper.onAnswerClick(entity("{dialog_info:{pBtnsInfo:{strBtnType:'other'}}}"), DialogHelper.taskDialogTag);
        idle(100);
        assertTrue(!events.contains("tasks") && ShadowToast.shownToastCount() == toasts);
        // no entity, or a button with no type: the error video, whose close refreshes the tasks
        AnswerDialogHelper.onAnswerClick(null, DialogHelper.taskDialogTag);
        // Polls until the error video's close has posted the task refresh.
        waitFor(() -> events.contains("tasks"));
        // Cleared so the next case has to post its own refresh.
        events.clear();
        AnswerDialogHelper.onAnswerClick(entity("{dialog_info:{pBtnsInfo:{text:'go'}}}"), DialogHelper.taskDialogTag);
        waitFor(() -> events.contains("tasks"));
        // force_video 1: closing the popup plays the double-reward video
        DialogHelper.showTaskRewardDialog(activity, entity("{reward:5,dialog_info:{force_video:1}}"), DialogHelper.taskDialogTag);
        // 50 ms plus three one-second ticks run the 3-2-1 countdown to its empty label, which
        // shows close_img for the task tag.
        for (int ms : new int[]{50, 1000, 1000, 1000}) {
            idle(ms); // the countdown's ticks, one by one
        }
        // With force_video 1, close starts the double-reward video instead of only closing.
        popup().findViewById(R.id.close_img).performClick();
        assertEquals("观看视频即可获得翻倍奖励", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void luckyDrawGivesItsResultOrTheServersMessage() throws Exception {
        final List<Object> got = new ArrayList<>();
        RewardRequests.LuckyDrawCallback cb = new RewardRequests.LuckyDrawCallback() {
            public void onResult(int rotaryIndex, int nextLevel, String txType, String reward) {
                got.add(rotaryIndex + "/" + nextLevel + "/" + txType + "/" + reward);
            }

            public void onFailure(String error) {
                got.add(error);
            }
        };
        // Before any level is played, the server refuses with its message.
        RewardRequests.requestLuckyDraw(5, cb);
        waitFor(() -> got.size() == 1);
        assertEquals("再闯5关即可抽奖", got.get(0));
        for (int level = 1; level <= 5; level++) {
            // Plays levels 1 to 5 with full marks through the app's HTTP client, waiting for each
            // reply before the next.
            RetrofitHttpManager.post("http://api.example/sing/game/submit_answer").params("question_id", "" + level)
                    .params("score", "3").execute(new SimpleCallBack<String>() {
                        public void onSuccess(String s) {
                            got.add(s);
                        }

                        public void onError(ApiException e) {
                        }
                    });
            // got already holds the refusal, so after level 1 it holds 2 entries and after level k
            // it holds k+1.
            final int n = level + 1;
            waitFor(() -> got.size() == n);
        }
        RewardRequests.requestLuckyDraw(5, cb);
        // The draw's result is the seventh entry, at index 6.
        waitFor(() -> got.size() == 7);
        String[] r = got.get(6).toString().split("/");
        // The wheel index lies in 0..7, and after 5 levels the next draw level is 10.
        assertTrue(Integer.parseInt(r[0]) >= 0 && Integer.parseInt(r[0]) < 8);
        assertEquals("10", r[1]);
        assertTrue(r[2].equals("coin") || r[2].equals("cash"));
        assertNotEquals("", r[3]);
    }

    @Test
    public void lotteryAndBoxDialogs() {
        // the box dialog's box image opens that box's prize grid
        DialogHelper.showBoxRewardDialog(activity, parse("{lucky_list:[{cash_num:2,game_level:10,lucky_info:'闯过<b>10</b>关',"
                + "lucky_box_icon:[{name:'a'},{name:'b'}]}]}", LottieEntry.DataBean.class), null);
        // One frame lets the dialog attach its views before the box tap.
        idle(15);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_box).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The bold tags in lucky_info are rendered, leaving the plain text 闯过10关.
        assertEquals("闯过10关", text(d, R.id.tv_title));
        // The grid has one cell per lucky_box_icon entry: two here.
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.lottie_recycler)).getAdapter().getItemCount());
        d.findViewById(R.id.img_close).performClick();
        assertFalse(d.isShowing());

        // an opened box: tx_big counts down and closes at expiry; its button opens the no-withdraw notice
        DialogHelper.showLottieRewardDialog(activity, parse("{reward_type:'tx_big',expire_time:2,icon_type:1,reward_desc:'+5元'}",
                LottieRewardEntry.DataBean.class), 0);
        d = ShadowDialog.getLatestDialog();
        assertEquals("+5元", text(d, R.id.tv_reward));
        // The first 50 ms starts the countdown, and a 2 s expiry shows 00:01 after the first tick.
        idle(50);
        assertEquals("00:01", text(d, R.id.tv_time));
        // After 1.5 s more the timer is still visible and the dialog is still open.
        idle(1500);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_time).getVisibility());
        // The button closes this dialog and opens the no-withdraw notice, which has a left button.
        d.findViewById(R.id.tv_btn).performClick();
        assertFalse(d.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.left) != null);
        // With expire_time 1, a single tick ends the countdown and the dialog closes itself.
        DialogHelper.showLottieRewardDialog(activity, parse("{reward_type:'tx_big',expire_time:1}", LottieRewardEntry.DataBean.class), 0);
        d = ShadowDialog.getLatestDialog();
        idle(50);
        idle(1000);
        assertFalse(d.isShowing());
        // the other types go to the my page or the sing page
        String[][] cases = {{"delay_tx_small", "2:key_my_page"}, {"tx_small", "2:key_my_page"}, {"coin", "2:key_answer_page"}};
        for (String[] c : cases) {
            events.clear();
            DialogHelper.showLottieRewardDialog(activity, parse("{reward_type:'" + c[0] + "',reward_title:'t'}", LottieRewardEntry.DataBean.class), 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn).performClick();
            assertTrue(c[0], events.contains(c[1]));
        }

        DialogHelper.showFragmentSignDialog(activity, parse("{dialog_info:{count:3}}", FragmentSignEntry.DataBean.class));
        d = ShadowDialog.getLatestDialog();
        // The count appears as given.
        assertEquals("3", text(d, R.id.tv_desc));
        d.findViewById(R.id.tv_continue).performClick();
        assertFalse(d.isShowing());
        // Fragment prizes show the count followed by a unit; cash shows the count with 元 and then
        // 现金.
        String[][] lotteries = {{"phone_fragment", "2", "个手机碎片"}, {"extract_fragment", "2", "个提现碎片"}, {"cash", "2元", "现金"}};
        for (String[] c : lotteries) {
            d = DialogHelper.showFragmentLotteryDialog(activity,
                    parse("{type:'" + c[0] + "',count:'2'}", FragmentLotteryEntry.DataBean.DialogInfoBean.class));
            assertEquals(c[1] + c[2], text(d, R.id.tv_desc) + text(d, R.id.tv_type));
        }
    }
}
