package app.guard;

import android.os.SystemClock;
import android.util.SparseArray;

import com.liquid.box.BaseApplication;

/**
 * Drops a second tap within 500 ms: isFastClick() for any button, isFastClick(id) per view id.
 */
public class ClickUtil {

    private static final long INTERVAL = 500;
    private static final SparseArray<Long> lastClicks = new SparseArray<>();
    private static final int ANY = 0;
    private static Object app;

    public static boolean isFastClick() {
        return isFastClick(ANY);
    }

    public static synchronized boolean isFastClick(int id) {
        // The taps belong to one run of the application.
        if (app != BaseApplication.getContext()) {
            app = BaseApplication.getContext();
            lastClicks.clear();
        }
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(id);
        lastClicks.put(id, now);
        return last != null && now - last < INTERVAL;
    }
}
