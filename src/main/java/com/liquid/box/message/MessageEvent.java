package com.liquid.box.message;

/**
 * code 2: switch to the tab whose key this carries.
 */
public class MessageEvent {
    public final int code;
    public final String key;

    public MessageEvent(int code, String key) {
        this.code = code;
        this.key = key;
    }
}
