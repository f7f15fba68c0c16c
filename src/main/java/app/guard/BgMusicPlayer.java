/*
 * Streams a track from a URL through MediaPlayer on a per-instance HandlerThread and reports its
 * progress over EventBus. playUrl stores the URL and posts a message; on the handler thread a
 * player is built if missing, reset, given the URL and prepared asynchronously. onPrepared posts
 * an event and sets state 3 but does not start the player; play() does that. On completion another
 * event is posted and, unless pause or stop has set state 5 or 6, playUrl is called again with the
 * stored looping flag. stop and releaseAsync go through the same queue, so they run after any play
 * already posted.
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
import com.liquid.box.message.BoxGuideMessage;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class BgMusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Lock for the two double-checked getters below; it only serializes creation, and the two
     * players it guards are independent of each other.
     */
    private static final byte[] sLock = new byte[0];
    private static BgMusicPlayer sInstance;
    private static BgMusicPlayer sMainInstance;
    private static BgMusicPlayer sExtraInstance;
    private static BgMusicPlayer sSpareInstance;
    private static BgMusicPlayer sReserveInstance;
    /**
     * Created, replaced and nulled by queued messages on the handler thread, while play and pause
     * act on it from the caller's thread.
     */
    public MediaPlayer mediaPlayer;
    private static final int WHAT_RELEASE_MEDIA_PLAYER = 103;
    private static final int WHAT_STOP_MEDIA_PLAYER = 102;
    private static final int WHAT_PLAY_PENDING_URL = 101;
    private static final int WHAT_PLAY_FILE_MUSIC = 105;
    /**
     * Read only when a queued 101 message runs, not when it is posted, so if playUrl is called
     * twice before the handler thread gets to it, both messages load the second URL.
     */
    private String currentUrl;
    private Context context;
    private HandlerThread handlerThread;
    private Handler messageHandler;
    private Timer timer = new Timer();
    /**
     * Picks the branch that the replay in onCompletion takes through playUrl; a non-looping call
     * sets it false.
     */
    private boolean looping = true;
    /**
     * Set to 1 once built, 3 in onPrepared, 4 by play, 5 by pause, 6 by stop and 0 after a
     * successful release; only 5 and 6 are tested, to block replay.
     */
    public int state = 0;
    private AssetFileDescriptor fileDescriptor;
    private boolean muted = false;
    private Handler mainHandler;
    /**
     * Last URL accepted by a non-looping playUrl; a non-looping call with the same URL is refused
     * until clearLastUrl empties it.
     */
    private String lastUrl = "";
    /**
     * True from onPrepared until the next completion, so completion event 10 is posted at most
     * once per prepare.
     */
    private boolean prepared = false;
    private boolean completed = false;

    /**
     * The second null check inside the lock keeps two threads that both saw null from building two
     * players, each with its own handler thread.
     */
    public static BgMusicPlayer getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new BgMusicPlayer(false);
                }
            }
        }
        return sInstance;
    }

    /**
     * Independent of getInstance: a second player with its own handler thread, state and lastUrl.
     */
    public static BgMusicPlayer getMainInstance() {
        if (sMainInstance == null) {
            synchronized (sLock) {
                if (sMainInstance == null) {
                    sMainInstance = new BgMusicPlayer(false);
                }
            }
        }
        return sMainInstance;
    }

    // create: build the player right away; otherwise work through a background handler thread
    public BgMusicPlayer(boolean create) {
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
                // If the handler or thread cannot be built, the constructor leaves here before
                // state = 1, so state stays 0.
                return;
            }
        }
        state = 1;
    }

    /**
     * Needs startHandlerThread to have run, since the handler takes that thread's looper; every
     * queued step below therefore runs in order on that one thread.
     */
    private void initMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Messages are handled one at a time on the handler thread, so a stop or
                    // release queued after a play runs after that play's setup. 103 fully releases
                    // the player; 102 stops, releases and drops it.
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

    /**
     * Runs for message 105: builds a player if stop or release dropped it, then loads the stored
     * asset descriptor.
     */
    private void recreateAndPlayFile() {
        ensurePlayer();
        playFileDescriptor();
    }

    private void stopAndDetach() {
        if (mediaPlayer != null) {
            // Detaching the listeners first keeps a prepare or completion still pending on this
            // player from calling back into this object after it is dropped.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
        }
        // With the field null, the next play message builds a fresh player through ensurePlayer.
        mediaPlayer = null;
    }

    /**
     * Handler-thread step for message 101; ensurePlayer comes first because a stop or release
     * queued earlier may have nulled the player.
     */
    private void playPendingUrl() {
        ensurePlayer();
        startUrl(currentUrl);
    }

    private void startUrl(String url) {
        try {
            // stop then reset brings a reused player back to the idle state that setDataSource
            // needs. A new player refuses stop, which is ignored; any other failure is only printed.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no descriptor is stored; otherwise it reads only the region given by the
     * start offset and length, which is what an entry inside a larger package file needs.
     */
    private void playFileDescriptor() {
        try {
            LogUtil.log("MusicBgPlayer", "playFileMusic:" + (fileDescriptor == null));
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
     * A player built here gets the three listeners but no stream type; startUrl sets that before
     * each prepare.
     */
    private void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    /**
     * Guarded so each instance starts at most one thread.
     */
    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("playHandlerThread");
            handlerThread.start();
        }
    }

    /**
     * state is set to 4 before the null check, so it reads 4 even when there is no player; any
     * exception from start is swallowed.
     */
    public void play() {
        try {
            LogUtil.log("MusicBgPlayer", "play mediaPlayer " + mediaPlayer);
            state = 4;
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * Queued behind any play message already posted, so the release follows that setup; nothing
     * happens if the handler was never built.
     */
    public void releaseAsync() {
        LogUtil.log("MusicBgPlayer", "playUrl release");
        try {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(WHAT_RELEASE_MEDIA_PLAYER);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the handler thread for message 103, or on the caller's thread when called directly;
     * it also closes any stored asset descriptor after the player is released.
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
                // state returns to 0 only when release succeeds. The field is nulled either way.
                state = 0;
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                    fileDescriptor = null;
                }
            } catch (Exception ignored) {
            }
        }
        mediaPlayer = null;
        // Removes every callback and message still pending on this instance's main-thread handler.
        mainHandler.removeCallbacksAndMessages(null);
    }



    /**
     * The context is stored before any check, so it is replaced even when the URL is empty or the
     * network is down and nothing is queued.
     */
    public void playUrl(final String url, Context context, boolean looping) {
        this.context = context;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getContext())) {
            return;
        }
        try {
            Log.d("MusicBgPlayer", "playUrl: lastUrl " + lastUrl + " mCurrentUrl " + currentUrl + " url " + url);
            // A looping call always requeues; it leaves lastUrl unchanged and sets the looping field,
            // so each completion requeues the track again.
            if (looping) {
                this.looping = true;
                this.currentUrl = url;
                messageHandler.sendEmptyMessageDelayed(WHAT_PLAY_PENDING_URL, 0);
            } else if (StringUtil.isNotEmpty(lastUrl) && StringUtil.isNotEmpty(url) && url.equals(lastUrl)) {
                // Example: a non-looping playUrl("a") sets lastUrl to "a" and queues it; a second
                // non-looping playUrl("a") lands here, posts guide event 9 while the preference
                // key_second_use_step reads true (default true), and queues nothing.
                if (PrefsUtil.getBoolean("file_answer_data", "key_second_use_step", true)) {
                    EventBus.getDefault().post(new BoxGuideMessage(9));
                }
                return;
            } else {
                lastUrl = url;
                this.looping = looping;
                this.currentUrl = url;
                messageHandler.sendEmptyMessageDelayed(WHAT_PLAY_PENDING_URL, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearLastUrl() {
        this.lastUrl = "";
    }

    /**
     * state becomes 5 only when a player exists, and from then on onCompletion does not replay.
     */
    public void pause() {
        LogUtil.log("MusicBgPlayer", "playUrl pause");
        try {
            if (mediaPlayer == null) {
                return;
            }
            state = 5;
            mediaPlayer.pause();
        } catch (Exception ignored) {
        }
    }

    public void stop() {
        try {
            LogUtil.log("MusicBgPlayer", "playUrl stop");
            // state is written on the caller's thread at once, before the queued stop is handled,
            // so a completion that arrives in between is not replayed.
            state = 6;
            messageHandler.sendEmptyMessage(WHAT_STOP_MEDIA_PLAYER);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("MusicBgPlayer", percent + " buffer");
    }

    /**
     * Leaves the player prepared but silent until play() runs; completed is cleared and prepared
     * set so the next completion posts its event, guide event 5 goes out now, and the volume drops
     * to zero only if muted is set.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            Log.d("MusicBgPlayer", "onPrepared: isPrepared " + prepared);
            completed = false;
            prepared = true;
            EventBus.getDefault().post(new BoxGuideMessage(5));
            if (muted) {
                mp.setVolume(0.0f, 0.0f);
            }
            state = 3;
        } catch (Exception ignored) {
        }
        Log.d("MusicBgPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("MusicBgPlayer", "mediaPlayer singer onCompletion: isCompletion"
                + completed + "isPrepared=" + prepared + " isLooper " + looping+"mp.getDuration()="+mp.getDuration()+" mp getCurrentPosition "+mp.getCurrentPosition());
        try {
            if(prepared){
                prepared = false;
                EventBus.getDefault().post(new BoxGuideMessage(10));
            }
            Log.d("MusicBgPlayer", "mediaPlayer singer onCompletion:>>>>>>>>>>  ");
            Log.d("MusicBgPlayer", "mediaPlayer singer onCompletion: mediaPlayer " + mediaPlayer + " mCurrentUrl " + currentUrl + state);
            // replay unless paused or stopped
            if (state == 5 || state == 6) {
                return;
            }
            if (mediaPlayer != null) {
                // Replays with the stored looping field: a looping track is requeued after every
                // completion, a non-looping one stops at the lastUrl check.
                this.playUrl(currentUrl, context, looping);
            }
        } catch (Exception e) {
        }
    }
}
