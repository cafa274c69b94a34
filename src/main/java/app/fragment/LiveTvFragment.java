/*
 * Shows a channel list beside an embedded ExoPlayer view and plays the selected channel. initData
 * picks a category and channel from the application's shared channel maps and saved preferences.
 * playCurrentChannel then plays the channel's first URL: an http URL goes straight to ExoPlayer,
 * while a tvbus URL is handed to the TVCore engine. TVCore events reach onEventMainThread through
 * EventBus, and handleTvEvent parses their JSON to update the speed text, the no-program overlay
 * and the toasts. An onPrepared event supplies the http URL for startExoPlayback, and each onInfo
 * event runs the restart checks, which share retryDeadline, playbackState and the engine counters.
 * loadData and onVisibilityLost start and release playback as the tab is shown and hidden.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import app.util.PreferenceStore;
import app.util.ToastMessages;

import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.adapter.HomeChannelAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.ChannelUrlItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.TVBusEvent;
import com.lanvelor.view.CenterTvRecyclerView;
import com.lanvelor.view.NetSpeedView;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: TV home fragment
 */
public class LiveTvFragment extends BaseLazyFragment {

    private CenterTvRecyclerView channelRecycler;
    private LinearLayoutManager channelLayoutManager;
    private HomeChannelAdapter channelAdapter;
    private LiveChannelInfo currentChannel;
    private PlayerView playerView;
    private LinearLayout noProgramView;
    /**
     * The chosen category's channels, copied in initData. Their positions match the adapter
     * positions, and channelIndex indexes into this list.
     */
    private final List<LiveChannelInfo> channels = new ArrayList<>();
    /**
     * Position in channels of the playing channel. Keyboard focus also overwrites it through
     * onChannelFocused, so it can point at a row other than currentChannel.
     */
    private int channelIndex;
    private boolean dataLoaded;
    /**
     * Set in onCreateView after initViews. loadData and onVisibilityLost check it so they never
     * touch views or tvCore before these exist.
     */
    private boolean viewReady;
    private TVCore tvCore = null;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    /**
     * The http URL ExoPlayer plays. It is either the channel's own http path or the one TVCore
     * reports in onPrepared.
     */
    private String playUrl;
    /**
     * System.nanoTime value after which checkPlaybackHealth restarts the channel if the player is
     * not READY. It is Long.MAX_VALUE while TVCore is still preparing, and it is set to the
     * current time when playback ends.
     */
    private long retryDeadline = 0;
    private DefaultTrackSelector trackSelector;
    private Context context;
    private NetSpeedView netSpeedView;
    /**
     * Copied from the last onInfo event's hls_last_conn and buffer fields. Both are reset to 0
     * whenever a tvbus channel starts.
     */
    private int hlsConnCount, bufferSize;
    /**
     * retryCount counts engine restarts made by retryIfLowSpeed. playbackState is the last state
     * ExoPlayer reported.
     */
    private int retryCount, playbackState;
    /**
     * The player's volume, read when the player is built. setUserVisibleHint restores it after
     * muting.
     */
    private float volume;
    private boolean stopped = false;

    /**
     * Clicking the row that is already playing (same seq) does nothing. Any other row becomes the
     * current channel, restarts playback and saves the category, name and id that initData reads
     * back. currentChannel must already be set by initData.
     */
    private void onChannelItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!TextUtils.equals(channels.get(position).getSeq(), currentChannel.getSeq())) {
            currentChannel = channels.get(position);
            channelIndex = position;
            // The seq must be numeric, or parseInt throws NumberFormatException.
            channelAdapter.setPlayingSeq(Integer.parseInt(currentChannel.getSeq()));
            channelAdapter.notifyDataSetChanged();
            playCurrentChannel();
            PreferenceStore sp = new PreferenceStore(context);
            sp.putString("save_classify_id", String.valueOf(currentChannel.getClassifyId()));
            sp.putString("save_channel_name", currentChannel.getDname());
            sp.putString("save_channel_id", currentChannel.getId());
        }
    }

    /**
     * Releases this fragment's player and engine before opening the full-screen activity, so the
     * two never play at once.
     */
    private void onFullScreenClick(View view) {
        releasePlayback();
        Intent intent = new Intent(context, FullScreenPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startExoPlayback() {
        logger.log("playByExoPlayer");
        // the stream gets ten seconds to reach the ready state before it is restarted
        retryDeadline = System.nanoTime() + 10000000000L;
        // With an empty URL nothing is prepared, but the deadline above still runs. A later health
        // check then restarts the channel.
        if (!TextUtils.isEmpty(playUrl)) {
            initPlayer();
            MediaSource mediaSource = buildMediaSource(Uri.parse(playUrl), dataSourceFactory);
            // resetPosition and resetState are false, so an existing player is reused. Because
            // playWhenReady was set in initPlayer, playback starts as soon as data is ready.
            player.prepare(mediaSource, false, false);
        }
    }

    /**
     * Releases the player and clears it and its data source factory, so the next initPlayer builds
     * fresh ones. The engine is stopped even when no player existed, which requires tvCore to be
     * set.
     */
    private void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            dataSourceFactory = null;
        }
        tvCore.stop();
    }

    private void updateNetSpeed(String speed) {
        // Any text containing a minus sign shows as zero. For example, "stop: -104\n0" from
        // handleTvEvent displays as "0" plus the kbs label. "250" displays as "250" plus the
        // label.
        if (speed.contains("-")) {
            netSpeedView.setNetSpeed("0\n" + getString(R.string.kbs));
            return;
        }
        netSpeedView.setNetSpeed(speed + "\n" + getString(R.string.kbs));
    }

    /**
     * Returns false when the result is not valid JSON or an onPrepared event has no http field,
     * and true otherwise. Only the onPrepared case in onEventMainThread acts on the return value.
     */
    private boolean handleTvEvent(String event, String result) {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return false;
        }
        String debugString = null;
        int errno = 0;
        // auth -203 posts message 13 and -204 posts message 14, each a long toast. A missing
        // tvcore field defaults to 1, so it counts as an init error and posts message 12.
        if (event.equals("onInited")) {
            int auth = json.optInt("auth");
            if (auth == -203) {
                messageHandler.sendEmptyMessage(13);
            } else if (auth == -204) {
                messageHandler.sendEmptyMessage(14);
            }
            int errorCode = json.optInt("tvcore", 1);
            if (errorCode == 0) {
                debugString = "Ready to go!";
            } else {
                messageHandler.sendEmptyMessage(12);
                debugString = "Init error!";
            }
        }
        // The http URL is stored for startExoPlayback. When it is missing, the method returns
        // false and the caller does not start ExoPlayer.
        if (event.equals("onPrepared")) {
            String httpPlayUrl = json.optString("http", null);
            if (httpPlayUrl == null) {
                return false;
            }
            playUrl = json.optString("http", null);
        }
        if (event.equals("onInfo")) {
            hlsConnCount = json.optInt("hls_last_conn", 0);
            bufferSize = json.optInt("buffer", 0);
            // Integer steps: a download_rate of 250000 gives 2000000, then 2000, then 250, and
            // "250" is shown.
            int downloadRate = json.optInt("download_rate", 0) * 8 / 1_000 / 8;
            debugString = String.valueOf(downloadRate);
        }
        // A missing errno defaults to 1, which shows nothing. A negative errno shows a stop line,
        // and the net-speed view becomes visible unless the errno is -210 or -208.
        if (event.equals("onStop")) {
            errno = json.optInt("errno", 1);
            if (json.optInt("errno", 1) < 0) {
                debugString = "stop: " + json.optInt("errno", 1) + "\n0";
                if (json.optInt("errno", 1) != -210 && json.optInt("errno", 1) != -208) {
                    showNetSpeed(true);
                }
            }
        }
        // errno stays 0 for every event except onStop, so all other events hide the overlay. Only
        // -104 and -105 show it and hide the speed view.
        if (errno == -104 || errno == -105) {
            noProgramView.setVisibility(View.VISIBLE);
            showNetSpeed(false);
        } else {
            noProgramView.setVisibility(View.INVISIBLE);
        }
        if (debugString != null) {
            updateNetSpeedOnUi(debugString);
        }
        return true;
    }

    /**
     * context is the hosting activity stored in onCreateView, which the cast relies on.
     */
    private void playPreparedSource() {
        ((Activity) context).runOnUiThread(() -> startExoPlayback());
    }

    /**
     * getActivity is dereferenced, so the fragment must be attached when this runs.
     */
    private void stopPlaybackOnUi() {
        getActivity().runOnUiThread(() -> stopPlayback());
    }

    /**
     * Saves only the name and id. The category key is written by the click handler and by
     * initData.
     */
    private void saveCurrentChannel() {
        if (currentChannel != null) {
            new PreferenceStore(context).putString("save_channel_name", currentChannel.getDname());
            new PreferenceStore(context).putString("save_channel_id", currentChannel.getId());
            logger.log("currentChannelInfo=" + currentChannel.getClassifyId() + ",dname =" + currentChannel.getDname());
        }
    }

    /**
     * INVISIBLE rather than GONE, so the view keeps its place in the layout.
     */
    private void showNetSpeed(boolean visible) {
        netSpeedView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * An existing player is stopped but kept for reuse. Only the first URL of the channel is used,
     * and a path that is neither tvbus-prefixed nor http leaves playback stopped.
     */
    private void playCurrentChannel() {
        if (player != null) {
            player.stop();
        }
        saveCurrentChannel();
        initPlayer();
        List<ChannelUrlItem> urls = currentChannel.getUrl();
        if (urls != null) {
            if (urls.size() > 0) {
                String playUrl = urls.get(0).getPath();
                logger.log("starPlayUrl=" + playUrl);
                if (!TextUtils.isEmpty(playUrl) && playUrl.indexOf("tvbus") == 0) {
                    // The deadline stays infinite until onPrepared leads to startExoPlayback, so
                    // the health check cannot restart the channel while the engine is still
                    // preparing. The counters start fresh for each channel.
                    retryDeadline = Long.MAX_VALUE;
                    retryCount = hlsConnCount = bufferSize = 0;
                    tvCore.start(playUrl);
                } else if (playUrl != null && playUrl.startsWith("http")) {
                    this.playUrl = playUrl;
                    playPreparedSource();
                }
            }
        }
    }

    /**
     * The engine is stopped at once on the calling thread. The posted stopPlayback then releases
     * the player and stops the engine a second time.
     */
    private void releasePlayback() {
        stopPlaybackOnUi();
        tvCore.stop();
    }

    private void updateNetSpeedOnUi(final String data) {
        getActivity().runOnUiThread(() -> updateNetSpeed(data));
    }

    /**
     * Util.inferContentType reads the URI's file extension, for example .m3u8 for HLS or .mpd for
     * DASH. Anything unrecognised becomes a progressive source.
     */
    private MediaSource buildMediaSource(Uri uri, DataSource.Factory mediaDataSourceFactory) {
        return buildMediaSourceByType(uri, mediaDataSourceFactory, null);
    }

    private MediaSource buildMediaSourceByType(Uri uri, DataSource.Factory mediaDataSourceFactory, String overrideExtension) {
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Here the rate is not divided by 8 again: a download_rate of 250000 gives 2000. Any raw value
     * below 125 gives 0 (124 × 8 / 1000 = 0), which retryIfLowSpeed treats as stalled. The two
     * checks are posted in order, health check first.
     */
    private void handleTvInfo(String result) {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }
        int downloadRate = json.optInt("download_rate", 0) * 8 / 1_000;
        getActivity().runOnUiThread(() -> checkPlaybackHealth());
        getActivity().runOnUiThread(() -> retryIfLowSpeed(downloadRate));
    }

    /**
     * The category is the priority one if it has channels, otherwise the saved one if liveCateList
     * contains it, otherwise the default. The saved channel is then matched by id, then by name,
     * within that category. If nothing matches, the first channel of the default category is used.
     * On a repeat call, a channel kept from the earlier run stays selected when neither match
     * succeeds.
     */
    private void initData() {
        logger.log("initData....");
        int classifyId = AppConfig.Classify.defaultId;
        boolean isMatchClassifyId = false;
        // The priority branch preselects that category's first channel, but the saved-channel
        // lookup below can still replace it.
        if (MyApplication.liveChannelMap != null && MyApplication.liveChannelMap.get(AppConfig.Classify.priorityId) != null && !MyApplication.liveChannelMap.get(AppConfig.Classify.priorityId).isEmpty()) {
            classifyId = AppConfig.Classify.priorityId;
            currentChannel = MyApplication.liveChannelMap.get(AppConfig.Classify.priorityId).get(0);
            channelIndex = 0;
        } else {
            PreferenceStore sp = new PreferenceStore(context);
            String saveClassifyId = sp.getString("save_classify_id");
            int classifyIndex = 0;
            if (!TextUtils.isEmpty(saveClassifyId)) {
                // The saved category id must be numeric, or parseInt throws.
                classifyId = Integer.parseInt(saveClassifyId);
                if (MyApplication.liveCateList != null && !MyApplication.liveCateList.isEmpty()) {
                    for (int i = 0; i < MyApplication.liveCateList.size(); i++) {
                        if (MyApplication.liveCateList.get(i).getCateid() == classifyId) {
                            classifyIndex = i;
                            isMatchClassifyId = true;
                            break;
                        }
                    }
                }
            }
            // A saved category that is absent from liveCateList falls back to the default, even
            // though it was parsed.
            if (!isMatchClassifyId) {
                classifyId = AppConfig.Classify.defaultId;
            }
            logger.log("classifyId=" + classifyId + ",classifyIndex=" + classifyIndex + ",isMatchClassifyId=" + isMatchClassifyId);
        }
        PreferenceStore sp = new PreferenceStore(context);
        String saveChanName = sp.getString("save_channel_name");
        String saveChanId = new PreferenceStore(context).getString("save_channel_id");
        // With no saved name, both lookups are skipped, even if an id was saved.
        if (!TextUtils.isEmpty(saveChanName)) {
            boolean isMatchNameAndId = false;
            if (MyApplication.liveCateList != null && !MyApplication.liveCateList.isEmpty() && MyApplication.liveChannelMap != null) {
                List<LiveChannelInfo> channelList = MyApplication.liveChannelMap.get(classifyId);
                if (channelList != null && !channelList.isEmpty()) {
                    for (int j = 0; j < channelList.size(); j++) {
                        if (!TextUtils.equals(saveChanId, channelList.get(j).getId())) {
                            continue;
                        }
                        isMatchNameAndId = true;
                        channelIndex = j;
                        currentChannel = channelList.get(j);
                        break;
                    }
                    // Runs only when no channel has the saved id. The first channel whose name
                    // matches wins.
                    if (!isMatchNameAndId) {
                        for (int k = 0; k < channelList.size(); k++) {
                            if (saveChanName.equals(channelList.get(k).getDname())) {
                                channelIndex = k;
                                currentChannel = channelList.get(k);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            channelIndex = 0;
        }
        if (currentChannel == null) {
            channelIndex = 0;
            // The list shown is then the default category's too.
            classifyId = AppConfig.Classify.defaultId;
            if (MyApplication.liveChannelMap != null) {
                // The default category must be in the map with at least one channel.
                currentChannel = MyApplication.liveChannelMap.get(AppConfig.Classify.defaultId).get(channelIndex);
            }
        }
        PreferenceStore pre = new PreferenceStore(context);
        // currentChannel must be non-null here, and liveChannelMap must hold classifyId, or the
        // lines below throw.
        pre.putString("save_classify_id", String.valueOf(currentChannel.getClassifyId()));
        pre.putString("save_channel_name", currentChannel.getDname());
        pre.putString("save_channel_id", currentChannel.getId());
        this.channels.clear();
        this.channels.addAll(MyApplication.liveChannelMap.get(classifyId));
        channelAdapter.setPlayingSeq(Integer.parseInt(currentChannel.getSeq()));
        channelAdapter.setNewData(this.channels);
        channelLayoutManager.scrollToPosition(channelIndex);
        // Delayed by 100 ms, so the selection is applied after the scroll requested above.
        channelRecycler.postDelayed(() -> refreshChannelSelection(), 100);
        logger.log("channelIndex =" + channelIndex);
        playCurrentChannel();
    }

    /**
     * Builds the player only when none exists. Callers therefore share one instance until
     * stopPlayback releases it. Extension renderers are preferred over platform ones when
     * available.
     */
    private void initPlayer() {
        if (player == null) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            // The data source factory comes from the application, so it is shared with its other
            // users.
            dataSourceFactory = MyApplication.getInstance().getDataSourceFactory();
            player = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            volume = player.getVolume();
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onSeekProcessed() {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {
                    logger.log("playWhenReady =" + playWhenReady + ",playbackState =" + state);
                    // Stored for checkPlaybackHealth, which restarts the channel whenever this is
                    // not READY after the deadline.
                    playbackState = state;
                    switch (state) {
                        case Player.STATE_BUFFERING:
                        case Player.STATE_IDLE:
                            showNetSpeed(true);
                            break;
                        case Player.STATE_ENDED:
                            // Moving the deadline to now lets the next health check restart the
                            // channel after the stream ends.
                            retryDeadline = System.nanoTime();
                            showNetSpeed(false);
                            break;
                        case Player.STATE_READY:
                            noProgramView.setVisibility(View.INVISIBLE);
                            showNetSpeed(false);
                            break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // The overlay is shown and the error logged, but nothing restarts here.
                    // Because the state is not READY, the next health check past the deadline
                    // restarts the channel.
                    noProgramView.setVisibility(View.VISIBLE);
                    switch (error.type) {
                        case ExoPlaybackException.TYPE_SOURCE:
                            logger.log("ExoPlaybackException TYPE_SOURCE=" + error.getSourceException());
                            break;
                        case ExoPlaybackException.TYPE_RENDERER:
                            logger.log("ExoPlaybackException TYPE_RENDERER=" + error.getRendererException());
                            break;
                        case ExoPlaybackException.TYPE_UNEXPECTED:
                            logger.log("ExoPlaybackException TYPE_UNEXPECTED=" + error.getUnexpectedException());
                            break;
                    }
                }
            });
        }
    }

    /**
     * R.id.playerView is the clickable container that opens full screen and handles keys.
     * R.id.player_view is the PlayerView the player renders into.
     */
    private void initViews() {
        channelRecycler = rootView.findViewById(R.id.rvChannel);
        channelLayoutManager = new LinearLayoutManager(context);
        channelRecycler.setLayoutManager(channelLayoutManager);
        channelAdapter = new HomeChannelAdapter(context);
        channelAdapter.setFocusListener((v, position) -> onChannelFocused(v, position));
        channelAdapter.setOnItemClickListener((adapter, view, position) -> onChannelItemClick(adapter, view, position));
        channelRecycler.setAdapter(channelAdapter);
        rootView.findViewById(R.id.playerView).setOnClickListener(v -> onFullScreenClick(v));
        playerView = rootView.findViewById(R.id.player_view);
        netSpeedView = rootView.findViewById(R.id.netSpeedView);
        noProgramView = rootView.findViewById(R.id.noProgramView);
        rootView.findViewById(R.id.playerView).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Up, left and down on key press move focus to the playing row, if it is laid
                    // out. They are consumed even when it is not. Other keys, such as right, pass
                    // through.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View focusView = channelLayoutManager.findViewByPosition(channelAdapter.getPlayingPosition());
                        if (focusView != null) {
                            focusView.requestFocus();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Both thresholds are strict. For example, 21 connections with a buffer of 51 stop the player,
     * while 20 and 50 do not. A stopped player leaves READY, so once the deadline has passed the
     * second check restarts the channel.
     */
    private void checkPlaybackHealth() {
        if (hlsConnCount > 20 && bufferSize > 50) {
            if (player != null) {
                // stop(false) keeps the playlist and position, so a later prepare can reuse them.
                player.stop(false);
            }
        }
        if (System.nanoTime() > retryDeadline && (playbackState != Player.STATE_READY)) {
            playCurrentChannel();
        }
    }

    /**
     * retryCount <= 3 allows four restarts, at counts 0 to 3, before playCurrentChannel resets it.
     * Only the engine restarts, on the same first URL; the player is left as it is.
     */
    private void retryIfLowSpeed(int downloadRate) {
        if (hlsConnCount > 15 && downloadRate == 0 && retryCount <= 3) {
            retryCount++;
            tvCore.stop();
            List<ChannelUrlItem> urls = currentChannel.getUrl();
            if (urls != null && urls.size() > 0) {
                String playUrl = urls.get(0).getPath();
                tvCore.start(playUrl);
            }
        }
    }

    private void refreshChannelSelection() {
        channelAdapter.setSelectedPosition(channelIndex);
        channelAdapter.notifyItemChanged(channelIndex);
    }

    /**
     * Focus moves only channelIndex, not currentChannel. Playback changes only on a click.
     */
    private void onChannelFocused(View v, int position) {
        channelIndex = position;
    }

    @Override
    protected void loadData() {
        logger.log("LiveTVFragment  lazyLoad ");
        // Runs initData only once, and only after the view exists and the fragment is visible;
        // dataLoaded blocks repeat loads. Coming back to the tab plays the selected channel again,
        // since leaving it released the player.
        if (viewReady && userVisible) {
            logger.log("LiveTVFragment  lazyLoad2.........");
            if (!dataLoaded) {
                dataLoaded = true;
                initData();
            } else {
                playCurrentChannel();
            }
        }
    }

    @Override
    protected void onVisibilityLost() {
        super.onVisibilityLost();
        logger.log("LiveTVFragment  onInvisible ");
        if (viewReady) {
            releasePlayback();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is stored as context. playPreparedSource casts it back to Activity.
        context = getActivity();
        // Inflating with a null parent means the root view's layout params are ignored.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_livetv, null);
        // Events can arrive from here on. Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initViews();
        viewReady = true;
        // tvCore is fetched before loadData, because playCurrentChannel may start the engine right
        // away.
        tvCore = MyApplication.getInstance().getTvCore();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayback();
        netSpeedView.stopRotation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TVBusEvent event) {
        // Set in onStop and cleared in onStart and by the restart-player event. TVCore events are
        // ignored in between.
        if (stopped) {
            return;
        }
        // onStart and onQuit only pass through handleTvEvent, which hides the overlay because
        // their errno stays 0. onInfo also runs the restart checks, and onPrepared starts
        // ExoPlayer when a URL arrived. Other event names are ignored.
        switch (event.event) {
            case "onInited":
                handleTvEvent(event.event, event.result);
                break;
            case "onPrepared":
                if (handleTvEvent(event.event, event.result)) {
                    playPreparedSource();
                }
                break;
            case "onStart":
                handleTvEvent(event.event, event.result);
                break;
            case "onInfo":
                handleTvEvent(event.event, event.result);
                handleTvInfo(event.result);
                break;
            case "onStop":
                handleTvEvent(event.event, event.result);
                break;
            case "onQuit":
                handleTvEvent(event.event, event.result);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        logger.log("LiveTVFragment  onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (player != null) {
            if (isVisibleToUser) {
                player.setVolume(volume);
            } else {
                player.setVolume(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        switch (event.eventAction) {
            case "action_home_restart_player":
                stopped = false;
                logger.log("initData....onEventMainThread");
                initData();
                break;
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment.
     * handleTvEvent posts messages 12 to 14. Message 1003 needs a RecyclerView.LayoutManager in
     * obj and a position in arg1.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    Toast.makeText(context, ToastMessages.TvBus.API_NO_AUTH, Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(context, ToastMessages.TvBus.ENGINE_ERROR, Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(context, ToastMessages.TvBus.LICENSE_NOT_FOUND, Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    Toast.makeText(context, ToastMessages.TvBus.LICENSE_ERROR, Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    Toast.makeText(context, ToastMessages.TvBus.COM_ERROR, Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    // The engine is stopped before playCurrentChannel restarts the current
                    // channel's first URL.
                    tvCore.stop();
                    playCurrentChannel();
                    break;
                case 1002:
                    rootView.findViewById(R.id.playerView).requestFocus();
                    break;
                case 1003:
                    View focusView = ((RecyclerView.LayoutManager) msg.obj).findViewByPosition(msg.arg1);
                    logger.log("focusView is null=" + (focusView == null));
                    if (focusView != null) {
                        focusView.setFocusable(true);
                        focusView.setFocusableInTouchMode(true);
                        focusView.requestFocus();
                    }
                    break;
            }
        }

    };
}
