/*
 * Stand-in for APlayer (com.aplayer.aplayerandroid.APlayerAndroid), the native media player, not
 * rebuilt: it has no decoder and draws nothing. Written from the call sites.
 */
package com.aplayer.aplayerandroid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * open checks on a background thread that the source is there (an http(s) URL answers a GET
 * below status 400; anything else is a file path that exists), then reports on the main looper
 * onOpenSuccess and onOpenComplete(true), or onOpenComplete(false). play moves to state 4
 * (playing); the position is a clock that runs while playing. The duration and video size stay 0
 * (unknown). Buffer, subtitle, surface and system-player events are never reported.
 */
public class APlayerAndroid {

    public interface OnOpenSuccessListener {
        void onOpenSuccess();
    }

    public interface OnOpenCompleteListener {
        void onOpenComplete(boolean success);
    }

    public interface OnPlayStateChangeListener {
        void onPlayStateChange(int currentState, int preState);
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete(String result);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnBufferListener {
        void onBuffer(int progress);
    }

    public interface OnSurfaceDestroyListener {
        void onSurfaceDestroy();
    }

    public interface OnShowSubtitleListener {
        void onShowSubtitle(String subtitle);
    }

    public interface OnSystemPlayerFailListener {
        void onSystemPlayerFail();
    }

    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int CHECK_TIMEOUT_MS = 5000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> config = new HashMap<>();
    private OnOpenSuccessListener openSuccessListener;
    private OnOpenCompleteListener openCompleteListener;
    private OnPlayStateChangeListener playStateChangeListener;
    private OnSeekCompleteListener seekCompleteListener;
    private int state = STATE_CLOSED;
    /** Bumped by every open and close, so the check of an earlier source is dropped. */
    private int openId;
    private boolean playWhenOpened;
    private long basePosition;
    private long playingSince;

    public void useSystemPlayer(boolean use) {
    }

    /** The value last set for the id, or "". */
    public String getConfig(int id) {
        String value = config.get(id);
        return value == null ? "" : value;
    }

    public void setConfig(int id, String value) {
        config.put(id, value);
    }

    public void setView(SurfaceView view) {
    }

    public void setView(Surface surface) {
    }

    public void open(String url) {
        close();
        int id = openId;
        setState(STATE_OPENING);
        new Thread(() -> {
            boolean ok = isReachable(url);
            main.post(() -> onChecked(id, ok));
        }, "APlayer-open").start();
    }

    /** Before the open has finished, playback starts once it has. */
    public void play() {
        if (state == STATE_OPENING) {
            playWhenOpened = true;
        } else if (state == STATE_PAUSED) {
            playingSince = SystemClock.elapsedRealtime();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        playWhenOpened = false;
        if (state == STATE_PLAYING) {
            basePosition = getPosition();
            setState(STATE_PAUSED);
        }
    }

    public void close() {
        openId++;
        playWhenOpened = false;
        basePosition = 0;
        if (state != STATE_CLOSED) {
            setState(STATE_CLOSED);
        }
    }

    public void destroy() {
        close();
    }

    public int getPosition() {
        long running = state == STATE_PLAYING ? SystemClock.elapsedRealtime() - playingSince : 0;
        return (int) (basePosition + running);
    }

    public void setPosition(int position) {
        if (state != STATE_PAUSED && state != STATE_PLAYING) {
            return;
        }
        basePosition = position;
        playingSince = SystemClock.elapsedRealtime();
        main.post(() -> {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete();
            }
        });
    }

    public int getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public void setOnOpenSuccessListener(OnOpenSuccessListener listener) {
        openSuccessListener = listener;
    }

    public void setOnOpenCompleteListener(OnOpenCompleteListener listener) {
        openCompleteListener = listener;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        playStateChangeListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /** Live sources have no end, so completion is never reported. */
    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
    }

    public void setOnBufferListener(OnBufferListener listener) {
    }

    public void setOnSurfaceDestroyListener(OnSurfaceDestroyListener listener) {
    }

    public void setOnShowSubtitleListener(OnShowSubtitleListener listener) {
    }

    public void setOnSystemPlayerFailListener(OnSystemPlayerFailListener listener) {
    }

    private void onChecked(int id, boolean ok) {
        if (id != openId) {
            return;
        }
        if (!ok) {
            setState(STATE_CLOSED);
            if (openCompleteListener != null) {
                openCompleteListener.onOpenComplete(false);
            }
            return;
        }
        setState(STATE_PAUSED);
        if (openSuccessListener != null) {
            openSuccessListener.onOpenSuccess();
        }
        if (openCompleteListener != null) {
            openCompleteListener.onOpenComplete(true);
        }
        if (playWhenOpened) {
            play();
        }
    }

    private void setState(int newState) {
        int preState = state;
        state = newState;
        if (playStateChangeListener != null) {
            playStateChangeListener.onPlayStateChange(newState, preState);
        }
    }

    private static boolean isReachable(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return new File(url.startsWith("file://") ? url.substring("file://".length()) : url).exists();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CHECK_TIMEOUT_MS);
            connection.setReadTimeout(CHECK_TIMEOUT_MS);
            try {
                return connection.getResponseCode() < 400;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
