/*
 * Runs the home screen of a TV live-channel player: a category column, a channel column and a
 * small preview window, with playback through ExoPlayer or the TVCore engine. restoreSelection
 * reads the saved category and channel, fills both lists and calls playCurrentChannel, which plays
 * an http URL directly or starts TVCore for a tvbus URL. TVCore answers with TVBusEvent callbacks;
 * onPrepared supplies the http URL that ExoPlayer then plays, and onInfo feeds the stall and retry
 * checks. D-pad keys move focus between the columns and the preview through messages on
 * messageHandler. The retry counters and the playback deadline are fields shared between the event
 * callbacks and the player listener.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.PreferenceStore;
import app.util.AppConfig;
import app.util.ToastMessages;

import app.listener.ItemListener;

import com.lanvelor.adapter.HomeChannelAdapter;
import com.lanvelor.adapter.HomeClassifyAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.model.ChannelUrlItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.TVBusEvent;
import com.lanvelor.view.NetSpeedView;
import com.lanvelor.view.TvEpgRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fun.tv.go.south.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {


    private TvEpgRecyclerView classifyRecycler;
    private LinearLayoutManager classifyLayoutManager;
    private TvEpgRecyclerView channelRecycler;
    private LinearLayoutManager channelLayoutManager;

    private HomeClassifyAdapter classifyAdapter;
    private HomeChannelAdapter channelAdapter;

    /**
     * One list instance is reused and handed to channelAdapter; it is cleared and refilled in
     * place whenever the category changes.
     */
    private List<LiveChannelInfo> channelList = new ArrayList<>();
    private int classifyIndex;
    private int channelIndex;
    /**
     * Replaced only by a name match in restoreSelection, the default fallback, or a click on a
     * different channel.
     */
    private LiveChannelInfo currentChannel;//当前播放的频道
    private TVCore tvCore = null;
    /**
     * A System.nanoTime value; checkPlaybackStall replays the channel once time passes it and the
     * player is not ready. Long.MAX_VALUE keeps that check off while TVCore is still preparing.
     */
    private long playDeadline = 0;
    /**
     * Set by onStop and cleared by onResume or the restart event; while true, every TVBusEvent is
     * dropped.
     */
    private boolean stopped = false;

    private PlayerView playerView;
    private NetSpeedView netSpeedView;
    private SimpleExoPlayer exoPlayer;
    private DefaultTrackSelector trackSelector;
    private int playbackState; //播放器当前的状态
    private int hlsLastConn; //TVCore回调传来的hls_last_conn
    private String playUrl;
    private DataSource.Factory dataSourceFactory;
    /**
     * Holds the "buffer" value from the latest onInfo event; checkPlaybackStall uses it together
     * with hlsLastConn.
     */
    private int bufferSize;

    /**
     * Counts TVCore restarts made by retryPlayback since the last tvbus start in
     * playCurrentChannel, which resets it to 0.
     */
    private int retryCount;

    /**
     * Turns 'what' codes into UI work on the thread that built the activity: 11 to 15 show the
     * TVBus error toasts posted by handleTvEvent, 1001 restarts the channel, 1002 focuses the
     * preview, 1003 focuses a list row.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View focusView;
            switch (msg.what) {
                case 12:
                    Toast.makeText(context, ToastMessages.TvBus.ENGINE_ERROR, Toast.LENGTH_SHORT).show();
                    break;
                case 14:
                    Toast.makeText(context, ToastMessages.TvBus.LICENSE_ERROR, Toast.LENGTH_LONG).show();
                    break;
                case 13:
                    Toast.makeText(context, ToastMessages.TvBus.LICENSE_NOT_FOUND, Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    Toast.makeText(context, ToastMessages.TvBus.COM_ERROR, Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    Toast.makeText(context, ToastMessages.TvBus.API_NO_AUTH, Toast.LENGTH_SHORT).show();
                    break;
                case 1001: // 重新播放当前频道
                    // TVCore is stopped before replaying, so the tvbus path starts from a fresh
                    // tvCore.start call.
                    tvCore.stop();
                    playCurrentChannel();
                    break;
                case 1002: // 焦点移到播放窗口
                    findViewById(R.id.playerView).requestFocus();
                    break;

                case 1003: // 让列表中指定位置的条目获取焦点
                    // focusItemAt packs the layout manager into obj and the row position into
                    // arg1.
                    RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) msg.obj;
                    // Returns null when the row is not laid out yet; the null check then skips the
                    // focus request.
                    focusView = layoutManager.findViewByPosition(msg.arg1);
                    logger.info("focusView is null=" + (focusView == null));
                    if (focusView != null) {
                        focusView.setFocusable(true);
                        focusView.setFocusableInTouchMode(true);
                        focusView.requestFocus();
                    }
                    break;
            }
        }
    };

    private void setNetSpeedVisible(boolean visible) {
        netSpeedView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void playCurrentChannel() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
        // Saving before playing means the channel is remembered even if playback later fails.
        saveCurrentChannel();
        initPlayer();

        List<ChannelUrlItem> channelUrlItemList = currentChannel.getUrl();
        if (channelUrlItemList != null && channelUrlItemList.size() > 0) {
            String starPlayUrl = channelUrlItemList.get(0).getPath();
            logger.info("starPlayUrl=" + starPlayUrl);
            if (!TextUtils.isEmpty(starPlayUrl) && starPlayUrl.indexOf("tvbus") == 0) {
                // The deadline stays open until onPrepared reaches startExoPlayback, which sets a
                // real 10-second limit. The counters are cleared so stale onInfo values from the
                // previous channel do not trigger a stop or retry.
                playDeadline = Long.MAX_VALUE;
                retryCount = 0;
                bufferSize = 0;
                hlsLastConn = 0;
                tvCore.start(starPlayUrl);

            } else if (starPlayUrl != null && starPlayUrl.startsWith("http")) {
                playUrl = starPlayUrl;
                runExoPlayback();
            }
        }
    }

    private void postNetSpeed(String text) {
        runOnUiThread(() -> showNetSpeedText(text));
    }

    private MediaSource createMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        return createMediaSourceForType(uri, dataSourceFactory, null);
    }

    private MediaSource createMediaSourceForType(Uri uri, DataSource.Factory dataSourceFactory, String type) {
        // With no type override, ExoPlayer infers the type from the URI, mainly its extension: a
        // path ending ".m3u8" gives TYPE_HLS, ".mpd" gives TYPE_DASH, and an unknown ending gives
        // TYPE_OTHER, played progressively.
        @C.ContentType int contentType = Util.inferContentType(uri, type);
        switch (contentType) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Called only for onInfo, after handleTvEvent has already stored hls_last_conn and buffer from
     * the same payload, so both checks below see current values.
     */
    private void updateDownloadRate(String jsonStr) {
        JSONObject object = null;
        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            return;
        }
        //网速
        int downloadRate = object.optInt("download_rate", 0);
        // Integer math: a download_rate of 250000 gives 2000000 after this line and 2000 after the
        // division below.
        downloadRate = downloadRate * 8;
        downloadRate = downloadRate / 1000;
        final int finalDownloadRate = downloadRate;
        // Called on the main thread by the EventBus handler, so runOnUiThread runs each check at
        // once, the stall check before the retry check.
        runOnUiThread(this::checkPlaybackStall);
        runOnUiThread(() -> retryPlayback(finalDownloadRate));
    }

    /**
     * Worked case: a saved category "5" found at index 2 of liveCateList sets classifyIndex 2. A
     * saved name matching entry 3 of that category's channel list then sets channelIndex 3 and
     * currentChannel.
     */
    private void restoreSelection() {
        boolean isMatchClassifyId = false;
        int classifyId = AppConfig.Classify.defaultId;
        String spClassifyId = new PreferenceStore(context).getString("save_classify_id");
        if (!TextUtils.isEmpty(spClassifyId)) {
            // The saved category id is searched in liveCateList. If it is absent, classifyId
            // reverts to the default below, while classifyIndex keeps its earlier value.
            classifyId = Integer.parseInt(spClassifyId);

            if (MyApplication.liveCateList != null && !MyApplication.liveCateList.isEmpty()) {
                for (int index = 0; index < MyApplication.liveCateList.size(); index++) {
                    if (MyApplication.liveCateList.get(index).getCateid() == classifyId) {
                        isMatchClassifyId = true;
                        classifyIndex = index;
                        break;
                    }
                }
            }
        } else {
            classifyIndex = 0;
        }
        if (!isMatchClassifyId) {
            classifyId = AppConfig.Classify.defaultId;
        }
        logger.info("classifyId=" + classifyId + ",classifyIndex=" + classifyIndex + ",isMatchClassifyId=" + isMatchClassifyId);
        if (MyApplication.liveCateList != null && !MyApplication.liveCateList.isEmpty()) {
            classifyAdapter.setNewData(MyApplication.liveCateList);
            classifyLayoutManager.scrollToPosition(classifyIndex);
            // Deferred so the highlight runs on a later pass than setNewData and scrollToPosition.
            classifyRecycler.postDelayed(this::highlightClassify, 100);
        }

        String spChannelName = new PreferenceStore(context).getString("save_channel_name");
        if (TextUtils.isEmpty(spChannelName)) {
            channelIndex = 0;
        } else {
            // The name is searched only inside classifyId's list, so a channel is found only if it
            // was saved together with its category.
            if (MyApplication.liveCateList != null && !MyApplication.liveCateList.isEmpty()) {
                if (MyApplication.liveChannelMap != null) {
                    List<LiveChannelInfo> infos = MyApplication.liveChannelMap.get(classifyId);
                    if (infos != null && !infos.isEmpty()) {
                        for (int i = 0; i < infos.size(); i++) {
                            if (spChannelName.equals(infos.get(i).getDname())) {
                                channelIndex = i;
                                currentChannel = infos.get(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // With no match on the first run, playback falls back to the first channel of the default
        // category. On later runs currentChannel may still hold the earlier channel, so this
        // fallback is skipped.
        if (currentChannel == null) {
            classifyIndex = 0;
            channelIndex = 0;
            // The list shown is then the default category's too.
            classifyId = AppConfig.Classify.defaultId;
            if (MyApplication.liveChannelMap != null) {
                currentChannel = Objects.requireNonNull(MyApplication.liveChannelMap.get(AppConfig.Classify.defaultId)).get(channelIndex);
            }
        }
        channelList.clear();
        channelList.addAll(Objects.requireNonNull(MyApplication.liveChannelMap.get(classifyId)));
        // The adapter marks the playing row by seq, not by position, so the mark follows the
        // channel across category lists.
        channelAdapter.setPlayingSeq(Integer.parseInt(currentChannel.getSeq()));
        channelAdapter.setNewData(channelList);
        channelLayoutManager.scrollToPosition(channelIndex);
        channelRecycler.postDelayed(this::highlightChannel, 100);
        logger.info("spChannelName =" + spChannelName + ",channelIndex =" + channelIndex);
        playCurrentChannel();
    }

    /**
     * Builds the player once and reuses it; releasePlayer sets exoPlayer to null, so the next call
     * builds a fresh one. dataSourceFactory is only assigned here, which is why startExoPlayback
     * calls this first.
     */
    private void initPlayer() {
        // Create a default TrackSelector
        if (exoPlayer == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            dataSourceFactory = MyApplication.getInstance().getDataSourceFactory();
            exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .build();

            exoPlayer.setPlayWhenReady(true);
            playerView.setPlayer(exoPlayer);
            //设置页面尺寸，可锁定尺寸
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {
                    logger.info("playWhenReady =" + playWhenReady + ",playbackState =" + state);
                    // Stored for checkPlaybackStall, which replays only while this is not
                    // STATE_READY.
                    playbackState = state;
                    switch (state) {
                        case Player.STATE_IDLE:
                        case Player.STATE_BUFFERING:
                            setNetSpeedVisible(true);
                            break;
                        case Player.STATE_READY:
                            setNetSpeedVisible(false);
                            break;
                        case Player.STATE_ENDED:
                            // Expires the deadline at once, so the next onInfo-driven
                            // checkPlaybackStall replays an ended stream.
                            playDeadline = System.nanoTime();
                            setNetSpeedVisible(false);
                            break;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Errors are only logged; recovery relies on the deadline and TVCore checks.
                    switch (error.type) {
                        case ExoPlaybackException.TYPE_SOURCE:
                            logger.info("ExoPlaybackException TYPE_SOURCE=" + error.getSourceException());
                            break;
                        case ExoPlaybackException.TYPE_RENDERER:
                            logger.info("ExoPlaybackException TYPE_RENDERER=" + error.getRendererException());
                            break;
                        case ExoPlaybackException.TYPE_UNEXPECTED:
                            // 发生了未知错误的异常
                            logger.info("ExoPlaybackException TYPE_UNEXPECTED=" + error.getUnexpectedException());
                            break;
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });
        }
    }

    private void initViews() {
        classifyRecycler = findViewById(R.id.rvClassify);
        classifyLayoutManager = new LinearLayoutManager(context);
        classifyRecycler.setLayoutManager(classifyLayoutManager);
        classifyAdapter = new HomeClassifyAdapter(context);
        classifyAdapter.setFocusListener(this::onClassifySelected);
        classifyRecycler.setAdapter(classifyAdapter);

        channelRecycler = findViewById(R.id.rvChannel);
        channelLayoutManager = new LinearLayoutManager(context);
        channelRecycler.setLayoutManager(channelLayoutManager);
        channelAdapter = new HomeChannelAdapter(context);
        // Moving focus over a channel only tracks its index; playback changes only on click.
        channelAdapter.setFocusListener(new ItemListener() {
            @Override
            public void onItemAction(View view, int pos) {
                channelIndex = pos;
            }
        });
        channelAdapter.setOnItemClickListener(this::onChannelClick);
        channelRecycler.setAdapter(channelAdapter);

        findViewById(R.id.playerView).setOnClickListener(this::onPlayerClick);

        playerView = findViewById(R.id.player_view);
        netSpeedView = findViewById(R.id.netSpeedView);

        // After 2 seconds the preview window takes focus, whatever was restored into the lists.
        messageHandler.sendEmptyMessageDelayed(1002, 2000);

    }

    /**
     * Two independent checks. When hls_last_conn exceeds 20 and buffer exceeds 50, ExoPlayer is
     * stopped without resetting. Separately, once the deadline has passed and the player is not
     * ready, the whole channel is replayed.
     */
    private void checkPlaybackStall() {
        if (hlsLastConn > 20 && bufferSize > 50) {
            if (exoPlayer != null) {
                exoPlayer.stop(false);
            }
        }
        if (System.nanoTime() > playDeadline && playbackState != Player.STATE_READY) {
            playCurrentChannel();
        }
    }

    private void retryPlayback(int downloadRate) {
        // retryCount is tested before incrementing, so values 0 through 3 pass and a channel gets
        // at most four TVCore restarts per playCurrentChannel.
        if (hlsLastConn > 15 && downloadRate == 0 && retryCount <= 3) {
            retryCount++;
            tvCore.stop();
            List<ChannelUrlItem> channelUrlItemList = currentChannel.getUrl();
            if (channelUrlItemList != null && channelUrlItemList.size() > 0) {
                String starPlayUrl = channelUrlItemList.get(0).getPath();
                tvCore.start(starPlayUrl);
            }
        }

    }


    private void highlightClassify() {
        classifyAdapter.setSelectedPosition(classifyIndex);
        classifyAdapter.notifyItemChanged(classifyIndex);
    }

    private void highlightChannel() {
        channelAdapter.setSelectedPosition(channelIndex);
        channelAdapter.notifyItemChanged(channelIndex);
    }

    /**
     * Focusing a category only swaps the channel list shown; the playing channel and channelIndex
     * are left unchanged.
     */
    private void onClassifySelected(View view, int position) {
        if (MyApplication.liveChannelMap == null) {
            return;
        }
        channelList.clear();
        classifyIndex = position;
        logger.info("position=" + position + ",Cateid=" + MyApplication.liveCateList.get(position).getCateid());
        List<LiveChannelInfo> tmpList = MyApplication.liveChannelMap.get(MyApplication.liveCateList.get(position).getCateid());
        logger.info("is null=" + (tmpList == null));
        if (tmpList != null) {
            channelList.addAll(tmpList);
        }
        channelAdapter.setNewData(channelList);
    }

    private void onChannelClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicking the channel already playing, compared by seq string, does not restart it.
        if (TextUtils.equals(channelList.get(position).getSeq(), currentChannel.getSeq())) {
            return;
        }
        currentChannel = channelList.get(position);
        channelIndex = position;
        // notifyDataSetChanged redraws every row so the old playing mark is cleared too.
        channelAdapter.setPlayingSeq(Integer.parseInt(currentChannel.getSeq()));
        channelAdapter.notifyDataSetChanged();
        playCurrentChannel();
    }

    private void onPlayerClick(View view) {
        // The preview player and TVCore are released before the full-screen activity starts. The
        // restart event later rebuilds them through restoreSelection.
        stopPlayer();
        startActivity(new Intent(context, FullScreenPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void handleExitConfirm(ExitDialog exitDialog, DialogInterface dialogInterface) {
        // Runs on every dismissal of the dialog; only a confirmed exit shuts down.
        if (exitDialog.isExitConfirmed()) {
            stopPlayer();
            MobclickAgent.onProfileSignOff();
            MyApplication.getInstance().getVideoApi().logout();
            stopService(new Intent(this, TVService.class));
            // Posted before killProcess, since nothing runs after the process ends.
            EventBus.getDefault().post(new FinishEvent());
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    private void startExoPlayback() {
        logger.info("playByExoPlayer");
        // 10秒内未开始播放则由checkPlaybackStall重新播放
        playDeadline = System.nanoTime() + 10000000000L;
        if (!TextUtils.isEmpty(playUrl)) {
            initPlayer();
            MediaSource mediaSource = createMediaSource(Uri.parse(playUrl), dataSourceFactory);
            // Both flags false keep the position and state that ExoPlayer already holds, rather
            // than resetting them.
            exoPlayer.prepare(mediaSource, false, false);
        }
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            dataSourceFactory = null;
        }
        // TVCore is stopped on every call, even when no ExoPlayer exists.
        tvCore.stop();
    }

    private void showNetSpeedText(String text) {
        // The unit string from R.string.kbs goes on a second line unless the text already contains
        // it. For example, "250" becomes "250", a newline, then the unit.
        if (!text.contains(getString(R.string.kbs))) {
            netSpeedView.setNetSpeed(text + "\n" + getString(R.string.kbs));
        } else {
            netSpeedView.setNetSpeed(text);
        }
    }

    private void runExoPlayback() {
        ((Activity) context).runOnUiThread(this::startExoPlayback);
    }

    /**
     * Returns false for unparsable JSON or an onPrepared without "http"; otherwise true. Only the
     * onPrepared caller uses the result, and a false value skips playback.
     */
    private boolean handleTvEvent(String event, String result) {
        JSONObject object = null;
        try {
            object = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            return false;
        }
        String content = null;
        if (event.equals("onInited")) {
            int auth = object.optInt("auth");
            // auth -203 posts message 13 and -204 posts 14; messageHandler turns them into the
            // LICENSE_NOT_FOUND and LICENSE_ERROR toasts.
            if (auth == -203) {
                messageHandler.sendEmptyMessage(13);
            }
            if (auth == -204) {
                messageHandler.sendEmptyMessage(14);
            }
            // A missing "tvcore" counts as 1, so an absent field is handled as an init error.
            int tvcore = object.optInt("tvcore", 1);
            if (tvcore == 0) {
                content = "Ready to go!";
            } else {
                messageHandler.sendEmptyMessage(12);
                content = "Init error!";
            }
        }

        if (event.equals("onPrepared")) {
            String http = object.optString("http", null);
            if (http == null) {
                return false;
            }
            // Stored for startExoPlayback, which the onPrepared caller starts right after a true
            // return.
            playUrl = object.optString("http", null);
        }

        if (event.equals("onInfo")) {
            hlsLastConn = object.optInt("hls_last_conn", 0);
            bufferSize = object.optInt("buffer", 0);
            // Left to right in integers: 250000 * 8 = 2000000, / 1000 = 2000, / 8 = 250, shown as
            // the speed text.
            content = "" + object.optInt("download_rate", 0) * 8 / 1000 / 8;
        }

        if (event.equals("onStop")) {
            // A missing errno counts as 1, so only negative codes take this branch.
            if (object.optInt("errno", 1) < 0) {
                content = "stop: " + object.optInt("errno", 1) + "\n" + "0";
                // Codes -210 and -208 skip showing the speed view; any other negative code shows
                // it.
                if (object.optInt("errno", 1) != -210 && object.optInt("errno", 1) != -208) {
                    setNetSpeedVisible(true);
                }
                if (object.optInt("errno", 1) == -104) {
                    // Code -104 schedules message 1001, which stops TVCore and replays the channel
                    // 4 seconds later.
                    messageHandler.sendEmptyMessageDelayed(1001, 4000);
                }
            }
        }
        if (content != null) {
            postNetSpeed(content);
        }
        return true;
    }

    private void stopPlayer() {
        runOnUiThread(this::releasePlayer);
    }

    private void focusItemAt(RecyclerView.LayoutManager layoutManager, int position) {
        logger.info("focusView position=" + position + ",firstVisible=" + ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() + ",lastVisible=" + ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition());
        Message focusMessage = new Message();
        focusMessage.what = 1003;
        focusMessage.arg1 = position;
        focusMessage.obj = layoutManager;

        // A row that is not fully visible may not be laid out, so the list scrolls first and the
        // focus message waits 50 ms. For example, with rows 3 to 9 fully visible, position 12
        // scrolls and waits, while position 5 is focused at once.
        if (position < ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() || position > ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()) {
            layoutManager.scrollToPosition(position);
            messageHandler.sendMessageDelayed(focusMessage, 50);
        } else {
            messageHandler.sendMessage(focusMessage);
        }

    }

    private void saveCurrentChannel() {
        if (currentChannel != null) {
            new PreferenceStore(context).putString("save_channel_name", currentChannel.getDname());
            logger.info("currentChannelInfo=" + currentChannel.getClassifyId() + ",dname =" + currentChannel.getDname());
        }
        // The playing channel's category: restoreSelection looks up the saved channel name only
        // inside it.
        new PreferenceStore(context).putString("save_classify_id", String.valueOf(currentChannel.getClassifyId()));
    }

    @Override
    public void onBackPressed() {
        // The dialog's choice is read only when it is dismissed, through handleExitConfirm.
        ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.setOnDismissListener(dialog -> handleExitConfirm(exitDialog, dialog));
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // tvCore must be set before restoreSelection, because that call ends in
        // playCurrentChannel, which uses it.
        tvCore = MyApplication.getInstance().getTvCore();
        initViews();
        // Runs after initViews because it fills the adapters and layout managers created there.
        restoreSelection();
    }

    @Override
    protected void onDestroy() {
        netSpeedView.stopRotation();
        releasePlayer();
        // Drops pending messages such as a delayed 1001 replay or a 1003 focus so they do not run
        // after destruction.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        // 接收TVBUS events
        if (stopped) {
            return;
        }
        switch (event.event) {
            case "onInited":
            case "onStart":
            case "onQuit":
            case "onStop":
                // onStart and onQuit produce no speed text in handleTvEvent; they only pass its
                // JSON check.
                handleTvEvent(event.event, event.result);
                break;
            case "onInfo":
                handleTvEvent(event.event, event.result);
                // Must follow handleTvEvent, which stores hls_last_conn and buffer from this same
                // payload first.
                updateDownloadRate(event.result);
                break;

            case "onPrepared":
                if (handleTvEvent(event.event, event.result)) {
                    runExoPlayback();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View focusView = getCurrentFocus();
        logger.info("focusView=" + focusView);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                onBackPressed();
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && focusView != null) {
                if (focusView.getId() == R.id.homeChannel_rootView) {
                    focusItemAt(classifyLayoutManager, classifyIndex);
                    // Both highlights are cleared here because focus itself now marks the category
                    // row.
                    channelAdapter.setSelectedPosition(-1);
                    channelAdapter.notifyItemChanged(channelIndex);
                    classifyAdapter.setSelectedPosition(-1);
                    classifyAdapter.notifyItemChanged(classifyIndex);
                    return true;
                } else if (focusView.getId() == R.id.playerView) {
                    focusItemAt(channelLayoutManager, channelIndex);
                    channelAdapter.setSelectedPosition(-1);
                    channelAdapter.notifyItemChanged(channelIndex);
                    return true;
                }
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && focusView != null) {
                // Right from a channel row focuses the preview and keeps that channel highlighted.
                // Right from a category row focuses the first fully visible channel and keeps the
                // category highlighted.
                if (focusView.getId() == R.id.homeChannel_rootView) {
                    messageHandler.sendEmptyMessage(1002);
                    channelAdapter.setSelectedPosition(channelIndex);
                    channelAdapter.notifyItemChanged(channelIndex);
                    return true;
                } else if (focusView.getId() == R.id.homeClassify_rootView) {
                    int firstVisibleChannel = channelLayoutManager.findFirstCompletelyVisibleItemPosition();
                    focusItemAt(channelLayoutManager, firstVisibleChannel);
                    classifyAdapter.setSelectedPosition(classifyIndex);
                    classifyAdapter.notifyItemChanged(classifyIndex);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        logger.info("home onResume");
        super.onResume();
        stopped = false;
    }

    /**
     * The player is not released here. Only the stopped flag is set, so TVBus events are ignored
     * while this activity is in the background; onResume clears it.
     */
    @Override
    protected void onStop() {
        logger.info("home onStop");
        super.onStop();
        stopped = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent eventBusEvent) {
        switch (eventBusEvent.eventAction) {
            // Clears the stopped flag and reloads the saved category and channel. Playback then
            // restarts and rebuilds the player released when full-screen mode began.
            case "action_home_restart_player":
                stopped = false;
                restoreSelection();
                break;
        }
    }

}
