/*
 * Draws a vertical bar that fills upward from the bottom in proportion to progress over max, over
 * a rounded background. The three-argument constructor reads colors, flags, max and the starting
 * progress from the VerticalProgressBar styleable, then builds the paints. onMeasure records the
 * size that onDraw uses. Setters redraw through postInvalidate, so they can be called off the UI
 * thread.
 */
package com.callevex.sing.home.sing.singview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.liquid.box.R;

import app.guard.LogUtil;

public class VerticalProgressBar extends View {

    private int finishColor;
    private int backgroundColor;
    private int lineColor;

    private final int defaultFinishColor = Color.rgb(252, 152, 12);
    private final int defaultColor = Color.rgb(204, 204, 204);
    private float defaultMax = 100.0f;

    private Paint finishPaint;
    private Paint backgroundPaint;

    private float max;
    private float progress;
    private int viewHeight;
    private int viewWidth;
    private boolean hasLine;
    private boolean reverse;
    private Paint linePaint;
    private ProgressEndListener progressEndListener;




    public VerticalProgressBar(Context context,
                               AttributeSet attrs,
                               int defStyle) {

        super(context, attrs, defStyle);

        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(attrs,
                R.styleable.VerticalProgressBar, defStyle, 0);

        // This must run before recycle because it reads the array; no listener can be registered
        // yet, so the starting progress never triggers onProgressEnd.
        readAttributes(a);
        a.recycle();

        initPaints();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
        initPaints();
    }


    private void readAttributes(TypedArray a) {

        finishColor = a.getColor(R.styleable.VerticalProgressBar_finishColor, defaultFinishColor);
        backgroundColor = a.getColor(R.styleable.VerticalProgressBar_backgroundColor, defaultColor);
        lineColor = a.getColor(R.styleable.VerticalProgressBar_lineColor, defaultColor);

        hasLine = a.getBoolean(R.styleable.VerticalProgressBar_hasLine, false);
        reverse = a.getBoolean(R.styleable.VerticalProgressBar_reverse, false);

        // Max is set before progress so the checks in setProgress compare against the styled max
        // rather than the field's initial 0.
        setMax(a.getFloat(R.styleable.VerticalProgressBar_max, defaultMax));
        setProgress(a.getFloat(R.styleable.VerticalProgressBar_progress, 0));
    }

    public void setFinishColor(int finishColor) {
        this.finishColor = finishColor;
        finishPaint.setColor(this.finishColor);
    }

    private void initPaints() {

        finishPaint = new Paint();
        finishPaint.setColor(finishColor);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Subtracting one keeps the right and bottom edges of the drawn rectangles inside the
        // view's last pixel column and row.
        viewWidth = getMeasuredWidth() - 1;
        viewHeight = getMeasuredHeight() - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        RectF backgroundOval = new RectF(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(backgroundOval, 20, 20, backgroundPaint);
        // The fill top is measured from the bottom: with viewHeight 200, max 100 and progress 25,
        // the top is 200 - 0.25*200 = 150, so the lowest quarter is filled.
        RectF progressOval = new RectF(0, viewHeight - progress / max * viewHeight, viewWidth, viewHeight);
        // The clip keeps the rounded fill, and anything drawn later in this call, inside the fill
        // rectangle minus its bottom row.
        canvas.clipRect(progressOval.left, progressOval.top, progressOval.right, progressOval.bottom - 1, Region.Op.INTERSECT);
        canvas.drawRoundRect(progressOval, 20, 20, finishPaint);
        super.onDraw(canvas);
    }

    public float getMax() { return max; }

    public void setMax(float max) {

        // Non-positive values are ignored, so the divisor used in onDraw and setProgress keeps its
        // previous value.
        if (max > 0) {
            this.max = max;
            this.postInvalidate();
        }
    }


    public void setProgress(float progress) {
        this.progress = progress;
        // The listener fires only on an exact float match before wrapping: 100 with max 100 fires,
        // but 130 or 200 do not.
        if (this.progress == getMax() && progressEndListener != null) {
            progressEndListener.onProgressEnd();
            LogUtil.log("VerticalProgressBar",">>>progresseEnd");
        }

        if (this.progress > getMax()) {
            // Values past max wrap by remainder: with max 100, a progress of 130 becomes 30 and
            // 200 becomes 0.
            this.progress %= getMax();
        }

        this.postInvalidate();
    }

    int minOffset = -50;



    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
        postInvalidate();
    }

    public void setOnSetProgressEndListener(ProgressEndListener listener) {
        this.progressEndListener = listener;
    }

    public interface ProgressEndListener {
        void onProgressEnd();
    }
}
