package app.guard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that passes messages on to its owner while the owner is alive, without
 * keeping the owner alive.
 */
public class WeakHandler extends Handler {

    public interface MessageHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<MessageHandler> owner;

    public WeakHandler(MessageHandler owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler target = owner.get();
        if (target != null) {
            target.handleMsg(msg);
        }
    }
}
