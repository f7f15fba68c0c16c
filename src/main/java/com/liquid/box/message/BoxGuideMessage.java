package com.liquid.box.message;

/**
 * Player and guide events for the sing page (5/7 prepared, 6/10 completed, 3 pause, 4 resume...).
 */
public class BoxGuideMessage {
    public final int code;

    public BoxGuideMessage(int code) {
        this.code = code;
    }
}
