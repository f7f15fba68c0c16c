package app.guard;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus.
 */
public class MessageBus {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
