/*
 * Builds a horizontal bar of three equal-width texts: coins, cash and the red-pack button. While
 * attached it listens to three sources: TaskManager account callbacks, the EventBus reward event,
 * and a local broadcast that carries a countdown in seconds. An account state change always
 * redraws the balance. A plain account update redraws it only once after a reward event or
 * setCanUpdateCoin(true) has armed it. The countdown ticks once a second on the main thread and
 * falls back to the button label at zero. Everything registered in onAttachedToWindow is released
 * in onDetachedFromWindow.
 */
package com.callevex.sing.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.liquid.box.message.TaskRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

import app.guard.TaskManager;
import app.guard.TimeFormatter;
import app.guard.TinyRedPackManager;

/**
 * The top bar: the user's coins and cash from TaskManager and the small red-pack button, which
 * opens the red-pack popup and shows the countdown to the next pack
 * ("action_refresh_red_count_state" broadcasts).
 */
public class TitleView extends LinearLayout implements TaskManager.AccountListener {
    public static final String ACTION_RED_COUNT = "action_refresh_red_count_state";

    private final TextView coinText;
    private final TextView cashText;
    private final TextView redPackText;
    /**
     * The handler uses the main looper, so each countdown tick runs on the UI thread and may touch
     * the text views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One-shot flag: a reward event or setCanUpdateCoin sets it, and the next updateAccountInfo
     * that uses it clears it.
     */
    private boolean canUpdateCoin;
    /**
     * Seconds left, shown on the red-pack button; 0 or less means no countdown.
     */
    private int redCountTime;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            showRedCount();
            // The value is shown before it is decremented. A start of 3 shows 3, 2, 1 and then the
            // label after three seconds, with no tick left pending.
            if (redCountTime > 0) {
                redCountTime--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver redCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without count_time reads as 0, so the label shows at once.
            redCountTime = intent.getIntExtra("count_time", 0);
            // Dropping the pending tick first keeps two chains from running at once, which would
            // count down twice per second.
            handler.removeCallbacks(countDown);
            countDown.run();
        }
    };

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        coinText = addText(context);
        cashText = addText(context);
        redPackText = addText(context);
        redPackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TinyRedPackManager.getInstance().loadRedPacks(getContext(), TitleView.this);
            }
        });
        // redCountTime is still 0 here, so the button starts with its plain label.
        showRedCount();
    }

    private TextView addText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(16, 8, 16, 8);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return text;
    }

    /** Shows the current coins and cash. */
    public void refresh() {
        TaskManager user = TaskManager.getInstance();
        // Coins are cut to a whole number, e.g. 12.9 shows as 12.
        coinText.setText("金币 " + (long) user.getCoin());
        // Locale.US keeps a dot as the decimal separator, and two decimals are shown, so 3.456
        // shows as 3.46.
        cashText.setText(String.format(Locale.US, "现金 %.2f元", (double) user.getCash()));
    }

    /** Lets the next account update from TaskManager change the shown coins. */
    public void setCanUpdateCoin(boolean canUpdateCoin) {
        this.canUpdateCoin = canUpdateCoin;
    }

    private void showRedCount() {
        redPackText.setText(redCountTime > 0 ? TimeFormatter.formatElapsed(redCountTime) : "红包");
    }

    /** A reward was paid (a red pack or a video, see TaskManager.refreshTasks): show the balance that follows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardPaid(TaskRefreshMessageEvent event) {
        canUpdateCoin = true;
    }

    @Override
    public void accountStateChange() {
        refresh();
    }

    @Override
    public void updateAccountInfo() {
        // The flag is consumed before the refresh, so only the first update after a reward
        // redraws; later updates leave the shown numbers unchanged.
        if (canUpdateCoin) {
            canUpdateCoin = false;
            refresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each registration here is paired with an unregister in onDetachedFromWindow, so an
        // attach after a detach registers again.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(redCountReceiver, new IntentFilter(ACTION_RED_COUNT));
        TaskManager.getInstance().addAccountListener(this);
        EventBus.getDefault().register(this);
        TinyRedPackManager.getInstance().refreshRedPacks();
        // Draws the current balance at once, so the bar is filled before the first account
        // callback.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(redCountReceiver);
        TaskManager.getInstance().removeAccountListener(this);
        EventBus.getDefault().unregister(this);
        // Stops the countdown so that no tick runs on a detached view.
        handler.removeCallbacks(countDown);
        super.onDetachedFromWindow();
    }
}
