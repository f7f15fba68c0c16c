/*
 * Plays one URL at a time through MediaPlayer on a per-instance HandlerThread and reports prepare
 * and completion over EventBus. playUrl refuses a URL equal to the last one it accepted, while
 * queueUrl always queues; both store currentUrl and post a message that the handler thread turns
 * into reset, setDataSource and prepareAsync. onPrepared posts an event and sets state 3 without
 * starting sound; play() starts the prepared player. On completion another event is posted and,
 * unless state is 5 or 6, currentUrl goes back through playUrl, where the lastUrl check decides
 * whether it is queued again.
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

import org.greenrobot.eventbus.EventBus;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Lock held only while getInstance builds the shared player.
     */
    private static final byte[] sLock = new byte[0];
    private static MusicPlayer sInstance;
    private static MusicPlayer sMainInstance;
    private static MusicPlayer sExtraInstance;
    private static MusicPlayer sSpareInstance;
    private static MusicPlayer sReserveInstance;
    /**
     * Created, replaced and nulled by the handler thread; play, pause and setVolume act on
     * whatever player is there at the moment of the call and return when it is null.
     */
    public MediaPlayer mediaPlayer;
    private static final int WHAT_RELEASE_MEDIA_PLAYER = 103;
    private static final int WHAT_STOP_MEDIA_PLAYER = 102;
    private static final int WHAT_PLAY_PENDING_URL = 101;
    private static final int WHAT_PLAY_FILE_MUSIC = 105;
    /**
     * Read when the queued 101 message runs, not when it is posted, so the most recent playUrl or
     * queueUrl decides what every pending message loads.
     */
    private String currentUrl;
    private Context context;
    private HandlerThread handlerThread;
    private Handler messageHandler;
    private boolean looping = true;
    /**
     * Moves 1 after construction, 3 once prepared, 4 after play, 5 after pause, 6 after stop, back
     * to 0 after release; onCompletion tests only 5 and 6.
     */
    public int state = 0;
    private AssetFileDescriptor fileDescriptor;
    private boolean muted = false;
    private Handler mainHandler;
    /**
     * Written only by playUrl and clearLastUrl; queueUrl leaves it alone, so it holds the last URL
     * that passed the duplicate check.
     */
    private String lastUrl = "";
    private boolean prepared = false;
    private boolean completed = false;

    /**
     * The second test inside the lock means concurrent first callers share one player and one
     * handler thread.
     */
    public static MusicPlayer getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new MusicPlayer(false);
                }
            }
        }
        return sInstance;
    }

    // create: build the player right away; otherwise work through a background handler thread
    public MusicPlayer(boolean create) {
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
                // Returning here skips state = 1, leaving state 0 when thread setup fails.
                return;
            }
        }
        state = 1;
    }

    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("playHandlerThread");
            handlerThread.start();
        }
    }

    /**
     * Takes the looper of the thread from startHandlerThread, which must run first; each queued
     * step below then runs in posting order on that single thread.
     */
    private void initMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Handled serially on the handler thread. 103 releases the player and closes
                    // the descriptor; 102 stops, releases and drops it.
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
     * Message 105 path: rebuild a player if one was dropped, then load the stored asset
     * descriptor.
     */
    private void recreateAndPlayFile() {
        ensurePlayer();
        playFileDescriptor();
    }

    /**
     * Runs on the handler thread for message 103 via release(), or on the caller's thread when
     * called directly; state drops to 0 only when release succeeds, and the descriptor is closed
     * after it.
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
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void stopAndDetach() {
        if (mediaPlayer != null) {
            // Listeners come off before stop and release so a callback still pending on this
            // player cannot reach this object's onPrepared or onCompletion afterwards.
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
     * ensurePlayer first, since a stop or release queued earlier may have left the field null.
     */
    private void playPendingUrl() {
        ensurePlayer();
        startUrl(currentUrl);
    }

    private void startUrl(String url) {
        try {
            // stop and reset bring the player back to idle before the new source is set. A new
            // player refuses stop, which is ignored; other failures are only printed.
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

    private void playFileDescriptor() {
        try {
            LogUtil.log("MusicPlayer", "playFileMusic:" + (fileDescriptor == null));
            if (fileDescriptor == null) {
                return;
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            // Passing the offset and length limits playback to one entry when the descriptor
            // points into a larger package file.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are set here but not the stream type, which startUrl sets before preparing.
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
     * Starting needs onPrepared to have run first; state is marked 4 even when there is no player,
     * and any exception from start is dropped.
     */
    public void play() {
        try {
            LogUtil.log("MusicPlayer", "play mediaPlayer " + mediaPlayer);
            state = 4;
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }


    /**
     * Example: with lastUrl "a", playUrl("a") returns with nothing queued, while playUrl("b")
     * records "b", forces looping off and queues b; clearLastUrl lets "a" through again. The
     * context is saved before the checks, so even a refused call replaces it.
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
            if (StringUtil.isNotEmpty(lastUrl) && StringUtil.isNotEmpty(url) && url.equals(lastUrl)) {
                return;
            } else {
                lastUrl = url;
                LogUtil.log("MusicPlayer", "playUrl >> url " + url);
                looping = false;
                currentUrl = url;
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
     * Skips the lastUrl check and leaves lastUrl and the stored context unchanged, so the player
     * loads with the context from the most recent playUrl. Example: after playUrl("a"),
     * queueUrl("b") queues b; when b completes, playUrl("b") finds b differs from "a", records it
     * and queues b once more, and the following completion stops at the check.
     */
    public void queueUrl(final String url) {
        try {
            LogUtil.log("MusicPlayer", "playUrl");
            looping = false;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(BaseApplication.getContext())) {
                return;
            }
            this.currentUrl = url;
            looping = false;
            messageHandler.sendEmptyMessageDelayed(WHAT_PLAY_PENDING_URL, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * state 5 is set only when a player exists; it is what keeps onCompletion from requeuing.
     */
    public void pause() {
        LogUtil.log("MusicPlayer", "playUrl pause");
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
            LogUtil.log("MusicPlayer", "playUrl stop");
            // Written on the caller's thread right away, before the queued stop is handled, so a
            // completion landing in between is not requeued.
            state = 6;
            messageHandler.sendEmptyMessage(WHAT_STOP_MEDIA_PLAYER);
        } catch (Exception ignored) {
        }
    }

    /**
     * Queued like stop, so it runs after every message posted before it; skipped when the handler
     * was never built.
     */
    public void release() {
        LogUtil.log("MusicPlayer", "playUrl release");
        try {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(WHAT_RELEASE_MEDIA_PLAYER);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("mediaPlayer", percent + " buffer");
    }

    /**
     * Leaves the player prepared but silent until play() is called; prepared is set so the next
     * completion posts event 6 once, and guide event 7 is posted now.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            Log.d("MusicPlayer", "onPrepared:  isPrepared " + prepared);
            prepared = true;
            EventBus.getDefault().post(new BoxGuideMessage(7));
            if (muted) {
                mp.setVolume(0.0f, 0.0f);
            }
            state = 3;
        } catch (Exception ignored) {
        }
        Log.d("MusicPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("MusicPlayer", "onCompletion: isCompletion"
                + completed+"mp.getDuration()="+mp.getDuration()+" mp getCurrentPosition "+mp.getCurrentPosition());
        try {
            if(prepared){
                prepared = false;
                EventBus.getDefault().post(new BoxGuideMessage(6));
            }
            Log.d("MusicPlayer", "onCompletion:>>>>>>>>>>  ");
            Log.d("MusicPlayer", "onCompletion: mediaPlayer " + mediaPlayer + " mCurrentUrl " + currentUrl);
            // replay unless paused or stopped
            if (state == 5 || state == 6) {
                return;
            }
            // A track started by playUrl has currentUrl equal to lastUrl, so this call returns at
            // the duplicate check and nothing is queued; only a track loaded through queueUrl with
            // a different URL is queued again.
            if (mediaPlayer != null) {
                this.playUrl(currentUrl, context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts on the current player from the caller's thread; a player built later by ensurePlayer
     * does not carry this volume over.
     */
    public void setVolume(float left, float right) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVolume(left, right);
    }
}
