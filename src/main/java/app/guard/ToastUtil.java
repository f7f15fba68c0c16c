/*
 * Thin static wrappers over Toast.makeText: makeText returns the toast for the caller to show, and
 * show displays it at once.
 */
package app.guard;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
