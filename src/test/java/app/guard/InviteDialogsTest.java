/*
 * Robolectric tests for the invite-side dialogs: the friends list, the energy hint and rules, the
 * not-ready and bind-success notices, and the bind-friend dialog with its code entry. Each test
 * starts from DialogTestSupport's fresh server, user and activity. assertInvited checks each
 * invite button by reading the next started intent as a share chooser. When a button is pressed
 * again within the 500 ms tap throttle, later() advances the clock first.
 */
package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.sing.R;
import com.callevex.sing.home.virus.entry.VirusAllEntry;
import com.callevex.sing.home.virus.entry.VirusHomeEntry;
import com.google.gson.Gson;
import com.liquid.box.customview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteDialogsTest extends DialogTestSupport {

    /**
     * Reads a TextView in a row. The list must be laid out through layout() first, or the row is
     * not bound.
     */
    static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The share sheet the invite buttons open carries the user's invite code. */
    void assertInvited() {
        // An invite goes out as an ACTION_CHOOSER wrapping a send intent, whose text ends with the
        // logged-in user's invite code.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("我的邀请码：" + user.getInviteCode()));
    }

    @Test
    public void inviteAndPowerDialogsShowTheirContentAndInvite() throws Exception {
        // The invite code comes from the server after login and starts with "S".
        login();
        assertTrue(user.getInviteCode().startsWith("S"));
        // Gson parses leniently here, so the unquoted keys and single quotes are accepted.
        VirusAllEntry.DataBean all = new Gson().fromJson("{friends:[{nick_name:'Ann',energy:10,create_time:'05-01'}],grand_friends:[]}",
                VirusAllEntry.DataBean.class);
        DialogHelper.showVirusFriendDialog(activity, all.getFriends(), all.getGrand_friends(), "1");
        Dialog d = latest();
        RecyclerView list = layout(d).findViewById(R.id.friend_recycler);
        assertEquals("Ann", row(list, 0, R.id.tv_name));
        // A direct friend's description is 徒弟 followed by its create_time, and the energy line is
        // +10 with 能量.
        assertEquals("徒弟 05-01", row(list, 0, R.id.tv_desc));
        assertEquals("+10能量", row(list, 0, R.id.tv_energy));
        // lay_two switches to the empty grand-friends list: the list becomes INVISIBLE and the
        // no-data hint shows in its place.
        click(d, R.id.lay_two);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.lay_no_data).getVisibility());
        assertEquals("您还没有收到徒孙，赶紧去收徒吧", text(d, R.id.tv_help));
        // The invite link closes the dialog and then opens the share sheet.
        click(d, R.id.tv_invite);
        assertFalse(d.isShowing());
        assertInvited();

        // With 30 of 100 energy the title shows the 70 still missing, and the money line shows 5元.
        DialogHelper.showPowerHintDialog(activity, 30, 100, 5);
        d = latest();
        assertEquals("距离下次提现还差 70 能量", text(d, R.id.tv_title));
        assertEquals("30/100 5元", text(d, R.id.tv_progress) + " " + text(d, R.id.tv_money));
        click(d, R.id.btn_invite);
        assertInvited();

        // Reuses the rules JSON from WithdrawDialogsTest; row 1 is its second tier.
        DialogHelper.showPowerRuleDialog(activity, new Gson().fromJson(WithdrawDialogsTest.RULES, VirusHomeEntry.DataBean.RuleInfoBean.class));
        list = layout(latest()).findViewById(R.id.recyvlerview);
        assertEquals("5元 300能量", row(list, 1, R.id.tv_money) + " " + row(list, 1, R.id.tv_energy));
        // With 1 the second description line shows; with 2 it is hidden.
        DialogHelper.showNotReadyDialog(activity, "还差3能量", 1);
        assertEquals("快去督促徒弟弹唱吧", text(latest(), R.id.tv_desc2));
        DialogHelper.showNotReadyDialog(activity, "还差3能量", 2);
        assertEquals(View.GONE, latest().findViewById(R.id.tv_desc2).getVisibility());
        DialogHelper.showBindSuccessDialog(activity, 10, 1);
        assertEquals("您的师傅获得10能量,预计提现1元", text(latest(), R.id.tv_desc));
        // This invite tap follows earlier ones, so the 500 ms throttle must pass first.
        later();
        click(latest(), R.id.tv_invite);
        assertInvited();
    }

    @Test
    public void bindFriendDialogSignsInBindsTheCodeAndCopiesOwnCode() throws Exception {
        // With no master the dialog shows the user's own code, S123, and the code entry.
        DialogHelper.showBindFriendDialog(activity, null, "S123");
        Dialog d = latest();
        assertEquals("我的邀请码:S123", text(d, R.id.tv_invite));
        click(d, R.id.img_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("S123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功，快去邀请好友吧", ShadowToast.getTextOfLatestToast());

        // The user is logged out, so this first press signs in instead of binding.
        click(d, R.id.btn_invite);
        waitFor(user::isLogin);
        TextView error = d.findViewById(R.id.tv_error);
        later();
        // Empty input gives an inline error without a request.
        click(d, R.id.btn_invite);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("请输入邀请码", error.getText().toString());
        EditText input = d.findViewById(R.id.tv_invite_input);
        // Typing into the field hides the error again.
        input.setText("NOPE");
        assertEquals(View.GONE, error.getVisibility());
        later();
        // An unknown code is refused by the server, and the error appears asynchronously, hence
        // the wait.
        click(d, R.id.btn_invite);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("邀请码不存在", error.getText().toString());
        // A known code binds: the dialog closes and the bind-success notice follows it.
        input.setText("sing01");
        later();
        click(d, R.id.btn_invite);
        waitFor(() -> !d.isShowing());
        assertEquals("您的师傅获得10能量,预计提现1元", text(latest(), R.id.tv_desc));

        // With master info given, the invite layout is hidden and the master's name, code and
        // money are shown instead.
        DialogHelper.showBindFriendDialog(activity, new Gson().fromJson("{master_name:'唱歌的猫',master_code:'SING01',master_money:'12'}",
                VirusHomeEntry.DataBean.MasterInfoBean.class), "S123");
        Dialog master = latest();
        assertEquals(View.VISIBLE, master.findViewById(R.id.layout_friend).getVisibility());
        assertEquals(View.GONE, master.findViewById(R.id.layout_invite).getVisibility());
        assertEquals("唱歌的猫 SING01 12元", text(master, R.id.tv_name) + " " + text(master, R.id.tv_code) + " " + text(master, R.id.tv_money));
        CircleImageView head = master.findViewById(R.id.img_head);
        // The JSON gives no image, and the round head shows default_bg.
        assertEquals(R.drawable.default_bg, shadowOf(head.getDrawable()).getCreatedFromResId());
    }
}
