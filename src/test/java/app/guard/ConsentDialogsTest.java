/*
 * Robolectric tests for the privacy, permission, left-right, delete-song, WeChat login and
 * questionnaire dialogs from DialogHelper, run against the local server that DialogTestSupport
 * starts through Host. Each dialog is shown on the test activity and its buttons are pressed with
 * click. Outcomes are checked through callback entries in log, started intents, toasts and direct
 * server calls. log collects callback names in the order they fire across one test, so its final
 * assertion checks the whole sequence at once.
 */
package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.sing.R;
import com.callevex.sing.home.sing.entity.SubmitEntity;
import com.google.gson.Gson;
import com.liquid.box.x5Webview.X5WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsentDialogsTest extends DialogTestSupport {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    final List<String> log = new ArrayList<>();

    /**
     * AppConfig.question_list is static, so the questionnaire config would otherwise carry over
     * into later tests.
     */
    @After
    public void resetConfig() {
        AppConfig.question_list = null;
    }

    /** Taps agreement link i of the text and opens the page it starts: returns the loaded URL. */
    String openLink(TextView text, int i, String title) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[i].onClick(text);
        // The link spans start X5WebViewActivity, and the intent carries the link's title as an
        // extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(title, intent.getStringExtra("title"));
        // The page is built from that very intent, so the test sees the URL it actually loads
        // after host resolution.
        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
        assertEquals(title, page.getTitle());
        // The WebView is the only child of the content frame, because the activity sets it as its
        // content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void consentAndConfirmDialogsShowTheirTextAndButtonsAct() throws Exception {
        // The cancel callback adds "cancel"; the dialog is still showing after that tap, so cancel
        // runs the callback without dismissing.
        Dialog d = DialogHelper.createPrivacyDialog(activity, () -> log.add("cancel"));
        d.show();
        TextView rules = d.findViewById(R.id.dialog_description3);
        assertEquals("开始使用前，请仔细阅读并同意《隐私政策》和《用户协议》", rules.getText().toString());
        // Both agreement links load pages under the local server's root.
        assertEquals(server + "/sing/agreement/privacy.html", openLink(rules, 0, "隐私政策"));
        assertEquals(server + "/sing/agreement/user.html", openLink(rules, 1, "用户协议"));
        click(d, R.id.dialog_cancel);
        assertTrue(d.isShowing());
        click(d, R.id.dialog_ok);
        assertFalse(d.isShowing());

        // The OK button dismisses the dialog and opens this app's details page in system settings.
        d = DialogHelper.createPermissionDialog(activity);
        d.show();
        assertEquals("请在设置中开启权限，以便应用正常使用", text(d, R.id.tv_permisstion_content));
        click(d, R.id.btn_ok);
        assertFalse(d.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.callevex.sing", settings.getDataString());
        d = DialogHelper.createPermissionDialogWithText(activity, "需要麦克风权限");
        d.show();
        assertEquals("需要麦克风权限", text(d, R.id.tv_permisstion_content));
        // btn_close only closes the dialog: the started-activity queue is empty afterwards.
        click(d, R.id.btn_close);
        assertFalse(d.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        DialogHelper.DualButtonListener buttons = new DialogHelper.DualButtonListener() {
            public void onLeftClick() {
                log.add("left");
            }

            public void onRightClick() {
                log.add("right");
            }
        };
        // A null description and a zero icon hide desc and icon. The right tap logs "right" and
        // then the dismiss listener logs "dismiss".
        d = DialogHelper.createLeftRightDialog(activity, "删除吗", null, "否", "是", 0, x -> log.add("dismiss"), buttons);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, "是"), Arrays.asList(d.findViewById(R.id.content_text).getVisibility(),
                d.findViewById(R.id.desc).getVisibility(), d.findViewById(R.id.icon).getVisibility(), text(d, R.id.btn_right)));
        click(d, R.id.btn_right);
        // An empty title hides content_text, while a description and an icon resource show the
        // other two. No dismiss listener is given, so only "left" is logged.
        d = DialogHelper.createLeftRightDialog(activity, "", "说明", "否", "是", R.drawable.default_bg, null, buttons);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), Arrays.asList(d.findViewById(R.id.content_text).getVisibility(),
                d.findViewById(R.id.desc).getVisibility(), d.findViewById(R.id.icon).getVisibility()));
        click(d, R.id.btn_left);
        assertFalse(d.isShowing());

        DialogHelper.showDeleteSongDialog(activity, new DialogHelper.DeleteCallback() {
            public void onDeleteConfirmed() {
                log.add("delete");
            }

            public void onDeleteCancelled() {
                log.add("keep");
            }
        });
        click(latest(), R.id.delete);
        // The order across all the dialogs: the cancel callback, then right followed by dismiss,
        // then left, then delete. onDeleteCancelled never ran.
        assertEquals(Arrays.asList("cancel", "right", "dismiss", "left", "delete"), log);

        // A second request follows while the first dialog is up, and the test carries on with the
        // first dialog, whose login button still works.
        d = DialogHelper.showWxLoginDialog(activity);
        DialogHelper.showWxLoginDialog(activity);
        assertEquals("登录即表示您已阅读并同意《隐私政策》和《用户协议》", text(d, R.id.tv_user_rules));
        assertEquals(server + "/sing/agreement/user.html", openLink(d.findViewById(R.id.tv_user_rules), 1, "用户协议"));
        click(d, R.id.ib_wx_login_btn);
        assertFalse(d.isShowing());
        // Login completes asynchronously through the server, so the test polls for it; a WeChat
        // login gives a yid that starts with "wx".
        waitFor(user::isLogin);
        assertTrue(user.getYid().startsWith("wx"));
        // asked for again from another screen once this one closed: shown on that screen
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // Once the first screen is finishing, a request from next must give a dialog whose base
        // context is next and not the old screen.
        activity.finish();
        d = DialogHelper.showWxLoginDialog(next);
        assertSame(next, ((ContextWrapper) d.getContext()).getBaseContext());
        assertTrue(d.isShowing());
    }

    @Test
    public void questionnaireSubmitsOnlyWhenEveryQuestionIsAnswered() throws Exception {
        // Loads the server's question list into AppConfig before the dialog reads it.
        AppConfig.update(new JSONObject(call("/sing/behaviors/config")).getJSONObject("data"));
        // Plays level 1 with full marks, as another client would. The reply is the result the
        // dialog shows, with 0.3 in its content.
        SubmitEntity first = new Gson().fromJson(new JSONObject(call("/sing/game/submit_answer?question_id=1&score=3"))
                .getJSONObject("data").toString(), SubmitEntity.class);
        Dialog d = DialogHelper.showAnswerResultDialog(activity, first, 1, 1, new DialogHelper.AnswerResultListener() {
            public void onAgainClick(String id, String relivetype) {
                log.add("again");
            }

            public void onRewardAdSkipped() {
                log.add("skipped");
            }

            public void onFlowFinished() {
                log.add("finished");
            }

            public void onAnswerFailed() {
                log.add("failed");
            }

            public void onDialogDismissed() {
                log.add("dismissed");
            }
        });
        assertTrue(d.isShowing());
        assertTrue(text(d, R.id.content).contains("0.3"));
        // layout makes the list bind its rows, so each question's answer boxes exist.
        RecyclerView questions = layout(d).findViewById(R.id.recyclerview_question);
        LinearLayout one = questions.getChildAt(0).findViewById(R.id.lay_answers);
        LinearLayout two = questions.getChildAt(1).findViewById(R.id.lay_answers);
        View submit = d.findViewById(R.id.right);

        // Submitting with nothing answered shows a prompt toast and keeps the dialog open.
        click(d, R.id.right);
        assertEquals("为了向您提供更好听的歌曲，请您回答问题后领取红包", ShadowToast.getTextOfLatestToast());
        one.getChildAt(0).performClick();
        // After taps on two answers of question one, only the second stays checked, while question
        // two keeps both of its taps checked.
        one.getChildAt(1).performClick();
        assertEquals(Arrays.asList(false, true), Arrays.asList(((CheckBox) one.getChildAt(0)).isChecked(), ((CheckBox) one.getChildAt(1)).isChecked()));
        // The submit background stays the no-click drawable until every question has an answer.
        assertEquals(R.drawable.continue_answer_no_click, shadowOf(submit.getBackground()).getCreatedFromResId());
        two.getChildAt(0).performClick();
        two.getChildAt(2).performClick();
        assertTrue(((CheckBox) two.getChildAt(0)).isChecked() && ((CheckBox) two.getChildAt(2)).isChecked());
        assertEquals(R.drawable.continue_answer_click, shadowOf(submit.getBackground()).getCreatedFromResId());
        assertTrue(d.isShowing());

        // This submit goes to the server and the dialog closes asynchronously, hence the wait.
        click(d, R.id.right);
        waitFor(() -> !d.isShowing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The dismiss callback fires before onFlowFinished; the again, skipped and failed
        // callbacks never run.
        assertEquals(Arrays.asList("dismissed", "finished"), log);
        // the server took every answer: it asks no more questions
        assertEquals(0, new JSONObject(call("/sing/behaviors/config")).getJSONObject("data").getJSONArray("question_list").length());
    }
}
