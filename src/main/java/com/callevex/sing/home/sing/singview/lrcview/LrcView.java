package com.callevex.sing.home.sing.singview.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.guard.TimedSegment;

/**
 * Lyric view of the sing page. It follows a player's position on a main-thread tick (so it runs
 * without a screen), reports the playing segment to its OnColorChangeListener and draws the
 * current line, filled in that segment's key colour as it plays.
 */
public class LrcView extends View {
    private static final long TICK_MS = 50;
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    private final List<TimedSegment> segments = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MediaPlayer player;
    private OnColorChangeListener listener;
    private boolean started;
    private boolean paused;
    private int currentIndex = -1;
    private long position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            if (isRunning()) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public interface OnColorChangeListener {
        /** The playing segment changed to index; totalMillis is that segment's duration. */
        void onColorChange(int index, long totalMillis);

        /** Called on every tick while the segment at currentIndex plays. */
        void onDrawChange(int currentIndex);
    }

    /**
     * Parses an LRC text ("[mm:ss.xx]words" lines) into segments sorted by start time. Each segment
     * ends where the next one starts, the last one at playTime (ms). Lines without a time tag or
     * without words are skipped.
     */
    public List<TimedSegment> parseLyric(String lrc, int playTime) {
        List<TimedSegment> list = new ArrayList<>();
        if (lrc != null) {
            for (String raw : lrc.split("\\r?\\n")) {
                String line = raw.trim();
                Matcher m = TIME_TAG.matcher(line);
                List<Long> times = new ArrayList<>();
                int textStart = 0;
                while (m.find() && m.start() == textStart) {
                    String fraction = m.group(3) == null ? "0" : m.group(3);
                    long ms = Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                    times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + ms);
                    textStart = m.end();
                }
                String text = line.substring(textStart).trim();
                if (text.isEmpty()) {
                    continue;
                }
                for (long time : times) {
                    TimedSegment segment = new TimedSegment();
                    segment.setStartTime(time);
                    segment.setTitle(text);
                    list.add(segment);
                }
            }
        }
        list.sort((a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        for (int i = 0; i < list.size(); i++) {
            TimedSegment segment = list.get(i);
            segment.setEndTime(i + 1 < list.size() ? list.get(i + 1).getStartTime() : playTime);
            segment.setDurationMs(segment.getEndTime() - segment.getStartTime());
        }
        segments.clear();
        segments.addAll(list);
        currentIndex = -1;
        position = 0;
        invalidate();
        return list;
    }

    /** The player whose position the view follows. */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
        schedule();
    }

    /** Starting makes a fresh run: the segment playing at the next tick is reported again. */
    public void setStarted(boolean started) {
        this.started = started;
        if (started) {
            paused = false;
            currentIndex = -1;
        }
        schedule();
    }

    public void setPause(boolean paused) {
        this.paused = paused;
        schedule();
    }

    /** Back to the first line, as before a round. */
    public void setFirst(boolean first) {
        if (first) {
            currentIndex = -1;
            position = 0;
            invalidate();
        }
    }

    /** Key colours in segment order: segment i is drawn in colors[i % size]. */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private boolean isRunning() {
        return started && !paused && player != null;
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (isRunning()) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void update() {
        try {
            position = player.getCurrentPosition();
        } catch (IllegalStateException e) {
            // released player: nothing plays
            return;
        }
        int index = -1;
        for (int i = 0; i < segments.size() && segments.get(i).getStartTime() <= position; i++) {
            index = i;
        }
        if (index >= 0) {
            if (index != currentIndex) {
                currentIndex = index;
                if (listener != null) {
                    listener.onColorChange(index, segments.get(index).getDurationMs());
                }
            }
            if (listener != null) {
                listener.onDrawChange(index);
            }
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments.isEmpty()) {
            return;
        }
        int index = Math.max(currentIndex, 0);
        float lineHeight = paint.getTextSize() * 1.8f;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(0x99FFFFFF);
        if (index > 0) {
            canvas.drawText(segments.get(index - 1).getTitle(), x, y - lineHeight, paint);
        }
        if (index + 1 < segments.size()) {
            canvas.drawText(segments.get(index + 1).getTitle(), x, y + lineHeight, paint);
        }
        TimedSegment segment = segments.get(index);
        String title = segment.getTitle();
        paint.setColor(Color.WHITE);
        canvas.drawText(title, x, y, paint);
        if (currentIndex < 0 || colors.isEmpty() || segment.getDurationMs() <= 0) {
            return;
        }
        // karaoke fill: the played share of the line in the segment's colour
        float progress = Math.min(1f, Math.max(0f, (position - segment.getStartTime()) / (float) segment.getDurationMs()));
        float width = paint.measureText(title);
        float left = x - width / 2;
        canvas.save();
        canvas.clipRect(left, y - lineHeight, left + width * progress, y + lineHeight);
        paint.setColor(colors.get(index % colors.size()));
        canvas.drawText(title, x, y, paint);
        canvas.restore();
    }
}
