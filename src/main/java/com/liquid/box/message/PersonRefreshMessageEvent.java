/*
 * An event that carries only an integer code, whose meaning is up to its subscribers.
 */
package com.liquid.box.message;

public class PersonRefreshMessageEvent {
    public final int code;

    public PersonRefreshMessageEvent(int code) {
        this.code = code;
    }
}
