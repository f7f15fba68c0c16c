package app.guard;

import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.BaseApplication;
import com.liquid.box.message.TaskRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user: coins, cash, id, sign-in state, kept in step with the server. Listeners
 * hear accountStateChange when the user signs in or out and updateAccountInfo after each update.
 * Server replies: {"code":1,"data":{"coin":..,"cash":..,"yid":"..","invite_code":"..","coin_rate":..,"is_login":1}}.
 */
public class TaskManager {

    public interface AccountListener {
        void accountStateChange();

        void updateAccountInfo();
    }

    static final String USER_INFO_URL = "http://api.example/sing/user/info";
    static final String LOGIN_URL = "http://api.example/sing/user/login";

    private static final TaskManager INSTANCE = new TaskManager();

    /** Coins per yuan. */
    public int coinRate = 10000;
    private long coin;
    private double cash;
    private String yid = "";
    private String inviteCode = "";
    private boolean login;
    private final List<AccountListener> listeners = new ArrayList<>();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public long getCoin() {
        return coin;
    }

    public double getCash() {
        return cash;
    }

    public String getYid() {
        return yid;
    }

    /** The code friends enter to bind to this user (given once signed in). */
    public String getInviteCode() {
        return inviteCode;
    }

    public boolean isLogin() {
        return login;
    }

    public void addAccountListener(AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAccountListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /** Loads the user from the server. */
    public void refreshUserInfo() {
        RetrofitHttpManager.post(USER_INFO_URL).params("yid", yid).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject data = userData(s);
                if (data != null) {
                    apply(data);
                }
            }

            @Override
            public void onError(ApiException e) {
                LogUtil.debug("TaskManager", "refreshUserInfo " + e);
            }
        });
    }

    /** The tasks changed (a reward was taken): task pages reload, and the balance with them. */
    public void refreshTasks() {
        EventBus.getDefault().post(new TaskRefreshMessageEvent());
        refreshUserInfo();
    }

    /** A reward video closed: its reward may have changed tasks and balance. */
    public void onRewardAdClosed() {
        refreshTasks();
    }

    /** Signs in with the code WeChat gave for a SendAuth request (see WxApiHolder). */
    public void loginWithWxCode(String code) {
        RetrofitHttpManager.post(LOGIN_URL).params("code", code).params("source", LoginState.source)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject data = userData(s);
                        if (data == null) {
                            Toast.makeText(BaseApplication.getContext(), "登录失败，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("source", LoginState.source);
                        StatsReporter.report("login_success", map);
                        apply(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(BaseApplication.getContext(), "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static JSONObject userData(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            return json.optInt("code") == 1 ? json.optJSONObject("data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void apply(JSONObject data) {
        boolean wasLogin = login;
        coin = data.optLong("coin", coin);
        cash = data.optDouble("cash", cash);
        yid = data.optString("yid", yid);
        inviteCode = data.optString("invite_code", inviteCode);
        coinRate = data.optInt("coin_rate", coinRate);
        login = data.optInt("is_login", login ? 1 : 0) == 1;
        List<AccountListener> copy = new ArrayList<>(listeners);
        if (wasLogin != login) {
            for (AccountListener l : copy) {
                l.accountStateChange();
            }
        }
        for (AccountListener l : copy) {
            l.updateAccountInfo();
        }
    }
}
