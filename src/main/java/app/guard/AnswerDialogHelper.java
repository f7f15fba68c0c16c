/*
 * Turns a click on an answer dialog's button into an action: playing a rewarded video or posting
 * an event that asks for the answer page. onAnswerClick reads the button type from the entity and
 * routes to showDoubleRewardAd or openAnswerPage, falling back to showErrorRewardAd when the type
 * cannot be read. Both ad paths hand a listener to the RewardAdManager singleton and report each
 * shown video to StatsReporter together with the dialog type. The double-reward path reports the
 * reward to RewardRequests, while the error path notifies TaskManager when the ad closes. The
 * class keeps no state, so calls can come in any order.
 */
package app.guard;

import android.widget.Toast;

import com.liquid.box.BaseApplication;
import com.liquid.box.message.MessageEvent;
import com.callevex.sing.home.sing.entity.AnswerEntity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AnswerDialogHelper {

    /**
     * Routes by button type; dialogType is only forwarded to the ad paths, where it tags the show
     * statistics.
     */
    public static void onAnswerClick(AnswerEntity answerEntity, String dialogType) {
        // If the entity, its dialog info, its button info or the button's type is missing, an ad
        // is still shown through the error path rather than nothing happening.
        if (answerEntity == null || answerEntity.getDialog_info() == null || answerEntity.getDialog_info().getPBtnsInfo() == null
                || answerEntity.getDialog_info().getPBtnsInfo().getStrBtnType() == null) {
            showErrorRewardAd(dialogType);
            return;
        }

        String btnType = answerEntity.getDialog_info().getPBtnsInfo().getStrBtnType();
        // Any unlisted type does nothing.
        switch (btnType) {
            case "go_ad_reward":
                showDoubleRewardAd(answerEntity, dialogType);
                break;
            case "go_answer":
                openAnswerPage("key_answer_page");
                break;
            default:
                break;
        }
    }

    /**
     * The toast and the click report happen before the ad is requested, so both occur even if the
     * ad later fails; without reward info the click is still reported, only with null args.
     */
    public static void showDoubleRewardAd(AnswerEntity answerEntity, String dialogType) {

        LogUtil.log("forceWatchVideoAD", ">>answerEntity " + answerEntity);

        Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        if (answerEntity != null && answerEntity.getAd_reward_info() != null) {
            Map<String, String> args = new HashMap<>();
            args.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
            StatsReporter.report("b_click_task_dialog_ad_item", args);
        } else {
            StatsReporter.report("b_click_task_dialog_ad_item", null);
        }

        LogUtil.log("forceWatchVideoAD", ">>showRewardVideoAd ");
        RewardAdManager.getInstance().showRewardVideoAd(new RewardAdManager.RewardAdListener() {
            @Override
            public void onShow(String adId) {
                Map<String, String> args = new HashMap<>();
                args.put("dialogType", dialogType);
                StatsReporter.report("b_show_video", args);
            }

            @Override
            public void onReward(String adId, boolean isReward) {
                LogUtil.log("forceWatchVideoAD", ">>showRewardVideoAd isReward " + isReward);
                // The entity is checked again because this method is public and may be reached
                // with a null entity; a false isReward skips the report, and the last argument is
                // always null here.
                if (isReward && answerEntity != null && answerEntity.getAd_reward_info() != null) {
                    RewardRequests.reportAdReward(answerEntity.getAd_reward_info().getAd_type(), answerEntity.getAd_reward_info().getTask_order_num(),
                            answerEntity.getAd_reward_info().getTask_level(), answerEntity.getAd_reward_info().getQuestion_id(), null);
                }
            }

            @Override
            public void onClose(String adId) {
            }

            @Override
            public void onError(String adId) {
                LogUtil.log("forceWatchVideoAD", ">>showRewardVideoAd onError ");
            }
        }, 372100, null);
    }

    private static void openAnswerPage(String from) {
        // Posts to the default EventBus and returns at once; opening the page is left to whichever
        // subscriber handles a MessageEvent carrying this code and source tag.
        EventBus.getDefault().post(new MessageEvent(2, from));
    }

    /**
     * Used when the button info is unusable: the reward callback only logs, so this ad grants
     * nothing through this class.
     */
    private static void showErrorRewardAd(String dialogType) {
        RewardAdManager.getInstance().showRewardVideoAd(new RewardAdManager.RewardAdListener() {
            @Override
            public void onShow(String adId) {
                Map<String, String> args = new HashMap<>();
                args.put("dialogType", dialogType);
                StatsReporter.report("b_show_video", args);
            }

            @Override
            public void onReward(String adId, boolean isReward) {
                LogUtil.log("DialogItemClick", "showAnswerErrorDialog onReward");
            }

            @Override
            public void onClose(String adId) {
                // onError is empty, so TaskManager hears about this ad only through onClose.
                TaskManager.getInstance().onRewardAdClosed();
            }

            @Override
            public void onError(String adId) {
            }
        }, 372102, null);
    }
}
