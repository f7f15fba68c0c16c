/*
 * Runs a rhythm sing-along game screen. It fetches a question from the server, lays out four
 * shuffled colored keys, plays a vocal track and an accompaniment alongside a lyric view, scores
 * taps against the timing of the lyric segments and submits the score. Control runs loadQuestion →
 * showFirstEnterDialog or checkNoviceExtract → initStatus → playUrlMusic. Player events 5 and 7
 * then drive prepareMusicFinish, the countdown and showGuide, while the lyric view's color
 * callbacks advance currentIndex. A "second step" mode, stored in preferences, plays a single
 * first track until the blue key is tapped.
 */
package com.callevex.sing.home.sing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.adx.sdk.tracker.ReportHandler;
import com.liquid.box.BaseApplication;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.callevex.sing.R;
import com.callevex.sing.customview.MarqueeTextView;
import com.callevex.sing.customview.TitleView;
import com.callevex.sing.home.sing.entity.LottieEntry;
import com.callevex.sing.home.sing.entity.SubmitEntity;
import com.callevex.sing.home.sing.singview.SingEnity;
import com.callevex.sing.home.sing.singview.lrcview.LrcView;
import com.callevex.sing.home.video.AnswerVideoPlayer;

import app.guard.StatusBarHelper;
import app.guard.TaskManager;
import app.guard.StatsReporter;
import app.guard.AppConfig;
import app.guard.DialogHelper;
import app.guard.DisplayUtil;
import app.guard.PreloadManager;
import app.guard.SpanUtil;
import app.guard.WeakHandler;
import app.guard.SongKeyView;
import app.guard.TimedSegment;
import app.guard.TabNavigator;
import app.guard.BgMusicPlayer;
import app.guard.MusicPlayer;
import app.guard.SoundPlayer;
import app.guard.LogUtil;
import app.guard.NetworkUtil;
import app.guard.PrefsUtil;
import app.guard.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Reacts to three kinds of input. Account changes reload the question, delayed WeakHandler
 * messages trigger an automatic reload or a progress dialog, and key taps are scored. The
 * listeners are registered in onCreateView and removed again in onDestroyView and onDestroy.
 */
public class SingFragment extends BaseFragment implements TaskManager.AccountListener, WeakHandler.MessageHandler,
        SongKeyView.OnSongKeyClickListener {
    /**
     * Both players are static and filled from getInstance, so every instance of this fragment and
     * the static RewardCallback work on the same vocal and accompaniment players. The tap logic
     * unmutes and mutes singPlayer, while accompanimentPlayer's position is the clock used for
     * scoring.
     */
    private static MusicPlayer singPlayer;
    private static BgMusicPlayer accompanimentPlayer;
    private RelativeLayout contentView;
    private LrcView lrcView;
    private LinearLayout songKeyViews;
    private RelativeLayout contentLayout, keysView;
    private LottieAnimationView textStatusAnim, clickStatusAnim, countDownAnim, peopleImg, guideItemAnim, lightAnim;
    private TextView totalMusicText, musicLevelText;
    private MarqueeTextView songTitle;
    private LinearLayout netEmptyLayout;
    /**
     * Index of the lyric segment currently highlighted, written by onColorChange. Taps are
     * accepted only when currentIndex % 4 equals the key's index, so the required key cycles blue,
     * red, yellow, purple, blue and so on.
     */
    private int currentIndex = 0;
    private int screenWidth;
    /**
     * isSingerReady and isBgReady are set by player events and cleared once both have been seen.
     * isMusicReady gates key activation in onColorChange. isCompletion stops duplicate completion
     * events and the code 9 reload. isPausedFlag stops the post-countdown sequence from starting
     * while paused.
     */
    private boolean isMusicReady = false, isBgReady = false, isSingerReady = false,
            isCompletion = false, isFirstTapped = false, isGoPlaying = false, isPausedFlag = false;
    /**
     * Timed lyric segments produced by lrcView.parseLyric. The count sets the maximum score (two
     * points each), and each segment's end time is the reference both for tap timing and for the
     * next-key preview.
     */
    private List<TimedSegment> segments = new ArrayList<>();
    /**
     * The next key starts its animation once the current segment has 1500 ms or less left. That
     * animation runs for leadTimeMs + extraLeadMs = 2000 ms.
     */
    private int leadTimeMs = 1500;
    private int extraLeadMs = 500;

    /**
     * Pending auto-reload and progress-dialog messages are cleared on every visibility change, so
     * a hidden fragment never reloads on a timer. isFirstEnter comes from BaseFragment and keeps
     * the initial show from refreshing the status bar or replaying audio before a question is
     * loaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AnswerVideoPlayer.isVisibleToUser = isVisibleToUser;
        cancelDelayedMessages();
        if (isVisibleToUser && !isFirstEnter) {
            initStatusBar();
            updateTitleView();
        }
        LogUtil.debug("SingFragment",
                "setUserVisibleHint>>>>>isVisible " + isVisibleToUser + " isFirstEnter " + isFirstEnter + " mCurrentUrl " + currentUrl + " mOldUrl "
                        + oldUrl);
        if (accompanimentPlayer != null && singEntity != null) {
            if (isVisibleToUser && !isFirstEnter) {
                // If the last URL started is still the current one, playback resumes where it was.
                // Otherwise playUrlMusic restarts with whichever URL fits the current mode.
                if (StringUtil.isNotEmpty(currentUrl) && currentUrl.equals(oldUrl)) {
                    resumeMusic();
                } else {
                    playUrlMusic();
                }
            } else {
                // The paused flag must be set before pausing so that a countdown ending while
                // hidden does not launch the guide sequence.
                isPausedFlag = true;
                pauseMusic();
            }
        }
        // submitAnswer builds the result dialog even while the fragment is hidden but only shows
        // it when visible. Showing it here on becoming visible delivers a result that arrived in
        // the background.
        if (isVisibleToUser && resultDialog != null && !resultDialog.isShowing()) {
            resultDialog.show();
        }
    }

    /**
     * This can run before the views exist, for example from an early error callback, so it returns
     * when contentLayout is still null. Tapping the empty layout retries with empty relive and
     * question id parameters.
     */
    private void showNetEmpty(boolean isShow) {
        if (null == contentLayout) {
            return;
        }
        if (isShow) {
            contentLayout.setVisibility(View.INVISIBLE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadQuestion("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    private Vibrator vibrator;
    private View rootView;
    private TitleView titleView;

    private void updateTitleView() {
        if (titleView != null) {
            titleView.refresh();
        }
    }

    /**
     * The guard skips playback while hidden, while a blocking dialog is up (isDialogBusy) or
     * before a question is loaded. oldUrl and currentUrl are set to the same value so that
     * onResume and the visibility hint later choose resume rather than restart.
     */
    private void playUrlMusic() {
        LogUtil.debug("SingFragment", "playUrlMusic  ");
        if (!getUserVisibleHint() || isDialogBusy || singEntity == null) {
            return;
        }
        isPausedFlag = false;
        cancelDelayedMessages();
        // In second-step mode with parsed segments, only the first track plays, on
        // secondAccompanimentPlayer, and the current key is re-armed. Otherwise the normal
        // accompaniment and vocal URLs start together.
        if (isSecondStep && segments != null && segments.size() > 0) {
            oldUrl = singEntity.getFirst_play_url();
            currentUrl = singEntity.getFirst_play_url();
            playFirstMusic();
            resetOtherNotes(currentNote);
            currentNote.setClickable(true);
            currentNote.activate();
        } else {
            oldUrl = singEntity.getPlay_url();
            currentUrl = singEntity.getPlay_url();
            playMusicFiles();
        }
    }

    /**
     * If either shared player is missing, a fresh question is requested, but whichever player
     * exists still starts. Both URLs go through the application's proxy so that files preloaded by
     * PreloadManager can be served.
     */
    private void playMusicFiles() {
        if (accompanimentPlayer == null || singPlayer == null) {
            loadQuestion("0", "0");
        }
        if (accompanimentPlayer != null) {
            accompanimentPlayer.playUrl(BaseApplication.getProxy().getProxyUrl(singEntity.getPlay_url()), getContext(), false);
        }
        if (singPlayer != null) {
            singPlayer.playUrl(BaseApplication.getProxy().getProxyUrl(singEntity.getSing_url()), getContext());
        }
    }

    /**
     * Does nothing when not in second-step mode, because secondAccompanimentPlayer is created only
     * by initStatus when the second-step preference is true.
     */
    private void playFirstMusic() {
        if (secondAccompanimentPlayer == null) {
            return;
        }
        secondAccompanimentPlayer.playUrl(BaseApplication.getProxy().getProxyUrl(singEntity.getFirst_play_url()), getContext(), true);
    }

    /**
     * bgColorIds holds the four key drawables and is shuffled for each question in initStatus.
     * bgColors gets the matching color values in the shuffled order and is handed to the lyric
     * view.
     */
    private List<Integer> bgColorIds = new ArrayList<>();
    private List<Integer> bgColors = new ArrayList<>();
    private TextView progressAllText, progressText, guessTipsText, endText;
    private ProgressBar progressBarCg;
    private RelativeLayout progressAnswerLayout, lrcBackground;
    private ImageView leftSide, rightSide, redCgIcon;
    private LottieAnimationView redCgAnim;
    private TextView guideText;

    /**
     * The players must be assigned before initViews and loadQuestion run, because the load path
     * calls stopMusic and later playback uses them. The RewardCallback created here replaces the
     * one from the field initializer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sing, container, false);
        rewardListener = new RewardCallback(this);
        singPlayer = MusicPlayer.getInstance();
        accompanimentPlayer = BgMusicPlayer.getInstance();
        initViews();
        loadQuestion("0", "");
        TaskManager.getInstance().addAccountListener(this);
        requestLuckyBox();
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Runs only when the lucky-box switch is 1. If any listed entry has button_status 1 or 2, a
     * reward dialog is shown and isDialogBusy blocks playback until the dialog reports back. Parse
     * failures and network errors are silently ignored.
     */
    private void requestLuckyBox() {
        if (AppConfig.luckyBoxSwitch != 1) {
            return;
        }
        RetrofitHttpManager.post("http://api.songplay.example/sing/reward/lucky_box_info")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        String s = (String) o;
                        try {
                            LottieEntry entry = new Gson().fromJson(s, LottieEntry.class);
                            if (entry == null) {
                                return;
                            }
                            if (entry.getCode() == 1) {
                                boolean isOpenBox = false;
                                // A missing list leaves isOpenBox false, so no dialog is shown.
                                // The loop does not stop early, and one matching entry is enough.
                                if (entry.getData().getLucky_list() != null) {
                                    for (int i = 0; i < entry.getData().getLucky_list().size(); i++) {
                                        if (entry.getData().getLucky_list().get(i).getButton_status() == 1
                                                || entry.getData().getLucky_list().get(i).getButton_status() == 2) {
                                            isOpenBox = true;
                                        }
                                    }
                                }
                                if (isOpenBox) {
                                    isDialogBusy = true;
                                    DialogHelper.showBoxRewardDialog(getActivity(), entry.getData(), new DialogHelper.BoxRewardCallback() {
                                        @Override
                                        public void onBoxRewardResult(boolean isJump) {
                                            StatsReporter.report("u_click_box_dialog", null);
                                            isDialogBusy = false;
                                            if (isJump) {
                                                playUrlMusic();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    /**
     * The new-user guide is shown only on the very first entry, and never in audit mode. In every
     * other case the flow goes through checkNoviceExtract, and both routes end in initStatus.
     */
    private void showFirstEnterDialog() {
        if (!PrefsUtil.getBoolean("file_user_data", "is_first_enter_home", true) ||
                AppConfig.auditMode == 1) {
            checkNoviceExtract();
            return;
        }
        // The flag is cleared before the dialog appears, so the guide is shown once even if it is
        // never dismissed. The post to the decor view runs the dialog on the UI thread after the
        // current message.
        PrefsUtil.putBoolean("file_user_data", "is_first_enter_home", false);
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                isDialogBusy = true;
                DialogHelper.showNewUserGuideDialog(getActivity(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        initStatus();
                        isDialogBusy = false;
                    }
                });
            }
        });
    }

    /**
     * Looks up the views, creates the four keys in code and sizes the layout from the screen width
     * and height. Keys get fixed indices (blue 0, red 1, yellow 2, purple 3) that onSongKeyClick
     * compares with currentIndex % 4.
     */
    private void initViews() {
        songKeyViews = rootView.findViewById(R.id.song_key_views);
        contentView = rootView.findViewById(R.id.view_content);
        lrcBackground = rootView.findViewById(R.id.lrvview_bg);
        songTitle = rootView.findViewById(R.id.song_title);
        contentLayout = rootView.findViewById(R.id.layout_content);
        totalMusicText = rootView.findViewById(R.id.tv_total_music);
        musicLevelText = rootView.findViewById(R.id.tv_music_level);
        lrcView = rootView.findViewById(R.id.au_lrcView);
        textStatusAnim = rootView.findViewById(R.id.text_status);
        keysView = rootView.findViewById(R.id.keys_view);
        clickStatusAnim = rootView.findViewById(R.id.click_status);
        countDownAnim = rootView.findViewById(R.id.count_down);
        countDownAnim.setImageAssetsFolder("images_count_down_red/");
        countDownAnim.setAnimation("data_count_down_red.json");
        titleView = rootView.findViewById(R.id.title_view);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        leftSide = rootView.findViewById(R.id.left_side);
        rightSide = rootView.findViewById(R.id.right_side);
        progressAnswerLayout = rootView.findViewById(R.id.layout_progress_answer);
        guessTipsText = rootView.findViewById(R.id.tv_guess_tips);
        progressBarCg = rootView.findViewById(R.id.progress_bar_cg);
        progressText = rootView.findViewById(R.id.tv_progress);
        progressAllText = rootView.findViewById(R.id.tv_progress_all);
        redCgIcon = rootView.findViewById(R.id.red_cg_icon);
        redCgAnim = rootView.findViewById(R.id.red_cg_anim);
        endText = rootView.findViewById(R.id.tv_end_text);
        peopleImg = rootView.findViewById(R.id.people_img);
        guideItemAnim = rootView.findViewById(R.id.img_guide_item);
        guideText = rootView.findViewById(R.id.guide_text);
        lightAnim = rootView.findViewById(R.id.light_anim);

        blueNote = new SongKeyView(getContext());
        redNote = new SongKeyView(getContext());
        yellowNote = new SongKeyView(getContext());
        purpleNote = new SongKeyView(getContext());

        blueNote.setSongKeyClickListener(this, 0);
        redNote.setSongKeyClickListener(this, 1);
        yellowNote.setSongKeyClickListener(this, 2);
        purpleNote.setSongKeyClickListener(this, 3);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Content height is 1.52 × width. On a 1080 px wide screen this is 1080 × 1641, because
        // 1.52 × 1080 = 1641.6 is truncated to 1641.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(screenWidth, (int) (1.52 * screenWidth));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, R.id.title_view);
        contentLayout.setLayoutParams(rlp);
        // Tilts the key area 15 degrees around its horizontal axis.
        keysView.setRotationX(15);

        RelativeLayout.LayoutParams lightParams = new RelativeLayout.LayoutParams(screenWidth, (int) (0.5 * screenWidth));
        lightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lightParams.addRule(RelativeLayout.BELOW, R.id.title_view);
        lightParams.topMargin = -70;
        lightAnim.setLayoutParams(lightParams);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (int) (0.77 * screenWidth));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, R.id.title_view);
        lp.topMargin = 50;
        lrcBackground.setLayoutParams(lp);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (0.48 * screenWidth), (int) (0.17 * screenWidth));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.title_view);
        songTitle.setLayoutParams(params);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (0.64 * screenWidth), (int) (0.55 * screenHeight));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = (int) (0.1 * screenHeight);
        songKeyViews.setLayoutParams(layoutParams);

        //第二次答题
        RelativeLayout.LayoutParams guideTextParams = new RelativeLayout.LayoutParams((int) (0.5 * screenWidth), (int) (0.08 * screenHeight));
        guideTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        guideTextParams.topMargin = (int) (0.24 * screenWidth);
        guideTextParams.addRule(RelativeLayout.BELOW, R.id.lrvview_bg);
        guideText.setLayoutParams(guideTextParams);

        // The side bars use the key column's height (0.55 × screen height) and bottom margin (0.1
        // × screen height), so they line up on both sides of songKeyViews.
        RelativeLayout.LayoutParams leftSideParams = new RelativeLayout.LayoutParams((int) (0.065 * screenWidth), (int) (0.55 * screenHeight));
        leftSideParams.addRule(RelativeLayout.LEFT_OF, R.id.song_key_views);
        leftSideParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftSideParams.leftMargin = 50;
        leftSideParams.bottomMargin = (int) (0.1 * screenHeight);
        leftSide.setLayoutParams(leftSideParams);

        RelativeLayout.LayoutParams rightSideParams = new RelativeLayout.LayoutParams((int) (0.065 * screenWidth), (int) (0.55 * screenHeight));
        rightSideParams.addRule(RelativeLayout.RIGHT_OF, R.id.song_key_views);
        rightSideParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightSideParams.rightMargin = 50;
        rightSideParams.bottomMargin = (int) (0.1 * screenHeight);
        rightSide.setLayoutParams(rightSideParams);

        // These four drawable ids are the only values showHitEffect and initStatus compare against
        // to pick animations and colors.
        bgColorIds.add(R.drawable.bg_click_blue_normal);
        bgColorIds.add(R.drawable.bg_click_red_normal);
        bgColorIds.add(R.drawable.bg_click_yellow_normal);
        bgColorIds.add(R.drawable.bg_click_purple_normal);
        lrcView.setOnColorChangeListener(colorChangeListener);
    }

    /**
     * A duration of zero or less is ignored. The Vibrator service is looked up once and cached.
     */
    public void vibrate(int duration) {
        LogUtil.debug("SingFragment", "setVibrator  duration " + duration);
        if (duration <= 0) {
            return;
        }
        if (vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    /**
     * The countdown plays from the red countdown asset set in initViews. A listener is added on
     * each call, and isCountDownRunning follows the animation start and end.
     */
    public void startCountDown() {
        cancelDelayedMessages();
        countDownAnim.setVisibility(View.VISIBLE);
        countDownAnim.playAnimation();
        countDownAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isCountDownRunning = true;
            }

            // When the countdown ends and playback is neither already in the "go" phase nor
            // paused, the blue key preview runs for leadTimeMs. Two timers then follow. At 1000 ms
            // (leadTimeMs − 500) showGuide starts the music. At 1300 ms (leadTimeMs − 200) the
            // preview is cleared and the "go" phase ends.
            @Override
            public void onAnimationEnd(Animator animator) {
                isCountDownRunning = false;
                if (!isGoPlaying && !isPausedFlag) {
                    // The "go" asset is loaded into the countdown view, but the view is hidden
                    // straight after.
                    countDownAnim.setImageAssetsFolder("images_go/");
                    countDownAnim.setAnimation("data_go.json");
                    isGoPlaying = true;
                    blueNote.animateSongNote(leadTimeMs);
                    countDownAnim.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuide();
                        }
                    }, leadTimeMs - 500);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            blueNote.clearSongNoteAnimation();
                            isGoPlaying = false;
                        }
                    }, leadTimeMs - 200);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }


            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Receives the result-dialog outcomes. It holds the fragment only weakly, so a dialog
     * outliving the fragment does not keep it in memory. Each outcome sets isRewarded before
     * reloading, which lets resumeMusic skip its own reload for that cycle.
     */
    static class RewardCallback implements DialogHelper.AnswerResultListener {

        WeakReference<SingFragment> target;

        public RewardCallback(SingFragment singFragment) {
            this.target = new WeakReference<>(singFragment);
        }

        @Override
        public void onAnswerFailed() {
            if (target == null || target.get() == null) {
                return;
            }
            LogUtil.debug("SingFragment", "onReward");
            target.get().isRewarded = true;
            // answerScore is the static score from the last submission. The coin sound plays only
            // when the player earned at least one point.
            if (answerScore != 0) {
                SoundPlayer.getInstance().playRawResource(target.get().getActivity(), R.raw.coin_rounnd);
            }
            target.get().loadQuestion("0", "0");
            target.get().titleView.setCanUpdateCoin(true);
        }

        @Override
        public void onFlowFinished() {
            if (target == null || target.get() == null) {
                return;
            }
            LogUtil.debug("SingFragment", "onRewardDouble");
            target.get().isRewarded = true;
            target.get().loadQuestion("0", "0");
            target.get().titleView.setCanUpdateCoin(true);
            SoundPlayer.getInstance().playRawResource(target.get().getActivity(), R.raw.coin_rounnd);
        }

        @Override
        public void onRewardAdSkipped() {
            if (target == null || target.get() == null) {
                return;
            }
            LogUtil.debug("SingFragment", "onJump");
            target.get().isRewarded = true;
            target.get().loadQuestion("0", "0");
            target.get().titleView.setCanUpdateCoin(true);
            target.get().updateTitleView();
        }

        /**
         * Clears the remembered URL on both shared players, then reloads with the relive flag and
         * question id supplied by the dialog.
         */
        @Override
        public void onAgainClick(String singId, String relive) {
            singPlayer.clearLastUrl();
            accompanimentPlayer.clearLastUrl();
            target.get().isRewarded = true;
            target.get().loadQuestion(relive, singId);
            target.get().titleView.setCanUpdateCoin(true);
            target.get().updateTitleView();
        }

        /**
         * Drops the fragment's reference to the result dialog so that setUserVisibleHint and
         * loadQuestion no longer see it.
         */
        @Override
        public void onDialogDismissed() {
            LogUtil.debug("SingFragment", "onDismiss>>>target.get().dialog " + String.valueOf(target.get().resultDialog));
            if (target.get().resultDialog != null) {
                target.get().resultDialog = null;
            }
        }
    }

    /**
     * The guards run in a fixed order. A hidden fragment or a missing network clears isRewarded
     * and stops. A showing result dialog blocks the reload. Otherwise music is stopped and a
     * request is sent unless one is already running. The same isRequesting flag also blocks this
     * while submitAnswer is in flight.
     */
    private void loadQuestion(String relive, String singId) {
        LogUtil.debug("SingFragment", ">>>loadData ");
        if (!getUserVisibleHint()) {
            isRewarded = false;
            return;
        }

        if (resultDialog != null && resultDialog.isShowing()) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showNetEmpty(true);
            isRewarded = false;
            return;
        }
        // Music stops even when the request is later skipped as a duplicate, so any caller of
        // loadQuestion silences the current round.
        stopMusic();
        if (isRequesting.get()) {
            return;
        }
        isRequesting.set(true);
        peopleImg.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        netEmptyLayout.setVisibility(View.GONE);
        isGoPlaying = false;
        RetrofitHttpManager.post("http://api.songplay.example/sing/game/get_question")
                .params("is_relive", relive)
                .params("question_id", singId)
                .execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                String s = (String) o;
                isRequesting.set(false);
                isRewarded = false;
                LogUtil.debug("SingFragment", "question=" + s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    // On code 1 the question is parsed and reported, and the level, end-text and
                    // audit views are updated. showFirstEnterDialog then leads to initStatus,
                    // which starts playback.
                    if (jobj.optInt("code") == 1) {
                        singEntity = GsonUtils.getGson().fromJson(jobj.optString("data"),
                                SingEnity.class);
                        HashMap<String, String> data = new HashMap<>();
                        data.put("resource_id", singEntity.getMusic_id());
                        data.put("level", singEntity.getGame_level() + "");
                        ReportHandler.onCoreEvent("game_level", data);
                        showFirstEnterDialog();
                        updateLevelViews();
                        updateEndText();
                        updateAnswerVisibility();
                    } else if (jobj.optInt("code") == -404) {
                        requestBehaviorsConfig();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(jobj.optString("message")) ?
                                "请重试" : jobj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    isRewarded = false;
                    LogUtil.error("SingFragment", e);
                    showNetEmpty(true);
                }
            }

            @Override
            public void onError(ApiException e) {
                LogUtil.printError(e);
                isRequesting.set(false);
                isRewarded = false;
                LogUtil.debug("SingFragment", "onError question=e " + e);
                showNetEmpty(true);
            }
        });
    }

    /**
     * The main-thread handler does the real work, so all view and player calls run on the UI
     * thread. The music starts, the lyric view is bound to the active player and the guide
     * animation is placed next to the blue key.
     */
    private void showGuide() {
        try {
            new Thread() {

                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playAllMusic();
                            bindLrcPlayer(true);

                            int[] location = new int[2];
                            blueNote.getLocationInWindow(location);
                            // The guide box is 0.4 × width square, shifted left by an amount that
                            // depends on the blue key's slot. With a 1080 px screen, slot 0 shifts
                            // 240 px, slot 1 shifts 149 px and slot 2 shifts 60 px, while slot 3
                            // moves 30 px right. The top sits two thirds down the key plus 108 px.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (0.4 * screenWidth), (int) (0.4 * screenWidth));
                            int marginLeft = 0;
                            if (blueNote.getLocationIndex() == 0) {
                                marginLeft = (int) (0.223 * screenWidth);
                            } else if (blueNote.getLocationIndex() == 1) {
                                marginLeft = (int) (0.138 * screenWidth);
                            } else if (blueNote.getLocationIndex() == 2) {
                                marginLeft = 60;
                            }

                            if (blueNote.getLocationIndex() == 3) {
                                params.leftMargin = location[0] + 30;
                            } else {
                                params.leftMargin = location[0] - marginLeft;
                            }
                            params.topMargin = location[1] + blueNote.getHeight() * 2 / 3 + (int) (screenWidth * 0.1);
                            guideItemAnim.setLayoutParams(params);
                            // In second-step mode the color listener is removed so segments don't
                            // advance, and the guide points at the armed blue key. Otherwise the
                            // blue key is armed only before the first tap of segment 0, and the
                            // listener is restored.
                            if (isSecondStep && segments != null && segments.size() > 0) {
                                guideItemAnim.setVisibility(View.VISIBLE);
                                guideText.setVisibility(View.VISIBLE);
                                lrcView.setOnColorChangeListener(null);
                                blueNote.activate();
                                blueNote.setClickable(true);
                            } else {
                                if (currentIndex == 0 && !isFirstTapped) {
                                    blueNote.activate();
                                    blueNote.setClickable(true);
                                }
                                lrcView.setOnColorChangeListener(colorChangeListener);
                            }
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            LogUtil.debug("SingFragment", "onPrepared>>>>>Exception " + e);
        }
    }

    /**
     * Fills the level counters and the progress bar from the loaded question. When can_luck is 1,
     * an animated icon opens the profile tab and the progress is can_luck_level out of
     * next_luck_level. Otherwise the progress is game_level out of next_luck_level.
     */
    private void updateLevelViews() {
        musicLevelText.setText(singEntity.getTotal_game_count() + "");
        totalMusicText.setText(singEntity.getGame_level() + "");
        if (singEntity.getCan_luck() == 1) {
            redCgAnim.setVisibility(View.VISIBLE);
            redCgIcon.setVisibility(View.GONE);
            redCgAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsReporter.report("u_click_home_chou_jiang", null);
                    TabNavigator.switchTo("key_my_page");
                }
            });
            progressAllText.setText("/" + singEntity.getNext_luck_level());
            progressText.setText(singEntity.getCan_luck_level() + "");
            guessTipsText.setText(getResources().getString(R.string.tips_song_2));
            progressBarCg.setMax(singEntity.getNext_luck_level());
            progressBarCg.setProgress(singEntity.getCan_luck_level());
        } else {
            redCgAnim.setVisibility(View.GONE);
            redCgIcon.setVisibility(View.VISIBLE);
            // Two parts of the tip are drawn larger and in orange by SpanUtil. If building the
            // spans fails, the plain formatted text is used instead.
            String tempTips = String.format(getResources().getString(R.string.tips_song), singEntity.getNext_extract() + "", "提现");
            try {
                List<SpanUtil.SpanItem> textSpecialParts = new ArrayList<>();
                textSpecialParts.add(new SpanUtil.SpanItem(singEntity.getNext_extract() + "", DisplayUtil.dpToPx(getContext(), 17.0f),
                        Color.parseColor("#FA6400"), true));
                textSpecialParts.add(new SpanUtil.SpanItem("提现", DisplayUtil.dpToPx(getContext(), 17.0f),
                        Color.parseColor("#FA6400"), true));
                guessTipsText.setText(SpanUtil.build(getContext(), tempTips, textSpecialParts));
                progressAllText.setText("/" + singEntity.getNext_luck_level());
                progressText.setText(singEntity.getGame_level() + "");
                progressBarCg.setMax(singEntity.getNext_luck_level());
                progressBarCg.setProgress(singEntity.getGame_level());
            } catch (Exception e) {
                guessTipsText.setText(tempTips);
            }
        }
    }

    /**
     * In audit mode the answer progress block is hidden, and submitAnswer also forces the score to
     * −2.
     */
    private void updateAnswerVisibility() {
        if (AppConfig.auditMode == 1) {
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }

    /**
     * Only a code 1 response updates the global end text. Failures, including a missing data
     * object, are swallowed.
     */
    private void requestBehaviorsConfig() {
        RetrofitHttpManager.post("http://api.songplay.example/sing/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        String s = (String) o;
                        LogUtil.debug("SingFragment", "requestBehaviorsConfig s=" + s);
                        try {
                            JSONObject jobj = new JSONObject(s);
                            int code = jobj.optInt("code");
                            JSONObject json = jobj.optJSONObject("data");
                            if (code == 1) {
                                AppConfig.endText = json.optString("end_text");
                                updateEndText();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    /**
     * Runs when the first-enter guide is skipped. If the question has show_novice_extract set to
     * 1, music pauses and initStatus waits for the withdraw dialog to close. Otherwise the round
     * starts at once.
     */
    private void checkNoviceExtract() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (singEntity != null && singEntity.getShow_novice_extract() == 1) {
            pauseMusic();
            DialogHelper.showWithdrawGuideDialog(getActivity()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    initStatus();
                }
            });
        } else {
            initStatus();
        }
    }

    /**
     * Static, so the last computed score is shared with RewardCallback's coin-sound check.
     */
    private static int answerScore;

    @Override
    public void onPause() {
        super.onPause();
        isPausedFlag = true;
        pauseMusic();
        LogUtil.debug("SingFragment", "onPause ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("SingFragment", "onDestroy ");
        EventBus.getDefault().unregister(this);
        stopMusic();
    }


    /**
     * Replaced in onCreateView and set to null in onDestroyView. Dialogs opened after the view is
     * destroyed therefore receive a null listener.
     */
    private RewardCallback rewardListener = new RewardCallback(this);
    Handler mainHandler = new Handler();
    private SingEnity singEntity;
    private SongKeyView purpleNote, redNote, blueNote, yellowNote;
    private SongKeyView currentNote;

    private String currentUrl = "", oldUrl = "";

    private boolean isDialogBusy;

    /**
     * Handles player and app events by code. Codes 5 and 7 mark the two tracks as ready. Codes 6
     * and 10 end a round unless it already ended, and code 9 reloads unless the round completed.
     * Code 3 pauses, code 2 asks onResume to reload, and codes 1 and 4 reload or replay depending
     * on isFromGuide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage event) {
        LogUtil.debug("SingFragment", "onMessageEvent intent.getAction() event.code " + event.code);
        switch (event.code) {
            case 1:
                if (!isFromGuide) {
                    loadQuestion("", "");
                }
                break;
            case 2:
                needRefresh = true;
                break;
            case 3:
                pauseMusic();
                break;
            case 4:
                if (getUserVisibleHint()) {
                    isFromGuide = true;
                    // Once code 4 has been seen, isFromGuide stays true and later code 1 events no
                    // longer reload the question.
                    if (!currentUrl.isEmpty() && currentUrl.equals(oldUrl)) {
                        resumeMusic();
                        break;
                    }
                    playUrlMusic();
                }
                break;
            case 5:
                isBgReady = true;
                prepareMusicFinish();
                break;
            case 6:
            case 10:
                LogUtil.debug("SingFragment", "MEDIAPLAYER_ONCOMPLETION  isCompletion " + isCompletion);
                if (!isCompletion) {
                    onMusicCompleted();
                }
                break;
            case 7:
                isSingerReady = true;
                prepareMusicFinish();
                break;
            case 9:
                if (!isCompletion) {
                    loadQuestion("", "");
                }
                break;
            case 11:
                LogUtil.debug("SingFragment", "MEDIAPLAYER_ERROR   ");
                break;
            default:
                break;
        }
    }

    private boolean isRewarded;
    private boolean needRefresh;
    private boolean isFromGuide;
    private boolean isSecondStep, isSecondStepPlayed;
    private BgMusicPlayer secondAccompanimentPlayer;
    protected Dialog progressDialog;
    private boolean isPendingLoad = false;

    /**
     * Continues only when both the vocal and accompaniment events have arrived, or in second-step
     * mode, which waits for one track. The ready flags are then cleared so that the next question
     * needs both events again.
     */
    private void prepareMusicFinish() {
        //播放第1节之前检测是否是闯关倒计时
        LogUtil.debug("SingFragment", "prepareMusicFinish  isPrepareSinger" + isSingerReady + "isPrepareBg" + isBgReady + "isSecondStep " + isSecondStep);
        if ((isSingerReady && isBgReady) || isSecondStep) {
            isMusicReady = true;
            isSingerReady = false;
            isBgReady = false;
            // The countdown is skipped and playback starts right away in two cases. One is a
            // logged-in player on their first game in normal mode. The other is a second-step
            // replay after the countdown has already run once.
            if (singEntity.getTotal_game_count() == 1 && TaskManager.getInstance().isLogin() && !isSecondStep || (isSecondStep && isSecondStepPlayed)) {
                countDownAnim.setVisibility(View.GONE);
                showGuide();
            } else {
                if (isSecondStep) {
                    isSecondStepPlayed = true;
                }
                // Muting the vocal before the countdown means the voice is heard only while a key
                // is hit, since showHitEffect raises the volume to 1.
                singPlayer.setVolume(0, 0);
                startCountDown();
            }
        }
    }

    /**
     * Ends a normal round: it returns in second-step mode or while hidden. The vocal is muted 200
     * ms later and all keys are reset. A logged-out player gets the login dialog and isCompletion
     * stays false, so a later completion event can still submit.
     */
    private void onMusicCompleted() {
        if (isSecondStep) {
            return;
        }
        if (!getUserVisibleHint()) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                singPlayer.setVolume(0, 0);
            }
        }, 200);
        blueNote.resetKeyState();
        redNote.resetKeyState();
        yellowNote.resetKeyState();
        purpleNote.resetKeyState();
        peopleImg.setVisibility(View.GONE);
        if (!TaskManager.getInstance().isLogin()) {
            DialogHelper.showWxLoginDialog(getActivity());
            return;
        }
        isCompletion = true;
        submitAnswer();
    }

    /**
     * Stops all three players without releasing them, unlike stopMusic. It is called once a
     * submission returns.
     */
    private void releasePlayers() {
        if (singPlayer != null) {
            singPlayer.stop();
        }
        if (accompanimentPlayer != null) {
            accompanimentPlayer.stop();
        }
        if (secondAccompanimentPlayer != null) {
            secondAccompanimentPlayer.stop();
        }
    }

    private boolean isCountDownRunning = false;

    /**
     * Also clears isRewarded, so a reward reload that was pending before the pause does not
     * suppress resumeMusic's reload check afterwards.
     */
    private void pauseMusic() {
        isRewarded = false;
        if (singPlayer != null) {
            singPlayer.pause();
        }
        if (accompanimentPlayer != null) {
            accompanimentPlayer.pause();
        }
        if (secondAccompanimentPlayer != null) {
            secondAccompanimentPlayer.pause();
        }
    }

    /**
     * Resumes the current round, or reloads it when it cannot resume.
     */
    private void resumeMusic() {
        isPausedFlag = false;
        LogUtil.debug("SingFragment",
                "resumeMusic  getUserVisibleHint " + getUserVisibleHint() + " isReward " + isRewarded + " singEnity " + singEntity);
        if (!getUserVisibleHint()) {
            return;
        }

        // A reload is needed when the question or any shared player is missing, or when either
        // track is still at position 0, meaning it has not really started.
        boolean shouldReload = false;
        if (singEntity == null || singPlayer == null
                || singPlayer.mediaPlayer == null ||
                accompanimentPlayer == null
                || accompanimentPlayer.mediaPlayer == null) {
            shouldReload = true;
        } else if (singPlayer.mediaPlayer.getCurrentPosition() == 0 ||
                accompanimentPlayer.mediaPlayer.getCurrentPosition() == 0) {
            shouldReload = true;
        }
        if (shouldReload) {
            // When a reward callback has just requested a reload, that request is used instead of
            // starting a second one. The flag is consumed so that the next resume checks normally.
            if (isRewarded) {
                isRewarded = false;
                return;
            }
            loadQuestion("0", "0");
        }
        if (singPlayer != null
                && singPlayer.mediaPlayer != null) {
            singPlayer.play();
        }
        if (accompanimentPlayer != null) {
            accompanimentPlayer.play();
        }
        // The second-step player resumes only when lyric segments exist, and the current key is
        // re-armed so the guided tap can still happen.
        if (secondAccompanimentPlayer != null) {
            if (segments != null && segments.size() > 0) {
                secondAccompanimentPlayer.play();
                resetOtherNotes(currentNote);
                currentNote.setClickable(true);
                currentNote.activate();
            }
        }
    }

    /**
     * Stops and releases all three players, the vocal synchronously and the two accompaniment
     * players asynchronously. loadQuestion and onDestroy use it, so the next question starts with
     * freshly prepared players.
     */
    private void stopMusic() {
        if (singPlayer != null) {
            singPlayer.stop();
            singPlayer.release();
        }
        if (accompanimentPlayer != null) {
            accompanimentPlayer.stop();
            accompanimentPlayer.releaseAsync();
        }
        if (secondAccompanimentPlayer != null) {
            secondAccompanimentPlayer.stop();
            secondAccompanimentPlayer.releaseAsync();
        }
    }

    private void playAllMusic() {
        if (singPlayer != null) {
            singPlayer.play();
        }
        if (accompanimentPlayer != null) {
            accompanimentPlayer.play();
        }
        if (secondAccompanimentPlayer != null) {
            secondAccompanimentPlayer.play();
        }
    }

    /**
     * A non-empty global end text replaces the lyrics, title and progress area with HTML text.
     * With no end text, the game views come back only once a question has been loaded.
     */
    private void updateEndText() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            contentView.setVisibility(View.GONE);
            lrcBackground.setVisibility(View.GONE);
            songTitle.setVisibility(View.GONE);
            progressAnswerLayout.setVisibility(View.GONE);
        } else {
            if (null == singEntity) {
                return;
            }
            contentView.setVisibility(View.VISIBLE);
            lrcBackground.setVisibility(View.VISIBLE);
            songTitle.setVisibility(View.VISIBLE);
            progressAnswerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One flag covers both get_question and submit_answer. Whichever request is in flight makes
     * the other return without sending.
     */
    protected AtomicBoolean isRequesting = new AtomicBoolean(false);

    @Override
    public void accountStateChange() {
        LogUtil.debug("SingFragment", "accountStateChange");
        loadQuestion("0", "0");
    }

    @Override
    public void updateAccountInfo() {
        LogUtil.debug("SingFragment", "updateAccountInfo");
    }

    /**
     * Only the key matching currentIndex % 4 counts, and taps on other keys just cancel the tap
     * animation. The blue key also turns itself unclickable, so each blue segment is scored at
     * most once.
     */
    @Override
    public void onSongKeyClick(int keyIndex, View view) {
        clickStatusAnim.cancelAnimation();
        switch (keyIndex) {
            case 0:
                isFirstTapped = true;
                blueNote.setClickable(false);
                // A blue tap in second-step mode ends the guided mode for good. The preference is
                // written as false, the first-track player is released and cleared, and
                // playUrlMusic then starts the normal tracks. A logged-out player sees the login
                // dialog instead.
                if (currentIndex % 4 == 0) {
                    if (isSecondStep) {
                        isSecondStep = false;
                        guideItemAnim.setVisibility(View.GONE);
                        guideText.setVisibility(View.GONE);
                        PrefsUtil.putBoolean("file_answer_data", "key_second_use_step", false);
                        if (secondAccompanimentPlayer != null && secondAccompanimentPlayer.mediaPlayer != null) {
                            secondAccompanimentPlayer.mediaPlayer.release();
                            secondAccompanimentPlayer = null;
                            if (!TaskManager.getInstance().isLogin()) {
                                DialogHelper.showWxLoginDialog(getActivity());
                                return;
                            }
                        }
                        playUrlMusic();
                    }
                    showHitEffect(view, blueNote);
                }
                break;
            case 1:
                // Red, yellow and purple taps are ignored when the accompaniment player is
                // missing, because scoring reads its current position.
                if (currentIndex % 4 == 1) {
                    if (accompanimentPlayer == null || accompanimentPlayer.mediaPlayer == null) {
                        return;
                    }
                    showHitEffect(view, redNote);
                }
                break;
            case 2:
                if (currentIndex % 4 == 2) {
                    if (accompanimentPlayer == null || accompanimentPlayer.mediaPlayer == null) {
                        return;
                    }
                    showHitEffect(view, yellowNote);
                }
                break;
            case 3:
                if (currentIndex % 4 == 3) {
                    if (accompanimentPlayer == null || accompanimentPlayer.mediaPlayer == null) {
                        return;
                    }
                    showHitEffect(view, purpleNote);
                }
                break;
            default:
                break;
        }
    }

    /**
     * rawScore builds up over a round, with 2 points for a perfect tap and 1 for a cool one. The
     * two timing windows start at 1000 ms and 2000 ms and are replaced in initStatus by the
     * question's perfect and beaut times.
     */
    private int rawScore = 0;
    private int perfectTimeMs = 1000;
    private int coolTimeMs = 2000;

    /**
     * Shows the hit feedback and scores a tap on a key. The other keys are reset, burst and
     * character animations are placed near the tapped view, the vocal is unmuted and the phone
     * vibrates for 200 ms. The tap is then scored from the accompaniment's position.
     */
    private void showHitEffect(View view, SongKeyView note) {
        resetOtherNotes(note);
        note.showFocus();
        int marginLeft = 0;
        // The left offset shrinks with the slot index (65, 55, 45, 30 px) so that the 0.3 × width
        // burst animation stays centred on keys that sit further right.
        if (note.getLocationIndex() == 0) {
            marginLeft = 65;
        } else if (note.getLocationIndex() == 1) {
            marginLeft = 55;
        } else if (note.getLocationIndex() == 2) {
            marginLeft = 45;
        } else if (note.getLocationIndex() == 3) {
            marginLeft = 30;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int width = (int) (0.3 * screenWidth);
        int height = (int) (0.3 * screenWidth);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = location[0] - marginLeft;
        params.topMargin = (int) (location[1] * 0.98);
        clickStatusAnim.setLayoutParams(params);
        clickStatusAnim.setVisibility(View.VISIBLE);
        if (note.getBackgroundColor() == R.drawable.bg_click_blue_normal) {
            clickStatusAnim.setImageAssetsFolder("images_click_blue");
            clickStatusAnim.setAnimation("data_click_blue.json");
        } else if (note.getBackgroundColor() == R.drawable.bg_click_red_normal) {
            clickStatusAnim.setImageAssetsFolder("images_click_red");
            clickStatusAnim.setAnimation("data_click_red.json");
        } else if (note.getBackgroundColor() == R.drawable.bg_click_yellow_normal) {
            clickStatusAnim.setImageAssetsFolder("images_click_yellow");
            clickStatusAnim.setAnimation("data_click_yellow.json");
        } else if (note.getBackgroundColor() == R.drawable.bg_click_purple_normal) {
            clickStatusAnim.setImageAssetsFolder("images_click_purple");
            clickStatusAnim.setAnimation("data_click_purple.json");
        }

        clickStatusAnim.playAnimation();
        peopleImg.setVisibility(View.VISIBLE);
        int vw = (int) (0.35 * screenWidth);
        int vh = (int) (0.45 * screenWidth);
        RelativeLayout.LayoutParams peopleParams = new RelativeLayout.LayoutParams(vw, vh);
        peopleParams.leftMargin = location[0] - marginLeft;
        peopleParams.topMargin = location[1] - (int) (0.5 * screenWidth);
        peopleImg.setLayoutParams(peopleParams);
        peopleImg.playAnimation();
        clickStatusAnim.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickStatusAnim.setVisibility(View.GONE);
            }
        }, 500);

        isNoteHitting = true;
        singPlayer.setVolume(1, 1);
        vibrate(200);
        //节奏-第一个音的判断
        long diffTime = accompanimentPlayer.mediaPlayer.getCurrentPosition() + 1;
        // For the first segment, the score is based on the raw playback position plus 1. On a
        // player's very first game, a blue tap is set to perfectTimeMs − 50 and always scores
        // perfect.
        if (singEntity.getTotal_game_count() == 1 && note == blueNote) {
            diffTime = perfectTimeMs - 50;
        }
        //后面的音符的判断
        if (currentIndex != 0) {
            // For later segments the timing is measured from the end of the previous segment. For
            // example, with a previous end of 12000 ms and a position of 12800 ms, the gap is 800.
            diffTime = accompanimentPlayer.mediaPlayer.getCurrentPosition() - segments.get(currentIndex - 1)
                    .getEndTime();
        }
        // With windows of 1000 and 2000 ms, a gap of 800 is perfect (+2) and 1500 is cool (+1). A
        // gap of 2200, zero or a negative value (a tap before the previous segment ended) fails
        // and adds nothing.
        if (diffTime < perfectTimeMs && diffTime > 0) {
            textStatusAnim.setVisibility(View.VISIBLE);
            textStatusAnim.setImageAssetsFolder("images_perfect/");
            textStatusAnim.setAnimation("data_perfect.json");
            rawScore = rawScore + 2;
        } else if (diffTime >= perfectTimeMs && diffTime <= coolTimeMs) {
            textStatusAnim.setVisibility(View.VISIBLE);
            textStatusAnim.setImageAssetsFolder("images_cool/");
            textStatusAnim.setAnimation("data_cool.json");
            rawScore += 1;
        } else {
            textStatusAnim.setVisibility(View.VISIBLE);
            textStatusAnim.setImageAssetsFolder("images_fail/");
            textStatusAnim.setAnimation("data_fail.json");
        }
        textStatusAnim.playAnimation();
    }

    /**
     * Resets scoring and completion for the new question and reads the second-step preference,
     * creating the first-track player when that mode is on. It then binds the lyrics, loads the
     * segments and timing windows, and preloads the next URLs. Playback and the key layout are
     * deferred to the next main-thread message.
     */
    private void initStatus() {
        LogUtil.debug("SingFragment", "initStatus  ");
        try {
            rawScore = 0;
            isCompletion = false;
            currentNote = blueNote;
            // The preference defaults to true, so a player who has never tapped the blue key in
            // guided mode starts in second-step mode.
            isSecondStep = PrefsUtil.getBoolean("file_answer_data", "key_second_use_step", true);
            if (isSecondStep && secondAccompanimentPlayer == null) {
                secondAccompanimentPlayer = new BgMusicPlayer(false);
            }
            if (!isSecondStep && singPlayer == null) {
                singPlayer = MusicPlayer.getInstance();
            }
            if (!isSecondStep && accompanimentPlayer == null) {
                accompanimentPlayer = BgMusicPlayer.getInstance();
            }
            accompanimentPlayer.clearLastUrl();
            singPlayer.clearLastUrl();
            bindLrcPlayer(false);
            songTitle.setText(singEntity.getMusic_name());
            perfectTimeMs = singEntity.getPerfect().getTime();
            coolTimeMs = singEntity.getBeaut().getTime();
            loadLyrics();
            preloadNextUrls();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("SingFragment", "initStatus run ");
                    playUrlMusic();
                    isMusicReady = false;
                    isFirstTapped = false;
                    currentIndex = 0;
                    // The shuffle changes where the keys appear on screen for each question. Each
                    // key's slot is the position where its own drawable landed, and currentIndex %
                    // 4 still picks keys by their fixed index. The setBgColor calls below assign
                    // drawables by fixed list position, and bgColors follows the shuffled order.
                    Collections.shuffle(bgColorIds);
                    bgColors.clear();
                    blueNote.cancelSongNoteAnimation();
                    redNote.cancelSongNoteAnimation();
                    yellowNote.cancelSongNoteAnimation();
                    purpleNote.cancelSongNoteAnimation();
                    songKeyViews.removeAllViews();
                    songKeyViews.setClipChildren(false);
                    songKeyViews.setClipChildren(false);
                    for (int i = 0; i < bgColorIds.size(); i++) {
                        if (bgColorIds.get(i) == R.drawable.bg_click_blue_normal) {
                            bgColors.add(getResources().getColor(R.color.blue2));
                            songKeyViews.setClipChildren(false);
                            songKeyViews.setClipToPadding(false);
                            blueNote.setLocationIndex(i);
                            songKeyViews.addView(blueNote, i);
                        } else if (bgColorIds.get(i) == R.drawable.bg_click_red_normal) {
                            bgColors.add(getResources().getColor(R.color.red2));
                            redNote.setLocationIndex(i);
                            songKeyViews.addView(redNote, i);
                        } else if (bgColorIds.get(i) == R.drawable.bg_click_yellow_normal) {
                            bgColors.add(getResources().getColor(R.color.yellow2));
                            yellowNote.setLocationIndex(i);
                            songKeyViews.addView(yellowNote, i);
                        } else if (bgColorIds.get(i) == R.drawable.bg_click_purple_normal) {
                            bgColors.add(getResources().getColor(R.color.purple2));
                            purpleNote.setLocationIndex(i);
                            songKeyViews.addView(purpleNote, i);
                        }
                    }
                    blueNote.setBgColor(bgColorIds.get(0));
                    redNote.setBgColor(bgColorIds.get(1));
                    yellowNote.setBgColor(bgColorIds.get(2));
                    purpleNote.setBgColor(bgColorIds.get(3));
                    lrcView.setColors(bgColors);
                }
            });
        } catch (Exception e) {
            LogUtil.debug("SingFragment", ">>>>initStatus>>>>Exception  " + e);
        }
    }

    /**
     * Replaces the segments with the ones parsed from the new question's lyric and play time, so
     * the previous round's timings never carry over.
     */
    private void loadLyrics() {
        segments.clear();
        segments.addAll(lrcView.parseLyric(singEntity.getLyric(), singEntity.getPlay_time()));
    }

    /**
     * The lyric view follows the first-track player in second-step mode and the vocal player
     * otherwise. Its highlight is timed by that player's position.
     */
    private void bindLrcPlayer(boolean isStarted) {
        if (lrcView == null) {
            return;
        }
        lrcView.setStarted(isStarted);
        if (isSecondStep) {
            lrcView.setPlayer(secondAccompanimentPlayer.mediaPlayer);
        } else {
            lrcView.setPlayer(singPlayer.mediaPlayer);
        }
    }

    /**
     * Preloads the next question's tracks and, in second-step mode, the first track. It then
     * schedules the watchdog messages.
     */
    private void preloadNextUrls() {
        LogUtil.debug("SingFragment", "setPreLoadUrl");
        PreloadManager.getInstance().preload(singEntity.getNext_play_ulr());
        PreloadManager.getInstance().preload(singEntity.getNext_sing_url());
        if (isSecondStep) {
            PreloadManager.getInstance().preload(singEntity.getFirst_play_url());
        }
        scheduleDelayedMessages();
    }

    /**
     * Schedules two watchdog messages: a progress dialog at 3 s and a reload at 10 s. playUrlMusic
     * (after its guards), startCountDown and setUserVisibleHint clear them, so normally they fire
     * only when playback did not start.
     */
    protected void scheduleDelayedMessages() {
        delayHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        delayHandler.sendEmptyMessageDelayed(2, 3 * 1000);
    }

    /**
     * Message 1 reloads the question. Message 2 creates the progress dialog on first use and shows
     * it only while the fragment is visible.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1:
                loadQuestion("", "");
                break;
            case 2:
                if (progressDialog == null) {
                    progressDialog = new Dialog(getContext(), R.style.BaseDialog);
                    View progressView = LayoutInflater.from(getContext()).inflate(R.layout.progressbar_layout, null);
                    progressDialog.setContentView(progressView);
                    progressDialog.setCanceledOnTouchOutside(true);
                }
                if (progressDialog != null && !progressDialog.isShowing() && getUserVisibleHint()) {
                    progressDialog.show();
                }
                break;
        }
    }

    /**
     * Removes every pending message from delayHandler and closes the progress dialog if it is
     * showing.
     */
    protected void cancelDelayedMessages() {
        delayHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Code 7 reloads the question, passing the current question id when one is loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        if (event.code == 7) {
            loadQuestion("0", singEntity == null ? "" : singEntity.getQuestion_id());
        }
    }

    /**
     * Missed points are the maximum (2 per segment) minus rawScore. With 8 segments, the maximum
     * is 16. A rawScore of 15 misses 1 and scores 3, 13 misses 3 and scores 2, 11 misses 5 and
     * scores 1, and 9 or less misses 7 or more and scores 0.
     */
    private void calculateScore() {
        int missedPoints = segments.size() * 2 - rawScore;
        if (missedPoints <= 2) {
            answerScore = 3;
        } else if (missedPoints > 2 && missedPoints <= 4) {
            answerScore = 2;
        } else if (missedPoints > 4 && missedPoints < 7) {
            answerScore = 1;
        } else {
            answerScore = 0;
        }
    }

    private Dialog resultDialog = null;

    /**
     * Sends the score for the loaded question and shows the result. In audit mode the score is
     * replaced by −2 before it is sent. The request shares isRequesting with loadQuestion, so it
     * is dropped while a question load is in flight.
     */
    private void submitAnswer() {
        calculateScore();
        if (AppConfig.auditMode == 1) {
            answerScore = -2;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("question_id", singEntity.getQuestion_id() + "");
        data.put("score", answerScore + "");
        if (isRequesting.get()) {
            return;
        }
        isRequesting.set(true);
        RetrofitHttpManager.post("http://api.songplay.example/sing/game/submit_answer")
                .params(data)
                .execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                String s = (String) o;
                isRequesting.set(false);
                releasePlayers();
                LogUtil.debug("SingFragment", "submitAnswer=" + s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    if (lrcView != null) {
                        lrcView.setPause(true);
                        lrcView.setFirst(true);
                    }
                    if (jobj.optInt("code") == 1) {
                        SubmitEntity submitEntity = new Gson().fromJson(jobj.optJSONObject("data").toString(),
                                SubmitEntity.class);
                        // The result dialog is stored even when hidden, so setUserVisibleHint can
                        // show it later. RewardCallback then handles its buttons.
                        resultDialog = DialogHelper.showAnswerResultDialog(getActivity(), submitEntity, answerScore, singEntity.getTotal_game_count(),
                                rewardListener);
                        if (!getUserVisibleHint()) {
                            return;
                        }
                        resultDialog.show();
                    } else {
                        if (!getUserVisibleHint()) {
                            return;
                        }
                        DialogHelper.showAnswerErrorDialog(getActivity(), jobj.optString("message"), rewardListener);
                    }
                } catch (Exception e) {
                    if (lrcView != null) {
                        lrcView.setPause(true);
                        lrcView.setFirst(true);
                    }
                    if (!getUserVisibleHint()) {
                        return;
                    }
                    DialogHelper.showAnswerErrorDialog(getActivity(), "数据异常", rewardListener);

                    LogUtil.debug("SingFragment", "submitAnswer error:" + e.getMessage());
                }
                // Reset only when no early return happened, but initStatus also zeroes rawScore
                // for each new question.
                rawScore = 0;
            }

            @Override
            public void onError(ApiException e) {
                LogUtil.debug("SingFragment", "submitAnswer onError=e " + e);
                isRequesting.set(false);
                releasePlayers();
                if (lrcView != null) {
                    lrcView.setPause(true);
                    lrcView.setFirst(true);
                }
                DialogHelper.showAnswerErrorDialog(getActivity(), "网络异常", rewardListener);
            }
        });
    }

    public boolean isNoteHitting = false;

    @Override
    public String getPageName() {
        return "p_answer";
    }

    @Override
    public void initStatusBar() {
        if (getUserVisibleHint()) {
            StatusBarHelper.with(this).setDarkFont(true).apply();
        }
    }

    /**
     * On resume while visible, a reload requested earlier by event code 2 runs first. Playback
     * then resumes if the URL is unchanged, or restarts otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        initStatusBar();
        updateTitleView();
        if (needRefresh) {
            needRefresh = false;
            loadQuestion("", "");
        }
        if (!TextUtils.isEmpty(currentUrl) && currentUrl.equals(oldUrl)) {
            resumeMusic();
        } else {
            playUrlMusic();
        }
    }

    /**
     * Releases the shared players and drops the reward listener and the account listener. EventBus
     * is unregistered only in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (singPlayer != null) {
            singPlayer.release();

        }
        if (accompanimentPlayer != null) {
            accompanimentPlayer.releaseAsync();
        }
        rewardListener = null;
        TaskManager.getInstance().removeAccountListener(this);
    }

    /**
     * Resets every key except the active one, so only one key shows the armed or focused state at
     * a time.
     */
    private void resetOtherNotes(SongKeyView activeKey) {
        if (activeKey != blueNote) {
            blueNote.resetKeyState();
        }
        if (activeKey != redNote) {
            redNote.resetKeyState();
        }
        if (activeKey != yellowNote) {
            yellowNote.resetKeyState();
        }
        if (activeKey != purpleNote) {
            purpleNote.resetKeyState();
        }
    }

    /**
     * Sends handleMsg callbacks through a handler that refers to this fragment through
     * WeakHandler.
     */
    private WeakHandler delayHandler = new WeakHandler(this);

    /**
     * Drives the game from the lyric view. onColorChange runs when a new segment is highlighted,
     * and onDrawChange runs on redraw to start the next key's preview. isTriggered makes the
     * preview start once per segment, and skipNextTrigger suppresses one preview after the last
     * segment.
     */
    private LrcView.OnColorChangeListener colorChangeListener = new LrcView.OnColorChangeListener() {
        boolean isTriggered = false;
        boolean skipNextTrigger=false;

        // On each new segment, isNoteHitting and isTriggered are cleared, currentIndex is updated
        // and any running previews are cancelled. The next key is armed only once the music is
        // ready.
        @Override
        public void onColorChange(final int index, long totalMillis) {
            try {
                isTriggered = false;
                isNoteHitting = false;
                peopleImg.setVisibility(View.GONE);
                currentIndex = index;
                blueNote.cancelSongNoteAnimation();
                redNote.cancelSongNoteAnimation();
                yellowNote.cancelSongNoteAnimation();
                purpleNote.cancelSongNoteAnimation();
                // The previews are cleared 250 ms later. The blue key's is kept at index 0 so that
                // the first-note preview from the countdown is not cut off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        purpleNote.clearSongNoteAnimation();
                        redNote.clearSongNoteAnimation();
                        yellowNote.clearSongNoteAnimation();
                        if (index > 0) {
                            blueNote.clearSongNoteAnimation();
                        }
                    }
                }, 250);
                textStatusAnim.setVisibility(View.INVISIBLE);

                redNote.setClickable(true);
                yellowNote.setClickable(true);
                purpleNote.setClickable(true);

                // 200 ms into a segment, the vocal is muted if that segment's key is still
                // clickable and no hit was registered. A missed note therefore goes silent while a
                // hit keeps the voice playing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (index % 4 == 0 && blueNote.isClickable() && !isNoteHitting) {
                            singPlayer.setVolume(0, 0);
                        }
                        if (index % 4 == 1 && redNote.isClickable() && !isNoteHitting) {
                            singPlayer.setVolume(0, 0);
                        }
                        if (index % 4 == 2 && yellowNote.isClickable() && !isNoteHitting) {
                            singPlayer.setVolume(0, 0);
                        }
                        if (index % 4 == 3 && purpleNote.isClickable() && !isNoteHitting) {
                            singPlayer.setVolume(0, 0);
                        }
                    }
                }, 200);
                // Reaching the red segment (index % 4 == 1) also hides the second-step guide,
                // since the first note has passed.
                if (isMusicReady) {
                    if (index % 4 == 0) {
                        currentNote = blueNote;
                        blueNote.activate();
                        blueNote.setClickable(true);
                    } else if (index % 4 == 1) {
                        currentNote = redNote;
                        redNote.activate();
                        guideItemAnim.setVisibility(View.GONE);
                        guideText.setVisibility(View.GONE);
                    } else if (index % 4 == 2) {
                        currentNote = yellowNote;
                        yellowNote.activate();
                    } else if (index % 4 == 3) {
                        currentNote = purpleNote;
                        purpleNote.activate();
                    }
                }
            } catch (Exception e) {
                LogUtil.debug("SingFragment", "onColorChange >>>>>Exception " + e);
            }
        }

        // Returns when there is no vocal player, because the remaining-time check reads its
        // position. The guards and exception handling below also cover an empty segment list.
        @Override
        public void onDrawChange(int currentIndex) {
            if (singPlayer == null || singPlayer.mediaPlayer == null) {
                return;
            }
            try {
                if (currentIndex % 4 == 0 && segments.size() > 0) {
                    // Each branch previews the key needed next. Blue at index % 4 == 0 previews
                    // red, and purple at 3 previews blue. For example, a segment ending at 20000
                    // ms with the vocal at 18600 has 1400 ms left, which is at most 1500, so the
                    // next key's 2000 ms animation starts.
                    if (segments.get(currentIndex).getEndTime() - singPlayer.mediaPlayer.getCurrentPosition() <= leadTimeMs && !isTriggered) {
                        if (!skipNextTrigger) {
                            isTriggered = true;
                            redNote.animateSongNote(leadTimeMs + extraLeadMs);
                        } else {
                            skipNextTrigger=false;
                        }
                    }
                }
                if (currentIndex % 4 == 1 && segments.size() > 0) {
                    if (segments.get(currentIndex).getEndTime() - singPlayer.mediaPlayer.getCurrentPosition() <= leadTimeMs && !isTriggered) {
                        if (!skipNextTrigger) {
                            isTriggered = true;
                            yellowNote.animateSongNote(leadTimeMs + extraLeadMs);
                        } else {
                            skipNextTrigger=false;
                        }
                    }
                }
                if (currentIndex % 4 == 2) {
                    if ((segments.get(currentIndex).getEndTime() - singPlayer.mediaPlayer.getCurrentPosition()) <= leadTimeMs && !isTriggered) {
                        if (!skipNextTrigger) {
                            isTriggered = true;
                            purpleNote.animateSongNote(leadTimeMs + extraLeadMs);
                        } else {
                            skipNextTrigger=false;
                        }
                    }
                }
                if (currentIndex % 4 == 3) {
                    if ((segments.get(currentIndex).getEndTime() - singPlayer.mediaPlayer.getCurrentPosition()) <= leadTimeMs && !isTriggered) {
                        if (!skipNextTrigger) {
                            isTriggered = true;
                            blueNote.animateSongNote(leadTimeMs + extraLeadMs);
                        } else {
                            skipNextTrigger=false;
                        }
                    }
                }
                // the last segment suppresses the next pre-trigger
                if(currentIndex==segments.size()-1){
                    skipNextTrigger=true;
                }
            } catch (Exception e) {
                LogUtil.debug("SingFragment", "onDrawChange  Exception " + e);
            }
        }
    };
}
