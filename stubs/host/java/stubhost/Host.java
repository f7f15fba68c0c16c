/*
 * Host stand-in, not app code: what a device gives the app, set up for Robolectric. It starts the
 * game's server stand-in on this machine and points the app's HTTP layer at it (sing.server),
 * tells ShadowMediaPlayer how long each sound is (read from the WAV header of the URL or file the
 * player is given), pauses the Choreographer, so that Lottie frames do not move the clock, and
 * gives the app a new default event bus, as a new process has: Robolectric empties the main
 * looper between tests, and a main-thread delivery queued at a test's end would leave the old bus
 * waiting for it.
 * Call start() before each test: Robolectric resets the shadows' settings between tests.
 */
package stubhost;

import com.appbox.retrofithttp.RetrofitHttpManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.GameServer;

public final class Host {
    /** Duration given to sources that are not a WAV URL or file, such as the raw sounds. */
    private static final int SHORT_SOUND_MS = 300;
    private static GameServer server;

    private Host() {
    }

    /** Starts a new server stand-in (fresh state) and sets up the host; returns its base URL. */
    public static synchronized String start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = GameServer.start(0);
        System.setProperty(RetrofitHttpManager.SERVER_PROPERTY, server.getBaseUrl());
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return server.getBaseUrl();
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        return new ShadowMediaPlayer.MediaInfo(durationMs(name(source)), 0);
    }

    private static String name(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /** Length of a PCM WAV: data bytes / byte rate, from its 44-byte header. */
    static int durationMs(String source) {
        if (!source.startsWith("http") && !source.startsWith("file:") && !source.startsWith("/")) {
            return SHORT_SOUND_MS;
        }
        try (InputStream in = open(source)) {
            byte[] header = new byte[44];
            new DataInputStream(in).readFully(header);
            long byteRate = le(header, 28);
            long dataSize = le(header, 40);
            return byteRate <= 0 ? SHORT_SOUND_MS : (int) (dataSize * 1000 / byteRate);
        } catch (Exception e) {
            return SHORT_SOUND_MS;
        }
    }

    private static InputStream open(String source) throws Exception {
        if (source.startsWith("http")) {
            return new URL(RetrofitHttpManager.resolve(source)).openStream();
        }
        return new FileInputStream(source.startsWith("file:") ? source.substring(5).replaceFirst("^//", "") : source);
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }
}
