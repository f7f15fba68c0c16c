/*
 * Sets dark or light status bar icons for the activity that hosts a fragment. Use it as a small
 * builder: call with, then setDarkFont, then apply.
 */
package app.guard;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

/**
 * StatusBarHelper.with(fragment).setDarkFont(true).apply(): dark status bar icons for a light page.
 */
public class StatusBarHelper {

    private final Activity activity;
    /**
     * Defaults to false, so calling apply without setDarkFont clears the light-status-bar flag.
     */
    private boolean darkFont;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper with(Fragment fragment) {
        // A detached fragment gives a null activity, which apply then skips.
        return new StatusBarHelper(fragment.getActivity());
    }

    public StatusBarHelper setDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public void apply() {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Starting from the current flags keeps the other system UI flags, so only the
        // light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
