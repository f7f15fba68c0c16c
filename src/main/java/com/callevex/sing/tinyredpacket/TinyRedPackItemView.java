package com.callevex.sing.tinyredpacket;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.guard.TimeFormatter;

/**
 * One small red pack in the popup grid: its picture, the time left until it opens and how much
 * of its wait has passed.
 */
public class TinyRedPackItemView extends LinearLayout {
    private final ImageView image;
    private final ProgressBar progress;
    private final TextView countText;

    public TinyRedPackItemView(Context context) {
        this(context, null);
    }

    public TinyRedPackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        countText = new TextView(context);
        countText.setTextColor(Color.WHITE);
        countText.setGravity(Gravity.CENTER);
        addView(countText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** needTime: seconds until the pack opens (0 = open now); totalTime: its whole wait in seconds. */
    public void setCountDown(long needTime, long totalTime) {
        countText.setText(needTime > 0 ? TimeFormatter.formatElapsed(needTime) : "领取");
        progress.setMax((int) Math.max(totalTime, 1));
        progress.setProgress((int) Math.max(totalTime - needTime, 0));
    }

    public void setRedPackImg(int resId) {
        image.setImageResource(resId);
    }
}
