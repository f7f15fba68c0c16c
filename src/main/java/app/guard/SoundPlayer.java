/*
 * Plays short sounds through a MediaPlayer that starts itself as soon as preparing finishes. The
 * shared instance from getInstance builds its player at once, so playUrl, playFile and
 * playRawResource all reset and prepare that player on the calling thread; an instance built with
 * create false sends playUrl through its own HandlerThread instead. A URL equal to the last
 * accepted one is refused.
 */
package app.guard;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.box.BaseApplication;

import java.io.IOException;

public class SoundPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Guards only the creation of sMainInstance in getInstance.
     */
    private static final byte[] sLock = new byte[0];
    private static SoundPlayer sInstance;
    private static SoundPlayer sMainInstance;
    private static SoundPlayer sExtraInstance;
    private static SoundPlayer sSpareInstance;
    private static SoundPlayer sReserveInstance;
    /**
     * For the getInstance instance this is built in the constructor and reused by every call;
     * releasePlayer nulls it, and only playUrl, through ensurePlayer, builds a replacement.
     */
    public MediaPlayer mediaPlayer;
    private static final int WHAT_RELEASE_MEDIA_PLAYER = 103;
    private static final int WHAT_STOP_MEDIA_PLAYER = 102;
    private static final int WHAT_PLAY_PENDING_URL = 101;
    private static final int WHAT_PLAY_FILE_MUSIC = 105;
    private String currentUrl;
    private Context context;
    private HandlerThread handlerThread;
    /**
     * Null for instances built with create true, which is what playUrl tests to choose between
     * queueing and running at once.
     */
    private Handler messageHandler;
    private boolean looping = true;
    /**
     * 1 once built, 3 once preparing has finished and start did not throw, 0 after releasePlayer.
     */
    public int state = 0;
    private AssetFileDescriptor fileDescriptor;
    private boolean muted = false;
    private Handler mainHandler;
    /**
     * Only playUrl writes it and nothing here clears it, so a URL equal to the last accepted one
     * is refused; a different URL in between lets it through again.
     */
    private String lastUrl = "";
    private boolean prepared = false;
    private boolean completed = false;

    /**
     * Lazily builds one create-true instance and keeps it in sMainInstance. That instance has no
     * handler thread, so messageHandler and mainHandler stay null and playUrl works on the caller's
     * thread.
     */
    public static SoundPlayer getInstance() {
        if (sMainInstance == null) {
            synchronized (sLock) {
                if (sMainInstance == null) {
                    sMainInstance = new SoundPlayer(true);
                }
            }
        }
        return sMainInstance;
    }

    // create: build the player right away; otherwise work through a background handler thread
    public SoundPlayer(boolean create) {
        if (create) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                state = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mainHandler = new Handler(Looper.getMainLooper());
                startHandlerThread();
                initMessageHandler();
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips state = 1, so a failed thread setup leaves state 0.
                return;
            }
        }
        state = 1;
    }

    /**
     * Used only by instances built with create false; takes the looper of the thread started just
     * before.
     */
    private void initMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Handled serially on the handler thread. 103 releases the player; 102 stops,
                    // releases and drops it.
                    switch (msg.what) {
                        case WHAT_PLAY_PENDING_URL:
                            playPendingUrl();
                            break;
                        case WHAT_STOP_MEDIA_PLAYER:
                            stopAndDetach();
                            break;
                        case WHAT_RELEASE_MEDIA_PLAYER:
                            releasePlayer();
                            break;
                        case WHAT_PLAY_FILE_MUSIC:
                            recreateAndPlayFile();
                            break;
                    }
                }
            };
        }
    }

    private void recreateAndPlayFile() {
        ensurePlayer();
        playFileDescriptor();
    }

    /**
     * On the getInstance instance mainHandler is null, hence the guard below; the stored
     * descriptor is closed once the player is released.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // A player that never became playable refuses stop; it is released all the same.
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException ignored) {
                }
                mediaPlayer.release();
                state = 0;
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                    fileDescriptor = null;
                }
            } catch (Exception ignored) {
            }
        }
        mediaPlayer = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    private void stopAndDetach() {
        if (mediaPlayer != null) {
            // Listeners are detached before stop and release so nothing still pending on this
            // player calls back into this object.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * For the getInstance instance this runs on the caller's thread straight from playUrl;
     * ensurePlayer rebuilds a player that releasePlayer dropped.
     */
    private void playPendingUrl() {
        ensurePlayer();
        startUrl(currentUrl);
    }

    private void startUrl(String url) {
        try {
            // A new player refuses stop, which is ignored; reset brings any player to idle.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; onPrepared later starts the sound, on whichever thread path got
            // here.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playFileDescriptor() {
        try {
            LogUtil.log("mediaPlayer", "playFileMusic:" + (fileDescriptor == null));
            if (fileDescriptor == null) {
                return;
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New players get listeners only; startUrl adds the stream type, while playFile uses whatever
     * player exists.
     */
    private void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("playHandlerThread");
            handlerThread.start();
        }
    }


    /**
     * Example: playUrl("a") twice prepares "a" once; playUrl("a"), playUrl("b"), playUrl("a")
     * prepares all three. The context is stored even when the call is refused or nothing is
     * prepared.
     */
    public void playUrl(final String url, Context context) {
        this.context = context;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getContext())) {
            return;
        }
        try {
            if (url.equals(lastUrl)) {
                return;
            } else {
                lastUrl = url;
                LogUtil.log("mediaPlayer", "playUrl >> url " + url);
                looping = false;
                currentUrl = url;
                // messageHandler exists only for instances built with create false; the
                // getInstance player, built at once, plays here.
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessageDelayed(WHAT_PLAY_PENDING_URL, 0);
                } else {
                    playPendingUrl();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("mediaPlayer", percent + " buffer");
    }

    /**
     * Starts playback as soon as preparing finishes, so playUrl, playFile and playRawResource are
     * heard without a separate play call; state becomes 3 only if start did not throw.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            Log.d("mediaPlayer", "onPrepared:  isPrepared " + prepared);
            mp.start();
            if (muted) {
                mp.setVolume(0.0f, 0.0f);
            }
            state = 3;
        } catch (Exception ignored) {
        }
        Log.d("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("mediaPlayer", "onCompletion: isCompletion"
                + completed+"isPrepared="+prepared);
        try {
            // replay unless paused or stopped
            if (state == 5 || state == 6) {
                return;
            }
            if (mediaPlayer != null) {
                this.playUrl(currentUrl, context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works on the caller's thread against the current player, with no queue and no ensurePlayer,
     * and leaves currentUrl and lastUrl untouched; reset alone returns the player to idle from any
     * state short of released. If releasePlayer has nulled the player, the exception is printed
     * and nothing plays.
     */
    public void playFile(AssetFileDescriptor fileDescriptor, boolean looping) {
        try {
            LogUtil.log("mediaPlayer", "playUrl" + " file isLooper " + looping);
            if (fileDescriptor == null) {
                return;
            }
            this.looping = looping;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setDataSource has taken what it needs from the descriptor by the time playFile returns, so
     * it is closed straight after; an IOException from close is ignored, and a missing resource is
     * caught by the outer handler and printed.
     */
    public void playRawResource(Context context, int rawResId) {
        try {
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(rawResId);
            try {
                playFile(assetFileDescriptor, false);
                assetFileDescriptor.close();
            } catch (IOException ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
