/*
 * Host stand-in, not app code: Robolectric's MediaPlayer ignores stop() in a state that cannot
 * stop, where a device's player throws IllegalStateException (a new player, one given its source
 * but not prepared, one still preparing). This shadow throws there too, as on a device; the rest
 * is Robolectric's ShadowMediaPlayer.
 */
package stubhost;

import android.media.MediaPlayer;

import java.util.EnumSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
    private static final EnumSet<State> STOPPABLE =
            EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.PLAYBACK_COMPLETED);

    @Implementation
    @Override
    protected void _stop() {
        if (!STOPPABLE.contains(getState())) {
            throw new IllegalStateException("stop() in state " + getState());
        }
        super._stop();
    }
}
