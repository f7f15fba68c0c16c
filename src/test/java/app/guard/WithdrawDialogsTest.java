/*
 * Tests the withdrawal dialogs built by DialogHelper: what they show, where their buttons lead and
 * how they change the user's coins and cash. activity, latest, text, click, layout, tabKeys, user,
 * login, playLevels and waitFor come from DialogTestSupport. tabKeys collects the tab keys the
 * buttons ask for, so later asserts rely on its order across the first test. The two account tests
 * first earn coins with playLevels(3), then read user's coin and cash after each button, and wait
 * on the stub server's answers.
 */
package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.sing.R;
import com.callevex.sing.home.me.withdraw.WxWithdrawActivity;
import com.callevex.sing.home.virus.entry.VirusHomeEntry;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawDialogsTest extends DialogTestSupport {

    /**
     * Two exchange tiers plus the invite and contribution fields; the keys are the names Gson maps
     * onto RuleInfoBean.
     */
    static final String RULES = "{invite_extract_list:[{energy:100,money:'1'},{energy:300,money:'5'}],"
            + "friend_invite_energy:'+10',firend_contribute_energy:'friend',second_invite_energy:'+5',second_contribute_energy:'second'}";

    @Test
    public void withdrawDialogsShowTheirContentAndButtonsAct() throws Exception {
        DialogHelper.showWithdrawRuleDialog(activity, new Gson().fromJson(RULES, VirusHomeEntry.DataBean.RuleInfoBean.class),
                "rule <b>one</b>", "");
        Dialog d = latest();
        RecyclerView grid = layout(d).findViewById(R.id.recyvlerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The grid's second row comes from the 300-energy tier.
        assertEquals("满300能量", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_energy)).getText().toString());
        assertEquals(Arrays.asList("+10", "second", "rule one", "能量每满一档即可兑换现金"),
                Arrays.asList(text(d, R.id.tv_one_power), text(d, R.id.tv_two_desc), text(d, R.id.desc1), text(d, R.id.desc3)));
        click(d, R.id.img_close);
        assertFalse(d.isShowing());

        DialogHelper.showWithdrawTipsDialog(activity, "a", "b", "c", "d");
        assertEquals("d", text(latest(), R.id.tips4));
        DialogHelper.showWithdrawHelpDialog(activity);
        click(latest(), R.id.btn_ok);
        assertFalse(latest().isShowing());
        DialogHelper.showWithdrawNotReadyDialog(activity);
        click(latest(), R.id.btn_ok);
        DialogHelper.showNoWithdrawDialog(activity);
        click(latest(), R.id.left);
        // The not-ready and no-withdraw buttons together have asked for exactly these two tabs, in
        // this order.
        assertEquals(Arrays.asList("key_task_page_new", "key_answer_page"), tabKeys);

        d = DialogHelper.createWithdraw2SuccessDialog(activity, "cash", "0.30", "7", null);
        d.show();
        assertEquals("成功提现 0.30 元", text(d, R.id.withdraw_money_title1));
        assertEquals("继续加油，再闯 7 关即可再次提现", text(d, R.id.withdraw_money_title2));
        click(d, R.id.cancel);
        // The cash dialog's cancel asks for the answer page as the third key; the coin dialog's
        // cancel below only dismisses, so the size stays 3.
        assertEquals("key_answer_page", tabKeys.get(2));
        d = DialogHelper.createWithdraw3SuccessDialog(activity, "coin", "500", "7", null);
        d.show();
        assertEquals("获得金币 500", text(d, R.id.withdraw_money_title1));
        click(d, R.id.cancel);
        assertFalse(d.isShowing());
        assertEquals(3, tabKeys.size());
    }

    @Test
    public void goCashExchangesWholeThousandsOfCoins() throws Exception {
        playLevels(3);
        // The test's coin and cash asserts are based on three played levels giving 1800 coins.
        assertEquals(1800, user.getCoin());
        Dialog d = DialogHelper.createGoCashDialog(activity);
        assertEquals("您的金币价值0.01元", text(d, R.id.content));
        // Only whole thousands are exchanged: of 1800 coins, 1000 go and 800 stay.
        assertEquals("本次将兑换1000金币", text(d, R.id.content_2));
        click(d, R.id.right);
        assertFalse(d.isShowing());
        waitFor(() -> user.getCoin() == 800);
        assertEquals(0.31, user.getCash(), 1e-9);
        assertEquals("兑换成功，现金已到账", ShadowToast.getTextOfLatestToast());

        // under a thousand coins nothing whole is left: the server refuses 0
        click(DialogHelper.createGoCashDialog(activity), R.id.right);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("兑换失败："));
        // The refused exchange leaves the coins untouched.
        assertEquals(800, user.getCoin());
    }

    @Test
    public void withdraw1SuccessDialogToastsWithdrawsOrOpensThePage() throws Exception {
        login();
        playLevels(3);
        int[] dismissed = {0};
        // A 0.5 withdrawal fails with a balance toast and still calls the dismiss listener once.
        Dialog d = DialogHelper.createWithdraw1SuccessDialog(activity, "0.5", 0, x -> dismissed[0]++);
        d.show();
        assertEquals("提现金额 0.5", text(d, R.id.withdraw_money_title));
        click(d, R.id.confirm);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dismissed[0]);

        Dialog direct = DialogHelper.createWithdraw1SuccessDialog(activity, "0.3", 0, null);
        direct.show();
        click(direct, R.id.confirm);
        // A 0.3 withdrawal goes through at once: cash drops to 0 and a new success dialog replaces
        // this one.
        waitFor(() -> latest() != direct && user.getCash() == 0);
        Dialog success = latest();
        assertTrue(text(success, R.id.content).contains("提现成功"));
        assertTrue(text(success, R.id.content_2).startsWith("0.30元已提交"));
        assertEquals("继续闯关", text(success, R.id.right));

        // Cash is a private field, set through reflection to 2.0, so that a 1.5 withdrawal has the
        // funds.
        Field cash = TaskManager.class.getDeclaredField("cash");
        cash.setAccessible(true);
        cash.set(user, 2.0);
        // With enough cash, 1.5 opens WxWithdrawActivity instead of paying, carrying the amount in
        // its intent.
        click(DialogHelper.createWithdraw1SuccessDialog(activity, "1.5", 0, null), R.id.confirm);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WxWithdrawActivity.class.getName(), page.getComponent().getClassName());
        WxWithdrawActivity shown = Robolectric.buildActivity(WxWithdrawActivity.class, page).setup().get();
        assertEquals("1.5元", ((TextView) shown.findViewById(R.id.withdraw_money)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.withdraw_notice)).getText().toString().contains("20%"));
    }
}
