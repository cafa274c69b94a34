/*
 * Plays live TV channels full screen. Each channel URL is sent by prefix to one of three paths: a
 * ForceTV p2p stream resolved on a background HandlerThread, a TVCore stream whose events arrive
 * over EventBus, or a direct URL that goes to ExoPlayer or a VideoView depending on
 * AppConfig.playerType. Remote keys, the countdown timer and EventBus events all change channels
 * through the "action_switch_channel" event, which saves the choice in PreferenceStore and calls
 * reloadChannel. forceTvHandler keeps ForceTV and network calls off the main thread and posts
 * results back to mainHandler or responseHandler, while timers and TVCore reports restart a
 * stalled player or move to the channel's next URL. Today's EPG is fetched with OkGo and drawn
 * into the channel bar with the current program's progress.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.AppConfig;
import app.util.AppInfoUtil;
import app.util.AppLogger;
import app.util.DurationFormatter;
import app.util.FavoriteUtil;
import app.util.PreferenceStore;
import app.util.ToastMessages;
import app.util.JsonCallback;

import com.lanvelor.application.MyApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.lanvelor.dialog.MainMenuDialogFragment;
import com.lanvelor.dialog.FeedbackDialog;
import com.lanvelor.dialog.MenuDialog;
import com.lanvelor.dialog.SevenDayEpgDialogFragment;
import com.lanvelor.dialog.SingleChoiceDialogFragment;
import com.lanvelor.dialog.SubscribeProgramDialog;
import com.lanvelor.model.ChannelBarEpgInfo;
import com.lanvelor.model.ChannelUrlItem;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.FeedbackEvent;
import com.lanvelor.model.ForceTVChannelInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.PlayBackInfo;
import com.lanvelor.model.PlayBackResp;
import com.lanvelor.model.RequestPlayBackInfo;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.model.TVBusEvent;
import com.lanvelor.model.VideoInfo;
import com.lanvelor.view.ChannelBar;
import com.lanvelor.dialog.InitAppLoadView;
import com.lanvelor.view.MyViedeoView;
import com.lanvelor.view.NetSpeedBigView;
import com.lanvelor.view.NumberSwitchChannelView;
import com.blankj.utilcode.util.PhoneUtils;
import com.drarilin.android.ForceTV;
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
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.tvbus.engine.TVCore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenPlayerActivity extends BaseActivity {
    private final AppLogger logger = AppLogger.getInstance();
    private NetSpeedBigView netSpeedView;

    private InitAppLoadView loadingView;
    private Context context;

    private NumberSwitchChannelView numberChannelView;
    private MyViedeoView videoView;
    private Handler toastHandler;
    private Handler mainHandler;
    private Handler responseHandler;
    private ForceTV forceTv = null;
    /**
     * Holds the application's map from classify id to channel list, read once when the activity is
     * constructed.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<LiveChannelInfo>> channelsByClassify = MyApplication.liveChannelMap;
    private ChannelBar channelBar;
    private List<EpgItem> epgItems = new ArrayList<>();
    private LiveChannelInfo currentChannel = null;
    private LiveChannelInfo previousChannel = null;
    /**
     * Number of one-second countdown ticks between an up or down switch and its reload.
     */
    private int defaultCountdown = 1;
    private int switchCountdown = defaultCountdown;
    /**
     * Set by switchAdjacentChannel and cleared by the countdown tick; while it is true the switch
     * event skips its immediate reload, leaving it to the tick.
     */
    private boolean countingDown = false;
    /**
     * Index into currentChannel.getUrl() of the source now playing; every load and reload sets it
     * back to 0.
     */
    private int urlIndex = 0;

    private TVCore tvCore = null;
    /**
     * System.nanoTime() value after which checkPlaybackStall restarts a player that is not
     * playing; Long.MAX_VALUE turns the check off while TVCore prepares.
     */
    private long stallDeadline = 0;
    private Timer stallTimer = new Timer();
    /**
     * Set in onStop and onDestroy and cleared in onResume; while true, TVBus events and
     * ForceTvHandler messages are dropped.
     */
    private boolean stopped = false;
    private PlayerView playerView;

    private SimpleExoPlayer exoPlayer;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private String currentUrl;
    private SubscribeProgramDialog subscribeDialog;
    /**
     * Allows playNextUrl to fail over; cleared past the last URL or when the user picks a source,
     * and set again only by reloadChannel.
     */
    private boolean hasMoreUrls = true;
    /**
     * Counts TVCore restarts made by retryPlayback; startTvbusPlayback resets it, and
     * retryPlayback stops after four restarts.
     */
    int retryCount = 0;

    private HandlerThread forceTvThread;
    private ForceTvHandler forceTvHandler;
    @SuppressLint("HandlerLeak")
    private final Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reloadChannel();
        }
    };
    private TimerTask countdownTask;
    private Timer countdownTimer;
    private Timer nextUrlTimer;
    private Timer numberSwitchTimer = new Timer();
    /**
     * Last ExoPlayer playback state, read by checkPlaybackStall to decide whether a restart is
     * needed.
     */
    private int playerState;
    private LinearLayout noProgramView;
    private String currentDate = "";
    /**
     * TVCore's "hls_last_conn" and "buffer" values from the latest onInfo event, read by
     * checkPlaybackStall and retryPlayback.
     */
    private int lastConnCount;
    private int bufferSize;

    /**
     * up true moves up a channel and false moves down, within the current channel's classify
     * list. The action_switch_channel event switches to it; the countdown's next tick reloads it.
     */
    private void switchAdjacentChannel(boolean up) {
        if (currentChannel == null) {
            return;
        }
        if (MyApplication.liveCateList == null || channelsByClassify == null) {
            return;
        }
        List<LiveChannelInfo> channels = channelsByClassify.get(currentChannel.getClassifyId());
        if (channels == null) {
            return;
        }
        if (channels.isEmpty()) {
            return;
        }
        countingDown = true;
        // If the current name is not in the list, the index stays 0, so up goes to the last
        // channel and down to the second.
        int currentChannelIndex = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getDname().equals(currentChannel.getDname())) {
                currentChannelIndex = i;
                break;
            }
        }
        int index = currentChannelIndex;
        // Up wraps from the first channel to the last. Down from the last channel leaves the index
        // unchanged, so the same channel is posted and only redraws the bar, though the countdown
        // still reloads it.
        if (up) {
            if (currentChannelIndex - 1 >= 0) {
                index = currentChannelIndex - 1;
            } else {
                index = channels.size() - 1;
            }
        } else {
            if (currentChannelIndex + 1 < channels.size()) {
                index = currentChannelIndex + 1;
            }
        }
        // Each press resets the count to 1, so presses between two ticks end in one reload of the
        // channel chosen last.
        switchCountdown = defaultCountdown;
        EventBus.getDefault().post(new EventBusEvent("action_switch_channel", channels.get(index)));
    }

    /**
     * Shows or hides the loading message and the speed view together; callers are on the main
     * thread, through player callbacks, handlers or runOnUiThread.
     */
    private void setLoading(boolean displayLoading) {
        if (displayLoading) {
            loadingView.showMessage(getString(R.string.loading));
            netSpeedView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            netSpeedView.setVisibility(View.GONE);
        }
    }

    /**
     * Fails over to the channel's next URL. A single-URL channel never fails over. Example: with 3
     * URLs and urlIndex 2, the index becomes 3, hasMoreUrls turns false and nothing more plays
     * until reloadChannel.
     */
    private void playNextUrl() {
        if (hasMoreUrls == false || currentChannel.getUrl().size() == 1)
            return;
        urlIndex++;
        // Clears the TVCore buffer reading so checkPlaybackStall does not act on the old source's
        // value.
        bufferSize = 0;
        if (urlIndex >= currentChannel.getUrl().size()) {
            hasMoreUrls = false;
            return;
        }
        String videoUrl = currentChannel.getUrl().get(urlIndex).getPath();
        startPlayUrl(videoUrl);
    }

    /**
     * Hides the channel bar, then shows the existing "mainMenuDialog" fragment or creates one for
     * the current channel and source index.
     */
    private void showMainMenu() {
        showChannelBar(false);
        if (currentChannel == null)
            return;
        Fragment menuFragment = getFragmentManager().findFragmentByTag("mainMenuDialog");
        if (null != menuFragment) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.show(menuFragment);
            ft.commit();
        } else {
            MainMenuDialogFragment dialogFragment = MainMenuDialogFragment.newInstance(currentChannel, urlIndex);
            dialogFragment.show(getFragmentManager(), "mainMenuDialog");
        }

        mainHandler.sendEmptyMessageDelayed(123, 3000);
    }

    /**
     * No extension override is given, so the stream type is inferred from the URI alone.
     */
    private MediaSource createMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        return createTypedMediaSource(uri, dataSourceFactory, null);
    }

    @SuppressLint("NewApi")
    private void showChannelDialog() {
        if (currentChannel == null)
            return;
        MenuDialog menuDialog = new MenuDialog(this);
        menuDialog.showFor(currentChannel, urlIndex);
    }

    /**
     * Util.inferContentType picks DASH, SmoothStreaming or HLS from the URI, for example a ".m3u8"
     * path gives HLS, and anything else becomes a progressive source. The default branch throws,
     * and the exception propagates out of startExoPlayback.
     */
    private MediaSource createTypedMediaSource(
            Uri uri, DataSource.Factory mediaDataSourceFactory, String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Hides the channel bar and opens the seven-day EPG dialog for the current channel, if there
     * is one.
     */
    private void showEpgDialog() {
        showChannelBar(false);
        if (currentChannel != null) {
            SevenDayEpgDialogFragment.newInstance(currentChannel).show(getFragmentManager(), "7dayEpg");
        }
    }

    /**
     * Runs for each TVCore onInfo event. download_rate is scaled by 8/1000 with integer math, for
     * example 250000 gives 2000. Then the stall check and the zero-speed retry are queued on the
     * UI thread, in that order.
     */
    private void updateDownloadSpeed(String jsonString) {
        JSONObject params = null;
        try {
            params = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (params == null) {
            return;
        }
        int netSpeed = params.optInt("download_rate", 0) * 8 / 1000;
        runOnUiThread(this::checkPlaybackStall);
        runOnUiThread(() -> retryPlayback(netSpeed));
    }

    /**
     * Used for a manual source change: stops the player, shows loading and plays, leaving urlIndex
     * and hasMoreUrls as the caller set them.
     */
    private void startPlayUrl(String videoUrl) {
        stopPlayer();
        setLoading(true);
        playUrl(videoUrl);
    }

    /**
     * The dialog is created once and reused; its dismiss listener is replaced on each call, so
     * dismissal acts on the latest subscribeInfo.
     */
    private void showSubscribeDialog(SubscribeInfo subscribeInfo) {
        if (null == subscribeDialog) {
            subscribeDialog = new SubscribeProgramDialog(context);
        }
        subscribeDialog.setOnDismissListener(dialog -> onSubscribeDismiss(subscribeInfo, dialog));
        subscribeDialog.showInfo(subscribeInfo);
    }

    @Override
    protected void onDestroy() {
        stopPlayer();
        releasePlayback();
        forceTvThread.quitSafely();
        stopped = true;
        EventBus.getDefault().post(new EventBusEvent("action_home_restart_player"));
        super.onDestroy();
    }

    /**
     * Stops TVCore and cancels the stall, number-entry and switch-countdown timers. The countdown
     * timer is created only in onCreate, so after this up and down switches are no longer reloaded
     * by a tick.
     */
    private void releasePlayback() {
        if (tvCore != null) {
            tvCore.stop();
        }
        try {
            if (stallTimer != null) {
                stallTimer.cancel();
            }
            if (numberSwitchTimer != null) {
                numberSwitchTimer.cancel();
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            channelBar.releaseTimers();
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a custom-layout toast on the right side, offset 50 and 500 pixels.
     */
    private void showToast(String msg) {
        Toast toast = new Toast(this);
        View layout = View.inflate(this, R.layout.toast, null);
        TextView showTxt = layout.findViewById(R.id.showTxt);
        showTxt.setText(msg);
        toast.setView(layout);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    /**
     * Picks the channel to start with. The classify id comes from PreferenceStore or
     * AppConfig.Classify.defaultId. In that classify's list the saved id is matched first, then
     * the saved name, and with no saved name the first channel is taken. If neither matches,
     * currentChannel stays null and loadCurrentChannel falls back to the default classify's first
     * channel.
     */
    private void restoreLastChannel() {
        int classifyId = AppConfig.Classify.defaultId;
        String textClassify = new PreferenceStore(context).getString("save_classify_id");
        if (!TextUtils.isEmpty(textClassify)) {
            // A stored value that is not a number makes Integer.parseInt throw
            // NumberFormatException during onCreate.
            classifyId = Integer.parseInt(textClassify);
        }
        logger.info("save classifyId =" + classifyId);

        String channelNameStr = new PreferenceStore(context).getString("save_channel_name");
        String channelId = new PreferenceStore(context).getString("save_channel_id");
        logger.info("save channelNameStr =" + channelNameStr);
        if (channelsByClassify != null && channelsByClassify.get(classifyId) != null && !channelsByClassify.get(classifyId).isEmpty()) {
            if (!TextUtils.isEmpty(channelNameStr)) {
                // loop through list
                boolean isFound = false;
                for (LiveChannelInfo liveChannelInfo : channelsByClassify.get(classifyId)) {
                    if (TextUtils.equals(channelId, liveChannelInfo.getId())) {
                        currentChannel = liveChannelInfo;
                        isFound = true;
                        break;
                    }
                }
                // id not found, loop through list again.
                if (isFound == false) {
                    for (LiveChannelInfo liveChannelInfo : channelsByClassify.get(classifyId)) {
                        if (channelNameStr.equals(liveChannelInfo.getDname())) {
                            currentChannel = liveChannelInfo;
                            break;
                        }
                    }
                }
            } else {
                currentChannel = channelsByClassify.get(classifyId).get(0);
            }
        }
        // A channel whose seq is a key in MyApplication.channelPasswords is never restored. The first
        // channel of the default classify is used instead.
        if (currentChannel != null && MyApplication.channelPasswords.containsKey(currentChannel.getSeq())) {
            currentChannel = channelsByClassify.get(AppConfig.Classify.defaultId).get(0);
        }
        // Message 1 reaches mainHandler on the main thread only after onCreate returns, so
        // initViews has already found the views that loadCurrentChannel uses.
        mainHandler.sendEmptyMessageDelayed(1, 300);
    }

    /**
     * True refreshes the EPG, and the bar is drawn when the response arrives through
     * updateEpgDisplay; false hides the bar at once.
     */
    private void showChannelBar(boolean needLoadEpg) {
        if (currentChannel == null)
            return;
        if (needLoadEpg) {
            refreshEpg();
        } else {
            channelBar.hideBar();
        }
    }


    /**
     * Looks up a channel by its order string across all channels. Only the first entry with that
     * seq counts. A seq present in channelPasswords yields null, as if there were no such channel.
     */
    private LiveChannelInfo findChannelByOrder(String orderIndex) {
        if (MyApplication.liveChannelList == null)
            return null;
        LiveChannelInfo liveChannelInfo = null;
        for (LiveChannelInfo channelInfo : MyApplication.liveChannelList) {
            // Orders are compared as strings, so "7" does not match a seq of "07".
            if (orderIndex.equals(channelInfo.getSeq())) {
                if (!MyApplication.channelPasswords.containsKey(channelInfo.getSeq())) {
                    liveChannelInfo = channelInfo;
                }
                break;
            }
        }
        return liveChannelInfo;
    }

    /**
     * A pbid of 0 ends here with a toast. Any other request goes to forceTvHandler, so the
     * blocking network post in fetchPlaybackUrl runs on the ForceTV thread.
     */
    private void requestPlayback(RequestPlayBackInfo playBackInfo) {
        if (playBackInfo.getPbid() == 0) {
            responseHandler.sendEmptyMessageDelayed(2, 1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }
        Message message = new Message();
        message.what = ForceTvHandler.FETCH_PLAY_BACK_URL;
        message.obj = playBackInfo;
        logger.info("playBackInfo =" + new Gson().toJson(playBackInfo));
        forceTvHandler.sendMessage(message);
    }

    /**
     * Runs on the ForceTV thread: looks up stats for the second part of the p2p URL and hands them
     * to mainHandler as message 10004, which calls updateNetSpeed on the main thread.
     */
    private void requestForceTvChannel() {
        logger.info("forceTvChannelInfo.....");
        String[] split = parseP2pUrl();
        if (split == null) {
            return;
        }
        ForceTVChannelInfo forceTVChannelInfo = forceTv.queryChannelInfo(split[1]);
        if (null == forceTVChannelInfo)
            return;
        Message message = new Message();
        message.what = 10004;
        message.obj = forceTVChannelInfo;
        mainHandler.sendMessage(message);
    }

    /**
     * Arms a single 15-second timer. Calls while it is armed do nothing, so the 15 seconds count
     * from the first zero-speed report.
     */
    private void scheduleNextUrl() {
        if (nextUrlTimer == null) {
            nextUrlTimer = new Timer();
            nextUrlTimer.schedule(new NextUrlTask(), 15000);
        }
    }

    /**
     * Runs on the ForceTV thread. switchChannel returns the URL the player is given; on success
     * message 1000 starts the player on the main thread and stats polling begins 1.5 seconds
     * later.
     */
    private void resolveForceTvUrl() {
        String[] split = parseP2pUrl();
        if (split == null) {
            return;
        }
        currentUrl = forceTv.switchChannel(split[0], split[1]);
        if (!TextUtils.isEmpty(currentUrl)) {
            mainHandler.sendEmptyMessage(1000);
            forceTvHandler.sendEmptyMessageDelayed(ForceTvHandler.FORCETV_CHANNEL_INFO, 1500);
        }
    }

    private void startTvbusPlayback(String videoUrl) {
        // Long.MAX_VALUE disables the stall check until a player start sets a real deadline. The
        // counters are cleared so the previous stream's values cannot trigger checkPlaybackStall
        // or retryPlayback. The player itself starts on the onPrepared event.
        stallDeadline = Long.MAX_VALUE;
        bufferSize = 0;
        lastConnCount = 0;
        tvCore.start(videoUrl);
        retryCount = 0;
    }

    /**
     * Divides ForceTV's download_flowkbps by 8 for display, for example "800" shows 100. Zero arms
     * the 15-second failover timer and any other value disarms it. A non-numeric value makes
     * Long.parseLong throw on the main thread.
     */
    private void updateNetSpeed(ForceTVChannelInfo forceTVChannelInfo) {
        String download_flowkbps = forceTVChannelInfo.getDownload_flowkbps();
        if (TextUtils.isEmpty(download_flowkbps))
            return;

        long downSpeed = Long.parseLong(download_flowkbps) / 8;
        netSpeedView.setNetSpeed(((int) downSpeed) + getString(R.string.kbs));
        if (downSpeed == 0) {
            scheduleNextUrl();
        } else {
            cancelStallTimer();
        }
    }

    /**
     * Wraps the playback URL, name and id in a VideoInfo and opens VodPlayerActivity. An empty URL
     * does nothing, and exceptions are only logged.
     */
    private void openPlaybackActivity(PlayBackInfo playBackInfo) {
        try {
            String url = playBackInfo.getP2purl();
            String videoName = playBackInfo.getVideoname();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            responseHandler.sendEmptyMessage(2);
            Intent intent = new Intent(this, VodPlayerActivity.class);
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setP2purl(url);
            videoInfo.setVideoname(videoName);
            videoInfo.setVideoid(playBackInfo.getVideoid());
            intent.putExtra("videoInfo", videoInfo);
            startActivity(intent);
        } catch (Exception e) {
            logger.error(e.toString());
        }
    }

    /**
     * Runs on the main thread through responseHandler message 10006. A non-zero ret_code or
     * missing data ends in the "not recorded" toast.
     */
    private void handlePlaybackResponse(String response) {
        PlayBackResp playBackResp = new Gson().fromJson(response, PlayBackResp.class);
        if (playBackResp.getRet_code() != 0) {
            responseHandler.sendEmptyMessageDelayed(2, 1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }
        PlayBackInfo playBackInfo = playBackResp.getData();
        if (playBackInfo == null) {
            responseHandler.sendEmptyMessageDelayed(2, 1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }
        openPlaybackActivity(playBackInfo);
    }

    /**
     * Ticks every second until the activity is destroyed. Once a switch sets countingDown, the tick
     * that brings switchCountdown to 0 reloads the channel. With the default of 1, that is the
     * next tick.
     */
    private void startSwitchCountdown() {
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                if (countingDown) {
                    switchCountdown--;
                    if (switchCountdown <= 0) {
                        // The reload goes through reloadHandler so reloadChannel runs on the main
                        // thread, not on the Timer thread.
                        reloadHandler.sendEmptyMessage(0);
                        countingDown = false;
                    }
                }
            }
        };
        // The first tick comes one second after onCreate and repeats every second.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    /**
     * An AppConfig.playerType of 17 uses ExoPlayer and any other value uses the VideoView. Both
     * play currentUrl, which must be set first.
     */
    private void startPlayer() {
        if (AppConfig.playerType == 17) {
            startExoPlayer();
        } else {
            startVideoViewPlayer();
        }
    }

    @SuppressLint("UseSparseArrays")
    private void loadCurrentChannel() {
        bufferSize = 0;
        urlIndex = 0;
        stopPlayer();
        setLoading(true);
        showChannelBar(true);
        if (currentChannel == null) {
            // With nothing restored, the first channel of the default classify is used; a missing
            // list there throws.
            currentChannel = channelsByClassify.get(AppConfig.Classify.defaultId).get(0);
        }
        if (currentChannel == null)
            return;

        List<ChannelUrlItem> urls = currentChannel.getUrl();
        if (urls != null && urls.size() > 0) {
            playUrl(urls.get(urlIndex).getPath());
        }
    }

    /**
     * Runs on the ForceTV thread. It posts mtype, pbid as cateid, date and time to the video API
     * and blocks for the reply, which is sent to responseHandler as message 10006.
     */
    private void fetchPlaybackUrl(RequestPlayBackInfo playBackInfo) {
        JSONObject params = new JSONObject();
        try {
            params.put("mtype", AppInfoUtil.mtype);
            params.put("cateid", playBackInfo.getPbid());
            params.put("date", playBackInfo.getDate());
            params.put("time", playBackInfo.getTime());

            String playBackUrl = MyApplication.getInstance().getVideoApi().post(params);

            Message message = new Message();
            message.what = 10006;
            message.obj = playBackUrl;
            responseHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the timer is armed. Nulling the field lets scheduleNextUrl arm a fresh timer
     * after the next zero-speed report.
     */
    private void cancelStallTimer() {
        if (nextUrlTimer != null) {
            nextUrlTimer.cancel();
            nextUrlTimer = null;
            stallHandler.sendEmptyMessage(10002);
        }
    }

    private String[] parseP2pUrl() {
        List<ChannelUrlItem> urls = currentChannel.getUrl();
        if (null == urls || urls.size() == 0)
            return null;
        if (urlIndex >= urls.size())
            urlIndex = urls.size() - 1;
        String videoUrl = urls.get(urlIndex).getPath();
        if (TextUtils.isEmpty(videoUrl) || !videoUrl.contains("p2p://")) {
            return null;
        }
        int dashIndex = videoUrl.indexOf("//");
        videoUrl = videoUrl.substring(dashIndex + 2);
        String[] split = videoUrl.split("/");
        if (split.length != 2)
            return null;
        return split;
    }

    /**
     * runOnUiThread runs at once on the main thread and posts from any other thread, so a stop
     * requested on the main thread happens before the next play call.
     */
    private void stopPlayer() {
        runOnUiThread(this::stopPlayerNow);
    }

    /**
     * Builds the channel bar content: name, order, icon, the program running now, the program
     * after it and a 0 to 100 progress. The clock is cut to HH:mm and parsed alone, as are the EPG
     * times, so all comparisons fall on the same day.
     */
    private void updateEpgDisplay() {
        ChannelBarEpgInfo channelBarEpgInfo = new ChannelBarEpgInfo();
        channelBarEpgInfo.setChannelName(currentChannel.getDname());
        channelBarEpgInfo.setChannelOrder(currentChannel.getSeq());
        channelBarEpgInfo.setChannelIcon(currentChannel.getIco());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String dateDisPlay = formatter.format(new Date());
        try {
            Date now = timeFormatter.parse(dateDisPlay.split(" ")[1]);
            if (epgItems != null && epgItems.size() > 0) {
                boolean isFind = false;
                for (int i = 0; i < epgItems.size(); i++) {
                    EpgItem epgItem = epgItems.get(i);
                    // The item after the match gives the next program; if the match is the last
                    // item, none is set.
                    if (isFind) {
                        channelBarEpgInfo.setNextProgram(epgItem.getTitle());
                        break;
                    }
                    String timeStr = epgItem.getTime();
                    String[] times = timeStr.split("-");
                    // Item times are split on "-" and need at least three parts. The first is the
                    // start and the third is the end, each cut at its last ':', so "20:00:00"
                    // becomes "20:00".
                    if (times.length > 2) {
                        String startTime = times[0].trim();
                        String endTime = times[2].trim();
                        startTime = startTime.substring(0, startTime.lastIndexOf(":"));
                        endTime = endTime.substring(0, endTime.lastIndexOf(":"));
                        Date start = timeFormatter.parse(startTime);
                        Date end = timeFormatter.parse(endTime);
                        long startMs = start.getTime();
                        long nowMs = now.getTime();
                        long endMs = end.getTime();

                        // A program whose end comes before its start on the clock is taken as
                        // current without checking "now". It ends the next day, so its length and
                        // the time since its start are counted across midnight.
                        long todayStart = endMs - startMs;
                        if (todayStart < 0) {
                            channelBarEpgInfo.setStartProgram(epgItem.getTitle());
                            long day = 24 * 60 * 60 * 1000L;
                            todayStart += day;
                            // Example: 23:30 to 00:30 with now at 00:15. The length is -23 h plus
                            // 24 h, or 60 minutes. floorMod of -23 h 15 min over a day gives 45
                            // minutes, and 45 / 60 * 100 + 0.5 truncates to 75.
                            long nowToStart = Math.floorMod(nowMs - startMs, day);
                            int progress = (int) ((float) nowToStart / todayStart * 100f + 0.5);
                            channelBarEpgInfo.setEpgProgress(progress);
                            isFind = true;
                        } else {
                            // Bounds are strict, so a program is not current during the exact
                            // minute it starts.
                            if (startMs < nowMs && endMs > nowMs) {
                                channelBarEpgInfo.setStartProgram(epgItem.getTitle());
                                todayStart = nowMs - startMs;
                                float elapsed = (float) todayStart;
                                float length = (float) (endMs - startMs);

                                // Example: 20:00 to 21:00 with now at 20:15 gives 15 / 60 * 100 +
                                // 0.5 = 25.5, truncated to 25.
                                int progress = (int) (elapsed / length * 100f + 0.5);
                                channelBarEpgInfo.setEpgProgress(progress);
                                isFind = true;
                            }
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The bar is shown even when the EPG is empty or failed to parse, with only the fields set
        // so far.
        channelBar.show(channelBarEpgInfo);
        numberChannelView.showChannel(channelBarEpgInfo.getChannelOrder(), channelBarEpgInfo.getChannelName());
    }

    /**
     * Sends the stock music service its pause command, so other audio stops before live playback
     * starts.
     */
    private void pauseMusicPlayer() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.music.musicservicecommand.pause");
            intent.putExtra("command", "stop");
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread 15 seconds after scheduleNextUrl and hands the failover to
     * stallHandler on the main thread. The field stays non-null, so scheduleNextUrl arms nothing
     * more until cancelStallTimer clears it.
     */
    class NextUrlTask extends TimerTask {
        @Override
        public void run() {
            if (stallHandler != null) {
                stallHandler.sendEmptyMessage(10001);
            }
            if (nextUrlTimer != null) {
                nextUrlTimer.cancel();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler stallHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                case 10003:
                    playNextUrl();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the player once. releaseExoPlayer nulls it in onStop, so the next startExoPlayback
     * builds a new one. playWhenReady is true, so prepare alone starts playback.
     */
    private void initExoPlayer() {
        if (null == exoPlayer) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            dataSourceFactory = MyApplication.getInstance().getDataSourceFactory();
            exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            exoPlayer.setPlayWhenReady(true);
            playerView.setPlayer(exoPlayer);
            exoPlayer.addListener(new Player.EventListener() {

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Any player error shows the no-program view, and STATE_READY hides it again.
                    noProgramView.setVisibility(View.VISIBLE);
                    switch (error.type) {
                        case ExoPlaybackException.TYPE_SOURCE:
                            logger.info("ExoPlaybackException TYPE_SOURCE=" + error.getSourceException());
                            break;
                        case ExoPlaybackException.TYPE_RENDERER:
                            logger.info("ExoPlaybackException TYPE_RENDERER=" + error.getRendererException());
                            break;
                        case ExoPlaybackException.TYPE_UNEXPECTED:
                            logger.info("ExoPlaybackException TYPE_UNEXPECTED=" + error.getUnexpectedException());
                            break;
                    }
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    // Logs the first format of every audio and text track group for each renderer.
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                            TrackGroupArray array = mappedTrackInfo.getTrackGroups(i);

                            if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {
                                for (int j = 0; j < array.length; j++) {
                                    Log.d("checkAudio", array.get(j).getFormat(0).toString());
                                }
                            } else if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                                for (int j = 0; j < array.length; j++) {
                                    Log.d("checkSubTitle", array.get(j).getFormat(0).toString());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    logger.info("playWhenReady =" + playWhenReady + ",playbackState =" + playbackState);
                    playerState = playbackState;
                    switch (playbackState) {
                        case Player.STATE_READY:
                            noProgramView.setVisibility(View.INVISIBLE);
                            setLoading(false);
                            break;
                        case Player.STATE_BUFFERING:
                        case Player.STATE_IDLE:
                            setLoading(true);
                            break;
                        case Player.STATE_ENDED:
                            setLoading(false);
                            // Setting the deadline to now lets the next stall check restart the
                            // stream; that check runs only when a TVCore onInfo event arrives.
                            stallDeadline = System.nanoTime();
                            break;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }
            });

            // Tapping the video opens the main menu.
            playerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.error("点击了");
                    showMainMenu();
                }
            });
        }
    }

    @SuppressLint("UseSparseArrays")
    private void reloadChannel() {
        hasMoreUrls = true;
        refreshEpg();
        bufferSize = 0;
        urlIndex = 0;
        stopPlayer();
        setLoading(true);
        showChannelBar(true);
        if (currentChannel == null) {
            currentChannel = MyApplication.liveChannelMap.get(AppConfig.Classify.defaultId).get(0);
        }
        if (currentChannel == null)
            return;

        List<ChannelUrlItem> urls = currentChannel.getUrl();
        if (urls == null || urls.size() == 0)
            return;
        playUrl(urls.get(urlIndex).getPath());
    }

    @SuppressLint("HandlerLeak")
    private void initHandlers() {
        toastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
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
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        mainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        loadCurrentChannel();
                        break;
                    case 110:
                        // For message 110 a URL starting with "http" is played directly through
                        // message 101, and any other URL is resolved by ForceTV on its thread.
                        List<ChannelUrlItem> urls = currentChannel.getUrl();
                        if (urls == null || urls.size() <= 0)
                            return;
                        String videoUrl = urls.get(urlIndex).getPath();
                        if (videoUrl.indexOf("http") == 0) {
                            currentUrl = videoUrl;
                            Message message = new Message();
                            message.what = 101;
                            message.obj = videoUrl;
                            mainHandler.sendMessage(message);
                        } else {
                            forceTvHandler.sendEmptyMessage(ForceTvHandler.RESOLVE_FORCETV_URL);
                        }
                        break;
                    case 101: {
                        startPlayer();
                        break;
                    }
                    case 1000:
                    case 1001:
                        startPlayer();
                        break;
                    case 10004:
                        updateNetSpeed((ForceTVChannelInfo) msg.obj);
                        break;
                    case 400:
                        showChannelBar(false);
                        break;
                    case 301:
                        // Fires 1.5 seconds after the last digit. The typed order is cleared and,
                        // if it names a channel that findChannelByOrder allows, that channel is
                        // switched to.
                        String orderNumber = numberChannelView.getOrderStr();
                        numberChannelView.clearChannel();
                        LiveChannelInfo realChannel = findChannelByOrder(orderNumber);
                        if (realChannel != null) {
                            EventBus.getDefault().post(new EventBusEvent("action_switch_channel", realChannel));
                        }
                        break;
                    case 10008:
                        // Stops TVCore before the reload, so the new load starts from a stopped
                        // engine.
                        tvCore.stop();
                        reloadChannel();
                        break;
                }
                super.handleMessage(msg);
            }
        };


        // Handles the playback API reply (10006) sent from the ForceTV thread by fetchPlaybackUrl.
        responseHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10006:
                        String information = (String) msg.obj;
                        handlePlaybackResponse(information);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void setNetSpeedText(String value) {
        runOnUiThread(() -> applyNetSpeedText(value));
    }

    /**
     * After 100 ms it opens the main menu only if no fragment has the "mainMenuDialog" tag, using
     * currentChannel and urlIndex as they are when it runs.
     */
    private void showMainMenuDelayed() {
        reloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment menuFragment = getFragmentManager().findFragmentByTag("mainMenuDialog");
                if (null == menuFragment) {
                    MainMenuDialogFragment dialogFragment = MainMenuDialogFragment.newInstance(currentChannel, urlIndex);
                    dialogFragment.show(getFragmentManager(), "mainMenuDialog");
                }
            }
        }, 100);
    }

    /**
     * Only player type 17 builds ExoPlayer here. Dismissing the channel bar clears any typed
     * digits.
     */
    private void initViews() {
        videoView = findViewById(R.id.video_view);
        playerView = findViewById(R.id.player_view);
        netSpeedView = findViewById(R.id.netSpeedView);
        channelBar = findViewById(R.id.channelBar);
        channelBar.setOnDismissListener(this::hideNumberInput);
        loadingView = findViewById(R.id.loadingView);
        numberChannelView = findViewById(R.id.numberChannelView);
        noProgramView = findViewById(R.id.noProgramView);
        if (AppConfig.playerType == 17) {
            initExoPlayer();
        }
    }

    /**
     * Runs on the UI thread after each TVCore onInfo. Example: hls_last_conn 25 with buffer 60
     * stops the player. Once the deadline passes with the player not ready or not playing,
     * startPlayer re-prepares currentUrl, and the start pushes the deadline 10 seconds on, so
     * restarts come at most once per 10 seconds.
     */
    private void checkPlaybackStall() {
        if (lastConnCount > 20 && bufferSize > 50) {
            stopPlayer();
        }
        if (System.nanoTime() > stallDeadline) {
            if (AppConfig.playerType == 17) {
                if (playerState != Player.STATE_READY) {
                    startPlayer();
                }
            } else {
                if (!videoView.isPlaying()) {
                    startPlayer();
                }
            }
        }
    }

    /**
     * When hls_last_conn is over 15 and the speed from updateDownloadSpeed is 0, TVCore is
     * restarted with the channel's first URL, not urlIndex. retryCount 0 to 3 pass, so a stream
     * gets four restarts before startTvbusPlayback resets the count.
     */
    private void retryPlayback(int netSpeed) {
        if (lastConnCount > 15 && netSpeed == 0) {
            if (retryCount > 3) {
                return;
            }
            retryCount++;
            tvCore.stop();
            List<ChannelUrlItem> urls = currentChannel.getUrl();
            if (urls != null && urls.size() > 0) {
                String videoUrl = urls.get(0).getPath();
                tvCore.start(videoUrl);
            }
        }
    }

    private void hideNumberInput() {
        numberChannelView.clearChannel();
    }

    private void onMediaPrepared(MediaPlayer mp) {
        logger.info("mVideoView OnPrepare");
        mp.start();
    }

    /**
     * Resets the media player and sets the deadline to now, so the next stall check restarts it.
     * Returning true marks the error handled, so VideoView shows no error dialog and skips its
     * completion call.
     */
    private boolean onMediaError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        stallDeadline = System.nanoTime();
        return true;
    }

    private boolean onMediaInfo(MediaPlayer mp, int what, int extra) {
        logger.info("mVideoView onInfo =" + what);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                setLoading(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // The first buffering end clears the VideoView background so the picture shows
                // through.
                videoView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                setLoading(false);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                stallDeadline = System.nanoTime();
                break;
        }
        return false;
    }

    private void onMediaCompletion(MediaPlayer mp) {
        stallDeadline = System.nanoTime();
    }

    /**
     * Runs on the UI thread. The deadline is set even when currentUrl is empty and nothing is
     * prepared. prepare with both flags false keeps the player's position and state.
     */
    private void startExoPlayback() {
        logger.info("startPlayback");
        stallDeadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        if (!TextUtils.isEmpty(currentUrl)) {
            initExoPlayer();
            MediaSource mediaSource = createMediaSource(Uri.parse(currentUrl), dataSourceFactory);
            exoPlayer.prepare(mediaSource, false, false);
        }
    }

    /**
     * The listeners are set again on each start before the path is given, so every VideoView
     * callback routes to the handlers in this class.
     */
    private void startVideoView() {
        stallDeadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        videoView.setOnPreparedListener(mp -> onMediaPrepared(mp));
        videoView.setOnErrorListener((mp, what, extra) -> onMediaError(mp, what, extra));
        videoView.setOnInfoListener((mp, what, extra) -> onMediaInfo(mp, what, extra));
        videoView.setOnCompletionListener(mp -> onMediaCompletion(mp));
        videoView.setVideoPath(currentUrl);
        videoView.start();
    }

    /**
     * Switches to the subscribed program's channel only if the user chose to watch it in the
     * dialog.
     */
    private void onSubscribeDismiss(SubscribeInfo subscribeInfo, DialogInterface dialog) {
        if (subscribeDialog.isWatchChosen()) {
            EventBus.getDefault().post(new EventBusEvent("action_switch_channel", subscribeInfo.getChannelInfo()));
        }
    }

    /**
     * stop(false) halts ExoPlayer without resetting it, so a later prepare can reuse the instance.
     */
    private void stopPlayerNow() {
        if (AppConfig.playerType == 17) {
            if (exoPlayer != null) {
                exoPlayer.stop(false);
            }
        } else {
            videoView.stopPlayback();
        }
    }

    /**
     * Any "-" shows 0, for example "stop: -210\n0" becomes "0"; other values get the rate suffix.
     */
    private void applyNetSpeedText(String value) {
        if (value.contains("-")) {
            netSpeedView.setNetSpeed("0" + getString(R.string.kbs));
        } else {
            netSpeedView.setNetSpeed(value + getString(R.string.kbs));
        }
    }

    /**
     * Parses a TVCore event's JSON and updates state and views. It returns false for unparsable
     * JSON or for an onPrepared without "http", and the caller starts the player only on true.
     */
    private boolean handleTvBusEvent(String event, String result) {
        JSONObject params = null;
        try {
            params = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (params == null) {
            return false;
        }
        //在onInited的时候会获取到鉴权情况
        String connectStr = null;
        if (event.equals("onInited")) {
            // Auth -203 shows the license-not-found toast and -204 the license-error toast. A
            // missing "tvcore" value defaults to 1 and counts as an init error.
            int authCode = params.optInt("auth");
            if (authCode == -203) {
                toastHandler.sendEmptyMessage(13);//鉴权错误
            } else if (authCode == -204) {
                toastHandler.sendEmptyMessage(14);//鉴权错误
            }
            int error = params.optInt("tvcore", 1);
            if (error == 0) {
                connectStr = "Ready to go!";
            } else {
                toastHandler.sendEmptyMessage(12);
                connectStr = "Init error!";
            }
        }
        if (event.equals("onPrepared")) {
            if (params.optString("http", null) == null) {
                return false;
            }
            currentUrl = params.optString("http", null);

        }
        if (event.equals("onInfo")) {
            lastConnCount = params.optInt("hls_last_conn", 0);
            bufferSize = params.optInt("buffer", 0);
            int downloadRate = params.optInt("download_rate", 0);
            // Example: download_rate 250000 gives 250000 * 8 / 1000 / 8 = 250 with integer
            // division.
            connectStr = downloadRate * 8 / 1000 / 8 + "";
        }
        int errno = 0;
        if (event.equals("onStop")) {
            errno = params.optInt("errno", 1);
            // A negative errno is shown. -210 and -208 do nothing more; any other negative value
            // fails over to the next URL through message 10003 and shows loading.
            if (params.optInt("errno", 1) < 0) {
                connectStr = "stop: " + params.optInt("errno", 1) + "\n" + 0;
                setNetSpeedText(connectStr);
                if (params.optInt("errno", 1) == -210) {
                } else if ((params.optInt("errno", 1) == -208)) {
                } else {
                    stallHandler.sendEmptyMessage(10003);
                    setLoading(true);
                }
            }
        }
        // The no-program view shows only for onStop errno -104 or -105. Every other TVBus event
        // hides it, including one shown by ExoPlayer's error callback.
        if (errno == -104 || errno == -105) {
            noProgramView.setVisibility(View.VISIBLE);
            setLoading(false);
        } else {
            noProgramView.setVisibility(View.INVISIBLE);
        }
        if (connectStr != null) {
            setNetSpeedText(connectStr);
        }
        return true;
    }

    private void startExoPlayer() {
        ((Activity) context).runOnUiThread(this::startExoPlayback);
    }

    private void startVideoViewPlayer() {
        runOnUiThread(this::startVideoView);
    }

    /**
     * Dispatches on the URL prefix. "force" or "p2p" stops TVCore and resolves on the ForceTV
     * thread, which parses the URL at urlIndex, not this argument. "tvbus" stops ForceTV channels
     * and starts TVCore, and the player starts on onPrepared. Anything else stops both engines and
     * plays directly through message 101.
     */
    private void playUrl(String videoUrl) {
        logger.info("PlayUrl=" + videoUrl);
        if (TextUtils.isEmpty(videoUrl))
            return;
        if (videoUrl.indexOf("force") == 0 || videoUrl.indexOf("p2p") == 0) {
            tvCore.stop();
            forceTvHandler.sendEmptyMessage(ForceTvHandler.RESOLVE_FORCETV_URL);
        } else {
            if (videoUrl.indexOf("tvbus") == 0) {
                forceTvHandler.sendEmptyMessage(ForceTvHandler.STOP_ALL_FORCETV_CHANNELS);
                startTvbusPlayback(videoUrl);
            } else {
                tvCore.stop();
                forceTvHandler.sendEmptyMessage(ForceTvHandler.STOP_ALL_FORCETV_CHANNELS);
                currentUrl = videoUrl;
                Message message = new Message();
                message.what = 101;
                message.obj = videoUrl;
                mainHandler.sendMessage(message);
            }
        }
    }

    /**
     * Releases ExoPlayer and drops the data source factory; initExoPlayer rebuilds both on the
     * next start.
     */
    private void releaseExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            dataSourceFactory = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        tvCore = MyApplication.getInstance().getTvCore();
        forceTv = new ForceTV();
        forceTvThread = new HandlerThread("ForceTV_Handler");
        forceTvThread.start();
        forceTvHandler = new ForceTvHandler(forceTvThread.getLooper());
        pauseMusicPlayer();
        setContentView(R.layout.activity_full_screen_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        initHandlers();
        restoreLastChannel();
        initViews();
        startSwitchCountdown();
        // On devices that are not phones the main menu opens 100 ms after start.
        if (!PhoneUtils.isPhone()) {
            showMainMenuDelayed();
        }
    }

    /**
     * Closes the main menu and, if the channel bar is visible, hides it and clears earlier digits.
     * Up to four digits are kept. For example, "12" then 3 looks up "123", and with four digits
     * already typed the pressed digit is shown with the no-channel text.
     */
    private void onNumberKey(String number) {
        MainMenuDialogFragment mainMenuDialogFragment = (MainMenuDialogFragment) getFragmentManager().findFragmentByTag("mainMenuDialog");
        if (mainMenuDialogFragment != null) {
            mainMenuDialogFragment.dismissAllowingStateLoss();
        }
        if (channelBar.getVisibility() == View.VISIBLE) {
            channelBar.setVisibility(View.INVISIBLE);
            numberChannelView.clearChannel();
        }
        String orderStr = numberChannelView.getOrderStr();
        if (orderStr.length() >= 4) {
            numberChannelView.showChannel(number, getString(R.string.no_channel));
        } else {
            String queryOrder = orderStr + number;
            LiveChannelInfo liveChannelInfo = findChannelByOrder(queryOrder);
            if (liveChannelInfo != null) {
                numberChannelView.showChannel(queryOrder, liveChannelInfo.getDname());
            } else {
                numberChannelView.showChannel(queryOrder, getString(R.string.no_channel));
            }
        }
        scheduleNumberSwitch();
    }

    /**
     * A cancelled Timer cannot be reused, so each digit gets a new one; only the last digit's task
     * fires, 1.5 seconds later.
     */
    private void scheduleNumberSwitch() {
        if (numberSwitchTimer != null) {
            numberSwitchTimer.cancel();
        }
        TimerTask numberSwitchTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.sendEmptyMessage(301);
            }
        };
        numberSwitchTimer = new Timer();
        numberSwitchTimer.schedule(numberSwitchTask, 1500);
    }

    public void showSingleChoiceDialog() {
        SingleChoiceDialogFragment singleChoiceDialogFragment = new SingleChoiceDialogFragment();
        singleChoiceDialogFragment.show(getFragmentManager(), "SingleChoiceDialogFragment");
    }

    /** The F6 chooser's problem is sent for the playing channel, as the feedback dialog sends one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackEvent event) {
        new FeedbackDialog(this).send(currentChannel, urlIndex, event.option);
    }


    /**
     * Requests the EPG for today's date in the device's default time zone, formatted yyyyMMdd.
     */
    public void refreshEpg() {
        String curDate = null;
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date curDateStr = new Date();
        curDate = day.format(curDateStr);
        currentDate = curDate;
        loadEpg(curDate);
    }

    /**
     * A channel with no alias clears the list and draws the bar without programs. Otherwise the
     * URL is AppConfig.epgBaseUrl plus alias, "/", date and ".json". With IF_NONE_CACHE_REQUEST a
     * cached copy under that same key is used while within 30 minutes, and the network is used
     * only when there is none.
     */
    public void loadEpg(String startDate) {
        if (null == currentChannel)
            return;

        String alias = currentChannel.getAlias();
        if (TextUtils.isEmpty(alias)) {
            epgItems.clear();
            updateEpgDisplay();
            return;
        }

        String channelCode = alias + "/" + startDate + ".json";

        String epgUrl = AppConfig.epgBaseUrl + channelCode;
        logger.info("getOrder=" + currentChannel.getSeq() + ",channelName =" + currentChannel.getDname());
        logger.info("epgUrl=" + epgUrl);
        Request epgRequest = OkGo.get(epgUrl);
        epgRequest.tag(this);
        epgRequest.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
        epgRequest.cacheKey(channelCode);
        epgRequest.cacheTime(1800_000L);
        ((GetRequest) epgRequest).execute(new EpgCallback(startDate));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.info("onKeyDown =" + keyCode);


        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: //20
                switchAdjacentChannel(false);
                break;
            case KeyEvent.KEYCODE_DPAD_UP://19
                switchAdjacentChannel(true);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT://22 显示EPG right
                showEpgDialog();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT://21 显示节目列表 left
                showChannelBar(true);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER: // ok
            case KeyEvent.KEYCODE_ENTER:
                showMainMenu();
                break;
            // A visible main menu is dismissed and, when PhoneUtils.isPhone() is false, reopened
            // after 100 ms. A hidden or absent menu lets Back leave the activity.
            case KeyEvent.KEYCODE_BACK:
                MainMenuDialogFragment mainMenuDialog = (MainMenuDialogFragment) getFragmentManager().findFragmentByTag("mainMenuDialog");
                boolean hidden = mainMenuDialog != null && mainMenuDialog.isHidden();
                if (mainMenuDialog != null && !hidden) {
                    mainMenuDialog.dismissAllowingStateLoss();
                    if (!PhoneUtils.isPhone()) {
                        showMainMenuDelayed();
                    }
                } else {
                    onBackPressed();
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                // DEL returns to the channel that played before the last switch.
                if (previousChannel != null) {
                    EventBus.getDefault().post(new EventBusEvent("action_switch_channel", previousChannel));
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                showChannelDialog();
                break;
            case KeyEvent.KEYCODE_F6:
                showSingleChoiceDialog();
                break;
            case KeyEvent.KEYCODE_F8:
                if (currentChannel != null) {
                    // F8 toggles the current channel in favorites.
                    FavoriteUtil.toggleFavorite(context, currentChannel);
                }
                break;
            case KeyEvent.KEYCODE_0:
                onNumberKey("0");
                break;
            case KeyEvent.KEYCODE_1:
                onNumberKey("1");
                break;
            case KeyEvent.KEYCODE_2:
                onNumberKey("2");
                break;
            case KeyEvent.KEYCODE_3:
                onNumberKey("3");
                break;
            case KeyEvent.KEYCODE_4:
                onNumberKey("4");
                break;
            case KeyEvent.KEYCODE_5:
                onNumberKey("5");
                break;
            case KeyEvent.KEYCODE_6:
                onNumberKey("6");
                break;
            case KeyEvent.KEYCODE_7:
                onNumberKey("7");
                break;
            case KeyEvent.KEYCODE_8:
                onNumberKey("8");
                break;
            case KeyEvent.KEYCODE_9:
                onNumberKey("9");
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadCurrentChannel();
    }

    @Override
    protected void onResume() {
        stopped = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        // stopped is set before the engines stop, so TVBus events arriving from here on are
        // ignored.
        super.onStop();
        stopped = true;
        stopPlayer();
        releaseExoPlayer();
        tvCore.stop();
        forceTvHandler.sendEmptyMessage(ForceTvHandler.STOP_ALL_FORCETV_CHANNELS);
        // Removes the pending stats poll so it does not run while the activity is stopped.
        forceTvHandler.removeMessages(ForceTvHandler.FORCETV_CHANNEL_INFO);
        logger.info("onStop..onStop");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        switch (event.eventAction) {
            case "action_switch_channel":
                if (!PhoneUtils.isPhone()) {
                    showMainMenuDelayed();
                }
                LiveChannelInfo liveChannelInfo = (LiveChannelInfo) event.eventModel;
                if (liveChannelInfo != null) {
                    if (liveChannelInfo.getDname().equals(currentChannel.getDname())) {
                        showChannelBar(true);
                        if (liveChannelInfo.getClassifyId() == AppConfig.Classify.defaultId) {
                            currentChannel = liveChannelInfo;
                            PreferenceStore preferenceStore = new PreferenceStore(context);
                            preferenceStore.putString("save_classify_id", String.valueOf(liveChannelInfo.getClassifyId()));
                            preferenceStore.putString("save_channel_name", currentChannel.getDname());
                            preferenceStore.putString("save_channel_id", currentChannel.getId());
                        }
                        return;
                    }

                    previousChannel = currentChannel;
                    currentChannel = liveChannelInfo;

                    PreferenceStore preferenceStore = new PreferenceStore(context);
                    preferenceStore.putString("save_classify_id", String.valueOf(liveChannelInfo.getClassifyId()));
                    preferenceStore.putString("save_channel_name", currentChannel.getDname());
                    preferenceStore.putString("save_channel_id", currentChannel.getId());
                    logger.info("switch classifyId=" + currentChannel.getClassifyId() + ",name=" + currentChannel.getDname());
                    // An up or down switch is reloaded by the countdown's tick, not twice.
                    if (!countingDown) {
                        reloadChannel();
                    }
                }
                break;
            case "action_resource_change": // switch source
                // This local index shadows the field. Picking a source disables failover, so that
                // source stays until the next reload.
                int urlIndex = (int) event.eventModel;
                if (this.urlIndex != urlIndex) {
                    hasMoreUrls = false;
                    this.urlIndex = urlIndex;
                    startPlayUrl(currentChannel.getUrl().get(this.urlIndex).getPath());
                }
                break;
            case "action_star_playback":
                requestPlayback((RequestPlayBackInfo) event.eventModel);
                break;
            case "action_show_subscribe_dialog":
                showSubscribeDialog((SubscribeInfo) event.eventModel);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        if (stopped)
            return;
        switch (event.event) {
            case "onPrepared":
                if (handleTvBusEvent(event.event, event.result)) {
                    startPlayer();
                }
                break;

            case "onInited":
            case "onStart":
            case "onQuit":
            case "onStop":
                handleTvBusEvent(event.event, event.result);
                break;
            case "onInfo":
                handleTvBusEvent(event.event, event.result);
                updateDownloadSpeed(event.result);
                break;
        }
    }

    /**
     * Runs on the "ForceTV_Handler" thread, so ForceTV and network calls stay off the main thread.
     * Its codes overlap stallHandler's numbers but go to a different handler.
     */
    class ForceTvHandler extends Handler {
        public static final int RESOLVE_FORCETV_URL = 10001;
        public static final int STOP_ALL_FORCETV_CHANNELS = 10002;
        public static final int FORCETV_CHANNEL_INFO = 10003;
        public static final int FETCH_PLAY_BACK_URL = 10005;

        public ForceTvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (stopped)
                return;
            switch (msg.what) {
                case RESOLVE_FORCETV_URL:
                    resolveForceTvUrl();
                    break;
                case STOP_ALL_FORCETV_CHANNELS:
                    forceTvHandler.removeMessages(ForceTvHandler.FORCETV_CHANNEL_INFO);
                    ForceTV.stopAllChannels();
                    break;
                case FORCETV_CHANNEL_INFO:
                    // Removing before re-sending keeps only one poll pending; it repeats every 1.5
                    // seconds until STOP_ALL_FORCETV_CHANNELS or onStop removes it.
                    forceTvHandler.removeMessages(ForceTvHandler.FORCETV_CHANNEL_INFO);
                    requestForceTvChannel();
                    forceTvHandler.sendEmptyMessageDelayed(ForceTvHandler.FORCETV_CHANNEL_INFO, 1500);
                    break;
                case FETCH_PLAY_BACK_URL:
                    RequestPlayBackInfo playBackInfo = (RequestPlayBackInfo) msg.obj;
                    fetchPlaybackUrl(playBackInfo);
                    break;
            }
        }
    }

    /**
     * OkGo delivers these callbacks on the main thread, where they replace epgItems and redraw the
     * channel bar.
     */
    private class EpgCallback extends JsonCallback<EpgInfo> {
        /**
         * Day of the request in yyyyMMdd, given to DurationFormatter.formatEpgTime for each item.
         */
        private String date;

        public EpgCallback(String date) {
            this.date = date;
        }

        /**
         * This and onSuccess() handle a response the same way. Times are rewritten through
         * DurationFormatter before the bar is redrawn.
         */
        @Override
        public void onCacheSuccess(Response<EpgInfo> response) {
            EpgInfo epgInfo = response.body();
            if (epgInfo != null && epgInfo.getEpgList() != null) {
                epgItems = epgInfo.getEpgList();
                for (EpgItem epgItem : epgItems) {
                    epgItem.setTime(DurationFormatter.formatEpgTime(date, epgItem.getTime(), DurationFormatter.getDefaultZone()));
                }
            } else {
                epgItems.clear();
            }
            updateEpgDisplay();
        }

        @Override
        public void onSuccess(Response<EpgInfo> response) {
            EpgInfo epgInfo = response.body();
            if (epgInfo != null && epgInfo.getEpgList() != null) {
                epgItems = epgInfo.getEpgList();
                for (EpgItem epgItem : epgItems) {
                    epgItem.setTime(DurationFormatter.formatEpgTime(date, epgItem.getTime(), DurationFormatter.getDefaultZone()));
                }
            } else {
                epgItems.clear();
            }
            updateEpgDisplay();
        }

        @Override
        public void onError(Response<EpgInfo> response) {
            // A failed request leaves an empty list, so the bar shows only the channel's name,
            // order and icon.
            epgItems.clear();
            updateEpgDisplay();
        }

        @Override
        public void onStart(Request<EpgInfo, ? extends Request> request) {
            super.onStart(request);
        }
    }
}
