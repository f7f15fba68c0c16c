/*
 * Checks the sing page's rules under Robolectric, mostly by adding a SingFragment to a plain
 * Activity through singPage(), or by launching MainActivity. Every test starts the server in
 * setUp, and some shape its state first with the harness's serverConfig or form POSTs. One test
 * points the app at its own local HttpServer through the sing.server system property so it can
 * return chosen codes. Offline cases clear the ConnectivityManager's active network and keep a
 * Runnable that restores it. tearDown closes the page and the extra HTTP server, resets three
 * AppConfig fields, clears the video property and stops the server.
 */
package com.callevex.sing.home.sing;

import static com.callevex.sing.home.sing.SingHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.callevex.sing.MainActivity;
import com.callevex.sing.R;
import com.callevex.sing.home.sing.entity.SubmitEntity;
import com.callevex.sing.home.sing.singview.lrcview.LrcView;
import com.google.gson.Gson;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.guard.AppConfig;
import app.guard.DialogHelper;
import app.guard.PrefsUtil;
import app.guard.RewardAdManager;
import app.guard.SongKeyView;
import app.guard.TaskManager;
import app.guard.TimedSegment;
import stubhost.Host;

/**
 * The sing page's rules: the lyric parse, the result dialog's routing, the dialogs before a round,
 * load failures and server codes.
 */
@RunWith(RobolectricTestRunner.class)
public class SingRulesTest {
    /**
     * Holds whichever controller the test built last, a plain Activity or MainActivity, so one
     * field serves both singPage and the MainActivity tests.
     */
    private ActivityController<? extends Activity> page;
    /**
     * Only the server-codes test sets this; it stays null otherwise.
     */
    private HttpServer canned;
    /**
     * Set by offlineSingPage so a test can restore the network info that was active before it was
     * cleared.
     */
    private Runnable backOnline;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        if (canned != null) {
            canned.stop(0);
        }
        // Tests write these static and process-wide settings, so they are reset here: an empty end
        // text, no question list, auditMode 0 and no video property.
        AppConfig.endText = "";
        AppConfig.question_list = null;
        AppConfig.auditMode = 0;
        System.clearProperty(RewardAdManager.VIDEO_PROPERTY);
        Host.stopServer();
    }

    /** A new sing page on a plain activity (the previous one closed). */
    private Activity singPage() throws InterruptedException {
        // Only one page exists at a time: the previous activity is taken down first, which the
        // server-codes test expects to unregister its fragment from EventBus.
        if (page != null) {
            page.pause().stop().destroy();
        }
        Activity a = (page = Robolectric.buildActivity(Activity.class).setup()).get();
        // commitNow adds the fragment synchronously, so its views exist on return; the single tick
        // then runs one frame of posted work.
        a.getFragmentManager().beginTransaction().add(android.R.id.content, new SingFragment()).commitNow();
        tick();
        return a;
    }

    /** A new sing page made while the device is offline; backOnline brings the network back. */
    private Activity offlineSingPage() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) Robolectric.buildActivity(Activity.class).get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is saved before it is set to null, so backOnline restores
        // exactly that value.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        backOnline = () -> shadowOf(cm).setActiveNetworkInfo(online);
        return singPage();
    }

    @Test
    public void parseLyricMakesTimedSegmentsEndingAtThePlayTime() {
        // Only three segments survive: the line without a tag, the one with a non-numeric minute
        // and the one with empty text are dropped. They are sorted by start time although the 4 s
        // line comes first, and each one ends where the next starts. The fraction .5 reads as 500
        // ms, and [01:02.345] gives 62345 ms, ending at the 70000 ms play time.
        List<TimedSegment> s = new LrcView(Robolectric.buildActivity(Activity.class).get()).parseLyric(
                "[00:04.00]second\nno time tag\n[00:00.5]first\n[xx:10.00]bad tag\n[01:02.345]third\n[00:09.00]\n", 70000);
        assertEquals(3, s.size());
        long[][] want = {{500, 4000}, {4000, 62345}, {62345, 70000}};
        String[] titles = {"first", "second", "third"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], s.get(i).getTitle());
            assertEquals(want[i][0], s.get(i).getStartTime());
            assertEquals(want[i][1], s.get(i).getEndTime());
            // Duration is end minus start, e.g. 62345 − 4000 = 58345 ms for the second line.
            assertEquals(want[i][1] - want[i][0], s.get(i).getDurationMs());
        }
    }

    private static SubmitEntity entity(int type) {
        // Gson reads this lenient JSON with its unquoted keys and single quotes. Only dialogType
        // varies, and the title and message carry the type number so each dialog can be told
        // apart.
        return new Gson().fromJson("{reward:300,next_extract:2,is_relive:'0',dialog_info:{dialogType:" + type
                + ",strTitleInfo:'title " + type + "',strMessageInfo:'message " + type + "',reward_type:'coin',ratio:2,"
                + "ad_reward:'0.10',pBtnsInfo:{text:'take'}},ad_reward_info:{question_id:'2',music_id:'s2',task_level:'2'}}",
                SubmitEntity.class);
    }

    @Test
    public void resultDialogFollowsItsTypeAndItsButtonsGoOn() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback appends its name and a space, so a check covers both which callbacks ran
        // and in what order.
        StringBuilder heard = new StringBuilder();
        DialogHelper.AnswerResultListener listener = new DialogHelper.AnswerResultListener() {
            public void onAgainClick(String id, String relive) {
                heard.append("again ");
            }

            public void onRewardAdSkipped() {
                heard.append("skipped ");
            }

            public void onFlowFinished() {
                heard.append("finished ");
            }

            public void onAnswerFailed() {
                heard.append("failed ");
            }

            public void onDialogDismissed() {
                heard.append("dismissed ");
            }
        };
        // no reply entity: no dialog
        assertNull(DialogHelper.showAnswerResultDialog(a, null, 3, 3, listener));
        // 3: the withdraw dialog with the server's title and message
        Dialog d = DialogHelper.showAnswerResultDialog(a, entity(3), 3, 3, listener);
        // show() is called before its views are read here, while the type-4 dialog below is
        // checked as already showing without it.
        d.show();
        assertEquals("title 3", text(d, R.id.title));
        assertEquals("message 3", text(d, R.id.tv_desc));
        // 4: the questionnaire when the settings hold questions, else the withdraw guide
        AppConfig.question_list = new JSONArray("[{id:1,is_many:0,question:'q',answer_list:['a','b']}]");
        d = DialogHelper.showAnswerResultDialog(a, entity(4), 3, 1, listener);
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.recyclerview_question));
        // With question_list cleared, the same type-4 entity falls back to the withdraw guide,
        // whose content view carries the entity's message.
        AppConfig.question_list = null;
        d = DialogHelper.showAnswerResultDialog(a, entity(4), 3, 1, listener);
        assertEquals("message 4", text(d, R.id.content));
        // 11: double reward: the needle stops, then the reward video ends the flow
        d = DialogHelper.showAnswerResultDialog(a, entity(11), 3, 6, listener);
        d.show();
        assertEquals("+300金币", text(d, R.id.tv_reward));
        // Cleared before each click so only this flow's callbacks are compared.
        heard.setLength(0);
        d.findViewById(R.id.tv_withdraw).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lay_2).getVisibility());
        // 2100 ms is 132 frames of 16 ms; by then the needle has stopped, the video has ended,
        // onFlowFinished has run once and the dialog is closed.
        advance(2100);
        assertEquals("finished ", heard.toString());
        assertFalse(d.isShowing());
        // the same video skipped: no double reward, the skip toast
        System.setProperty(RewardAdManager.VIDEO_PROPERTY, "skip");
        d = DialogHelper.showAnswerResultDialog(a, entity(11), 3, 6, listener);
        d.show();
        heard.setLength(0);
        d.findViewById(R.id.tv_withdraw).performClick();
        advance(2100);
        assertEquals("skipped ", heard.toString());
        assertEquals("跳过视频,获取翻倍奖励失败", ShadowToast.getTextOfLatestToast());
        // other types: the result with its stars, reward and level
        d = DialogHelper.showAnswerResultDialog(a, entity(1), 3, 2, listener);
        assertEquals("images_three_star", ((LottieAnimationView) d.findViewById(R.id.star_img)).getImageAssetsFolder());
        assertEquals("+300金币", text(d, R.id.tv_reward));
        assertTrue(text(d, R.id.level_tv).contains("2"));
        // an error reply's dialog shows the message and its button goes on
        heard.setLength(0);
        DialogHelper.showAnswerErrorDialog(a, "网络异常", listener);
        // The error dialog is not returned, so it is fetched as the latest dialog shown.
        d = ShadowDialog.getLatestDialog();
        assertEquals("网络异常", text(d, R.id.tv_strTitleInfo));
        d.findViewById(R.id.ib_watch_ad).performClick();
        // One click on the button is expected to call onDialogDismissed and then onFlowFinished,
        // in that order.
        assertEquals("dismissed finished ", heard.toString());
    }

    @Test
    public void inReviewModeARoundEndsInThePlainResult() throws Exception {
        // review_mode is set in the server's config before the activity exists, so the page's
        // first config reply already carries it.
        serverConfig("review_mode", 1L);
        // The second-use step flag and a finished login are set up first so the round starts
        // without those steps; until waits for the asynchronous login.
        PrefsUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        TaskManager.getInstance().loginWithWxCode("returning-user");
        until("the login", () -> TaskManager.getInstance().isLogin());
        // a new user, but no guide and no level progress
        Activity a = (page = Robolectric.buildActivity(MainActivity.class).setup()).get();
        SongKeyView key = null;
        for (int line = 0; line < 4; line++) {
            key = tapNext(a, key, 200, "images_perfect/");
        }
        // The result is found by its right button; the missing left button and guide view tell it
        // apart from the questionnaire and guide dialogs.
        Dialog result = dialogWith(R.id.right);
        assertNull(result.findViewById(R.id.left));
        assertNull(result.findViewById(R.id.tv_task_guide));
        assertEquals(View.GONE, a.findViewById(R.id.layout_progress_answer).getVisibility());
        result.findViewById(R.id.right).performClick();
        until("the next song", () -> "星星落在窗台".equals(text(a, R.id.song_title)));
    }

    @Test
    public void offlineOrFailedLoadShowsNetEmptyAndItsTapLoadsAgain() throws Exception {
        // offline: the net-empty view instead of the game
        Activity a = offlineSingPage();
        View empty = a.findViewById(R.id.layout_net_empty), content = a.findViewById(R.id.layout_content);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        // online, but the server does not answer
        backOnline.run();
        // With the network back but the server stopped, the tap shows the content at once and the
        // failed reply brings the empty view back later, so both states are checked in that order.
        Host.stopServer();
        empty.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        until("the failed reply", () -> empty.getVisibility() == View.VISIBLE);
        // the server is back: a tap loads the question
        Host.start();
        // After the server restarts, a tap loads level 1 and the empty view goes GONE rather than
        // INVISIBLE.
        empty.performClick();
        until("the question", () -> "1".equals(text(a, R.id.tv_music_level)));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void aRefreshBeforeAnyQuestionLoadedLoadsTheFirst() throws Exception {
        Activity a = offlineSingPage();
        backOnline.run();
        // The page was made offline and has loaded no question, yet this refresh event is expected
        // to load the first one.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(7));
        until("the question", () -> "1".equals(text(a, R.id.tv_music_level)));
    }

    @Test
    public void atTheWithdrawLevelTheGuideAndTheLuckyBoxShowThenTheRoundGoesOn() throws Exception {
        // These flags skip the first-home guide and the second-use step, so only the
        // withdraw-level dialogs stand between launch and the round.
        PrefsUtil.putBoolean("file_user_data", "is_first_enter_home", false);
        PrefsUtil.putBoolean("file_answer_data", "key_second_use_step", false);
        TaskManager.getInstance().loginWithWxCode("returning-user");
        until("the login", () -> TaskManager.getInstance().isLogin());
        // Two posts per level, with scores 3 and then -1, for levels 1 to 3, leave the server as
        // if those levels had been played, so the next song is the one after them.
        for (int level = 1; level <= 3; level++) {
            post("/sing/game/submit_answer", "question_id=" + level + "&score=3");
            post("/sing/game/submit_answer", "question_id=" + level + "&score=-1");
        }
        // level 3 done: the novice withdraw guide and the lucky box (a box is open) come first
        Activity a = (page = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The box dialog is closed first; the guide then appears, and 500 ms later no key is lit,
        // so the round is expected to wait until the guide's left button is tapped.
        dialogWith(R.id.iv_close_box).findViewById(R.id.iv_close_box).performClick();
        Dialog guide = dialogWith(R.id.iv_reward_bg);
        advance(500);
        assertNull(litKey(a, null));
        guide.findViewById(R.id.left).performClick();
        until("the round", () -> litKey(a, null) != null);
        assertEquals("雨后的操场", text(a, R.id.song_title));
    }

    @Test
    public void serverCodesToastTheMessageOrShowTheEndText() throws Exception {
        Map<String, String> replies = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // sing.server property.
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", ex -> {
            // Paths with no reply set answer {code:0}. The map is a ConcurrentHashMap because the
            // handler reads it on the server's threads while the test writes to it.
            byte[] body = replies.getOrDefault(ex.getRequestURI().getPath(), "{code:0}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        canned.start();
        // Set before singPage, so the new page's requests reach this server.
        System.setProperty("sing.server", "http://127.0.0.1:" + canned.getAddress().getPort());
        replies.put("/sing/game/get_question", "{code:0,message:'服务器忙'}");
        // The first page's fragment is kept so the test can check later that making a second page
        // unregistered it from EventBus.
        Object first = singPage().getFragmentManager().findFragmentById(android.R.id.content);
        until("the toast", () -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        // -404: no question left today; the settings' end text shows instead of the game
        replies.put("/sing/game/get_question", "{code:-404,message:'done'}");
        // A code-1 config reply carries the end text; its bold tags are not in the shown text, so
        // the view reads the plain words.
        replies.put("/sing/behaviors/config", "{code:1,data:{end_text:'明天<b>再来</b>'}}");
        Activity a = singPage();
        assertFalse(EventBus.getDefault().isRegistered(first));
        View end = a.findViewById(R.id.tv_end_text);
        until("the end text", () -> end.getVisibility() == View.VISIBLE);
        assertEquals("明天再来", text(a, R.id.tv_end_text));
        // With the end text shown, both the game view and the song title are GONE.
        assertEquals(View.GONE, a.findViewById(R.id.view_content).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.song_title).getVisibility());
    }
}
