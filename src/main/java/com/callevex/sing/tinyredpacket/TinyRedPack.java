package com.callevex.sing.tinyredpacket;

import android.os.SystemClock;

/**
 * One tiny red pack. need_time is the seconds until it opens (0: ready), total_time the full wait.
 */
public class TinyRedPack {

    private int need_time;
    private int total_time;
    /** When the pack opens (elapsed realtime, ms), fixed at the first count; not in the JSON. */
    private transient long readyAt;

    public int getNeed_time() {
        return need_time;
    }

    public int getTotal_time() {
        return total_time;
    }

    /**
     * Sets the wait to the whole seconds left until the ready time, down to 0. The first call fixes
     * that time from need_time, so further calls, however many, don't shorten the wait.
     */
    public void countDownTime() {
        long now = SystemClock.elapsedRealtime();
        if (readyAt == 0) {
            readyAt = now + need_time * 1000L;
        }
        need_time = (int) Math.max(0, (readyAt - now + 999) / 1000);
    }
}
