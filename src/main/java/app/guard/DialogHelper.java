/*
 * Builds and shows the app's popup dialogs: answer results and reward flows, reward-video prompts,
 * loot box and fragment prizes, invite and withdraw screens, login, privacy and permission
 * prompts. The answer path enters at showAnswerResultDialog, which picks a builder by the entity's
 * dialog type; most of those builders return the dialog without showing it, and their buttons
 * drive AnswerResultListener callbacks, reward videos through RewardAdManager, and the POST in
 * submitAnswer. Several static fields carry state between calls: submitEntity holds the last
 * answer entity, lotteryDialog and appContext hold the last reward popup and its context so
 * refreshRewardDialog can update it, and countdownSeconds is one countdown shared by the two
 * answer dialogs that use it. Many other methods build a dialog from a layout, bind clicks that
 * dismiss it and post EventBus messages or stats events, and show it at once.
 */
package app.guard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.adx.sdk.tracker.ReportHandler;
import com.liquid.box.BaseApplication;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.TaskRefreshMessageEvent;
import com.liquid.box.x5Webview.X5WebViewActivity;
import com.liquid.union.sdk.UnionFeedAd;
import com.callevex.sing.R;
import com.callevex.sing.customview.CustomLinearLayoutManager;
import com.callevex.sing.customview.TitleView;
import com.callevex.sing.home.me.withdraw.WithdrawSuccessEntity;
import com.callevex.sing.home.me.withdraw.WxWithdrawActivity;
import com.callevex.sing.home.sing.adapter.BoxRewardItemAdapter;
import com.callevex.sing.home.sing.adapter.LottieDialogAdapter;
import com.callevex.sing.home.sing.adapter.QuestionListAdapter;
import com.callevex.sing.home.sing.entity.AnswerEntity;
import com.callevex.sing.home.sing.entity.FragmentLotteryEntry;
import com.callevex.sing.home.sing.entity.FragmentSignEntry;
import com.callevex.sing.home.sing.entity.LottieEntry;
import com.callevex.sing.home.sing.entity.LottieRewardEntry;
import com.callevex.sing.home.sing.entity.QuestionnaireEntity;
import com.callevex.sing.home.sing.entity.SubmitEntity;
import com.callevex.sing.home.virus.adapter.VirusFriendAdapter;
import com.callevex.sing.home.virus.adapter.VirusRed2Adapter;
import com.callevex.sing.home.virus.adapter.VirusRedAdapter;
import com.callevex.sing.home.virus.entry.VirusAllEntry;
import com.callevex.sing.home.virus.entry.VirusHomeEntry;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class DialogHelper {

    /**
     * Tag values passed as dialogType to showRewardAdDialog, which compares them with equals to
     * pick icons, colors and the text shown when its countdown ends; refreshRewardDialog reports
     * its ad image under guaguaDialogTag.
     */
    public static String taskDialogTag = "taskDialog";
    public static String redPackDialogTag = "redPackDialog";
    public static String guaguaDialogTag = "guaguaDialog";
    public static String successDialogTag = "successDialog";
    public static String failDialogTag = "failDialog";
    /**
     * The popup built by showRewardAdDialog. refreshRewardDialog and the listener in
     * showTaskRewardDialog reach it through this field, and each new showRewardAdDialog call
     * replaces it.
     */
    private static Dialog lotteryDialog;
    /**
     * Seconds left on the get-reward button of createAnswerResultDialog and
     * createDoubleRewardDialog. Both set it to 3 and share this one field, so opening either
     * restarts the count the other reads in its click check.
     */
    private static int countdownSeconds;
    /**
     * Last entity passed to showAnswerResultDialog; showRewardAdDialog reads its dialog type when
     * styling a fail popup.
     */
    private static SubmitEntity submitEntity;

    /**
     * Display width in pixels, and that width less 60, set by the two reward popups to size the
     * coin animation and the ad area.
     */
    private static int screenWidth;
    private static int contentWidth;
    /**
     * Login dialog kept between calls so showWxLoginDialog can reuse it for the same screen.
     */
    private static Dialog wxLoginDialog;
    /**
     * Context of the last answer-result or reward popup. The submitAnswer calls made from the
     * answer dialogs' buttons and the sound in refreshRewardDialog use it, so it holds whatever
     * context was stored last.
     */
    private static Context appContext;

    /**
     * Permission dialog with the layout's own text, since a null content leaves the text view as
     * it is; returned without being shown.
     */
    public static Dialog createPermissionDialog(final Context context) {

        return createPermissionDialogWithText(context, null);

    }


    /**
     * Dialog used when AppConfig.auditMode is 1, in place of every reward dialog. Its single
     * button dismisses, then calls onDialogDismissed and onFlowFinished. Returned without being
     * shown.
     */
    private static Dialog createMarketRightDialog(Context context, final AnswerResultListener callback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_right_layout);
        // Padding is cleared and the window dimmed to 0.8 so the dialog sits over a dark backdrop.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParams.dimAmount = 0.8f;    //调节透明度
        dialog.getWindow().setAttributes(windowParams);
        // Back key and outside taps do nothing, so the button is the only way out and the listener
        // gets its callbacks.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView right = dialog.findViewById(R.id.right);


        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onDialogDismissed();
                }
                if (callback != null) {
                    callback.onFlowFinished();
                }

            }
        });

        return dialog;
    }

    /**
     * Guide-to-withdraw dialog for dialog type 4 when no questionnaire is configured. Both buttons
     * dismiss and call onDialogDismissed then onFlowFinished; the right one only adds a log line.
     * Returned without being shown.
     */
    private static Dialog createGuideWithdrawDialog(final Context context, final SubmitEntity answerEntity, final AnswerResultListener callback) {
        LogUtil.debug("DialogHelper", "submitAnswer showGuideWithdrawDialog");
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        TextView right = dialog.findViewById(R.id.right);
        TextView content = dialog.findViewById(R.id.content);
        TextView content2 = dialog.findViewById(R.id.content_2);

        // The server message is shown with the reward amount enlarged to 20sp and colored; if
        // SpanUtil.build throws, the plain message is used instead.
        String text = answerEntity.getDialog_info().getStrMessageInfo();
        try {
            ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
            textSpan.add(new SpanUtil.SpanItem("" + answerEntity.getReward() + "", DisplayUtil.spToPx(context, 20), Color.parseColor("#FDD305"), true));
            content.setText(SpanUtil.build(context, text, textSpan));
        } catch (Exception e) {
            content.setText(text);
        }
        // The second line fills get_reward_text_2 with next_extract and highlights that number the
        // same way, with the same plain-text fallback.
        String text2 = String.format(context.getResources().getString(R.string.get_reward_text_2), "" + answerEntity.getNext_extract());

        try {
            ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
            textSpan.add(new SpanUtil.SpanItem("" + answerEntity.getNext_extract() + "", DisplayUtil.spToPx(context, 20), Color.parseColor("#FDD305"), true));
            content2.setText(SpanUtil.build(context, text2, textSpan));
        } catch (Exception e) {
            content2.setText(text2);
        }


        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onDialogDismissed();
                }
                if (callback != null) {
                    callback.onFlowFinished();
                }

            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("DialogHelper", "submitAnswer showGuideWithdrawDialog right");
                dialog.dismiss();
                if (callback != null) {
                    callback.onDialogDismissed();
                }
                if (callback != null) {
                    callback.onFlowFinished();
                }

            }
        });

        return dialog;
    }

    /**
     * Dialog for dialog type 3, showing the server's title and message from dialog_info. Returned
     * without being shown.
     */
    private static Dialog createAnswerWithdrawDialog(final Context context, final SubmitEntity submitEntity, final AnswerResultListener callback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.answer_withdraw_dialog);
        TextView right = dialog.findViewById(R.id.right);


        TextView tvTitle = dialog.findViewById(R.id.title);
        TextView tvMsg = dialog.findViewById(R.id.tv_desc);

        tvTitle.setText(submitEntity.getDialog_info().getStrTitleInfo());
        tvMsg.setText(submitEntity.getDialog_info().getStrMessageInfo());


        // The left button only dismisses; the dismiss listener below still reports onFlowFinished.
        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        // The right button ends the flow and calls TabNavigator.switchTo with key_my_page.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onFlowFinished();
                }
                TabNavigator.switchTo("key_my_page");

            }
        });
        // Runs on every dismissal, so each way out, the left button included, ends with
        // onFlowFinished; a right tap reaches it both here and directly in its click handler.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onFlowFinished();
                }
            }
        });

        return dialog;
    }

    /**
     * Shows a reward video after submitAnswer got force_video 1. The slot id depends on
     * AppConfig.can_force_close: 1 picks the first id, any other value the second. A rewarded
     * close calls onRewardAdSkipped and reports the watch through RewardRequests; an error or an
     * unrewarded close calls onFlowFinished instead, with a toast first on the unrewarded close
     * when isDouble is set.
     */
    private static void forceWatchVideoAD(final SubmitEntity answerEntity, final boolean isDouble, final AnswerResultListener callback) {
        LogUtil.log("forceWatchVideoAD isDouble " + isDouble + " AppConfig.can_force_close " + AppConfig.can_force_close);

        int slot_id = AppConfig.can_force_close == 1 ? 362103 : 372102;
        LogUtil.log("forceWatchVideoAD slot_id " + slot_id + " isDouble " + isDouble);
        if (isDouble) {
            Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        }
        // Reported before the ad is requested, whatever the outcome of the video.
        StatsReporter.report("b_click_ad_reward_force", null);
        LogUtil.log("forceWatchVideoAD B_CLICK_AD_REWARD_FORCE ");
        RewardAdManager.getInstance().showRewardVideo(new RewardAdManager.RewardAdListener() {
            @Override
            public void onError(String adId) {
                LogUtil.log("forceWatchVideoAD onError ");
                if (callback != null) {
                    callback.onFlowFinished();
                }
            }

            @Override
            public void onClose(String adId, boolean isReward) {
                LogUtil.log("forceWatchVideoAD onClose ");
                // Only a close with isReward true sends the ad reward report, using ad_type,
                // task_order_num, task_level and question_id from ad_reward_info.
                if (isReward) {
                    if (callback != null) {
                        callback.onRewardAdSkipped();
                    }
                    // 观看视频上报
                    RewardRequests.reportAdReward(answerEntity.getAd_reward_info().getAd_type(), answerEntity.getAd_reward_info().getTask_order_num(), answerEntity.getAd_reward_info().getTask_level(), answerEntity.getAd_reward_info().getQuestion_id(), null);
                } else {
                    if (isDouble) {
                        ToastUtil.show(BaseApplication.getContext(), "跳过视频，获取奖励失败", Toast.LENGTH_LONG);
                    }
                    if (callback != null) {
                        callback.onFlowFinished();
                    }
                }
            }

            @Override
            public void onReward(String adId) {
                LogUtil.log("forceWatchVideoAD onReward ");
            }

            @Override
            public void onAdShow(String adId) {
                LogUtil.log("forceWatchVideoAD onAdShow ");
            }
        }, slot_id, null);
    }

    /**
     * Shows the error dialog at once, after reporting and playing the error sound. A non-empty msg
     * replaces the layout's title text. The one button dismisses and calls onDialogDismissed then
     * onFlowFinished; back and outside taps are ignored.
     */
    public static void showAnswerErrorDialog(Context context, String msg, final AnswerResultListener callback) {

        StatsReporter.report("b_show_exception_dialog", null);

        SoundPlayer.getInstance().playRawResource(context, R.raw.error);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_error_layout_2);
        TextView mBtnAd = dialog.findViewById(R.id.ib_watch_ad);
        TextView tvTitleInfo = dialog.findViewById(R.id.tv_strTitleInfo);
        if (!TextUtils.isEmpty(msg)) {
            tvTitleInfo.setText(msg);
        }

        mBtnAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onDialogDismissed();
                }
                if (callback != null) {
                    callback.onFlowFinished();
                }

            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.show();
    }

    /**
     * Standard result dialog for every dialog type not routed elsewhere. The layout depends on
     * is_relive and currentLevel, so several views may be absent and are null-checked. It runs a
     * three-second countdown on the get-reward button, offers a replay button and a reward-video
     * button, and reports stay time on dismissal. Returned without being shown.
     */
    private static Dialog createAnswerResultDialog(final Context context,
                                                   final SubmitEntity answerEntity, final int currentLevel,
                                                   final int nextExtract, final int startLevel,
                                                   final AnswerResultListener callback) {
        // Stored so submitAnswer calls made from the buttons later use this dialog's context.
        appContext = context;
        // Open time, used on dismissal to report how long the dialog stayed up.
        final long openTime = System.currentTimeMillis();
        // reward is the amount cut to an int for coins, reward_cash the same amount as a double
        // for cash; the reward_type check then zeroes one of them.
        int reward = (int) answerEntity.getReward();
        double reward_cash = answerEntity.getReward();
        // rewardString always keeps two decimals, e.g. 0.3 becomes 0.30.
        String rewardString = String.format("%.2f", reward_cash);

        // Example: reward 2.5 with type cash gives reward 0 and the title +2.50元; reward 120 with
        // any other type gives reward_cash 0 and the title +120金币.
        if ("cash".equals(answerEntity.getDialog_info().getReward_type())) {
            reward = 0;
        } else {
            reward_cash = 0;
        }
        String strTitleInfo;
        if (reward_cash == 0) {
            strTitleInfo = "+" + reward + "金币";
        } else if (reward == 0) {
            strTitleInfo = "+" + rewardString + "元";
        } else {
            strTitleInfo = "+" + reward + "金币=" + rewardString + "元现金";
        }

        // Reported for every standard result, with or without stars.
        StatsReporter.report("b_success_dialog_show", null);

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);


        // musicId for the stats events below, taken from the question id.
        final HashMap<String, String> statsExtra = new HashMap<>();
        statsExtra.put("musicId", answerEntity.getAd_reward_info().getQuestion_id());
        // 复活

        if (answerEntity.getIs_relive().equals("1")) {
            // With is_relive 1, stars earned (currentLevel above 0) show the right layout and send
            // the success_level core event; no stars show the wrong layout.
            if (currentLevel > 0) {
                HashMap<String, String> levelParams = new HashMap<>();
                levelParams.put("level", "" + startLevel);
                levelParams.put("level_id", answerEntity.getAd_reward_info().getQuestion_id());
                levelParams.put("resource_id", answerEntity.getAd_reward_info().getMusic_id());
                ReportHandler.onCoreEvent("success_level", levelParams);
                StatsReporter.report("b_show_all_right_dialog", statsExtra);
                dialog.setContentView(R.layout.dialog_answer_right_layout);
            } else {
                dialog.setContentView(R.layout.dialog_answer_wrong_layout);
                StatsReporter.report("b_show_dialog_wrong", statsExtra);
            }
        } else {
            // Any other is_relive value: stars show the right layout and send success_level, no
            // stars show the next layout.
            if (currentLevel > 0) {
                HashMap<String, String> levelParams = new HashMap<>();
                levelParams.put("level", "" + startLevel);
                levelParams.put("level_id", answerEntity.getAd_reward_info().getQuestion_id());
                levelParams.put("resource_id", answerEntity.getAd_reward_info().getMusic_id());
                ReportHandler.onCoreEvent("success_level", levelParams);
                StatsReporter.report("b_show_next_right_dialog", statsExtra);
                dialog.setContentView(R.layout.dialog_answer_right_layout);
            } else {
                dialog.setContentView(R.layout.dialog_answer_next_layout);
                StatsReporter.report("b_show_dialog_next_wrong", statsExtra);
            }

        }

        // Only layouts with a star_img view get the animation; currentLevel 1 to 3 picks the one-,
        // two- or three-star Lottie assets, and any other value leaves the view idle.
        LottieAnimationView animationView = dialog.findViewById(R.id.star_img);
        if (animationView != null) {
            if (currentLevel == 1) {
                animationView.setImageAssetsFolder("images_one_star");
                animationView.setAnimation("data_one_star.json");
                animationView.playAnimation();
            } else if (currentLevel == 2) {
                animationView.setImageAssetsFolder("images_two_star");
                animationView.setAnimation("data_two_star.json");
                animationView.playAnimation();
            } else if (currentLevel == 3) {
                animationView.setImageAssetsFolder("images_three_star");
                animationView.setAnimation("data_three_star.json");
                animationView.playAnimation();
            }
        }

        // The title view refreshes its own content; the window then fills the screen and uses the
        // fragment window animation.
        TitleView titleView = dialog.findViewById(R.id.title_view);
        titleView.refresh();
        Window mWindow = dialog.getWindow();
        mWindow.setWindowAnimations(R.style.dialogFragmentWindowAnim); //添加动画
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);


        // Back key and outside taps are ignored; the buttons are the ways out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final ImageView ivRightBg = dialog.findViewById(R.id.iv_right_bg);
        TextView mTvLevel = dialog.findViewById(R.id.level_tv);
        TextView mTvPassLevel = dialog.findViewById(R.id.pass_level_tv);
        final TextView tvReward = dialog.findViewById(R.id.tv_reward);
        TextView tvTips = dialog.findViewById(R.id.tv_tips);
        // The tip line shows the server's title info only when it is non-empty and hides
        // otherwise.
        if (tvTips != null) {
            if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrTitleInfo())) {
                tvTips.setText(answerEntity.getDialog_info().getStrTitleInfo());
                tvTips.setVisibility(View.VISIBLE);
            } else {
                tvTips.setVisibility(View.GONE);
            }
        }


        // Level line: current_level filled with startLevel, the number enlarged to 16sp and
        // colored; plain text if building the span throws.
        String format = appContext.getResources().getString(R.string.current_level);
        String result = String.format(format, "" + startLevel);
        try {
            ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
            textSpan.add(new SpanUtil.SpanItem("" + startLevel, DisplayUtil.spToPx(appContext, 16), Color.parseColor("#FFE45B"), true));
            mTvLevel.setText(SpanUtil.build(appContext, result, textSpan));
        } catch (Exception e) {
            mTvLevel.setText(result);
        }

        // Only some layouts have the pass-level line; it fills tips_song with nextExtract and the
        // fixed word 提现, both highlighted at 18sp.
        if (mTvPassLevel != null) {
            String passText = String.format(appContext.getString(R.string.tips_song), "" + nextExtract, "提现");
            try {
                ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
                textSpan.add(new SpanUtil.SpanItem("" + nextExtract, DisplayUtil.spToPx(appContext, 18), Color.parseColor("#FA6400"), true));
                textSpan.add(new SpanUtil.SpanItem("提现", DisplayUtil.spToPx(appContext, 18), Color.parseColor("#FA6400"), true));
                mTvPassLevel.setText(SpanUtil.build(appContext, passText, textSpan));
            } catch (Exception e) {
                mTvPassLevel.setText(passText);
            }
        }

        final TextView againBtn = dialog.findViewById(R.id.tv_answer_again_btn);
        if (againBtn != null) {

            // The replay button is hidden when is_relive is 0 and a star was earned; every other
            // case shows it.
            if (answerEntity.getIs_relive().equals("0") && currentLevel > 0) {
                againBtn.setVisibility(View.GONE);
            } else {
                againBtn.setVisibility(View.VISIBLE);
            }
            // Replay dismisses, calls onDialogDismissed, reports, then hands the question id and
            // is_relive to onAgainClick.
            againBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onDialogDismissed();
                    }
                    StatsReporter.report("b_show_again_dialog", statsExtra);
                    if (callback != null) {
                        callback.onAgainClick(answerEntity.getAd_reward_info().getQuestion_id(), answerEntity.getIs_relive());
                    }

                }
            });
        }
        final TextView right = dialog.findViewById(R.id.tv_answer_right_btn);
        if (right != null) {

            // Reward-video button. It dismisses first, and when stars were earned it submits the
            // answer with no callback before the ad, so that submit's outcome does not reach the
            // listener.
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (currentLevel > 0) {
                        submitAnswer(appContext, answerEntity, null);
                    }

                    // The toast shows on every tap, before the video loads.
                    Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
                    StatsReporter.report("b_click_ad_reward", null);
                    RewardAdManager.getInstance().showRewardVideo(new RewardAdManager.RewardAdListener() {
                        @Override
                        public void onError(String adId) {
                            LogUtil.debug("DialogHelper", "showRewardVideoAd onError");
                            if (callback != null) {
                                callback.onFlowFinished();

                            }
                        }

                        @Override
                        public void onClose(String adId, boolean isReward) {
                            LogUtil.debug("DialogHelper", "showRewardVideoAd onClose" + " startNum " + currentLevel + " isReward " + isReward);
                            // With stars the close is a double-reward attempt: unrewarded toasts
                            // and calls onRewardAdSkipped, rewarded calls onFlowFinished and
                            // reports the watch. Without stars it is a revive: it sends the relive
                            // core event and calls onAgainClick.
                            if (currentLevel > 0) {

                                StatsReporter.report("b_show_reward_ad_dialog", statsExtra);


                                if (!isReward) {
                                    ToastUtil.show(BaseApplication.getContext(), "跳过视频,获取翻倍奖励失败", Toast.LENGTH_LONG);

                                    if (callback != null) {
                                        callback.onRewardAdSkipped();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFlowFinished();
                                    }
                                    // 观看视频上报
                                    RewardRequests.reportAdReward(answerEntity.getAd_reward_info().getAd_type(), answerEntity.getAd_reward_info().getTask_order_num(), answerEntity.getAd_reward_info().getTask_level(), answerEntity.getAd_reward_info().getQuestion_id(), null);
                                }


                            } else {

                                StatsReporter.report("b_show_active_dialog", statsExtra);
                                HashMap<String, String> levelParams = new HashMap<>();
                                levelParams.put("level", "" + startLevel);
                                levelParams.put("level_id", answerEntity.getAd_reward_info().getQuestion_id());
                                levelParams.put("resource_id", answerEntity.getAd_reward_info().getMusic_id());
                                ReportHandler.onCoreEvent("relive", levelParams);
                                if (callback != null) {
                                    callback.onAgainClick(answerEntity.getAd_reward_info().getQuestion_id(), answerEntity.getIs_relive());
                                }

                            }

                        }

                        @Override
                        public void onReward(String adId) {
                            LogUtil.debug("DialogHelper", "showRewardVideoAd onReward  ");
                        }

                        @Override
                        public void onAdShow(String adId) {
                            LogUtil.debug("DialogHelper", "showRewardVideoAd onAdShow  ");
                            //记录是旧弹框
                            HashMap<String, String> map = new HashMap<>();
                            map.put("dialogType", "oldDialog");
                            StatsReporter.report("b_show_video", map);
                        }
                    }, 372100, null);
                }
            });
        }
        // Title built above, e.g. +120金币.
        if (tvReward != null) {
            tvReward.setText(strTitleInfo);
        }

        final TextView getRewardBtn = dialog.findViewById(R.id.tv_get_reward);
        // timer stays null for layouts without a countdown, and the dismiss listener checks for
        // that.
        final CountDownTimer timer;
        // Reset to 3 for each new dialog, even when no timer is started.
        countdownSeconds = 3;
        // The countdown runs when is_relive is 1, or is 0 with stars; an is_relive 0 answer with
        // no stars, or any other value, gets no timer and the button keeps its layout text.
        if (answerEntity.getIs_relive().equals("1") || (answerEntity.getIs_relive().equals("0") && currentLevel > 0)) {

            // A CountDownTimer with Integer.MAX_VALUE as its length serves as an open-ended
            // one-second ticker; it is stopped by cancel, not by finishing.
            CountDownTimer countDownTimer =
                    new CountDownTimer(Integer.MAX_VALUE, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            LogUtil.debug("DialogHelper", "》》>>>>>>onDismiss>.....onTick answerEntity.getIs_relive() " + answerEntity.getIs_relive() + " startNum " + currentLevel);
                            // Trace from 3: the ticks show 3s, 2s, 1s, then at 0 set the final
                            // label, cancel, and leave the field at -1. A negative value makes any
                            // later tick return at once.
                            if (countdownSeconds < 0) {
                                return;
                            }
                            getRewardBtn.setText(String.format("%ds", countdownSeconds));
                            if (countdownSeconds == 0) {
                                // Inside the timer is_relive is 1 or 0, and 0 implies stars, so
                                // this test passes only for is_relive 1 without stars; with level
                                // 0 it gets 下一关，继续赚钱. Every other case gets 领取奖励，开始下一关.
                                if ((!answerEntity.getIs_relive().equals("1") && !answerEntity.getIs_relive().equals("0")) || currentLevel <= 0) {
                                    if (answerEntity.getIs_relive().equals("1") && currentLevel == 0) {
                                        getRewardBtn.setText("下一关，继续赚钱");
                                    } else {
                                        getRewardBtn.setText("领取奖励，开始下一关");
                                    }
                                } else {

                                    getRewardBtn.setText("领取奖励，开始下一关");
                                }
                                cancel();
                            }
                            countdownSeconds--;

                        }

                        @Override
                        public void onFinish() {
                        }
                    };
            // Set before start so the button shows 3s at once.
            getRewardBtn.setText(String.format("%ds", countdownSeconds));
            countDownTimer.start();
            timer = countDownTimer;
        } else {
            timer = null;
        }
        // On dismissal: stop the countdown, clear any animation on the background image, report
        // u_stay_time with the open duration in milliseconds, and call onDialogDismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            if (timer != null) {
                                                timer.cancel();
                                                timer.onFinish();
                                            }
                                            if (ivRightBg != null) {
                                                ivRightBg.clearAnimation();
                                            }
                                            long time = System.currentTimeMillis() - openTime;
                                            Map<String, String> map = new HashMap<>();
                                            map.put("duration", String.valueOf(time));
                                            map.put("type", "success");
                                            StatsReporter.report("u_stay_time", map);
                                            if (callback != null) {
                                                callback.onDialogDismissed();
                                            }
                                        }
                                    }
        );

        LogUtil.debug("DialogHelper", "》》>>>>>>onClick>>>>tv_get_reward>" + getRewardBtn);

        // For is_relive 1 the button is locked until the count reaches 0; other values can close
        // at once. Closing submits the answer with the listener attached.
        getRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answerEntity.getIs_relive().equals("1") && countdownSeconds > 0) {
                    return;
                }
                dialog.dismiss();

                submitAnswer(appContext, answerEntity, callback);

            }
        });


        return dialog;
    }

    /**
     * Posts the question id with score -1 to the submit_answer endpoint. On code 1 it parses data
     * into a new SubmitEntity: force_video 1 starts forceWatchVideoAD as a double reward, anything
     * else calls onAnswerFailed. A non-1 code toasts the server message and calls onAnswerFailed;
     * a parse failure or a network error also calls onAnswerFailed. User info is refreshed once
     * the body parses as JSON.
     */
    private static void submitAnswer(Context context, SubmitEntity answerEntity, final AnswerResultListener callback) {
        final Map<String, String> mParams = new HashMap<>();

        mParams.put("question_id", answerEntity.getAd_reward_info().getQuestion_id() + "");
        mParams.put("score", "-1");
        PostRequest post = RetrofitHttpManager.post("https://api.example/sing/game/submit_answer");
        post.params(mParams).execute(new SimpleCallBack<Object>() {
                                                         @Override
                                                         public void onError(ApiException e) {
                                                             handleErrorResponse(e);
                                                         }

                                                         @Override
                                                         public void onSuccess(Object response) {
                                                             handleResponse((String) response);
                                                         }

                                                         public void handleResponse(String response) {
                                                             LogUtil.debug("submitAnswer", "submitAnswer=" + response);
                                                             try {
                                                                 JSONObject jsonObject = new JSONObject(response);
                                                                 TaskManager.getInstance().refreshUserInfo();
                                                                 // Only code 1 counts as success.
                                                                 if (jsonObject.optInt("code") == 1) {
                                                                     Gson gson = new Gson();
                                                                     // The local answerEntity shadows the parameter, so
                                                                     // the forced video uses the fresh server data, not
                                                                     // the entity the dialog showed.
                                                                     SubmitEntity answerEntity = gson.fromJson(jsonObject.optJSONObject("data").toString(), SubmitEntity.class);

                                                                     if (answerEntity.getDialog_info().getForce_video() == 1) {
                                                                         forceWatchVideoAD(answerEntity, true, callback);
                                                                     } else {
                                                                         if (callback != null) {
                                                                             callback.onAnswerFailed();
                                                                         }
                                                                     }
                                                                 } else {

                                                                     // context is the one passed in, which the dialog
                                                                     // buttons take from appContext.
                                                                     Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                                                     if (callback != null) {
                                                                         callback.onAnswerFailed();
                                                                     }
                                                                 }
                                                             } catch (Exception e) {
                                                                 if (callback != null) {
                                                                     callback.onAnswerFailed();
                                                                 }
                                                                 LogUtil.debug("submitAnswer", "submitAnswer error:" + e.getMessage());
                                                             }
                                                         }

                                                         private void handleErrorResponse(ApiException e) {
                                                             LogUtil.debug("submitAnswer", "onError=e " + e);
                                                             if (callback != null) {
                                                                 callback.onAnswerFailed();
                                                             }
                                                         }
                                                     }

        );
    }

    /**
     * Double-reward dialog for dialog type 11. A needle swings across a dial until the withdraw
     * button stops it in the arc for the server's ratio; two seconds later a reward video plays,
     * and its close decides the callback. The get-reward button, usable after a three-second
     * countdown, skips the video and submits the answer. Returned without being shown.
     */
    private static Dialog createDoubleRewardDialog(final Context context, final SubmitEntity answerEntity, final AnswerResultListener callback) {
        LogUtil.debug("dev", "showAnswerRightDialog " + " AppConfig.reward_toast_flag  " + AppConfig.reward_toast_flag);
        final long openTime = System.currentTimeMillis();
        // Handler for the delayed video start; it binds to the calling thread's looper, so this
        // must run on a looper thread such as the main one. Dismissal clears it so a closed dialog
        // does not launch the ad.
        final Handler handler = new Handler();
        int reward = (int) answerEntity.getReward();
        double reward_cash = answerEntity.getReward();
        String rewardString = String.format("%.2f", reward_cash);

        if ("cash".equals(answerEntity.getDialog_info().getReward_type())) {
            reward = 0;
        } else {
            reward_cash = 0;
        }
        String strTitleInfo;
        if (reward_cash == 0) {
            strTitleInfo = "+" + reward + "金币";
        } else if (reward == 0) {
            strTitleInfo = "+" + rewardString + "元";
        } else {
            strTitleInfo = "+" + reward + "金币=" + rewardString + "元现金";
        }


        // Same report name as the standard result dialog.
        StatsReporter.report("b_success_dialog_show", null);

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_lottery_answer_right_layout);
        TitleView titleView = dialog.findViewById(R.id.title_view);
        titleView.refresh();
        // Zero padding and a 0.8 dim, as in the audit dialog.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParams.dimAmount = 0.8f;    //调节透明度
        dialog.getWindow().setAttributes(windowParams);

        final ImageView ivRightBg = dialog.findViewById(R.id.iv_right_bg);
        // The background rays rotate with a linear interpolator for an even speed.
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim_slow);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (rotateAnimation != null) {
            ivRightBg.startAnimation(rotateAnimation);
        } else {
            ivRightBg.setAnimation(rotateAnimation);
            ivRightBg.startAnimation(rotateAnimation);
        }

        // Not cancelable: the get-reward and withdraw buttons are the ways out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvReward = dialog.findViewById(R.id.tv_reward);
        tvReward.setText(strTitleInfo);


        final TextView getRewardBtn = dialog.findViewById(R.id.tv_get_reward);
        final TextView doubleText = dialog.findViewById(R.id.tv_double);
        // Ratio label, e.g. ratio 2.5 shows x2.5倍; the withdraw tap sets it visible.
        doubleText.setText("x" + answerEntity.getDialog_info().getRatio() + "倍");
        // Shares the static countdownSeconds with createAnswerResultDialog.
        countdownSeconds = 3;
        getRewardBtn.setText(String.format("%ds", countdownSeconds));

        final CountDownTimer timer =
                new CountDownTimer(Integer.MAX_VALUE, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Trace: 3s, 2s, 1s, then at 0 the label becomes the server's button text
                        // when one is given. The ticker is not cancelled here; the field drops to
                        // -1 and later ticks return at once until dismissal cancels the timer.
                        if (countdownSeconds < 0) {
                            return;
                        }
                        getRewardBtn.setText(String.format("%ds", countdownSeconds));
                        if (countdownSeconds == 0) {

                            if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getText())) {
                                getRewardBtn.setText(answerEntity.getDialog_info().getPBtnsInfo().getText());
                            }


                        }

                        countdownSeconds--;

                    }

                    @Override
                    public void onFinish() {
                    }
                };
        // Started right after 3s is set, so the button never shows a blank count.
        timer.start();

        // On dismissal: stop the ticker, drop any pending video start, and report u_stay_time with
        // the open duration.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacksAndMessages(null);
                                            }
                                            long time = System.currentTimeMillis() - openTime;
                                            Map<String, String> map = new HashMap<>();
                                            map.put("duration", String.valueOf(time));
                                            map.put("type", "success");
                                            StatsReporter.report("u_stay_time", map);
                                        }
                                    }
        );
        // 翻倍相关
        final ImageView imgLine = dialog.findViewById(R.id.img_line);
        // Pivot at 22dp by 66dp, the point the needle turns about; set again before the stop
        // animation.
        imgLine.setPivotX(DisplayUtil.dpToPx(context, 22));
        imgLine.setPivotY(DisplayUtil.dpToPx(context, 66));

        TextView tvDialogHintTitle = dialog.findViewById(R.id.tv_hint);
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrTitleInfo())) {
            tvDialogHintTitle.setText(answerEntity.getDialog_info().getStrTitleInfo());
            tvDialogHintTitle.setVisibility(View.VISIBLE);
        } else {
            tvDialogHintTitle.setVisibility(View.INVISIBLE);
        }
        //获得奖励
        final TextView tvReward2 = dialog.findViewById(R.id.tv_reward_double);
        // Amount shown on the second panel: the dialog's ad_reward followed by 元.
        tvReward2.setText("+" + answerEntity.getDialog_info().getAd_reward() + "元");

        // lay1 holds the swinging dial; lay2, the reward panel, stays hidden until the needle
        // stops.
        final LinearLayout lay1 = dialog.findViewById(R.id.lay_1);
        lay1.setVisibility(View.VISIBLE);
        final RelativeLayout lay2 = dialog.findViewById(R.id.lay_2);
        lay2.setVisibility(View.GONE);
        // The swing covers -135 to 135 degrees in 300 ms, reversing without end; the custom
        // interpolators shape each pass.
        final ObjectAnimator swingAnim = ObjectAnimator.ofFloat(imgLine, "rotation", -135f, 135f);
        swingAnim.setInterpolator(new SwingInterpolator());
        swingAnim.setDuration(300);
        swingAnim.setRepeatMode(ObjectAnimator.REVERSE);
        swingAnim.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator swingBackAnim = ObjectAnimator.ofFloat(imgLine, "rotation", 135f, -135f);

        swingBackAnim.setDuration(300);
        swingBackAnim.setInterpolator(new SwingBackInterpolator());
        swingBackAnim.setRepeatCount(ObjectAnimator.INFINITE);
        swingBackAnim.setRepeatMode(ObjectAnimator.REVERSE);


        // animSet runs until the withdraw tap or the get-reward button cancels it.
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(swingBackAnim).after(swingAnim);
        animSet.start();
        // One-element array so the listener can flip it; it lets the withdraw button act only
        // once.
        final boolean[] isClicked = {false};
        final TextView withdrawBtn = dialog.findViewById(R.id.tv_withdraw);
        withdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isClicked[0]) {
                    return;
                }
                // Tapping stops the swing, hides the get-reward button, vibrates for 200 ms when a
                // top activity exists, and marks the button finished.
                StatsReporter.report("u_click_double", null);
                isClicked[0] = true;
                animSet.cancel();
                getRewardBtn.setVisibility(View.INVISIBLE);
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                }
                withdrawBtn.setBackgroundResource(R.drawable.withdraw_btn_finish);
                doubleText.setVisibility(View.VISIBLE);
                LogUtil.debug("rotation111", "   " + imgLine.getRotation());
                // Current angle read mid-swing; it is the start of the stop animation.
                final float rotation = imgLine.getRotation();
                float toRotation = 45;


                // 按倍数把指针停到对应区间
                if ((answerEntity.getDialog_info().getRatio() == 1.5) || (answerEntity.getDialog_info().getRatio() == 1.25)) {
                    if (!(rotation >= -135 && rotation < -12)) {
                        // -(75 - 60r) falls between -75 and -15, inside the first arc.
                        toRotation = -(float) (75 - 60 * Math.random());
                    } else {
                        toRotation = rotation;
                    }
                } else if (answerEntity.getDialog_info().getRatio() == 2) {
                    if (!(rotation >= -12 && rotation < 72)) {
                        toRotation = (float) (-12 + Math.random() * 84);

                    } else {
                        toRotation = rotation;
                    }
                } else if ((answerEntity.getDialog_info().getRatio() == 2.5) || (answerEntity.getDialog_info().getRatio() == 3)) {
                    if (!(rotation >= 78 && rotation < 102)) {
                        // 78 + 20r lands between 78 and 98.
                        toRotation = (float) (78 + Math.random() * 20);

                    } else {
                        toRotation = rotation;
                    }
                } else if (answerEntity.getDialog_info().getRatio() == 3.5) {

                    if (!(rotation >= 108 && rotation < 118)) {
                        // 108 + 10r stays between 108 and 118.
                        toRotation = (float) (108 + Math.random() * 10);

                    } else {
                        toRotation = rotation;
                    }
                } else if (answerEntity.getDialog_info().getRatio() == 4) {
                    if (!(rotation >= 122 && rotation < 135)) {
                        // 122 + 10r lands between 122 and 132.
                        toRotation = (float) (122 + Math.random() * 10);

                    } else {
                        toRotation = rotation;
                    }
                } else {
                    if (!(rotation >= -135 && rotation < -12)) {
                        toRotation = -(float) (75 - 60 * Math.random());
                    } else {
                        toRotation = rotation;
                    }
                }

                imgLine.setPivotX(DisplayUtil.dpToPx(context, 22));
                imgLine.setPivotY(DisplayUtil.dpToPx(context, 66));
                LogUtil.debug("rotation111", toRotation + "   " + imgLine.getRotation());


                // A 5 ms animation moves the needle to the target, which reads as an instant stop.
                ObjectAnimator stopAnim = ObjectAnimator.ofFloat(imgLine, "rotation", rotation, toRotation);
                stopAnim.setDuration(5);
                stopAnim.setRepeatCount(0);
                AnimatorSet stopAnimSet = new AnimatorSet();

                stopAnimSet.play(stopAnim);
                stopAnimSet.start();
                // The dial is swapped for the reward panel, which pops in from zero size about its
                // center over 800 ms with an overshoot.
                lay1.setVisibility(View.GONE);
                lay2.setVisibility(View.VISIBLE);

                ScaleAnimation popInAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                popInAnim.setDuration(800);
                popInAnim.setRepeatCount(0);
                popInAnim.setInterpolator(new OvershootInterpolator());

                popInAnim.setRepeatMode(ScaleAnimation.REVERSE);
                lay2.setAnimation(popInAnim);

                // After 2000 ms the video starts, leaving the stopped needle and panel in view
                // first. Any close or error of the video then dismisses the dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the stop animation and clears any animation on the ratio label
                        // before the video.
                        stopAnimSet.cancel();
                        doubleText.clearAnimation();
                        Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
                        StatsReporter.report("u_show_ad", null);

                        RewardAdManager.getInstance().showRewardVideo(new RewardAdManager.RewardAdListener() {
                            @Override
                            public void onError(String adId) {
                                if (callback != null) {
                                    callback.onFlowFinished();
                                }
                                // An ad error ends the flow and closes the dialog.
                                dialog.dismiss();
                            }

                            @Override
                            public void onClose(String adId, boolean isReward) {
                                // A rewarded close calls onFlowFinished and reports the watch; an
                                // unrewarded close toasts and calls onRewardAdSkipped. Both then
                                // dismiss.
                                if (isReward) {
                                    if (callback != null) {
                                        callback.onFlowFinished();
                                    }
                                    // 观看视频上报
                                    RewardRequests.reportAdReward(answerEntity.getAd_reward_info().getAd_type(), answerEntity.getAd_reward_info().getTask_order_num(), answerEntity.getAd_reward_info().getTask_level(), answerEntity.getAd_reward_info().getQuestion_id(), null);
                                } else {
                                    ToastUtil.show(BaseApplication.getContext(), "跳过视频,获取翻倍奖励失败", Toast.LENGTH_LONG);

                                    if (callback != null) {
                                        callback.onRewardAdSkipped();
                                    }

                                }
                                dialog.dismiss();

                            }

                            @Override
                            public void onAdShow(String adId) {
                                //记录是旧弹框
                                HashMap<String, String> map = new HashMap<>();
                                map.put("dialogType", "oldDialog");
                                StatsReporter.report("b_show_video", map);
                            }

                            @Override
                            public void onReward(String adId) {
                            }
                        }, 372100, null);
                    }
                }, 2000);
            }
        });
        getRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locked while the count is above 0. This method does not set appContext, so the
                // submit uses the context stored by the last call that did.
                if (countdownSeconds > 0) {
                    return;
                }
                // The needle swings until the double button stops it; closing here stops it too.
                animSet.cancel();
                dialog.dismiss();
                submitAnswer(appContext, answerEntity, callback);
            }
        });


        return dialog;
    }

    /**
     * Entry point for the answer result; a null entity returns null. It stores the entity, takes
     * the audit dialog when AppConfig.auditMode is 1, otherwise refreshes user info, reports,
     * plays a sound and routes by dialog type: 3 withdraw, 4 questionnaire or withdraw guide, 11
     * double reward, any other the standard result. All but the questionnaire dialog come back
     * without being shown, so the caller must show them.
     */
    public static Dialog showAnswerResultDialog(Context context, final SubmitEntity answerEntity,
                                                final int currentLevel, int startLevel,
                                                final AnswerResultListener callback) {
        if (answerEntity == null) {
            return null;
        }
        LogUtil.debug("dev", "showAnswerResultDialog startNum " + currentLevel + " level " + answerEntity.getNext_extract());


        // Stored before the audit check, so it is set on every non-null call; showRewardAdDialog
        // reads it for fail popups.
        submitEntity = answerEntity;
        if (AppConfig.auditMode == 1) {
            return createMarketRightDialog(context, callback);
        }

        TaskManager.getInstance().refreshUserInfo();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("answerTime", "" + System.currentTimeMillis());

        extra.put("musicId", answerEntity.getAd_reward_info().getQuestion_id());
        StatsReporter.report("b_show_dialog_right", extra);

        // Sound: the right chime for any level above 0, and for level 0 only when the dialog type
        // is 4; otherwise the error sound.
        if (currentLevel == 0) {
            if (answerEntity.getDialog_info().getDialogType() == 4) {
                SoundPlayer.getInstance().playRawResource(context, R.raw.right);
            } else {
                SoundPlayer.getInstance().playRawResource(context, R.raw.error);
            }

        } else {
            SoundPlayer.getInstance().playRawResource(context, R.raw.right);

        }
        LogUtil.debug("dev", "showAnswerResultDialog " + "submitEntity.getDialog_info().getDialogType() " + answerEntity.getDialog_info().getDialogType());
        if (answerEntity.getDialog_info().getDialogType() == 3) {
            return createAnswerWithdrawDialog(context, answerEntity, callback);
        } else if (answerEntity.getDialog_info().getDialogType() == 4)
        {

            final HashMap<String, String> map = new HashMap<>();
            map.put("level", "" + startLevel);
            map.put("level_id", answerEntity.getAd_reward_info().getQuestion_id());
            map.put("resource_id", answerEntity.getAd_reward_info().getMusic_id());
            ReportHandler.onCoreEvent("success_level", map);
            // The questionnaire opens only when AppConfig.question_list has entries; a null or
            // empty list falls to the withdraw guide.
            JSONArray arr = AppConfig.question_list;
            if (arr != null && arr.length() > 0) {
                return createQuestionnaireDialog(context, answerEntity, callback, arr);

            } else {
                //引导提现
                StatsReporter.report("b_show_first_dialog", extra);
                return createGuideWithdrawDialog(context, answerEntity, callback);
            }
        } else if (answerEntity.getDialog_info().getDialogType() == 11)
        {

            // 翻倍弹框
            return createDoubleRewardDialog(context, answerEntity, callback);
        } else {
            return createAnswerResultDialog(context, answerEntity, currentLevel, answerEntity.getNext_extract(), startLevel, callback);
        }
    }

    /**
     * Questionnaire dialog, shown here before it is returned. The adapter holds the questions and
     * a parallel list of empty answers; submit works only once every question is answered and
     * posts the answers as JSON. Any dismissal calls onDialogDismissed then onFlowFinished.
     */
    private static Dialog createQuestionnaireDialog(final Context context, final SubmitEntity answerEntity, final AnswerResultListener callback, JSONArray arr) {
        LogUtil.debug("DialogHelper", "submitAnswer showQuestionnaireDialog");
        StatsReporter.report("u_home_question_popup", null);

        // Outside taps are ignored; setCancelable is left at its default here.
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_question);
        dialog.setCanceledOnTouchOutside(false);
        View right = dialog.findViewById(R.id.right);
        // fastjson parses the configured question JSON into entities.
        List<QuestionnaireEntity> questions = com.alibaba.fastjson.JSONObject.parseArray(arr.toString(), QuestionnaireEntity.class);
        List<QuestionnaireEntity> answers = new ArrayList<>();
        //重新给QuestionnaireEntity赋值，主要是answer_list
        for (int i = 0; i < questions.size(); i++) {
            QuestionnaireEntity question = new QuestionnaireEntity();
            question.setId(questions.get(i).getId());
            question.setIs_many(questions.get(i).getIs_many());
            question.setQuestion(questions.get(i).getQuestion());
            question.setAnswer_list(new ArrayList<>());
            answers.add(question);
        }
        RecyclerView recyclerview = dialog.findViewById(R.id.recyclerview_question);
        recyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        final QuestionListAdapter adapter = new QuestionListAdapter(context, questions, answers);
        recyclerview.setAdapter(adapter);

        TextView content = dialog.findViewById(R.id.content);
        // Top line fills get_reward_text_1 with the reward, highlighted at 20sp; plain text if the
        // span fails.
        String text = String.format(context.getResources().getString(R.string.get_reward_text_1), "" + answerEntity.getReward());
        try {
            ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
            textSpan.add(new SpanUtil.SpanItem("" + answerEntity.getReward() + "", DisplayUtil.spToPx(context, 20), Color.parseColor("#FDD305"), true));
            content.setText(SpanUtil.build(context, text, textSpan));
        } catch (Exception e) {
            content.setText(text);
        }
        TextView content2 = dialog.findViewById(R.id.content_2);
        // Second line fills get_reward_text_4 with next_extract, highlighted at 14sp.
        String text2 = String.format(context.getResources().getString(R.string.get_reward_text_4), "" + answerEntity.getNext_extract());

        try {
            ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
            textSpan.add(new SpanUtil.SpanItem("" + answerEntity.getNext_extract() + "", DisplayUtil.spToPx(context, 14), Color.parseColor("#FFD504"), true));
            content2.setText(SpanUtil.build(context, text2, textSpan));
        } catch (Exception e) {
            content2.setText(text2);
        }

        // Left only closes; the dismiss listener still sends both callbacks.
        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until isAllAnswered is true the button only toasts. When true, the answers are
                // serialized with fastjson and sent both as a questionnaire core event and in the
                // POST with source config.
                if (adapter.isAllAnswered()) {
                    String answerList = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(adapter.getAnswerList())).toString();

                    Map<String, String> mParams = new HashMap<>();
                    mParams.put("source", "config");
                    mParams.put("answer_list", answerList);
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("answer_list", answerList);
                    ReportHandler.onCoreEvent("questionnaire", extra);

                    PostRequest post = RetrofitHttpManager.post("https://api.example/sing/behaviors/answer_summit");
                    post.params(mParams).execute(new SimpleCallBack<Object>() {

                        @Override
                        public void onError(ApiException e) {
                            LogUtil.debug("DialogHelper", e.getMessage());
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            try {
                                StatsReporter.report("u_home_question_submit", null);
                                JSONObject jsonObject = new JSONObject(response);
                                // Only code 1 closes the dialog; other codes toast a non-empty
                                // message and keep it open for another try. Network errors are
                                // only logged.
                                if (jsonObject.optInt("code") == 1) {
                                    ToastUtil.show(BaseApplication.getContext(), "提交成功", Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                } else {
                                    String message = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(message)) {
                                        ToastUtil.show(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.debug("DialogHelper", "error:" + e.getMessage());
                            }
                        }
                    });


                } else {
                    Toast.makeText(context, "为了向您提供更好听的歌曲，请您回答问题后领取红包", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {

                    callback.onDialogDismissed();
                }

                if (callback != null) {
                    callback.onFlowFinished();
                }
            }
        });
        // The button background tracks completeness after each answer change.
        adapter.setOnAnswerChangeListener(new QuestionListAdapter.OnAnswerChangeListener() {
            @Override
            public void onAnswerChanged(int positoin) {
                if (adapter.isAllAnswered()) {
                    right.setBackgroundResource(R.drawable.continue_answer_click);
                } else {
                    right.setBackgroundResource(R.drawable.continue_answer_no_click);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    //今日任务完成弹窗
    public static void showTaskRewardDialog(final Context context, final AnswerEntity answerEntity, String source) {
        // Task-complete reward popup shown through showRewardAdDialog with source as its
        // dialogType. The report carries ad_type when the entity has ad_reward_info, and is sent
        // even for a null entity.
        LogUtil.debug("dev", "showTaskRewardDialog  " + "answerEntity " + answerEntity + " context " + context);
        if (answerEntity == null || answerEntity.getAd_reward_info() == null) {
            StatsReporter.report("b_show_task_dialog", null);
        } else {
            final HashMap<String, String> extra = new HashMap<>();

            extra.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
            StatsReporter.report("b_show_task_dialog", extra);
        }
        // Without an entity there is no reward to show.
        if (answerEntity == null) {
            return;
        }
        // Same coin-or-cash title as the answer dialogs; e.g. reward 50 of a non-cash type gives
        // +50金币.
        int reward = (int) answerEntity.getReward();
        double reward_cash = answerEntity.getReward();
        String rewardString = String.format("%.2f", reward_cash);
        if ("cash".equals(answerEntity.getDialog_info().getReward_type())) {
            reward = 0;
        } else {
            reward_cash = 0;
        }
        String strTitleInfo;
        if (reward_cash == 0) {
            strTitleInfo = "+" + reward + "金币";
        } else if (reward == 0) {
            strTitleInfo = "+" + rewardString + "元";
        } else {
            strTitleInfo = "+" + reward + "金币=" + rewardString + "元现金";
        }

        SoundPlayer.getInstance().playRawResource(context, R.raw.right);

        // The video button closes the popup, posts BoxGuideMessage(4) and hands off to
        // AnswerDialogHelper.onAnswerClick. The close path posts the same message only while
        // lotteryDialog is set, then starts the double-reward ad when force_video is 1.
        showRewardAdDialog(context, strTitleInfo, "", source, new RewardDialogListener() {
            @Override
            public void onRewardButtonClick() {//点击了看视频

                if (lotteryDialog != null) {
                    lotteryDialog.dismiss();
                }

                EventBus.getDefault().post(new BoxGuideMessage(4));
                AnswerDialogHelper.onAnswerClick(answerEntity, source);


            }

            @Override
            public void onRewardConfirmed() {//点击了关闭、点击了下一关

                if (lotteryDialog != null) {
                    EventBus.getDefault().post(new BoxGuideMessage(4));
                    lotteryDialog.dismiss();
                }

                // dialog_info is checked before force_video is read.
                if (answerEntity != null && answerEntity.getDialog_info() != null) {
                    if (answerEntity.getDialog_info().getForce_video() == 1) {
                        AnswerDialogHelper.showDoubleRewardAd(answerEntity, source);
                    }
                }

            }
        });
    }

    /**
     * Withdraw-guide dialog, shown at once. It shows coins converted at 100000 per yuan, rounded
     * half up to two places, plus cash. The right button posts MessageEvent(2, key_my_page);
     * dismissal stops the background rotation.
     */
    public static Dialog showWithdrawGuideDialog(final Context context) {

        StatsReporter.report("b_show_new_withdraw_guide", null);

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.withdraw_guide_dialog);
        TextView right = dialog.findViewById(R.id.right);
        final ImageView ivDialogBg = dialog.findViewById(R.id.iv_reward_bg);
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (rotateAnimation != null) {
            ivDialogBg.startAnimation(rotateAnimation);
        } else {
            ivDialogBg.setAnimation(rotateAnimation);
            ivDialogBg.startAnimation(rotateAnimation);
        }
        TextView content = dialog.findViewById(R.id.content);

        // Example: 123456 coins give 1.23456, rounded to 1.23; with 0.50 cash the total is 1.73.
        BigDecimal xianjin = new BigDecimal(TaskManager.getInstance().getCoin() / 100000.0f);
        // 四舍五入,保留2位小数
        xianjin = xianjin.setScale(2, BigDecimal.ROUND_HALF_UP);

        Double money = xianjin.doubleValue() + TaskManager.getInstance().getCash();
        String text = String.format(content.getResources().getString(R.string.get_reward_text_7), String.format("%.2f", money));
        ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
        textSpan.add(new SpanUtil.SpanItem("" + money + "", DisplayUtil.spToPx(context, 16), Color.parseColor("#FDD305"), true));
        content.setText(SpanUtil.build(context, text, textSpan));

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                StatsReporter.report("b_withdraw_guide_click", null);
                EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (ivDialogBg != null) {
                    ivDialogBg.clearAnimation();
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * New-user guide, shown at once, with the image from AppConfig.guide_image_url and a line
     * naming AppConfig.withdraw_level, e.g. 5 gives 闯过5关即可提现 with the 5 highlighted. Any dismissal
     * is forwarded to the given listener when it is not null.
     */
    public static void showNewUserGuideDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        StatsReporter.report("u_show_new_guid", null);
        dialog.setContentView(R.layout.guide_new_user_dialog2);


        ImageView imgTaskUrl = dialog.findViewById(R.id.first_task_url);
        ImageLoader.loadWithPlaceholder(imgTaskUrl, AppConfig.guide_image_url, R.drawable.guide_default_img);
        TextView tv_task_guide = dialog.findViewById(R.id.tv_task_guide);
        String text = "闯过" + AppConfig.withdraw_level + "关即可提现";
        List<SpanUtil.SpanItem> textSpan = new ArrayList<>();
        textSpan.add(new SpanUtil.SpanItem("" + AppConfig.withdraw_level + "", DisplayUtil.spToPx(context, 14f), Color.parseColor("#FFD421"), true));
        tv_task_guide.setText(SpanUtil.build(context, text, textSpan));
        TextView right = dialog.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report("u_click_new_guid", null);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialogInterface);
                }
            }
        });


        dialog.show();
        // The cancel flags set after show still apply, so only the button closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Shows a centered custom toast built from a reward response: desc and the dialog's title
     * info. It does nothing without a live top activity, and any parse or view failure is
     * swallowed.
     */
    public static void showAdRewardToast(String response) {
        try {
            JSONObject jsonAll = new JSONObject(response);
            Gson gson = new Gson();

            AnswerEntity answerEntity = gson.fromJson(jsonAll.optJSONObject("data").toString(), AnswerEntity.class);

            if (answerEntity == null) {
                return;
            }
            if (ActivityStack.getInstance().getTopActivity() == null || ActivityStack.getInstance().getTopActivity().isDestroyed() || ActivityStack.getInstance().getTopActivity().isFinishing()) {
                return;
            }


            // The toast uses the application context while its view inflates from the top
            // activity.
            Toast toast = new Toast(BaseApplication.getContext());

            View view = LayoutInflater.from(ActivityStack.getInstance().getTopActivity()).inflate(R.layout.toast_ad_video_reward, null);

            TextView desc = view.findViewById(R.id.tv_desc);
            desc.setText(answerEntity.getDesc());
            TextView tvReward = view.findViewById(R.id.tv_reward_gold);
            tvReward.setText(answerEntity.getDialog_info().getStrTitleInfo());

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            StatsReporter.report("click_daily_reward_dialog_video", new HashMap<>());
        } catch (Exception e) {

        }

    }

    /**
     * Box reward dialog, shown at once; a null dataBean shows nothing. Tapping a list item reports
     * false to the callback; the close and guess buttons report true. Each dismisses first.
     */
    public static void showBoxRewardDialog(Activity activity, LottieEntry.DataBean dataBean, final BoxRewardCallback callback) {
        if (dataBean == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.BaseDialog);
        dialog.getWindow().setWindowAnimations(R.style.box_reward_dialog_animal);
        StatsReporter.report("u_show_box_dialog", null);
        dialog.setContentView(R.layout.box_reward_dialog);
        ImageView ivCloseBox = dialog.findViewById(R.id.iv_close_box);
        ImageView ivGuessBtn = dialog.findViewById(R.id.iv_guess_btn);
        RecyclerView recyclerBox = dialog.findViewById(R.id.recycler_box);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerBox.setLayoutManager(manager);
        // The adapter shows dataBean's lucky list in a vertical list.
        BoxRewardItemAdapter adapter = new BoxRewardItemAdapter(activity, dataBean.getLucky_list());
        recyclerBox.setAdapter(adapter);
        adapter.setOnItemClickListener(new BoxRewardItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(boolean clicked) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onBoxRewardResult(false);
                }
            }
        });
        ivCloseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onBoxRewardResult(true);
                }
            }
        });
        ivGuessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onBoxRewardResult(true);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sign fragment dialog filling the screen with the count from dialog_info; it is shown, then
     * the right chime plays.
     */
    public static Dialog showFragmentSignDialog(Context context, FragmentSignEntry.DataBean dataBean) {
        final Dialog dialog = new Dialog(context, R.style.FragmentDialog);
        dialog.setContentView(R.layout.fragment_sign_dialog);
        Window mWindow = dialog.getWindow();
        mWindow.setWindowAnimations(R.style.dialogFragmentWindowAnim);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        TextView tvDesc = dialog.findViewById(R.id.tv_desc);
        tvDesc.setText("" + dataBean.getDialog_info().getCount());
        dialog.findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SoundPlayer.getInstance().playRawResource(context, R.raw.right);
        return dialog;
    }

    /**
     * Fragment lottery prize dialog. type picks image and label: phone_fragment and
     * extract_fragment show a count, cash shows the count with 元. Any other type leaves the
     * layout's own image and text.
     */
    public static Dialog showFragmentLotteryDialog(Context context, FragmentLotteryEntry.DataBean.DialogInfoBean dialogInfo) {
        final Dialog dialog = new Dialog(context, R.style.FragmentDialog);
        dialog.setContentView(R.layout.fragment_lottery_dialog);
        Window mWindow = dialog.getWindow();
        mWindow.setWindowAnimations(R.style.dialogFragmentWindowAnim);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        ImageView imgTitle = dialog.findViewById(R.id.img_title);
        TextView tvDesc = dialog.findViewById(R.id.tv_desc);
        TextView tvType = dialog.findViewById(R.id.tv_type);
        switch (dialogInfo.getType()) {
            case "phone_fragment":
                imgTitle.setImageResource(R.drawable.fragment_dialog_phone);
                tvDesc.setText("" + dialogInfo.getCount());
                tvType.setText("个手机碎片");
                break;
            case "extract_fragment":
                imgTitle.setImageResource(R.drawable.fragmnet_dialog_cash_fragment);
                tvDesc.setText("" + dialogInfo.getCount());
                tvType.setText("个提现碎片");
                break;
            case "cash":
                imgTitle.setImageResource(R.drawable.fragment_dialog_cash);
                tvDesc.setText(dialogInfo.getCount() + "元");
                tvType.setText("现金");
                break;
        }
        dialog.findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        SoundPlayer.getInstance().playRawResource(context, R.raw.right);
        dialog.show();
        return dialog;
    }

    /**
     * The reward popup. tipText is an optional tip line; an empty one hides it. context must be an
     * Activity, for the cast to reach its WindowManager. The close controls get their handlers
     * only when the countdown ends, three seconds after start.
     */
    public static void showRewardAdDialog(final Context context, String strTitleInfo, String tipText, String dialogType, final RewardDialogListener listener) {
        // Each call builds a new popup into lotteryDialog and stores context in appContext for
        // refreshRewardDialog. countdownSeconds here is a local array, separate from the static
        // field.
        LogUtil.log("showRewardAdDialog strTitleInfo " + tipText);
        appContext = context;
        HashMap<String, String> map = new HashMap<>();
        map.put("dialogType", dialogType);
        StatsReporter.report("b_show_reward_dialog", map);

        // Starts at 4 because each tick decrements before it displays: 3s, 2s, 1s, then the end
        // state at 0.
        final int[] countdownSeconds = {4};
        lotteryDialog = new Dialog(context, R.style.BaseDialog);
        lotteryDialog.setContentView(R.layout.lottery_popwindow);

        lotteryDialog.setCanceledOnTouchOutside(false);
        lotteryDialog.setCancelable(false);

        Window win = lotteryDialog.getWindow();

        int width = 0;
        int height = 0;
        win.setWindowAnimations(R.style.BaseDialog);
        win.setContentView(R.layout.lottery_popwindow);
        win.setBackgroundDrawable(new BitmapDrawable());
        // The display size is set first, then replaced by MATCH_PARENT below; the later
        // setAttributes call decides the size.
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = lotteryDialog.getWindow().getAttributes();
        // FLAG_TRANSLUCENT_STATUS lets the popup's window draw behind the status bar.
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        width = defaultDisplay.getWidth();
        height = defaultDisplay.getHeight();
        params.height = height;
        params.width = width;
        lotteryDialog.getWindow().setAttributes(params);

        Window mWindow = lotteryDialog.getWindow();

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);

        // Shown before the views are looked up and styled.
        if (lotteryDialog != null && !lotteryDialog.isShowing()) {
            lotteryDialog.show();

        }

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Example: a 1080 px wide screen gives contentWidth 1020, a coin animation of 1020 × 796
        // (1020·25/32 cut to int) and an ad area of 1020 × 776 with 20dp side margins.
        contentWidth = screenWidth - 60;
        // tvDesc and tvDesc2 both look up R.id.desc, so they are the same view.
        final TextView tvBtn = lotteryDialog.findViewById(R.id.go_next);
        final TextView tvDesc = lotteryDialog.findViewById(R.id.desc);
        final RelativeLayout tvWallet = lotteryDialog.findViewById(R.id.go_wallet);
        final TextView tvTime = lotteryDialog.findViewById(R.id.tv_time);
        final ImageView tvOff = lotteryDialog.findViewById(R.id.close_img);
        final TextView tvDescTips = lotteryDialog.findViewById(R.id.desc_tips2);
        final ImageView imgType = lotteryDialog.findViewById(R.id.img_type);
        final ImageView imgRun = lotteryDialog.findViewById(R.id.img_run);
        final ImageView imgPlay = lotteryDialog.findViewById(R.id.play_img);
        final TextView tvDesc2 = lotteryDialog.findViewById(R.id.desc);


        // Default style, changed only for failDialogTag: rotating rays, look-video button
        // background, yellow text, and the default button text.
        imgRun.setBackgroundResource(R.drawable.round_img);
        tvWallet.setBackgroundResource(R.drawable.btn_look_video);
        tvDesc2.setTextColor(context.getResources().getColor(R.color.color_FFE085));
        tvBtn.setText("看视频3-5倍奖励");

        if (StringUtil.isNotEmpty(tipText)) {
            tvDescTips.setVisibility(View.VISIBLE);
            tvDescTips.setText(tipText);
        } else {
            tvDescTips.setVisibility(View.GONE);
        }
        // Type styling: guagua and redPack share the reward icon; task and success get their own
        // icons; fail swaps icon, rays, button and text color and offers a revive. Other types
        // keep the defaults.
        if (dialogType.equals(guaguaDialogTag) || dialogType.equals(redPackDialogTag)) {

            imgType.setBackgroundResource(R.drawable.reward_dialog_icon);
        } else if (dialogType.equals(taskDialogTag)) {
            imgType.setBackgroundResource(R.drawable.task_dialog_icon);
        } else if (dialogType.equals(successDialogTag)) {
            imgType.setBackgroundResource(R.drawable.answer_dialog_icon);
        } else if (dialogType.equals(failDialogTag)) {
            imgType.setBackgroundResource(R.drawable.answer_fail_icon);
            imgRun.setBackgroundResource(R.drawable.fail_light);
            tvWallet.setBackgroundResource(R.drawable.dialog_btn_fail);
            tvDesc2.setTextColor(context.getResources().getColor(R.color.white));
            tvBtn.setText("看视频复活");
            // When the last answer entity had dialog type 2, the fail popup drops the play, timer
            // and close controls and reads 下一关.
            if (submitEntity != null &&
                    submitEntity.getDialog_info().getDialogType() == 2) {
                imgPlay.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                tvOff.setVisibility(View.GONE);
                tvBtn.setText("下一关");
            }
        }
        RelativeLayout rl_imgContentLayout = lotteryDialog.findViewById(R.id.ad_img);
        LinearLayout adView = lotteryDialog.findViewById(R.id.ad_view);
        LottieAnimationView lottieAnimationView = lotteryDialog.findViewById(R.id.lottie_coin);
        lottieAnimationView.setLayoutParams(new RelativeLayout.LayoutParams(contentWidth, contentWidth * 25 / 32));
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(contentWidth, contentWidth * 25 / 32 - 20);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.content);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LogUtil.debug("dev", ">>px " + px);
        layoutParams.leftMargin = px;
        layoutParams.rightMargin = px;
        rl_imgContentLayout.setLayoutParams(layoutParams);
        // A feed ad fills the ad area only when the layout leaves it visible and RewardAdManager
        // holds one. Its view is detached from any previous parent first, since a view can have
        // only one parent.
        if (adView.getVisibility() == View.VISIBLE) {// 显示广告
            final UnionFeedAd ad = RewardAdManager.getInstance().getFeedAd();// 取出保存的信息流图片广告数据
            if (ad != null) {
                adView.removeAllViews();
                //这里进行 渲染广告
                if (ad.getView() != null) {
                    if (ad.getView().getParent() != null) {
                        ((ViewGroup) ad.getView().getParent()).removeView(ad.getView());
                    }
                    adView.addView(ad.getView());
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("dialogType", dialogType);
                    StatsReporter.report("b_show_reward_img", map1);
                }
                //这里需要调用渲染的方法
                ad.render();
                // b_ad_feed is reported whenever an ad is rendered, even one with no view.
                StatsReporter.report("b_ad_feed", ReportParams.build(null, null, null, null, null));

            }
        }
        // The rays turn once every 2000 ms about their center, without end.
        Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //旋转完毕后停在当前位置
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        imgRun.startAnimation(rotateAnimation);


        // strTitleInfo is parsed as rich text by RichText with RichTextHandler.
        tvDesc.setText(RichText.parse(strTitleInfo, new RichTextHandler()));
        tvWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickUtil.isFastClick drops rapid repeat taps.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("dialogType", dialogType);
                StatsReporter.report("b_click_reward_btn", map);
                if (listener != null) {
                    listener.onRewardButtonClick();
                }
            }
        });


        // countdownSeconds is 4 here, so 3s is set right away.
        if (countdownSeconds[0] >= 3) {
            tvTime.setText("3s");
        }

        final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Trace from 4: 3s, 2s, 1s, then at 0 the end label by type. guagua, redPack and
                // task clear the text and show the close icon; success and fail show their
                // next-level text and hide it; other types keep 1倍领取.
                countdownSeconds[0]--;
                if (countdownSeconds[0] > 0) {
                    tvTime.setText(countdownSeconds[0] + "s");
                } else {

                    tvTime.setText("1倍领取");
                    if ((dialogType.equals(guaguaDialogTag) || dialogType.equals(redPackDialogTag) || dialogType.equals(taskDialogTag))) {
                        tvTime.setText("");
                        tvOff.setVisibility(View.VISIBLE);

                    } else if (dialogType.equals(successDialogTag)) {
                        tvTime.setText("领奖,开始下一关");
                        tvOff.setVisibility(View.GONE);
                    } else if (dialogType.equals(failDialogTag)) {
                        tvTime.setText("下一关");
                        tvOff.setVisibility(View.GONE);
                    }

                    // Close handlers are attached only now, so neither control closes the popup
                    // during the count. Both dismiss lotteryDialog and call onRewardConfirmed; the
                    // ticker then cancels itself.
                    tvTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lotteryDialog != null) {
                                lotteryDialog.dismiss();
                            }
                            if (listener != null) {
                                listener.onRewardConfirmed();
                            }
                        }
                    });

                    tvOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lotteryDialog != null) {
                                lotteryDialog.dismiss();
                            }
                            if (listener != null) {
                                listener.onRewardConfirmed();
                            }
                        }
                    });
                    cancel();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();

        // Dismissal stops the ticker in case the popup closes before the count ends.
        lotteryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });

    }

    /**
     * Reward popup of fixed type zb, shown at once: the title is +amount元, a feed ad is shown when
     * available and released on dismissal, and the button posts TaskRefreshMessageEvent and
     * closes. context must be an Activity for the cast below.
     */
    public static void showZbRewardPopup(final Context context, String strTitleInfo) {
        appContext = context;
        HashMap<String, String> map = new HashMap<>();
        String dialogType = "zb";
        map.put("dialogType", dialogType);
        StatsReporter.report("b_show_reward_dialog", map);


        final int[] countdownSeconds = {4};
        final Dialog redDialog = new Dialog(context, R.style.BaseDialog);

        redDialog.setContentView(R.layout.lottery_popwindow2);
        redDialog.setCanceledOnTouchOutside(false);
        redDialog.setCancelable(false);
        int width = 0;
        int height = 0;

        Window win = redDialog.getWindow();
        win.setWindowAnimations(R.style.BaseDialog);  //添加窗口动画
        win.setContentView(R.layout.lottery_popwindow2);  //添加对话框布局
        win.setBackgroundDrawable(new BitmapDrawable());

        // Throws ClassCastException when context is not an Activity.
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        // 对话框的属性
        WindowManager.LayoutParams params = redDialog.getWindow().getAttributes();

        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        width = defaultDisplay.getWidth();
        height = defaultDisplay.getHeight();
        params.height = height;
        params.width = width;
        redDialog.getWindow().setAttributes(params);

        Window mWindow = redDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);


        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        contentWidth = screenWidth - 60;
        final TextView tvBtn = redDialog.findViewById(R.id.go_next);
        final TextView tvDesc = redDialog.findViewById(R.id.desc);
        final RelativeLayout tvWallet = redDialog.findViewById(R.id.go_wallet);
        // strTitleInfo is the bare amount here; the popup adds + and 元, e.g. 0.5 shows +0.5元.
        String redDesc = "+" + strTitleInfo + "元";

        final ImageView imgRun = redDialog.findViewById(R.id.img_run);
        final TextView tvDesc2 = redDialog.findViewById(R.id.desc);


        imgRun.setBackgroundResource(R.drawable.round_img);
        tvDesc2.setTextColor(context.getResources().getColor(R.color.color_FFE085));
        tvBtn.setText("确认领取");
        RelativeLayout rl_imgContentLayout = redDialog.findViewById(R.id.ad_img);
        LinearLayout adView = redDialog.findViewById(R.id.ad_view);
        LottieAnimationView lottieAnimationView = redDialog.findViewById(R.id.lottie_coin);
        lottieAnimationView.setLayoutParams(new RelativeLayout.LayoutParams(contentWidth, contentWidth * 25 / 32));
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(contentWidth, contentWidth * 25 / 32 - 20);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.content);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LogUtil.debug("dev", ">>px " + px);
        layoutParams.leftMargin = px;
        layoutParams.rightMargin = px;
        rl_imgContentLayout.setLayoutParams(layoutParams);

        if (adView.getVisibility() == View.VISIBLE) {// 显示广告
            final UnionFeedAd ad = RewardAdManager.getInstance().getFeedAd();// 取出保存的信息流图片广告数据
            if (ad != null) {
                adView.removeAllViews();
                //这里进行 渲染广告
                if (ad.getView() != null) {
                    if (ad.getView().getParent() != null) {
                        ((ViewGroup) ad.getView().getParent()).removeView(ad.getView());
                    }
                    adView.addView(ad.getView());
                }
                ad.render();
                // Releases the ad when the popup closes; this popup sets no other dismiss
                // listener.
                redDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (ad != null) {
                            ad.release();
                        }
                    }
                });
            }
        }
        Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //旋转完毕后停在当前位置
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imgRun.startAnimation(rotateAnimation);
        tvDesc.setText(redDesc);
        // The button posts TaskRefreshMessageEvent before closing.
        tvWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TaskRefreshMessageEvent());
                redDialog.dismiss();
            }
        });
        redDialog.show();
    }

    /**
     * Updates the popup from showRewardAdDialog after a reward is granted, if it is still showing;
     * otherwise it only plays the sound. It re-renders the feed ad, shows the coin-or-cash title,
     * hides the video button and shows tv_title.
     */
    public static void refreshRewardDialog(int reward, double rewardCash, final RewardDialogListener listener) {
        LogUtil.debug("dev", "refreshRewardDialog ");
        if (appContext != null) {
            SoundPlayer.getInstance().playRawResource(appContext, R.raw.right);
        }
        if (lotteryDialog != null && lotteryDialog.isShowing()) {

            // Reports the ad image under guaguaDialogTag whatever type the popup was opened with.
            String dialogType = guaguaDialogTag;
            final TextView tvDesc = lotteryDialog.findViewById(R.id.desc);

            final RelativeLayout tvWallet = lotteryDialog.findViewById(R.id.go_wallet);
            final TextView tvTime = lotteryDialog.findViewById(R.id.tv_time);
            LinearLayout adView = lotteryDialog.findViewById(R.id.ad_view);
            // desc_tips, a different view from the desc_tips2 line showRewardAdDialog uses, is
            // shown here.
            TextView descTips = lotteryDialog.findViewById(R.id.desc_tips);
            descTips.setVisibility(View.VISIBLE);
            if (adView.getVisibility() == View.VISIBLE) {// 显示广告
                final UnionFeedAd ad = RewardAdManager.getInstance().getFeedAd();// 取出保存的信息流图片广告数据
                if (ad != null) {
                    adView.removeAllViews();
                    //这里进行 渲染广告
                    if (ad.getView() != null) {
                        adView.addView(ad.getView());
                    }
                    //这里需要调用渲染的方法
                    ad.render();

                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("dialogType", dialogType);
                    StatsReporter.report("b_show_reward_img", map1);

                }
            }

            // Both values come from the caller here, so both may be nonzero; e.g. reward 100 and
            // rewardCash 0.01 give +100金币=0.01元现金.
            String rewardString = String.format("%.2f", rewardCash);
            String strTitleInfo = "";
            if (rewardCash == 0) {
                strTitleInfo = "+" + reward + "金币";
            } else if (reward == 0) {
                strTitleInfo = "+" + rewardString + "元";
            } else {
                strTitleInfo = "+" + reward + "金币=" + rewardString + "元现金";
            }
            tvDesc.setText(strTitleInfo);
            tvWallet.setVisibility(View.GONE);
            TextView nowTitle = lotteryDialog.findViewById(R.id.tv_title);
            nowTitle.setVisibility(View.VISIBLE);

            // tvTime gets a close handler right away, so the popup can be closed before its
            // countdown ends; when the countdown ends, showRewardAdDialog sets its own handler
            // over this one.
            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lotteryDialog != null) {
                        lotteryDialog.dismiss();
                    }

                    if (listener != null) {
                        listener.onRewardConfirmed();
                    }

                }
            });
        }
    }

    /**
     * Loot box dialog, shown at once, with a three-column grid of box icons and lucky_info
     * rendered as HTML for the title. cash_num 0 to 4 picks the box image; other values keep the
     * layout's image. Only the close icon dismisses it.
     */
    public static void showLottieBoxDialog(final Context context, List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> lucky_box_icon, String lucky_info, int game_level, int cash_num) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_lottie);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        RecyclerView recyclerView = dialog.findViewById(R.id.lottie_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        LottieDialogAdapter adapter = new LottieDialogAdapter(context, lucky_box_icon);
        recyclerView.setAdapter(adapter);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setText(Html.fromHtml(lucky_info));
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ImageView imgBox = dialog.findViewById(R.id.top_img);
        switch (cash_num) {

            case 0:
                imgBox.setImageResource(R.drawable.lottie_box_level_0);
                break;
            case 1:
                imgBox.setImageResource(R.drawable.lottie_box_copper);
                break;
            case 2:
                imgBox.setImageResource(R.drawable.lottie_box_silver);
                break;
            case 3:

                imgBox.setImageResource(R.drawable.lottie_box_gold);
                break;
            case 4:
                imgBox.setImageResource(R.drawable.lottie_box_god);
                break;
        }
        dialog.show();
    }

    /**
     * Callbacks from showDeleteSongDialog, each made before the dialog dismisses.
     */
    public interface DeleteCallback {

        void onDeleteConfirmed();

        void onDeleteCancelled();
    }

    /**
     * Cancel from the privacy dialog, which does not dismiss itself on cancel.
     */
    public interface ProtectedDialogListener {
        void onCancelClick();
    }

    /**
     * true from the close and guess buttons, false from a list item tap.
     */
    public interface BoxRewardCallback {
        void onBoxRewardResult(boolean reward);
    }

    /**
     * onRewardButtonClick fires on the video button, guarded against fast repeats;
     * onRewardConfirmed fires from the close controls once the countdown ends, or from the control
     * refreshRewardDialog binds.
     */
    public interface RewardDialogListener {

        void onRewardButtonClick();

        void onRewardConfirmed();
    }

    /**
     * Called after createLeftRightDialog's dialog is dismissed.
     */
    public interface DualButtonListener {
        //左边按钮点击事件
        void onLeftClick();

        //右边按钮点击事件
        void onRightClick();
    }
    public interface AnswerResultListener {

        /**
         * From the replay button, and from a closed revive video when no star was earned; gets the
         * question id and is_relive.
         */
        void onAgainClick(String id, String relivetype);

        /**
         * After an unrewarded reward-video close in the standard and double dialogs, and after a
         * rewarded close in forceWatchVideoAD.
         */
        void onRewardAdSkipped();

        /**
         * Called where a flow ends: most buttons, ad errors, rewarded closes in the standard and
         * double dialogs, and unrewarded or failed forced videos.
         */
        void onFlowFinished();

        /**
         * From submitAnswer whenever no forced video follows: no force_video flag, error code,
         * parse failure or network error.
         */
        void onAnswerFailed();

        /**
         * From the buttons of the audit, guide, error and standard dialogs, and from the dismiss
         * listeners of the standard and questionnaire dialogs.
         */
        void onDialogDismissed();
    }

    /**
     * Lottie reward dialog, shown at once. icon_type picks the opening animation; 1.5 s later a
     * handler reveals the reward panel and button. reward_type sets the button art and action, and
     * for tx_big with a positive expire_time a per-second countdown closes the dialog at zero.
     */
    public static void showLottieRewardDialog(final Context context, final LottieRewardEntry.DataBean dataBean, int cash_type) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_lottie_reward);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottery);
        TextView tvReward = dialog.findViewById(R.id.tv_reward);
        ImageView imgReward = dialog.findViewById(R.id.img_reward);
        final TextView tvTime = dialog.findViewById(R.id.tv_time);
        // Timer line, reward panel and button all start hidden; the reveal message brings back the
        // panel and button.
        tvTime.setVisibility(View.GONE);

        tvReward.setText(dataBean.getReward_desc());
        ImageLoader.load(imgReward, dataBean.getReward_icon());

        final RelativeLayout layReward = dialog.findViewById(R.id.lay_reward);

        layReward.setVisibility(View.GONE);

        final View tvButton = dialog.findViewById(R.id.tv_btn);
        tvButton.setVisibility(View.GONE);

        // icon_type 0 uses the open images with the copper data; 1 to 4 pair matching folders and
        // data; other values set no animation before play.
        switch (dataBean.getIcon_type()) {
            case 0:
                lottieAnimationView.setImageAssetsFolder("images_open");
                lottieAnimationView.setAnimation("data_copper.json");

                break;
            case 1:
                lottieAnimationView.setImageAssetsFolder("images_copper");
                lottieAnimationView.setAnimation("data_copper.json");
                break;
            case 2:
                lottieAnimationView.setImageAssetsFolder("images_silver");
                lottieAnimationView.setAnimation("data_silver.json");
                break;
            case 3:
                lottieAnimationView.setImageAssetsFolder("images_gold");
                lottieAnimationView.setAnimation("data_gold.json");
                break;
            case 4:
                lottieAnimationView.setImageAssetsFolder("images_god");
                lottieAnimationView.setAnimation("data_god.json");
                break;
        }
        lottieAnimationView.playAnimation();

        // Handler on the main looper; message 1 is the reveal.
        final Handler handler = new Handler(Looper.getMainLooper()) {

            @Override

            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // The panel fades in while rising 200 px over 300 ms, and the button appears with
                // it.
                if (msg.what == 1) {
                    layReward.setVisibility(View.VISIBLE);
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, 200f, 0);              //移动动画

                    AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);                //渐显动画

                    AnimationSet showAnimationSet = new AnimationSet(true);

                    showAnimationSet.addAnimation(mAlphaAnimation);

                    showAnimationSet.addAnimation(mTranslateAnimation);

                    showAnimationSet.setDuration(300);               //时间

                    showAnimationSet.start();

                    layReward.setAnimation(showAnimationSet);
                    tvButton.setVisibility(View.VISIBLE);
                    // && binds tighter than ||: the timer line shows for tx_big with positive
                    // expire_time, or for delay_tx_small regardless of time.
                    if (dataBean.getExpire_time() > 0 && Objects.equals(dataBean.getReward_type(), "tx_big")
                            || Objects.equals(dataBean.getReward_type(), "delay_tx_small")) {
                        tvTime.setVisibility(View.VISIBLE);
                    }
                }

            }

        };

        // Reveal 1500 ms after this call.
        handler.sendEmptyMessageDelayed(1, 1500);

        // One-element array so the ticker can count the seconds down.
        final long[] time = {dataBean.getExpire_time()};


        final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example with expire_time 3: ticks show 2, 1, 0, and the next tick posts
                // MessageEvent(6, "1"), dismisses and cancels.
                if (time[0] > 0) {
                    time[0]--;
                    tvTime.setText(TimeFormatter.formatElapsed(time[0]));

                } else {
                    MessageEvent messageEvent = new MessageEvent(6, "1");
                    EventBus.getDefault().post(messageEvent);
                    dialog.dismiss();
                    cancel();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        // Button art by reward_type; only tx_big with a positive time starts the ticker, and
        // delay_tx_small shows reward_title on the timer line.
        switch (dataBean.getReward_type()) {
            case "tx_big":
                tvButton.setBackgroundResource(R.drawable.lottie_btn_crash_bg);
                if (dataBean.getExpire_time() > 0) {
                    tvTime.setText(TimeFormatter.formatElapsed(dataBean.getExpire_time()));
                    timer.start();
                }
                break;
            case "tx_small":
                tvButton.setBackgroundResource(R.drawable.lottie_btn_crash_bg);
                break;
            case "delay_tx_small":
                tvButton.setBackgroundResource(R.drawable.lottie_btn_look_withdraw);
                tvTime.setText(dataBean.getReward_title());
                break;
            default:
                tvButton.setBackgroundResource(R.drawable.lottie_btn_bg);
                break;
        }
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tx_big opens the no-withdraw dialog; tx_small and delay_tx_small post
                // MessageEvent(2, key_my_page); any other posts key_answer_page. Each then
                // dismisses.
                switch (dataBean.getReward_type()) {
                    case "tx_big":
                        showNoWithdrawDialog(context);
                        break;
                    case "tx_small":
                    case "delay_tx_small":
                        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                        break;
                    default:
                        EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
                }
                dialog.dismiss();
            }
        });

        // Dismissal stops the ticker and drops the pending reveal message.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null) {
                    timer.cancel();
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
        // MessageEvent(6, "1") is posted before showing, and again when the timer runs out.
        EventBus.getDefault().post(new MessageEvent(6, "1"));
        dialog.show();
    }

    /**
     * No-withdraw notice, shown at once; both buttons dismiss, and every dismissal posts
     * MessageEvent(2, key_answer_page).
     */
    public static void showNoWithdrawDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_no_withdraw);

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));

            }
        });
        dialog.show();
    }

    /**
     * Delete-song confirmation, shown at once; each button calls its callback, when not null, then
     * dismisses.
     */
    public static void showDeleteSongDialog(Context context, final DeleteCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_delete_song);
        dialog.findViewById(R.id.no_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onDeleteCancelled();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onDeleteConfirmed();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Four-line withdraw tips dialog, shown at once; both buttons only dismiss.
     */
    public static void showWithdrawTipsDialog(Context context, String tips1, String tips2, String tips3, String tips4) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_tixian1);
        TextView tvTips1 = dialog.findViewById(R.id.tips1);
        TextView tvTips2 = dialog.findViewById(R.id.tips2);
        TextView tvTips3 = dialog.findViewById(R.id.tips3);
        TextView tvTips4 = dialog.findViewById(R.id.tips4);
        tvTips1.setText(tips1);
        tvTips2.setText(tips2);
        tvTips3.setText(tips3);
        tvTips4.setText(tips4);
        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_answer_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Friends list dialog with two tabs, shown at once. tab "1" opens on friends, any other value
     * on grandFriends. Each tab passes its list with level 1 or 2 to the adapter, or shows the
     * empty layout for a null or empty list. Invite dismisses and calls InviteHelper.invite.
     */
    public static void showVirusFriendDialog(final Context context, final List<VirusAllEntry.DataBean.FriendsBean> friends,
                                             final List<VirusAllEntry.DataBean.FriendsBean> grandFriends, String tab) {
        StatsReporter.report("u_click_all_apprentice", null);
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.virus_friend_dialog);
        // Back and outside taps are ignored; close and invite are the ways out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        final RecyclerView friendRecycler = dialog.findViewById(R.id.friend_recycler);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        friendRecycler.setLayoutManager(manager);
        final VirusFriendAdapter adapter = new VirusFriendAdapter(context, friends, 1);
        friendRecycler.setAdapter(adapter);
        final TextView tvOne = dialog.findViewById(R.id.tv_one);
        final TextView tvTwo = dialog.findViewById(R.id.tv_tow);
        final View viewOne = dialog.findViewById(R.id.view_one);
        final View viewTwo = dialog.findViewById(R.id.view_tow);
        final TextView tvHelp = dialog.findViewById(R.id.tv_help);
        final LinearLayout layNoData = dialog.findViewById(R.id.lay_no_data);
        // Tab one turns its label to the highlight color and shows its underline, while tab two's
        // are dimmed and hidden; the tab two handler does the reverse.
        dialog.findViewById(R.id.lay_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvOne.setTextColor(Color.parseColor("#F26F28"));
                viewOne.setVisibility(View.VISIBLE);
                tvTwo.setTextColor(Color.parseColor("#703D1D"));
                viewTwo.setVisibility(View.GONE);
                if (friends != null && friends.size() != 0) {
                    friendRecycler.setVisibility(View.VISIBLE);
                    adapter.setData(friends, 1);
                    layNoData.setVisibility(View.GONE);
                } else {
                    // INVISIBLE keeps the list's space in the layout while the empty-state view
                    // shows.
                    friendRecycler.setVisibility(View.INVISIBLE);
                    layNoData.setVisibility(View.VISIBLE);
                }
                tvHelp.setText("您还没有收到徒弟，赶紧去收徒吧");
            }
        });
        // The opening tab repeats the same steps as its click handler.
        if (tab.equals("1")) {
            tvOne.setTextColor(Color.parseColor("#F26F28"));
            viewOne.setVisibility(View.VISIBLE);
            tvTwo.setTextColor(Color.parseColor("#703D1D"));
            viewTwo.setVisibility(View.GONE);
            if (friends != null && friends.size() != 0) {
                friendRecycler.setVisibility(View.VISIBLE);
                adapter.setData(friends, 1);
                layNoData.setVisibility(View.GONE);
            } else {
                friendRecycler.setVisibility(View.INVISIBLE);
                layNoData.setVisibility(View.VISIBLE);
            }
            tvHelp.setText("您还没有收到徒弟，赶紧去收徒吧");
        } else {
            tvTwo.setTextColor(Color.parseColor("#F26F28"));
            viewTwo.setVisibility(View.VISIBLE);
            tvOne.setTextColor(Color.parseColor("#703D1D"));
            viewOne.setVisibility(View.GONE);
            if (grandFriends != null && grandFriends.size() != 0) {
                friendRecycler.setVisibility(View.VISIBLE);
                adapter.setData(grandFriends, 2);
                layNoData.setVisibility(View.GONE);
            } else {
                friendRecycler.setVisibility(View.INVISIBLE);
                layNoData.setVisibility(View.VISIBLE);
            }
            tvHelp.setText("您还没有收到徒孙，赶紧去收徒吧");
        }
        dialog.findViewById(R.id.lay_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTwo.setTextColor(Color.parseColor("#F26F28"));
                viewTwo.setVisibility(View.VISIBLE);
                tvOne.setTextColor(Color.parseColor("#703D1D"));
                viewOne.setVisibility(View.GONE);
                if (grandFriends != null && grandFriends.size() != 0) {
                    friendRecycler.setVisibility(View.VISIBLE);
                    adapter.setData(grandFriends, 2);
                    layNoData.setVisibility(View.GONE);
                } else {
                    friendRecycler.setVisibility(View.INVISIBLE);
                    layNoData.setVisibility(View.VISIBLE);
                }
                tvHelp.setText("您还没有收到徒孙，赶紧去收徒吧");
            }
        });
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                InviteHelper.invite(context);
            }
        });
        dialog.show();
    }

    /**
     * Energy hint dialog, shown at once: progress as power/targetPower, the money amount, and the
     * gap, e.g. power 30 of 100 gives 距离下次提现还差 70 能量. Invite is guarded against fast repeat taps.
     */
    public static void showPowerHintDialog(final Context context, int power, int targetPower, int money) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_power_hint_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        ((TextView) dialog.findViewById(R.id.tv_progress)).setText(power + "/" + targetPower);
        ((TextView) dialog.findViewById(R.id.tv_money)).setText(money + "元");
        ((TextView) dialog.findViewById(R.id.tv_title))
                .setText("距离下次提现还差 " + (targetPower - power) + " 能量");
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick(view.getId())) {
                    return;
                }
                InviteHelper.invite(context);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Bind-friend dialog, shown at once. With a master name it shows that master's details;
     * otherwise it shows an invite-code form. The user's own inviteCode shows in both cases with a
     * copy button.
     */
    public static void showBindFriendDialog(final Context context, VirusHomeEntry.DataBean.MasterInfoBean masterInfo, final String inviteCode) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.bind_friend_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View layoutInvite = dialog.findViewById(R.id.layout_invite);
        View layoutFriend = dialog.findViewById(R.id.layout_friend);
        if (masterInfo != null && !TextUtils.isEmpty(masterInfo.getMaster_name())) {
            layoutInvite.setVisibility(View.GONE);
            layoutFriend.setVisibility(View.VISIBLE);
            ImageLoader.loadWithPlaceholder(dialog.findViewById(R.id.img_head), masterInfo.getMaster_head(), R.drawable.default_bg);
            ((TextView) dialog.findViewById(R.id.tv_name)).setText(masterInfo.getMaster_name());
            ((TextView) dialog.findViewById(R.id.tv_code)).setText(masterInfo.getMaster_code());
            ((TextView) dialog.findViewById(R.id.tv_money)).setText(masterInfo.getMaster_money() + "元");
        } else {
            layoutInvite.setVisibility(View.VISIBLE);
            layoutFriend.setVisibility(View.GONE);
            final TextView tvError = dialog.findViewById(R.id.tv_error);
            final EditText etInvite = dialog.findViewById(R.id.tv_invite_input);
            // Any edit hides a visible error line.
            etInvite.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (tvError.getVisibility() == View.VISIBLE) {
                        tvError.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }
            });
            dialog.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtil.isFastClick(view.getId())) {
                        return;
                    }
                    // Without login the button sends a WeChat SendAuth request for snsapi_userinfo
                    // with a time-stamped state instead of binding, after setting
                    // LoginState.source, and toasts if sendReq fails.
                    if (!TaskManager.getInstance().isLogin()) {
                        StatsReporter.report("login_dialog_wx_click", null);
                        LogUtil.debug("WXTest", "dialog show");
                        LoginState.source = "login_weChat";
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "state" + System.currentTimeMillis();
                        if (!new WxApiHolder(context).getApi().sendReq(req)) {
                            Toast.makeText(context, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // A non-empty code goes to InviteHelper.bindInviteCode with the error view and
                    // dialog; an empty one shows 请输入邀请码.
                    if (etInvite.getText() != null && !TextUtils.isEmpty(etInvite.getText())) {
                        InviteHelper.bindInviteCode(context, tvError, dialog, etInvite.getText().toString());
                        return;
                    }
                    tvError.setText("请输入邀请码");
                    tvError.setVisibility(View.VISIBLE);
                }
            });
        }
        ((TextView) dialog.findViewById(R.id.tv_invite)).setText("我的邀请码:" + inviteCode);
        dialog.findViewById(R.id.img_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies inviteCode as plain text; any failure is swallowed, and the toast shows
                // only on success.
                try {
                    LogUtil.debug("DialogHelper", "copyDataToClipboard:" + inviteCode);
                    ClipboardManager clipboardManager = (ClipboardManager) BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", inviteCode));
                    ToastUtil.show(BaseApplication.getContext(), "复制成功，快去邀请好友吧", Toast.LENGTH_LONG);
                } catch (Exception e) {
                }
            }
        });
        dialog.show();
    }

    /**
     * Energy rule dialog, shown at once, with an HTML title and a four-column grid of
     * invite_extract_list when it has entries.
     */
    public static void showPowerRuleDialog(Context context, VirusHomeEntry.DataBean.RuleInfoBean ruleInfo) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_power_change_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_title))
                .setText(Html.fromHtml("能量达到对应值，<font color = '#E65F16'>立即提现</font> 对应金额"));
        if (ruleInfo != null && ruleInfo.getInvite_extract_list() != null && ruleInfo.getInvite_extract_list().size() > 0) {
            RecyclerView recyclerView = dialog.findViewById(R.id.recyvlerview);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            recyclerView.setAdapter(new VirusRedAdapter(context, ruleInfo.getInvite_extract_list()));
        }
        dialog.show();
    }

    /**
     * Withdraw rule dialog, shown at once. Outside taps, the content area and close all dismiss.
     * The rule grid, energy values and desc1/desc3 are filled only when invite_extract_list has
     * entries; desc1 and desc3 are HTML and skipped when empty.
     */
    public static Dialog showWithdrawRuleDialog(Context context, VirusHomeEntry.DataBean.RuleInfoBean ruleInfo, String desc1, String desc3) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_withdraw_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        if (ruleInfo != null && ruleInfo.getInvite_extract_list() != null && ruleInfo.getInvite_extract_list().size() > 0) {
            RecyclerView recyclerView = dialog.findViewById(R.id.recyvlerview);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            recyclerView.setAdapter(new VirusRed2Adapter(context, ruleInfo.getInvite_extract_list()));
            TextView tvOnePower = dialog.findViewById(R.id.tv_one_power);
            TextView tvOneDesc = dialog.findViewById(R.id.tv_one_desc);
            TextView tvTwoPower = dialog.findViewById(R.id.tv_two_power);
            TextView tvTwoDesc = dialog.findViewById(R.id.tv_two_desc);
            tvOnePower.setText(ruleInfo.getFriend_invite_energy());
            tvOneDesc.setText(ruleInfo.getFirend_contribute_energy());
            tvTwoPower.setText(ruleInfo.getSecond_invite_energy());
            tvTwoDesc.setText(ruleInfo.getSecond_contribute_energy());
            TextView tvDesc1 = dialog.findViewById(R.id.desc1);
            TextView tvDesc3 = dialog.findViewById(R.id.desc3);
            if (!TextUtils.isEmpty(desc1)) {
                tvDesc1.setText(Html.fromHtml(desc1));
            }
            if (!TextUtils.isEmpty(desc3)) {
                tvDesc3.setText(Html.fromHtml(desc3));
            }
        }
        dialog.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Not-ready dialog, shown at once, with desc highlighted by SpanUtil.highlight; type 1 adds
     * the second line, any other type hides it.
     */
    public static void showNotReadyDialog(Context context, String desc, int type) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.not_ready_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_desc)).setText(SpanUtil.highlight(desc, Color.parseColor("#E65F16")));
        TextView tvDesc2 = dialog.findViewById(R.id.tv_desc2);
        if (type == 1) {
            tvDesc2.setText("快去督促徒弟弹唱吧");
            tvDesc2.setVisibility(View.VISIBLE);
        } else {
            tvDesc2.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Bind-success dialog, shown at once, with power and money in an HTML line; invite is guarded
     * against fast taps.
     */
    public static void showBindSuccessDialog(final Context context, int power, int money) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.bind_success_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        ((TextView) dialog.findViewById(R.id.tv_desc))
                .setText(Html.fromHtml("您的师傅获得<font color= '#E65F16'>" + power
                        + "能量</font>,预计提现<font color= '#E65F16'>" + money + "元</font>"));
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick(view.getId())) {
                    return;
                }
                dialog.dismiss();
                InviteHelper.invite(context);
            }
        });
        dialog.show();
    }

    /**
     * Withdraw-not-ready dialog; ok posts MessageEvent(2, key_task_page_new), cancel only closes.
     */
    public static void showWithdrawNotReadyDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.withdraw_not_ready_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(2, "key_task_page_new"));
            }
        });
        dialog.show();
    }

    /**
     * Help dialog whose ok button only closes.
     */
    public static void showWithdrawHelpDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.withdraw_help_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.8f;
        mWindow.setAttributes(lp);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Permission dialog, returned without being shown and not cancelable by back key. Non-empty
     * content replaces the layout's text. OK opens settings through PermissionSettings.open and
     * then closes.
     */
    public static Dialog createPermissionDialogWithText(final Context context, String content) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_permission_never_ask);
        dialog.setCancelable(false);
        TextView tvContent = dialog.findViewById(R.id.tv_permisstion_content);
        TextView tvCloseBtn = dialog.findViewById(R.id.btn_close);
        TextView tvOkBtn = dialog.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        tvOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionSettings.open(context);
                dialog.dismiss();

            }
        });
        tvCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Privacy dialog, returned without being shown. OK reports and dismisses; cancel reports and
     * calls the listener but leaves the dialog open. The description joins fixed text, a privacy
     * link, the and text and a user-agreement link.
     */
    public static Dialog createPrivacyDialog(final Context context, final ProtectedDialogListener listener) {
        Dialog popDialog = new Dialog(context, R.style.BaseDialog);
        popDialog.setContentView(R.layout.dialog_open_info_protected_layout);

        TextView dialogOk = popDialog.findViewById(R.id.dialog_ok);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report("b_click_enter", ReportParams.build(null, null, null, null, null));
                popDialog.dismiss();
            }
        });
        TextView dialogCancel = popDialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report("b_click_cancel", ReportParams.build(null, null, null, null, null));
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });

        TextView dialogDes = popDialog.findViewById(R.id.dialog_description3);
        SpannableString desSpan = new SpannableString(context.getResources().getString(R.string.info_protected_desc3));
        SpannableString andSpan = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString yinSiSpan = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        // Each link span opens X5WebViewActivity on its agreement URL with a title and the
        // black-title flag, and draws without underline in the highlight color.
        yinSiSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("popdev", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AgreementUrls.privacyUrl(), new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent i) {
                        i.putExtra("from", "p_user");
                        i.putExtra("title", "隐私政策");
                        i.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFD504"));
                ds.setUnderlineText(false);
            }
        }, 0, yinSiSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString userSpan = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("popdev", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AgreementUrls.userAgreementUrl(), new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent i) {
                        i.putExtra("from", "p_user");
                        i.putExtra("title", "用户协议");
                        i.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFD504"));
                ds.setUnderlineText(false);
            }
        }, 0, userSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialogDes.append(desSpan);
        dialogDes.append(yinSiSpan);
        dialogDes.append(andSpan);
        dialogDes.append(userSpan);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        dialogDes.setMovementMethod(LinkMovementMethod.getInstance());
        // Outside taps do nothing; back still closes, as cancelable is left at its default.
        popDialog.setCanceledOnTouchOutside(false);
        return popDialog;
    }

    /**
     * Two-button dialog, shown at once. Empty contentText or desc hides its line; drawableId -1 or
     * 0 hides the icon. Each button dismisses and then calls the listener; the optional dismiss
     * listener sees every dismissal.
     */
    public static Dialog createLeftRightDialog(final Context context, String contentText, String desc, String btnLeft, String btnRight, int drawableId, DialogInterface.OnDismissListener onDismissListener, final DualButtonListener listener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);

        TextView tvContent = dialog.findViewById(R.id.content_text);
        TextView tvLeft = dialog.findViewById(R.id.btn_left);
        TextView tvRight = dialog.findViewById(R.id.btn_right);
        if (TextUtils.isEmpty(contentText)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(contentText);
        }

        tvLeft.setText(btnLeft);
        tvRight.setText(btnRight);

        TextView tvDesc = dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(desc)) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);
        }

        ImageView ivIcon = dialog.findViewById(R.id.icon);

        if (drawableId == -1 || drawableId == 0) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(drawableId);
        }


        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });

        dialog.show();
        return dialog;
    }

    //金币即可提取现金dialog
    public static Dialog createGoCashDialog(final Context context) {
        // Coin-to-cash exchange offer, shown at once.
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_go_cash_dialog);
        TextView right = dialog.findViewById(R.id.right);
        TextView content = dialog.findViewById(R.id.content);
        TextView content2 = dialog.findViewById(R.id.content_2);

        // Coins are cut to a whole thousand, e.g. 12345 becomes 12000, and divided by
        // TaskManager's coinRate for the cash amount.
        long flashCoinNum = ((int) TaskManager.getInstance().getCoin() / 1000) * 1000;
        double flashCash = (double) flashCoinNum / TaskManager.getInstance().coinRate;

        // text shows flashCash highlighted at 20sp; text2 shows the whole-thousand coin count
        // unstyled.
        String text = String.format(content.getResources().getString(R.string.go_cash_text_1), flashCash + "");
        String text2 = String.format(content.getResources().getString(R.string.go_cash_text_2), flashCoinNum + "");

        ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
        textSpan.add(new SpanUtil.SpanItem("" + flashCash + "", DisplayUtil.spToPx(context, 20), Color.parseColor("#FDD305"), true));
        content.setText(SpanUtil.build(context, text, textSpan));

        content2.setText(text2);

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog closes first, then the exchange posts yid and the rounded coin
                // amount; code 1 refreshes user info and toasts success, other codes and network
                // errors toast the failure text with the message.
                PostRequest postRequest = RetrofitHttpManager.post("https://api.example/sing/behaviors/flash_coin_exchange");
                postRequest.params("yid", TaskManager.getInstance().getYid()).params("amount", flashCoinNum + "").execute(new SimpleCallBack<Object>() {

                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), e.getMessage()), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    private void handleResponse(String response) {
                        LogUtil.debug("flashCoinExchange----------", response);
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.optString("message");
                            if (jsonObject.optInt("code") == 1) {
                                // 提交成功
                                TaskManager.getInstance().refreshUserInfo();
                                Toast.makeText(context.getApplicationContext(), context.getString(R.string.flash_coin_exchange_success), Toast.LENGTH_LONG).show();
                            } else {
                                //提交失败
                                Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), message), Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Withdraw success dialog, shown at once, using the server's title, content and button text.
     * Beyond the stats report the entity is read directly, so it must not be null.
     */
    public static Dialog createWithdrawSuccessDialog(Context context, WithdrawSuccessEntity successEntity) {
        if (successEntity != null) {
            String cashNum = successEntity.getCash_num() + "";
            HashMap<String, String> extra = new HashMap<>();
            extra.put("money", cashNum);
            StatsReporter.report("u_show_withdraw_success_dialog", extra);
        }
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        TextView right = dialog.findViewById(R.id.right);
        right.setText(successEntity.getBtn_desc());
        TextView content = dialog.findViewById(R.id.content);

        String text = successEntity.getTitle();

        ArrayList<SpanUtil.SpanItem> textSpan = new ArrayList<>();
        textSpan.add(new SpanUtil.SpanItem("" + successEntity.getCash_num(), DisplayUtil.spToPx(context, 20), Color.parseColor("#FDD305"), true));
        content.setText(SpanUtil.build(context, text, textSpan));
        TextView content2 = dialog.findViewById(R.id.content_2);
        String text2 = successEntity.getContent();

        // next_level is highlighted only when its text appears in content.
        if (text2.contains("" + successEntity.getNext_level())) {
            ArrayList<SpanUtil.SpanItem> textSpan2 = new ArrayList<>();
            textSpan2.add(new SpanUtil.SpanItem("" + successEntity.getNext_level(), DisplayUtil.spToPx(context, 20), Color.parseColor("#FDD305"), true));
            content2.setText(SpanUtil.build(context, text2, textSpan2));
        } else {
            content2.setText(text2);
        }

        dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * WeChat login dialog kept in wxLoginDialog: layout, cancel flag and handlers are set again on
     * every call, and it is shown only when not already showing.
     */
    public static Dialog showWxLoginDialog(final Context context) {
        if (wxLoginDialog != null) {
            LogUtil.debug("WXTest", "dialog show wxDialog.isShowing() " + wxLoginDialog.isShowing());
        }
        {
            // Posts BoxGuideMessage(3) and reports on every call, even when the dialog is already
            // up.
            EventBus.getDefault().post(new BoxGuideMessage(3));
            StatsReporter.report("login_dialog_show", null);
            // A dialog made for another screen is not reused: that screen's window may be gone.
            if (wxLoginDialog == null || ((ContextWrapper) wxLoginDialog.getContext()).getBaseContext() != context) {
                wxLoginDialog = new Dialog(context, R.style.BaseDialog);
            }
            // A fresh layout each call also means setUserAgreementText appends into a new, empty
            // text view.
            wxLoginDialog.setContentView(R.layout.wx_login_dialog);
            wxLoginDialog.setCancelable(false);
            wxLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
        View ibtnWxLogin = wxLoginDialog.findViewById(R.id.ib_wx_login_btn);
        // The button closes the dialog and sends a SendAuth request with a time-stamped state; a
        // failed send toasts.
        ibtnWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLoginDialog.dismiss();
                StatsReporter.report("login_dialog_wx_click", null);
                LogUtil.debug("WXTest", "dialog show");
                LoginState.source = "login_weChat";
                WxApiHolder wxApiHolder = new WxApiHolder(context);

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "state" + System.currentTimeMillis();
                if (!wxApiHolder.getApi().sendReq(req)) {
                    Toast.makeText(context, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        TextView tvUserRules = wxLoginDialog.findViewById(R.id.tv_user_rules);
        setUserAgreementText(context, tvUserRules);

        LogUtil.debug("WXTest", "dialog show dialog.isShowing() " + wxLoginDialog.isShowing());

        if (!wxLoginDialog.isShowing()) {
            wxLoginDialog.show();
        }
        return wxLoginDialog;
    }

    /**
     * Fills a text view with login text, a privacy link, the and text and a user-agreement link.
     * It appends, so the view should start empty.
     */
    private static void setUserAgreementText(final Context context, TextView tvUserRules) {
        SpannableString desSpan = new SpannableString(context.getResources().getString(R.string.login_protected_desc));
        SpannableString andSpan = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString yinSiSpan = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        yinSiSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("popdev", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AgreementUrls.privacyUrl(), new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent i) {
                        i.putExtra("from", "p_user");
                        i.putExtra("title", "隐私政策");
                        i.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFD504"));
                ds.setUnderlineText(false);
            }
        }, 0, yinSiSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString userSpan = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("popdev", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, AgreementUrls.userAgreementUrl(), new X5WebViewActivity.IntentConfigurator() {
                    @Override
                    public void configure(Intent i) {
                        i.putExtra("from", "p_user");
                        i.putExtra("title", "用户协议");
                        i.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFD504"));
                ds.setUnderlineText(false);
            }
        }, 0, userSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvUserRules.append(desSpan);
        tvUserRules.append(yinSiSpan);
        tvUserRules.append(andSpan);
        tvUserRules.append(userSpan);
        tvUserRules.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses, so no further long-press handling runs on the
        // text.
        tvUserRules.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Withdraw result dialog, returned without being shown. Line one is the reward label for
     * rewardType plus money in red, with the coin suffix added when rewardType is cash; line two
     * names challengeLevel. Cancel only dismisses.
     */
    public static Dialog createWithdraw3SuccessDialog(final Context context, final String rewardType, final String money, final String challengeLevel, DialogInterface.OnDismissListener dismissListener) {
        StatsReporter.report("b_go_draw_dialog2", new HashMap<String, String>());
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw3_success);

        TextView tv1 = dialog.findViewById(R.id.withdraw_money_title1);
        TextView tv2 = dialog.findViewById(R.id.withdraw_money_title2);

        // equals is called on rewardType, so it must not be null.
        String rewardLabel = rewardType.equals("cash") ? context.getResources().getString(R.string.reward_cash) : context.getResources().getString((R.string.reward_coin));
        SpannableString typeReward = new SpannableString(rewardLabel + " ");
        SpannableString moneySpannable = new SpannableString(money);
        moneySpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, moneySpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString coinSpannable = new SpannableString(" " + context.getResources().getString((R.string.coin)));

        tv1.append(typeReward);
        tv1.append(moneySpannable);
        if (rewardType.equals("cash")) {
            tv1.append(coinSpannable);
        }

        // Line two: paly_game_next_tips, challengeLevel in red, then the level word.
        SpannableString tips = new SpannableString(context.getResources().getString((R.string.paly_game_next_tips)) + " ");
        SpannableString levelSpannable = new SpannableString(challengeLevel);
        levelSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, levelSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString levelFix = new SpannableString(" " + context.getResources().getString((R.string.level)));

        tv2.append(tips);
        tv2.append(levelSpannable);
        tv2.append(levelFix);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dismissListener);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        return dialog;
    }

    /**
     * Same as the dialog above with its own layout, except cancel also posts MessageEvent(2,
     * key_answer_page).
     */
    public static Dialog createWithdraw2SuccessDialog(final Context context, final String rewardType, final String money, final String challengeLevel, DialogInterface.OnDismissListener dismissListener) {
        StatsReporter.report("b_go_draw_dialog2", new HashMap<String, String>());
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw2_success);

        TextView tv1 = dialog.findViewById(R.id.withdraw_money_title1);
        TextView tv2 = dialog.findViewById(R.id.withdraw_money_title2);

        String rewardLabel = rewardType.equals("cash") ? context.getResources().getString(R.string.reward_cash) : context.getResources().getString((R.string.reward_coin));
        SpannableString typeReward = new SpannableString(rewardLabel + " ");
        SpannableString moneySpannable = new SpannableString(money);
        moneySpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, moneySpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString coinSpannable = new SpannableString(" " + context.getResources().getString((R.string.coin)));

        tv1.append(typeReward);
        tv1.append(moneySpannable);
        if (rewardType.equals("cash")) {
            tv1.append(coinSpannable);
        }

        SpannableString tips = new SpannableString(context.getResources().getString((R.string.paly_game_next_tips)) + " ");
        SpannableString levelSpannable = new SpannableString(challengeLevel);
        levelSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, levelSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString levelFix = new SpannableString(" " + context.getResources().getString((R.string.level)));

        tv2.append(tips);
        tv2.append(levelSpannable);
        tv2.append(levelFix);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dismissListener);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));

            }
        });
        return dialog;
    }

    /**
     * Withdraw prompt, returned without being shown, with money in red. Confirm closes and then
     * checks the balance; cancel reports and closes. money must parse as a double.
     */
    public static Dialog createWithdraw1SuccessDialog(final Context context, final String money, int noticeTime, DialogInterface.OnDismissListener dismissListener) {
        StatsReporter.report("b_go_draw_dialog1", new HashMap<String, String>());
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw1_success);

        TextView tv1 = dialog.findViewById(R.id.withdraw_money_title);

        SpannableString typeReward = new SpannableString(context.getResources().getString(R.string.with_draw_tips) + " ");
        SpannableString moneySpannable = new SpannableString(money);
        moneySpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_btn_color)), 0, moneySpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv1.append(typeReward);
        tv1.append(moneySpannable);

        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                StatsReporter.report("b_go_draw_withdraw", new HashMap<String, String>());

                // Example: with cash 0.8, money 1 toasts 余额不足; with cash 2, money 0.5 withdraws
                // through WithdrawHelper at once and money 2 opens WxWithdrawActivity with the fee
                // notice.
                if (TaskManager.getInstance().getCash() < Double.parseDouble(money)) {
                    Toast.makeText(BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (Double.parseDouble(money) <= 1) {
                    WithdrawHelper.withdraw(ActivityStack.getInstance().getTopActivity(), Double.parseDouble(money), "", "");
                    return;
                }

                WxWithdrawActivity.enterWithdrawActivity(ActivityStack.getInstance().getTopActivity(), money, "温馨提示：按照国家相关规定，您的提现收入将被征收20%的手续费。");
            }
        });
        dialog.setOnDismissListener(dismissListener);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report("b_go_draw_withdraw_cancel", new HashMap<String, String>());
                dialog.dismiss();

            }
        });
        return dialog;
    }


}
