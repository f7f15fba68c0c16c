/*
 * Reads and writes string and boolean values in named private SharedPreferences files, reached
 * through the application context of BaseApplication.
 */
package app.guard;

import android.content.Context;
import android.content.SharedPreferences;

import com.liquid.box.BaseApplication;

/**
 * Values kept by file (SharedPreferences name) and key.
 */
public class PrefsUtil {

    /**
     * The store is looked up on every call, and each file name maps to its own store.
     */
    private static SharedPreferences prefs(String file) {
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        // apply writes to disk asynchronously: the next read sees the value at once, but whether
        // the disk write succeeded is never reported.
        prefs(file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }
}
