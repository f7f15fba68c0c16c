package com.liquid.box.message;

/**
 * The task list changed on the server: task pages load it again.
 */
public class TaskRefreshMessageEvent {
}
