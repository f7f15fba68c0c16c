/*
 * Thin wrappers over android.util.Log, with a shared default tag for the forms that take no tag.
 */
package app.guard;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "SingApp";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        // The message is the throwable's toString, and passing e also logs its stack trace; a null
        // e logs the text null.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void printError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
