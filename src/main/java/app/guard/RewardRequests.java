/*
 * Sends three reward-related POST requests and turns their JSON replies into UI effects and
 * callbacks. Each public method builds a PostRequest, adds its parameters as strings and hands an
 * anonymous SimpleCallBack to execute. The reply goes to a private handleResponse that parses it
 * with org.json and acts on success only when "code" is 1. The extract and ad-reward paths refresh
 * TaskManager and show a dialog or toast before notifying their caller. The lucky-draw path passes
 * the parsed fields to its callback and reports every other outcome to onFailure.
 */
package app.guard;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.box.message.BoxGuideMessage;
import com.callevex.sing.home.sing.entity.AnswerEntity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 奖励相关网络请求工具类
 * 包含小红包领取、广告奖励上报、抽奖数据请求等
 */
public class RewardRequests {

    private static String TAG = "RedRequestUtil";

    // 记录最近一次请求的索引
    private static int currentIndex;

    // ==================== 奖励上报 ====================

    /**
     * 领取小红包奖励
     * @param index 红包位置
     * @param listener 结果监听器
     */
    public static void requestExtractTask(int index, ResultCallback listener){

        // Each call overwrites currentIndex, so when requests overlap it holds the last index
        // sent, not the one whose reply is being handled.
        currentIndex = index;
        PostRequest resultRequest = RetrofitHttpManager.post("http://api.example/sing/tasks/small_extract");
        resultRequest.params("if_video", "0");
        // The index goes out as its decimal text, e.g. 2 becomes "2", and if_video is always "0"
        // on this path.
        resultRequest.params("index", index+"");
        resultRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {

            }
            @Override
            public void onSuccess(String result) {

                handleResponse(result);
            }
            private void handleResponse(String result) {
                LogUtil.debug(TAG,"getAdDialogData>>>>result "+result);
                try {
                    JSONObject jsonObject= new JSONObject(result);
                    // getInt throws when "code" is missing or not a number; the catch below then
                    // drops the reply and the listener is not called.
                    if (jsonObject.getInt("code") == 1){
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The steps run in order: refresh the task list, map data to AnswerEntity,
                        // post BoxGuideMessage(3) to EventBus subscribers, then open the reward
                        // dialog on the top activity. An exception in any step skips the rest,
                        // including the listener.
                        TaskManager.getInstance().refreshTasks();
                        Gson gson = new Gson();
                        AnswerEntity entity = gson.fromJson(data.toString(), AnswerEntity.class);
                        EventBus.getDefault().post(new BoxGuideMessage(3));
                        DialogHelper.showTaskRewardDialog(ActivityStack.getInstance().getTopActivity(),entity, DialogHelper.redPackDialogTag);

                        //通知
                        if (listener != null){
                            // The listener receives the raw reply text, not the parsed entity, and
                            // only after the dialog has been shown.
                            listener.onResult(result);
                        }
                    }
                }catch (Exception e){

                }
            }
        });
    }


    /**
     * 广告奖励上报
     *
     * @param ad_type 广告类型
     * @param task_order_num 任务单号
     * @param task_level 任务等级
     * @param question_id 题目id
     */
    public static void reportAdReward(String ad_type,String task_order_num,String task_level,String question_id,
                                 AdRewardCallback callback){
        LogUtil.debug(TAG,"addAdReward ad_type "+ad_type+" task_order_num "+task_order_num+" task_level "+task_level
                +" question_id "+question_id);
        PostRequest resultRequest = RetrofitHttpManager.post("http://api.example/sing/tasks/ad_reward");
        // Concatenating with "" turns a null argument into the text "null", so all four parameters
        // are always present in the request.
        resultRequest.params("ad_type", ad_type+"");
        resultRequest.params("task_order_num", task_order_num+"");
        resultRequest.params("task_level", task_level+"");
        resultRequest.params("question_id", question_id+"");
        resultRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                LogUtil.debug(TAG,"addAdReward onError "+e);
            }
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }
            private void handleResponse(String result) {
                try {
                    LogUtil.debug(TAG,"addAdReward result "+result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields 0 for a missing or non-numeric "code", so such a reply is
                    // ignored without an exception, unlike the getInt check in requestExtractTask.
                    if (jsonObject.optInt("code") == 1){
                        TaskManager.getInstance().refreshTasks();

                        // The whole reply string is handed to the toast helper rather than a
                        // parsed value.
                        DialogHelper.showAdRewardToast(result);

                        //通知
                        if (callback != null){
                            // onRewardSuccess carries no data and runs only after the task refresh
                            // and toast above.
                            callback.onRewardSuccess();
                        }
                    }
                }catch (Exception e){
                    LogUtil.debug(TAG,"addAdReward Exception "+e);
                }
            }
        });
    }

    // ==================== 抽奖数据请求 ====================

    /**
     * 获取抽奖数据
     */
    public static void requestLuckyDraw(int level, LuckyDrawCallback callback) {
        LogUtil.debug(TAG, "getLuckyDrawData>>>>index  " + level);

        PostRequest resultRequest = RetrofitHttpManager.post("http://api.example/sing/reward/lucky_draw");
        resultRequest.params("level", level+"");
        resultRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                LogUtil.debug(TAG, "getLuckyDrawData>>>>onError e " + e);
                if (callback != null){
                    // The text passed on is "onError" followed by the exception, which sets
                    // transport errors apart from server messages by that prefix.
                    callback.onFailure("onError"+e);
                }
            }
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }
            private void handleResponse(String result) {
                LogUtil.debug(TAG, "getLuckyDrawData>>>>result>>>> " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than 1 goes to onFailure with the server "message", or ""
                    // when it is absent. A reply that fails to parse goes to onFailure too.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // optInt and optString default to 0 and "" for missing keys, so a data
                        // object {"rotary_index":3} yields onResult(3, 0, "", "").
                        int turntable_index = data.optInt("rotary_index");
                        int next_level  = data.optInt("next_level");
                        String tx_type = data.optString("tx_type");
                        String reward = data.optString("reward");

                        if (callback != null) {
                            // onResult runs inside the try, so an exception thrown by the callback
                            // itself is caught below and reported to onFailure of the same
                            // callback.
                            callback.onResult(turntable_index, next_level, tx_type, reward);
                        }
                    }else {
                        if (callback != null) {
                            callback.onFailure(jsonObject.optString("message"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure("" + e);
                    }
                }
            }
        });
    }

    // ==================== 回调接口 ====================

    /**
     * 任务结果回调接口
     */
    public interface ResultCallback {
        /**
         * 任务请求成功回调
         * @param result 返回结果JSON字符串
         */
        void onResult(String result);
    }

    /**
     * 广告奖励回调接口
     */
    public interface AdRewardCallback {
        /**
         * 广告奖励成功回调
         */
        void onRewardSuccess();
    }


    /**
     * 抽奖回调接口
     */
    public interface LuckyDrawCallback{

        /**
         * The four values come from "rotary_index", "next_level", "tx_type" and "reward" in the
         * reply's data object.
         */
        void onResult(int rotaryIndex, int nextLevel, String txType,String reward);
        void onFailure(String error);
    }
}
