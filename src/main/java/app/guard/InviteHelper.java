/*
 * Handles inviting friends. bindInviteCode posts the entered code together with the user's yid
 * from TaskManager and updates the dialog it is given. invite sends the user's own invite code
 * through the system share chooser. A successful bind dismisses the dialog, shows the reward
 * dialog and reloads the user from the server. A failure writes a message into the given error
 * view and makes it visible.
 */
package app.guard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import org.json.JSONObject;

/**
 * Inviting friends and binding to the friend (master) who invited this user.
 */
public class InviteHelper {

    static final String BIND_URL = "http://api.example/sing/user/bind_invite";

    /**
     * Binds the user to the inviter's code. Success closes the dialog and shows the bind success
     * dialog ({"code":1,"data":{"power":..,"money":..}}); a refusal shows the server's message in
     * tvError.
     */
    public static void bindInviteCode(final Context context, final TextView tvError, final Dialog dialog, String inviteCode) {
        // The dialog and error view are used without null checks, so callers must pass both.
        RetrofitHttpManager.post(BIND_URL).params("yid", TaskManager.getInstance().getYid())
                .params("invite_code", inviteCode).execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.optInt("code") == 1) {
                                JSONObject data = json.optJSONObject("data");
                                dialog.dismiss();
                                // When the data object is missing, the dialog still shows, with 0
                                // power and 0 money.
                                DialogHelper.showBindSuccessDialog(context, data == null ? 0 : data.optInt("power"),
                                        data == null ? 0 : data.optInt("money"));
                                // Refreshing fetches the new balance, which reaches the
                                // AccountListeners through TaskManager.
                                TaskManager.getInstance().refreshUserInfo();
                                return;
                            }
                            // A reply with any code other than 1 counts as refused; when it has no
                            // message field, a default text is shown.
                            showError(tvError, json.optString("message", "邀请码错误"));
                        } catch (Exception e) {
                            // Replies that are not valid JSON land here.
                            showError(tvError, "数据异常，请重试");
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        showError(tvError, "网络异常，请重试");
                    }
                });
    }

    /** Shares the invitation with the user's invite code through the system share sheet. */
    public static void invite(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "一起来唱歌猜歌名赢现金吧！我的邀请码：" + TaskManager.getInstance().getInviteCode());
        Intent chooser = Intent.createChooser(send, "邀请好友");
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static void showError(TextView tvError, String text) {
        tvError.setText(text);
        tvError.setVisibility(View.VISIBLE);
    }
}
