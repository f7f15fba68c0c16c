package com.callevex.sing.tinyredpacket;

/**
 * One tiny red pack. need_time is the seconds until it opens (0: ready), total_time the full wait.
 */
public class TinyRedPack {

    private int need_time;
    private int total_time;

    public int getNeed_time() {
        return need_time;
    }

    public int getTotal_time() {
        return total_time;
    }

    /** One second passed: the wait shrinks, down to 0. */
    public void countDownTime() {
        if (need_time > 0) {
            need_time--;
        }
    }
}
