/*
 * Wraps an APlayerAndroid engine behind a MediaPlayer-style API: callers set a data source,
 * display and listeners, then call start, pause, seekTo, stop and release. Engine callbacks
 * registered in initPlayer post message codes to an EventHandler, which runs on the creating
 * thread's looper (or the main looper) and dispatches each code to the matching listener field.
 * The buffer callback writes bufferProgress, which isPlaying and the deferred first seek both read
 * before acting. prepared, subtitlePath and subtitleShown let setSubtitle and the open-success
 * callback apply a subtitle once, in whichever order they happen. The playing flag drives the wake
 * lock and the surface's keep-screen-on state.
 */
package com.dravano.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aplayer.aplayerandroid.APlayerAndroid;
import com.velnero.play.MGplayer;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPlayer
{

    private static AtomicBoolean libLoaded = new AtomicBoolean(false);

    private SurfaceView surfaceView;

    /**
     * Acquired while playing and released otherwise by setPlaying; while it is null no lock is
     * taken.
     */
    private PowerManager.WakeLock  wakeLock = null;

    /**
     * Closed and cleared by closeAssetFileDescriptor, which both stop and release call.
     */
    private AssetFileDescriptor assetFileDescriptor = null;

    /**
     * Replaced by initPlayer and set to null by release; guarded getters then fall back to
     * defaults such as 1920x1080 or position 0.
     */
    private APlayerAndroid player = null;

    /**
     * Kept in a field as well as registered, so the same instance stays reachable after
     * initPlayer.
     */
    private APlayerAndroid.OnPlayCompleteListener   playCompleteListener    = null;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    /**
     * The URI string last handed to the engine's open call.
     */
    private String dataSource = null;
    /**
     * Stays pending until showSubtitle can apply it, which needs prepared to be true.
     */
    private String subtitlePath = null;
    private boolean prepared = false;
    /**
     * Keeps one subtitle load per opened player; initPlayer resets it.
     */
    private boolean subtitleShown = false;
    // The first seek is deferred until playback is running with a full buffer
    private boolean firstSeekPending = true;
    /**
     * Last percentage from the engine's buffer callback. initPlayer starts it at 100, so before
     * any buffer callback playback counts as fully buffered.
     */
    private int bufferProgress = 0;
    private boolean keepScreenOn;
    /**
     * Screen stays on only while both keepScreenOn and playing are true.
     */
    private boolean playing;
    private BufferingListener bufferingListener;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private CachingListener cachingListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private TimedTextListener timedTextListener;
    private OnStartListener startListener;

    /**
     * Reports a fixed track 0 whatever the engine holds.
     */
    public int getTimedTextTrack() {
        MGplayer.MyPrintln("getTimedTextTrack: 0");
        return 0;
    }

    public int getSelectedTrackIndex() {
        return 0;
    }
    private void selectTrackInternal(int index, boolean closeRdOnly) {
        if (trackProvider != null) {
            SparseArray<MediaTrack> sparseArray = trackProvider
                    .getTracks();

            int key = sparseArray.keyAt(0);
            MediaTrack track = sparseArray.valueAt(0);
        }
    }
    /**
     * Gives 4/3 (about 1.333) only when the engine's reply equals "4;3", ignoring case; any other
     * reply, or no player, gives 16/9 (about 1.778).
     */
    public float getVideoAspectRatio() {
        if (player != null) {
            String result = player.getConfig(203);
            MGplayer.MyPrintln("getVideoAspectRatio:"+result);
            if (result.equalsIgnoreCase("4;3"))
                return (float)4/3;
            else
                return (float)16/9;
        }
        else
            return (float)16/9;
    }

    /**
     * Without a player the height falls back to 1080, matching the 1920 width fallback below.
     */
    public int getVideoHeight() {
        int height= (player!=null?player.getVideoHeight():1080);
        MGplayer.MyPrintln("getVideoHeight:"+height);
        return height;
    }

    public int getVideoWidth() {
        int width = (player!=null?player.getVideoWidth():1920);
        MGplayer.MyPrintln("getVideoWidth:"+width);
        return width;
    }

    public String getTimedTextEncoding() {
        return "";
    }

    public void setTimedTextEncoding(String encoding) {
        MGplayer.MyPrintln("setTimedTextEncoding:"+encoding);
    }
    public native String getMetaEncoding();
    public native void setMetaEncoding(String encoding);
    public native int getBufferProgress();

    /**
     * Same unit that seekTo hands to setPosition; 0 when there is no player.
     */
    public int getCurrentPosition()
    {
        if (player!= null) {
            int position = player.getPosition();
            MGplayer.MyPrintln("position:" +position);
            return position;
        }
        else
            return 0;
    }

    /**
     * Queries the engine twice, once for the log line and once for the result.
     */
    public long getDuration()
    {
        if (player!= null) {
            MGplayer.MyPrintln("getDuration:" +player.getDuration());
            return player.getDuration();
        }
        else
            return 0;
    }

    /**
     * Runs on the looper chosen in the constructor, so every listener below is called on that
     * thread rather than on the engine's callback thread.
     */
    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler
    {
        private MediaPlayer mediaPlayer;

        public EventHandler(MediaPlayer player, Looper looper)
        {
            super(looper);
            this.mediaPlayer = player;
        }
        /**
         * Reused across messages; only MEDIA_TIME_STRING fills it.
         */
        private Bundle bundle;

        @Override
        public void handleMessage(Message msg)
        {
            MGplayer.MyPrintln("handleMessage:"+msg.what);
            switch (msg.what)
            {
            case MEDIA_PREPARED://准备OK
                if (MediaPlayer.this.preparedListener != null) {
                    preparedListener.onPrepared(mediaPlayer);
                }
                break;

            // Listener first, then setPlaying(false), which drops the wake lock and the
            // keep-screen-on flag.
            case MEDIA_PLAYBACK_COMPLETE://播放完成
                if (MediaPlayer.this.completionListener != null) {
                    MediaPlayer.this.completionListener.onCompletion(mediaPlayer);
                }
                MediaPlayer.this.setPlaying(false);
                break;

            case MEDIA_BUFFERING_UPDATE: //缓冲

                if (MediaPlayer.this.bufferingListener != null) {
                    MediaPlayer.this.bufferingListener.onBufferingUpdate(mediaPlayer, msg.arg1);
                }
                break;

            // Re-asserts the playing state only when isPlaying sees the running state with a full
            // buffer, so the wake lock and screen flag come back after a seek.
            case MEDIA_SEEK_COMPLETE: //Seek结束
                if (isPlaying())
                    MediaPlayer.this.setPlaying(true);
                if (MediaPlayer.this.seekCompleteListener != null) {
                    MediaPlayer.this.seekCompleteListener.onSeekComplete(mediaPlayer);
                }
                break;

            case MEDIA_SET_VIDEO_SIZE:
                if (MediaPlayer.this.videoSizeListener != null) {
                    MediaPlayer.this.videoSizeListener.onVideoSizeChanged(mediaPlayer, msg.arg1, msg.arg2);
                }
                break;

            // The error listener's return value decides whether completion also fires: no
            // listener, or false, means onCompletion runs too. A failed open posts this code
            // empty, so arg1 and arg2 are then 0 and 0.
            case MEDIA_ERROR:
                Log.e("EventHandler", "Error (%d, %d)" + msg.arg1 + "," + msg.arg2);
                boolean errorWasHandled = false;
                if (MediaPlayer.this.errorListener != null) {
                    errorWasHandled = MediaPlayer.this.errorListener.onError(mediaPlayer, msg.arg1, msg.arg2);
                }
                if (MediaPlayer.this.completionListener != null && !errorWasHandled) {
                    MediaPlayer.this.completionListener.onCompletion(mediaPlayer);
                }
                MediaPlayer.this.setPlaying(false);
                break;

            // The info listener's boolean result is ignored here.
            case MEDIA_INFO:
                Log.i("EventHandler", "Info (%d, %d)" + msg.arg1 + "," + msg.arg2);
                if (MediaPlayer.this.infoListener != null) {
                    MediaPlayer.this.infoListener.onInfo(mediaPlayer, msg.arg1, msg.arg2);
                }
                break;

            // sub_type 0 passes text and 1 passes bitmap bytes with arg1 and arg2 as width and
            // height; other types are dropped. A message without data reads sub_type as 0 and
            // passes a null string.
            case MEDIA_TIME_STRING:
                bundle = msg.getData();
                if (bundle.getInt("sub_type") == 0) {
                    Log.i("Subtitle : %s", bundle.getString("sub_string"));
                    if (MediaPlayer.this.timedTextListener != null) {
                        MediaPlayer.this.timedTextListener.onTimedText(bundle.getString("sub_string"));
                    }
                } else if (bundle.getInt("sub_type") == 1) {
                    Log.i("EventHandler", "Subtitle : bitmap");
                    if (MediaPlayer.this.timedTextListener != null) {
                        MediaPlayer.this.timedTextListener.onTimedTextUpdate(bundle.getByteArray("sub_bytes"), msg.arg1, msg.arg2);
                    }
                }
                break;

            // Types map as 1 percent, 2 start, 3 segments, 4 speed, 5 end; any other type is
            // ignored, and with no caching listener nothing is read.
            case MEDIA_TIME_CACHING:
                if (MediaPlayer.this.cachingListener != null) {
                    int nCachingType = msg.getData().getInt("caching_type");
                    if (1 == nCachingType) {
                        MediaPlayer.this.cachingListener.onCachingPercent(mediaPlayer, msg.getData().getInt("caching_info"));
                    } else if (3 == nCachingType) {
                        MediaPlayer.this.cachingListener.onCachingSegments(mediaPlayer, msg.getData().getLongArray("caching_segment"));
                    } else if (4 == nCachingType) {
                        MediaPlayer.this.cachingListener.onCachingSpeed(mediaPlayer, msg.getData().getInt("caching_info"));
                    } else if (2 == nCachingType) {
                        MediaPlayer.this.cachingListener.onCachingStart(mediaPlayer);
                    } else if (5 == nCachingType) {
                        MediaPlayer.this.cachingListener.onCachingEnd(mediaPlayer);
                    }
                }
                break;

            // These codes are consumed quietly instead of reaching the unknown-type log.
            case 0:
            case 300:
                break;

            case MEDIA_START:
                if (MediaPlayer.this.startListener != null) {
                    MediaPlayer.this.startListener.onStart();
                }
                break;

            // Retries every second until playback runs with a full buffer, then seeks
            case REAL_SEEK:
                // Each retry posts a new message carrying the same position. The loop has no
                // limit; stop() and release() end it by clearing the handler queue.
                if (player!= null && player.getState()==4 && bufferProgress == 100) {
                    MGplayer.MyPrintln("real seek:"+msg.arg1);
                    // Once sent, nothing is reposted, so the chain ends; the engine's seek
                    // callback then arrives as MEDIA_SEEK_COMPLETE.
                    player.setPosition(msg.arg1);
                }
                else {
                    Message m =  eventHandler.obtainMessage(REAL_SEEK);
                    m.what = REAL_SEEK;
                    m.arg1 = msg.arg1;
                    eventHandler.sendMessageDelayed(m,1000);
                    MGplayer.MyPrintln("continue delayed,first seekTo:"+msg.arg1);
                }
                break;

            default:
                {
                   Log.e("MediaPlayer", "Unknown message type " + msg.what);
                }
                break;
            }
        }
    }

    /**
     * Builds the engine before the handler exists; the engine callbacks registered in initPlayer
     * all post to eventHandler, which is assigned at the end of this constructor.
     */
    public MediaPlayer(Context context, boolean isTv)
    {
        initPlayer(isTv);
        if (surfaceView != null)
            player.setView(surfaceView);

        resetState();

        // Try to create a looper
        Looper looper = Looper.myLooper();
        // Binds to the calling thread's looper when it has one, else to the main looper.
        if (looper != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                eventHandler = new EventHandler(this, looper);
            } else {
                eventHandler = null;
            }
        }
    }

    /**
     * Shared by the engine callbacks, seekTo, stop and release.
     */
    private EventHandler eventHandler;

    private TrackProvider trackProvider;

    /**
     * Destroys any earlier engine, then resets prepared and subtitleShown and sets bufferProgress
     * to 100 before creating the new one.
     */
    private void initPlayer(boolean isTv) {
        if(player!=null) player.destroy();

        prepared = false;
        subtitleShown = false;
        bufferProgress = 100;
        player = new APlayerAndroid();
        player.useSystemPlayer(false);

        // When config 230 reads "0", configs 231 and 209 are set to "0"; otherwise 209 is set to
        // "1", the value the system-player failure callback also sets.
        String strConfig = player.getConfig(230);
        if(strConfig.equals("0")) {
            player.setConfig(231, "0");
            player.setConfig(209, "0");
        } else
            player.setConfig(209, "1");

        player.setConfig(2401, "0");
        player.setConfig(1004, "500");
        player.setConfig(1003, "200");
        player.setConfig(1002, "100");
        player.setConfig(1001, "3000");

        player.setOnShowSubtitleListener(new APlayerAndroid.OnShowSubtitleListener() {

            @Override
            public void onShowSubtitle(final String arg0) {
            }

        });

        // prepared must be true before showSubtitle runs, or a subtitle set before opening would
        // be skipped; MEDIA_PREPARED is posted last, so onPrepared sees the subtitle already
        // applied.
        player.setOnOpenSuccessListener(new APlayerAndroid.OnOpenSuccessListener(){
            @Override
            public void onOpenSuccess(){
                MGplayer.MyPrintln("onOpenSuccess,subpath:"+subtitlePath);
                prepared=true;
                showSubtitle();
                MGplayer.MyPrintln("sendEmptyMessage,MEDIA_PREPARED");
                eventHandler.sendEmptyMessage(MEDIA_PREPARED);
            }
        });

        player.setOnOpenCompleteListener(new APlayerAndroid.OnOpenCompleteListener(){
            @Override
            public void onOpenComplete(boolean bRet){
                Log.e("MediaPlayer","event setOnOpenCompleteListener " + ( bRet?"success":"fail") );
            }
        });

        player.setOnPlayStateChangeListener(new APlayerAndroid.OnPlayStateChangeListener()
        {
            @Override
            public void onPlayStateChange(int nCurrentState, int nPreState) {
                Log.e("MediaPlayer", "event onPlayStateChange nCurrentState = " + nCurrentState
                        + " nPreState = " + nPreState );

                if(1 == nCurrentState)
                    Log.e("MediaPlayer", "Start UpdateUIThread()");
                else
                    Log.e("MediaPlayer", "Stop UpdateUIThread()");
            }
        });

        // Posts completion to the handler and passes the engine's result string to PlaybackReport.
        playCompleteListener = new APlayerAndroid.OnPlayCompleteListener()
        {
            @Override
            public void onPlayComplete(String playRet) {

                Log.e("MediaPlayer", "event onPlayComplete  playRet = " + playRet);
                eventHandler.sendEmptyMessage(MEDIA_PLAYBACK_COMPLETE);
                app.player.media.core.report.PlaybackReport.onPlayComplete(playRet);
            }
        };

        player.setOnPlayCompleteListener(playCompleteListener);


        // A failed open posts an empty MEDIA_ERROR, which reaches onError with codes 0 and 0.
        player.setOnOpenCompleteListener(new APlayerAndroid.OnOpenCompleteListener(){
            @Override
            public void onOpenComplete(boolean result) {
                System.out.println("onOpenComplete......");
                String resString = "Success";
                if (!result) {
                    resString = "Failed";
                    eventHandler.sendEmptyMessage(MEDIA_ERROR);
                }
                Log.i("MediaPlayer", "Open Complete, Reasult is " + resString);
            }
        });

        player.setOnSeekCompleteListener(new APlayerAndroid.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete() {
                Log.e("MediaPlayer", "event onSeekComplete");
                eventHandler.sendEmptyMessage(MEDIA_SEEK_COMPLETE);
            }
        });

        // The progress goes both to the buffering listener through the handler and into
        // bufferProgress for isPlaying and the deferred seek.
        player.setOnBufferListener(new APlayerAndroid.OnBufferListener(){

            @Override
            public void onBuffer(int progress) {
                Log.d("MediaPlayer", "aplayer onBuffer,progress = " + progress);
                Message msg=eventHandler.obtainMessage(MEDIA_BUFFERING_UPDATE);
                msg.what=MEDIA_BUFFERING_UPDATE;
                msg.arg1=progress;
                eventHandler.sendMessage(msg);

                bufferProgress = progress;
            }
        });

        player.setOnSurfaceDestroyListener(new APlayerAndroid.OnSurfaceDestroyListener(){
            @Override
            public void onSurfaceDestroy(){
                MGplayer.MyPrintln("aplayer,event OnSurfaceDestroy");
            }
        });

        player.setOnShowSubtitleListener(new APlayerAndroid.OnShowSubtitleListener() {

            @Override
            public void onShowSubtitle(String arg0) {
            }
        });

        // Sets config 209 to "1" when the engine reports a system player failure.
        player.setOnSystemPlayerFailListener(new APlayerAndroid.OnSystemPlayerFailListener(){
            @Override
            public void onSystemPlayerFail(){
                Log.e("MediaPlayer","event OnSystemPlayerFail ");
                player.setConfig(209, "1");
            }
        });
    }

    /**
     * Unlike stop, the handler queue is left alone, so a deferred first seek keeps retrying;
     * unlike release, the engine and listeners stay.
     */
    public void close() {
        this.setPlaying(false);
        if (player!=null)
            player.close();
    }

    private void resetState() {
    }

    /**
     * Only the first seek on this instance is deferred. The flag is cleared at once, so later
     * seeks go straight to the player; one issued while the deferred seek is still pending takes
     * its place instead.
     */
    public void seekTo(long msec) {
        MGplayer.MyPrintln("seekTo:"+msec);
        if (player!=null) {
            // The direct path needs both the first-seek flag cleared and no deferred seek queued.
            // Example: seekTo(5000) first queues a retry; seekTo(8000) within that second replaces
            // it and restarts the one-second delay; seekTo(12000) after the deferred seek ran goes
            // straight to setPosition. The int cast keeps the low 32 bits, so values above
            // 2147483647 wrap.
            if (!firstSeekPending && !eventHandler.hasMessages(REAL_SEEK)) {
                player.setPosition((int)msec);
            }
            else {
                eventHandler.removeMessages(REAL_SEEK);
                // A plain Message gets its target when sendMessageDelayed sends it through
                // eventHandler.
                Message m =  new Message();
                m.what = REAL_SEEK;
                m.arg1 = (int)msec;
                eventHandler.sendMessageDelayed(m,1000);
                MGplayer.MyPrintln("delayed,first seekTo:"+msec);
            }
            firstSeekPending = false;
        }
    }


    public interface OnStartListener {
        public void onStart();
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer player);
    }

    /**
     * Codes carried in Message.what between the engine callbacks and EventHandler; REAL_SEEK is
     * only posted from inside this class.
     */
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_BUFFERING_UPDATE = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    public static final int REAL_SEEK = 6;
    public static final int MEDIA_TIME_STRING = 1000;
    public static final int MEDIA_INFO = 200;
    public static final int MEDIA_ERROR = 100;
    public static final int MEDIA_START = 400;
    public static final int MEDIA_TIME_CACHING = 2000;

    /**
     * Each setter replaces the single stored listener; passing null silences that event.
     */
    public void setOnTimedTextListener(MediaPlayer.TimedTextListener listener) {
        this.timedTextListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setBufferingListener(MediaPlayer.BufferingListener listener) {
        this.bufferingListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        this.videoSizeListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }


    /**
     * playing is set before play is asked for, so the wake lock and screen flag are taken even if
     * the engine does nothing.
     */
    public void start() {
        this.setPlaying(true);
        if (player!=null)
        player.play();

    }

    /**
     * Only the URI's string form reaches the engine; a null context or uri throws
     * IllegalArgumentException before anything is stored.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        if (context != null && uri != null) {
            this.dataSource = uri.toString();
            if (this.player != null)
                this.player.open(this.dataSource);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pause() {
        setPlaying(false);
        if (player!=null)
            player.pause();
    }

    /**
     * Listeners are cleared and the handler queue is emptied, which also ends a deferred seek still
     * retrying. The timed text listener is not among them.
     */
    public void release() {
        this.setPlaying(false);
        this.updateKeepScreenOn();
        this.preparedListener = null;
        this.bufferingListener = null;
        this.completionListener = null;
        this.seekCompleteListener = null;
        this.errorListener = null;
        this.infoListener = null;
        this.videoSizeListener = null;
        this.cachingListener = null;
        this.startListener = null;
        // After destroy the field is nulled so guarded methods stop touching the engine.
        if (player!=null)
        player.destroy();
        player = null;
        this.eventHandler.removeCallbacksAndMessages(null);
        this.closeAssetFileDescriptor();
    }

    public void clearSurface() {
        this.releaseVideoSurface();
        this.surfaceHolder = null;
        this.surface =	null;
    }

    /**
     * Rewinds to 0 instead of shutting the engine down, and empties the handler queue, dropping a
     * pending deferred seek and any undelivered events. firstSeekPending stays false, so the next
     * seekTo goes straight to the engine.
     */
    public void stop() {
        this.setPlaying(false);
        if (this.player != null) {
            this.player.setPosition(0);
        }
        this.eventHandler.removeCallbacksAndMessages(null);
        closeAssetFileDescriptor();
    }

    public void selectTrack(int index) {
        this.selectTrackInternal(index, true);
    }

    public void setBufferSize(long len) {
        MGplayer.MyPrintln("setBufferSize:"+len);
    }

    /**
     * A null holder clears the surface; otherwise the new holder lets updateKeepScreenOn apply the
     * current flags at once.
     */
    public void setDisplay(SurfaceHolder sh) {
        if (sh == null) {
            this.clearSurface();
        } else {
            this.surfaceHolder = sh;
            this.surface = sh.getSurface();
            this.setPlayerView(surface);
            this.updateKeepScreenOn();
        }
    }

    private void setPlayerView(Surface sf) {
        if (this.player != null) {
            this.player.setView(sf);
        }
    }

    public void setVideoQuality(int quality) {
        MGplayer.MyPrintln("setVideoQuality:"+quality);
    }

    public void setVideoChroma(int chroma) {
        MGplayer.MyPrintln("setVideoChroma:"+chroma);
    }

    public void setPlaybackSpeed(float value) {
        MGplayer.MyPrintln("setPlaybackSpeed:"+value);
    }

    /**
     * The engine is used without a null check, so this must come before release.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        MGplayer.MyPrintln("setSurfaceView:"+this.surfaceView);
        if (this.surfaceView != null) {
            this.player.setView(this.surfaceView);
        }
    }

    public void setTimedTextShown(boolean shown) {
        MGplayer.MyPrintln("setTimedTextShown:"+shown);
    }

    /**
     * Only a real change triggers an update of the holder.
     */
    public void setKeepScreenOn(boolean screenOn) {
        if (this.keepScreenOn != screenOn) {
            this.keepScreenOn = screenOn;
            this.updateKeepScreenOn();
        }
    }

    @SuppressLint("Wakelock")
    private void setPlaying(boolean isPlaying) {
        if (this.wakeLock != null) {
            if (isPlaying && !this.wakeLock.isHeld()) {
                this.wakeLock.acquire();
            } else if (!isPlaying && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        }

        this.playing = isPlaying;
        this.updateKeepScreenOn();
    }

    /**
     * True only when bufferProgress is exactly 100 and the engine reports state 4; state 4 with
     * progress 60 gives false.
     */
    public boolean isPlaying() {
        boolean result = false;
        if (player!=null) {
            MGplayer.MyPrintln("aPlayer isPlaying:"+player.getState()+",progress:"+bufferProgress);
            if (bufferProgress == 100)
                result = (player.getState() == 4);
        }
        return result;
    }

    /**
     * Without a holder there is nothing to update; setDisplay reapplies the flags once one
     * arrives.
     */
    private void updateKeepScreenOn() {
        if (this.surfaceHolder != null) {
            this.surfaceHolder.setKeepScreenOn(this.keepScreenOn && this.playing);
        }
    }

    /**
     * A failed close is only logged; the field is cleared either way.
     */
    private void closeAssetFileDescriptor() {
        if (this.assetFileDescriptor != null) {
            try {
                this.assetFileDescriptor.close();
            } catch (IOException e) {
                Log.e("closeFD", e.toString());
            }

            this.assetFileDescriptor = null;
        }

    }

    /**
     * Protected hook that clearSurface calls before dropping the holder; here it only logs.
     */
    protected void releaseVideoSurface() {
        MGplayer.MyPrintln("_releaseVideoSurface");
    }

    /**
     * onTimedText gets sub_type 0 messages; onTimedTextUpdate gets sub_type 1 bitmaps with arg1
     * and arg2 as width and height.
     */
    public static	interface	TimedTextListener {

        public abstract void onTimedText(String text);

        public abstract void onTimedTextUpdate(byte[] pixels, int width, int height);

    }


    public static interface OnCompletionListener {
        void onCompletion(com.dravano.controller.MediaPlayer mp);
    }

    public static interface OnInfoListener {
        boolean onInfo(com.dravano.controller.MediaPlayer mp, int what, int extra);
    }

    /**
     * Returning true keeps EventHandler from also calling onCompletion.
     */
    public static interface OnErrorListener {
        boolean onError(com.dravano.controller.MediaPlayer mp, int what, int extra);
    }

    public static interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(com.dravano.controller.MediaPlayer mp, int width, int height);
    }
    public static interface OnSeekCompleteListener {
        void onSeekComplete(com.dravano.controller.MediaPlayer mp);

    }

    /**
     * Called only for caching types 1 to 5, as mapped in EventHandler.
     */
    public static interface CachingListener {
        public abstract void onCachingSpeed(MediaPlayer mp, int speed);

        public abstract void onCachingStart(MediaPlayer mp);

        public abstract void onCachingPercent(MediaPlayer mp, int percent);

        public abstract void onCachingEnd(MediaPlayer mp);

        public abstract void onCachingSegments(MediaPlayer mp, long[] segments);
    }

    public static interface BufferingListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public static class TrackProvider {
        public SparseArray<MediaTrack> getTracks() {
            throw null;
        }
    }

    /**
     * Called from both setSubtitle and onOpenSuccess, so either order works: setSubtitle before
     * open is a no-op until open success applies the path. A missing file leaves subtitleShown
     * false, so a later call tries again.
     */
    private void showSubtitle() {
        MGplayer.MyPrintln("subtitle:"+subtitlePath);
        if (subtitlePath!=null && prepared && !subtitleShown) {
            if (subtitleExists(subtitlePath)) {
                player.setConfig(503, subtitlePath);
                player.setConfig(504, "0");
                MGplayer.MyPrintln("showSubtitle success");
                subtitleShown = true;
            }
        }
    }

    public void setSubtitle(String path) {
        Log.d("MediaPlayer", "setSubtitle:"+path);
        this.subtitlePath = path;
        showSubtitle();
    }

    /**
     * File.exists is true for a directory too, so a directory path passes.
     */
    public boolean subtitleExists(String subtitlePath) {
        if (subtitlePath == null)
            return false;

        File dir = new File(subtitlePath);
        if (dir.exists()) {
            return true;
        }
        return false;
    }
    /**
     * Counts the ";"-separated pieces of config 402 minus one: "a;b;c" gives 2, and "" splits into
     * one empty piece and gives 0. String.split drops trailing empty pieces, so "a;b;" counts as
     * 1. Without a player the count is 1.
     */
    public int getTrackCount() {
        if (player!=null) {
            String[] trackList = player.getConfig(402).split(";");
            if (trackList!=null)
                return trackList.length - 1;
        }
        return 1;
    }
}
