/*
 * The host's start runner, not a test: it starts the game's server stand-in, launches the app's
 * launcher activity under Robolectric as a user would, lets the first screen load and prints what
 * it shows. Run: `mvn -B test -Dtest=AppStart` (plain `mvn test` skips it: its name matches none
 * of Surefire's default test patterns).
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callevex.sing.MainActivity;
import com.callevex.sing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String server = Host.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            StringBuilder out = new StringBuilder("\n=== App start (server stand-in at " + server + ") ===\n");
            TextView song = null;
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                // Time passes by frames: the paused Choreographer draws (and lifts the layout
                // barrier that holds back the server's replies) only when the clock moves.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                // A first start greets the user with the guide dialog; the song starts after its button.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.right) != null) {
                    out.append("Guide dialog: ").append(((TextView) dialog.findViewById(R.id.tv_task_guide)).getText())
                            .append("  -> tap \"").append(((TextView) dialog.findViewById(R.id.right)).getText()).append("\"\n");
                    dialog.findViewById(R.id.right).performClick();
                }
                song = activity.findViewById(R.id.song_title);
                if (song != null && song.getText().length() > 0) {
                    break;
                }
            }
            ViewGroup bar = activity.findViewById(R.id.main_tab_bar);
            out.append("Tabs:");
            for (int i = 0; i < bar.getChildCount(); i++) {
                boolean selected = i == activity.getSelectedTab();
                out.append(selected ? " [" : "  ").append(((TextView) bar.getChildAt(i)).getText()).append(selected ? "]" : " ");
            }
            out.append("\nSelected tab: ").append(activity.getSelectedTab()).append("\nTitle bar:");
            ViewGroup title = activity.findViewById(R.id.title_view);
            for (int i = 0; title != null && i < title.getChildCount(); i++) {
                out.append("  ").append(((TextView) title.getChildAt(i)).getText());
            }
            boolean loaded = song != null && song.getText().length() > 0;
            out.append("\nSong: ").append(loaded ? song.getText() : "(not loaded)")
                    .append("\nLevels: tv_music_level=").append(text(activity, R.id.tv_music_level))
                    .append("  tv_total_music=").append(text(activity, R.id.tv_total_music)).append('\n');
            System.out.println(out);
            if (!loaded) {
                throw new AssertionError("the sing page did not load a song");
            }
        } finally {
            Host.stopServer();
        }
    }

    private static CharSequence text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "-" : view.getText();
    }
}
