/*
 * Plain holder for a titled segment with start and end times, a duration in milliseconds and a
 * level; the setters check nothing, so durationMs is stored on its own and is not derived from the
 * start and end times.
 */
package app.guard;

public class TimedSegment {
    private String title;
    private long startTime;
    private long endTime;
    private long durationMs;
    private int level;

    public String getTitle() {
        return title;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
