/*
 * Sends one withdraw request and turns the reply into UI on the activity passed in. The post
 * carries the user id from TaskManager, the amount, the reward type and the challenge level. On
 * code 1 it reloads the user info and opens the success dialog with the parsed data. Any other
 * code toasts the server's message, and a transport failure toasts a network-error text.
 */
package app.guard;

import android.app.Activity;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.callevex.sing.home.me.withdraw.WithdrawSuccessEntity;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Withdraws cash to the user's WeChat wallet.
 */
public class WithdrawHelper {

    static final String WITHDRAW_URL = "http://api.example/sing/user/withdraw";

    /**
     * Asks the server to pay out money (yuan). Success ({"code":1,"data":WithdrawSuccessEntity})
     * shows the success dialog and reloads the balance; a refusal toasts the server's message.
     */
    public static void withdraw(final Activity activity, double money, String rewardType, String challengeLevel) {
        // The amount goes out as String.valueOf of the double, so 10 is sent as "10.0" and 0.3 as
        // "0.3".
        RetrofitHttpManager.post(WITHDRAW_URL).params("yid", TaskManager.getInstance().getYid())
                .params("amount", String.valueOf(money)).params("reward_type", rewardType)
                .params("challenge_level", challengeLevel).execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // Any code other than 1 counts as a refusal, including a missing code,
                            // which optInt reads as 0.
                            if (json.optInt("code") == 1) {
                                TaskManager.getInstance().refreshUserInfo();
                                // When data is absent, optJSONObject returns null and toString
                                // throws; the catch below then shows the data-error toast, after
                                // the user info reload has already started.
                                WithdrawSuccessEntity entity = new Gson().fromJson(json.optJSONObject("data").toString(),
                                        WithdrawSuccessEntity.class);
                                DialogHelper.createWithdrawSuccessDialog(activity, entity);
                            } else {
                                // The server's message is shown when the key is present; the fixed
                                // text is used only when the key is missing.
                                Toast.makeText(activity, json.optString("message", "提现失败"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Covers unparseable JSON and any failure while parsing data or
                            // building the dialog.
                            Toast.makeText(activity, "数据异常，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
