/*
 * Runs the start-up screen: it checks the network and permissions, connects the video API to a
 * server address, logs in, waits for the engine, downloads the channel list and opens the home
 * screen. Blocking API calls run on the VideoHandler worker thread. uiHandler on the main thread
 * turns their result codes into progress text, error dialogs, retries or the next step.
 * tryNextDomain chooses the address in three stages: random untried domain names, then names
 * looked up through fetchServerAddress, then the fixed IP list, with code 101 asking for the next
 * one. initChannelData fills MyApplication's shared channel and category collections before
 * message 1006 opens the home screen.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import app.util.AppConfig;
import app.util.AppInfoUtil;
import app.util.AppLogger;
import app.util.NetworkChecker;

import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.dialog.InitAppLoadView;
import com.lanvelor.dialog.LoginDialog;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.ChannelInfoResp;
import com.lanvelor.model.ChannelUrlItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.NetworkEvent;
import com.lanvelor.model.TVBusEvent;
import com.lanvelor.model.TvInfoResp;
import com.lanvelor.model.UserEvent;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.drarilin.android.ForceTV;
import com.fun.tv.go.south.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;
import com.qiniu.android.dns.dns.DnsUdpResolver;
import com.qiniu.android.dns.dns.DohResolver;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.tvbus.engine.TVService;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {

    /**
     * Same object as this, set in onCreate, so inner classes and callbacks can pass the Activity
     * to dialogs and helpers.
     */
    private Activity activity;
    /**
     * Worker-thread handler made in onStart, or in the fetchServerAddress callbacks if it is still
     * null. Both handlers treat null as not started and drop their messages.
     */
    private VideoHandler videoHandler;
    private RelativeLayout mainRelative;
    private HandlerThread videoThread;
    private TextView networkErrorText;
    /**
     * Written by worker message 5, which follows every init attempt whether or not it succeeded.
     */
    private String serverInfo;
    private TextView versionInfo;
    private AppLogger logger = AppLogger.getInstance();
    /**
     * Written only by checkNetwork. startLogin reads it right after calling that method.
     */
    private boolean networkAvailable = false;
    /**
     * Set on the worker thread by login or on the EventBus background thread by reLogin, and read
     * on the main thread. exitApp also uses it to decide whether to call quit.
     */
    private boolean loggedIn = false;
    private WifiStateReceiver wifiReceiver;
    /**
     * Set by any TVBusEvent, whatever its name. Message 1004 needs it together with loggedIn
     * before the channel list is requested.
     */
    private boolean engineInited = false;
    private InitAppLoadView loadingView;
    /**
     * Checked by both handlers, loadChannelList and openHome. While it is true they do nothing.
     */
    private boolean stopped = false;
    /**
     * Created on the first login-type error code and reused after that.
     */
    private LoginDialog errorDialog;
    /**
     * Last relogin request. The Wi-Fi receiver posts it again when Wi-Fi turns on, so the relogin
     * is retried.
     */
    private UserEvent pendingUserEvent;
    /**
     * True after openWifi. onStop turns Wi-Fi back off only while it is true, and openHome clears
     * it before leaving.
     */
    private boolean wifiOpenedByApp = false;
    /**
     * Makes the proxy start once per activity, although message 1002 follows every init attempt.
     */
    private boolean forceTvInited = false;
    /**
     * Address stages used by tryNextDomain. domains holds names tried directly, domainIps holds
     * names sent to fetchServerAddress, and spareIps holds fixed IPs already visited. resolvedIps
     * holds every address already used as an IP, so a fixed IP that a lookup already returned is
     * not tried twice.
     */
    private Set<String> domains = new HashSet<>();
    private Set<String> domainIps = new HashSet<>();
    private Set<String> resolvedIps = new HashSet<>();
    private Set<String> spareIps = new HashSet<>();
    /**
     * Category and channel lists from the last successful parse. initChannelData reads both.
     */
    private List<CateChannelResp> cateList = null;
    private List<ChannelInfoResp> channelList = null;

    /**
     * 主线程处理Handler
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.log("videoResultHandler what=" + msg.what);
            // Messages are dropped before onStart creates the worker and once the activity is
            // finishing. After openHome calls finish, the delayed 1010 and 1009 therefore do
            // nothing.
            if (stopped || videoHandler == null || isFinishing()) {
                return;
            }
            // what is either a progress step of this class (1000 to 1012) or a result code from
            // the video API's init, login or channel calls. Codes not listed here fall to default
            // and are shown as text.
            switch (msg.what) {
                case 1000:// 开始获取频道数据
                    showLoading(getResources().getString(R.string.init));
                    break;
                case 1005:// 重新登录中
                    showLoading(getResources().getString(R.string.logining));
                    break;
                case 1006:// 频道数据已就绪
                    openHome();
                    break;
                case 1001:// 获取到频道数据
                    parseChannelList(msg.obj);
                    break;
                case 1003:// 登录成功
                    // Login is done. The engine is started only if no TVBusEvent has arrived yet;
                    // its onInited event then sends 1004.
                    if (!engineInited) {
                        MyApplication.getInstance().initTvbus();
                    }
                    // Watchdog: if the screen is still open 30 s later, 1010 shows the failure
                    // text and 1009 finishes the activity 3 s after that.
                    sendEmptyMessageDelayed(1010, 30000);
                    break;
                case 1004:// 已登录且引擎已初始化
                    // Reached from the engine's onInited event or from a successful relogin. The
                    // list is requested only when both flags are already set; otherwise the
                    // message is dropped.
                    if (loggedIn && engineInited) {
                        loadChannelList();
                    }
                    break;
                case 1010:// 引擎初始化失败
                    showLoading(getResources().getString(R.string.init_live_modular_failed));
                    sendEmptyMessageDelayed(1009, 3000);
                    break;
                case 1009:
                    finish();
                    break;
                case 10:
                case 50:
                case 105:
                case 106:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 211:
                case 212:
                case 213:
                case 215:
                case 216:
                case 231:
                    // All login-type codes share the one dialog. It is shown again only when it is
                    // hidden, so repeated codes do not stack dialogs.
                    if (errorDialog == null) {
                        errorDialog = new LoginDialog(activity, -1);
                        if (!errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    } else {
                        if (!errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    }
                    break;
                case 101:
                    // Code 101 from init means the current address failed. The next address is
                    // chosen and init is posted again.
                    tryNextDomain();
                    break;
                case 1011:
                    showLoading(getResources().getString(R.string.init_device_info));
                    break;
                case 1012:
                    showLoading(getResources().getString(R.string.init_device_info_failed));
                    break;
                case 107:
                    // Code 107 turns Wi-Fi on. When the state becomes enabled, the receiver
                    // reposts any pending relogin.
                    openWifi();
                    break;
                default:
                    // Any other code becomes text on the loading view. No next step is posted from
                    // here.
                    showLoading(ErrorMessages.getErrorMessage(activity, msg.what));
                    break;
            }
        }
    };

    /**
     * 视频处理Handler
     */
    class VideoHandler extends Handler {
        /**
         * Runs on the Video_Handler thread's looper, so each case may block on network calls
         * without stalling the UI.
         */
        VideoHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.log("videoHandler what=" + msg.what);
            // Same guard as the main handler, applied to the worker queue.
            if (stopped || videoHandler == null || isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Drops further queued init requests, so a burst of address changes leads to
                    // one init with the latest currentAddress.
                    videoHandler.removeMessages(0);
                    // Queued behind this case, so this thread runs init, then 1002 (proxy start),
                    // then 5 (server info), then 1 (login) when init returned 0.
                    videoHandler.sendEmptyMessage(1002);
                    // Init parameters carry the whole domain list under s_dm and the fixed IP list
                    // under s_ip.
                    JSONObject params = new JSONObject();
                    try {
                        JSONArray dArray = new JSONArray();
                        for (String domain : ErrorMessages.domainNames) {
                            dArray.put(domain);
                        }
                        params.put("s_dm", dArray);
                        JSONArray ipArrays = new JSONArray();
                        for (String ipAddress : ErrorMessages.ipAddresses) {
                            ipArrays.put(ipAddress);
                        }
                        params.put("s_ip", ipArrays);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A return of 0 means success. Other values go to uiHandler as message codes;
                    // for example, 101 leads to tryNextDomain.
                    int result = MyApplication.getInstance().getVideoApi().init(params.toString(), "18907", true);
                    // Sent before the result check, so server info is also fetched after a failed
                    // init.
                    sendEmptyMessage(5);
                    logger.log("initResult=" + result);
                    if (result == 0)
                        sendEmptyMessage(1);// 地址检测成功
                    else {
                        uiHandler.sendEmptyMessage(result);
                    }
                    break;
                case 1007:// 测试地址
                    testDnsResolve();
                    break;
                case 1:// 用户登录
                    logger.log("Login....");
                    // Blocking login. Ret code 0 is success; any other code goes to uiHandler
                    // unchanged, where for example 10 opens the login error dialog.
                    UserResp resp = MyApplication.getInstance().getVideoApi().login();
                    if (resp.getRet_code() == 0) {
                        loggedIn = true;
                        // On success, 1003 reaches the main thread 300 ms later, where the engine
                        // start and the 30 s watchdog happen.
                        uiHandler.sendEmptyMessageDelayed(1003, 300);
                    } else {
                        uiHandler.sendEmptyMessage(resp.getRet_code());
                    }
                    break;
                case 3:// 退出登录
                    int exitResult = MyApplication.getInstance().getVideoApi().quit();
                    logger.log("logoutResult=" + exitResult);
                    break;
                case 5:// 请求服务器信息
                    serverInfo = MyApplication.getInstance().getVideoApi().getServerInfo();
                    break;
                case 4:// 获取频道信息
                    // Posted first, so the loading text changes before the blocking list request
                    // below.
                    uiHandler.sendEmptyMessage(1000);
                    // The raw string, which may be null or empty, reaches parseChannelList through
                    // message 1001; both cases are reported there as error 303.
                    String channelsResult = MyApplication.getInstance().getVideoApi().getChannelList(0);
                    Message chmsg = new Message();
                    chmsg.what = 1001;
                    chmsg.obj = channelsResult;
                    uiHandler.sendMessage(chmsg);
                    break;
                case 1002:
                    if (!forceTvInited) {
                        // 初始化forceTv
                        logger.log("isInitForceTv");
                        ForceTV forceTV = new ForceTV();
                        forceTV.startProxy();
                        forceTvInited = true;
                    }
                    break;
            }

        }
    }

    /**
     * 检查当前dns可否用
     */
    private void testDnsResolve() {
        try {
            // The resolvers are tried in this order: system DNS, a UDP resolver at a fixed
            // address, then DNS over HTTPS. The outcome is only logged, and no start-up step waits
            // for it.
            IResolver[] resolvers = {AndroidDnsServer.defaultResolver(this),
                    new DnsUdpResolver("8.8.8.8"),
                    new DohResolver("https://dns.alidns.com/dns-query")};
            DnsManager dns = new DnsManager(NetworkInfo.normal, resolvers);
            Record[] records = dns.queryRecords("auth.service.example");
            // queryRecords may return null, in which case nothing is logged.
            if (records != null) {
                logger.log("test records=" + records.length);
                if (records.length > 0) {
                    logger.log("records info=" + new Gson().toJson(records[0]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化各控件
     */
    private void bindViews() {
        versionInfo = findViewById(R.id.version_info);
        mainRelative = findViewById(R.id.main_relative);
        networkErrorText = findViewById(R.id.txt_network_error);
        // The four views must exist in activity_main, because later methods use them without null
        // checks.
        loadingView = findViewById(R.id.loadingView);
    }

    /**
     * 创建搜索分类
     */
    public LiveCateInfo createSearchCate() {
        // seq equals the category id, so the final seq sort in initChannelData places this
        // category by its id. Password "0" keeps it out of the locked-category handling.
        LiveCateInfo cateInfo = new LiveCateInfo();
        cateInfo.setCateid(AppConfig.CateId.SEARCH);
        cateInfo.setClassify(getResources().getString(R.string.search));
        cateInfo.setPwd("0");
        cateInfo.setSeq(AppConfig.CateId.SEARCH);
        return cateInfo;
    }

    /**
     * 创建收藏
     */
    public LiveCateInfo createFavoriteCate() {
        // Filled by loadFavoriteChannels under the same id in liveChannelMap.
        LiveCateInfo cateInfo = new LiveCateInfo();
        cateInfo.setCateid(AppConfig.CateId.FAVORITE);
        cateInfo.setClassify(getResources().getString(R.string.favorite));
        cateInfo.setPwd("0");
        cateInfo.setSeq(AppConfig.CateId.FAVORITE);
        return cateInfo;
    }

    /**
     * 创建资讯
     */
    public LiveCateInfo createInfoCate() {
        // Added after the favorite category. As with the others, the final seq sort decides where
        // it ends up.
        LiveCateInfo cateInfo = new LiveCateInfo();
        cateInfo.setCateid(AppConfig.CateId.INFO);
        cateInfo.setClassify(getResources().getString(R.string.info));
        cateInfo.setPwd("0");
        cateInfo.setSeq(AppConfig.CateId.INFO);
        return cateInfo;
    }

    /**
     * 申请磁盘读写权限
     */
    public void requestStoragePermission() {
        // If storage access is missing, the request is made and login waits for
        // onRequestPermissionsResult with code 1. Otherwise login starts at once.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this, AppConfig.storagePermissions, 1);
            return;
        } else {
            startLogin();
        }
    }

    /**
     * 点击与手机返回键退出应用
     */
    @Override
    public void onBackPressed() {
        logger.log("onBackPressed... ");
        // Back never finishes the screen directly; only a confirmed exit dialog ends the app.
        showExitDialog();
    }

    /**
     * 实例化控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only views and the version text are set up here. The worker thread, the receiver and
        // login start in onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        bindViews();
        showVersion();
    }

    @Override
    protected void onDestroy() {
        // Relies on onStart having registered the receiver. Quitting the looper ends the worker
        // thread, and clearing both queues drops pending steps such as the 30 s watchdog.
        unregisterReceiver(wifiReceiver);
        if (videoHandler != null) {
            videoHandler.getLooper().quit();
            videoHandler.removeCallbacksAndMessages(null);
        }
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 从tvbus引擎获取信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        // Any engine event, not only onInited, marks the engine as ready.
        engineInited = true;
        if (videoHandler != null && !isFinishing()) {
            // Only onInited moves start-up on. 1004 then checks that login has also succeeded.
            if (event.event.equals("onInited")) {
                uiHandler.sendEmptyMessage(1004);
            }
        }
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage and Wi-Fi permission requests both use code 1, so either answer starts
        // login, whether granted or not.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                logger.log("申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
            startLogin();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The worker thread and the Wi-Fi receiver are made once; onDestroy ends them.
        if (videoThread == null) {
            videoThread = new HandlerThread("Video_Handler");
            videoThread.start();
            videoHandler = new VideoHandler(videoThread.getLooper());
        }
        // Wi-Fi permissions are asked for before storage, and both requests use code 1.
        requestWifiPermissions();
        if (wifiReceiver == null) {
            registerWifiReceiver();
        }
        // Leads to startLogin, either now or after the permission answer.
        requestStoragePermission();
    }

    @Override
    protected void onStop() {
        // Wi-Fi is turned off only if this screen turned it on and has not yet handed over to the
        // home screen.
        if (wifiOpenedByApp) {
            closeWifi();
        }
        super.onStop();
    }

    /**
     * 网络状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkEvent event) {
        // Any network change restarts the whole address and login sequence. startLogin returns
        // early while there is no connection.
        startLogin();
    }

    /**
     * 重新登录. The login request blocks, so this runs on EventBus's background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(UserEvent userEvent) {
        // Stored before the null check, so the Wi-Fi receiver can retry this relogin later.
        pendingUserEvent = userEvent;
        if (videoHandler == null)
            return;
        uiHandler.sendEmptyMessage(1005);
        UserResp resp = MyApplication.getInstance().getVideoApi().reLogin(userEvent.name, userEvent.passwd);
        logger.log("reLoginCode=" + resp.getRet_code() + ",name=" + userEvent.name);
        if (resp.getRet_code() == 0) {
            loggedIn = true;
            // If the engine has already reported, 1004 goes straight to the channel list.
            // Otherwise 1003 starts the engine first.
            uiHandler.sendEmptyMessage(engineInited ? 1004
                    : 1003);
        } else {
            // Failure codes get the same handling as those from login, such as the shared error
            // dialog.
            uiHandler.sendEmptyMessage(resp.getRet_code());
        }
    }

    /**
     * 保存用户信息并上报登录账号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfo userInfo) {
        if (userInfo != null) {
            // The user info is stored in every case. The profile sign-in is reported only when the
            // username is non-empty.
            MyApplication.getInstance().setUserInfo(userInfo);
            if (!TextUtils.isEmpty(userInfo.getUsername())) {
                MobclickAgent.onProfileSignIn(userInfo.getUsername());
            }
        }
    }

    /**
     * 显示退出dialog
     */
    private void showExitDialog() {
        final ExitDialog exitDialog = new ExitDialog(this);
        // The dismiss listener runs however the dialog closes; only a confirmed dismissal exits.
        exitDialog.setOnDismissListener(dialogInterface -> onExitDialogDismissed(exitDialog, dialogInterface));
        exitDialog.show();
    }

    private void onExitDialogDismissed(ExitDialog exitDialog, DialogInterface dialogInterface) {
        boolean confirmed = exitDialog.isExitConfirmed();

        if (confirmed) {
            exitApp();
        }
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        // Order matters here. The engine service stops and the account logs out before the
        // FinishEvent and the process kill end everything still running.
        stopService(new Intent(this, TVService.class));
        if (loggedIn) {
            MyApplication.getInstance().getVideoApi().quit();
        }
        try {
            // Pauses the main thread for 500 ms between the logout and the process kill.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new FinishEvent());
        // Killing the process ends this activity, the worker thread and any other activities,
        // without their onDestroy calls.
        Process.killProcess(Process.myPid());
    }

    /**
     * 显示加载内容
     */
    private void showLoading(String loadingInfo) {
        loadingView.showMessage(loadingInfo);
    }

    /**
     * 显示版本信息
     */
    private void showVersion() {
        String versionName = AppInfoUtil.getVersionName();
        logger.log("showVersion..." + versionName);
        // append keeps the layout's own text as a prefix to the version name.
        versionInfo.append(versionName);
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // 检测网络
        checkNetwork();
        // With no connection, checkNetwork has already shown the error view. A later NetworkEvent
        // calls this method again.
        if (!networkAvailable) {
            return;
        }
        showLoading(getString(R.string.logining));
        // Picks an address and starts the init chain for it.
        tryNextDomain();

        // In the first stage tryNextDomain has already queued init, so this DNS test runs on the
        // worker after that attempt.
        videoHandler.sendEmptyMessage(1007);
    }

    /**
     * 解析本地喜欢的频道名字
     */
    private void loadFavoriteChannels(List<LiveChannelInfo> liveChannels) {
        List<LiveChannelInfo> infos = new ArrayList<>();
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "FavoriteSet", Activity.MODE_PRIVATE);
        // Null when no favorites were saved, and that null is also handed to MyApplication.
        Set<String> favoriteChannelNames = sharedPreferences.getStringSet("isFavoriteChannel", null);

        MyApplication.getInstance().setFavoriteChannelNames(favoriteChannelNames);

        if (favoriteChannelNames != null && liveChannels != null) {
            for (String channelName : favoriteChannelNames) {
                for (int i = 0; i < liveChannels.size(); i++) {
                    // Each saved name takes only the first channel whose dname matches it. Names
                    // without a match are skipped.
                    if (channelName.equals(liveChannels.get(i).getDname())) {
                        LiveChannelInfo info;
                        try {
                            info = liveChannels.get(i).clone();
                            info.setClassifyId(AppConfig.CateId.FAVORITE);
                            infos.add(info);
                            break;
                        } catch (CloneNotSupportedException e) {
                            // A failed clone ends the search for that name without adding
                            // anything.
                            break;
                        }
                    }
                }
            }
        }
        // Sorted by seq read as an integer. seq is the channel id set in initChannelData, so ids
        // 12 and 3 end up as 3 then 12.
        Collections.sort(infos, Comparator.comparingInt(channel -> Integer.parseInt(channel.getSeq())));
        // Stored even when empty, so the favorite category always has a map entry after this call.
        MyApplication.liveChannelMap.put(AppConfig.CateId.FAVORITE, infos);
    }

    /**
     * 获取频道信息
     */
    private void loadChannelList() {
        logger.log("loadChannelListData...");
        if (stopped) {
            return;
        }
        MyApplication.getInstance().startStateTimer();
        // The fetch runs as message 4 on the worker, and its result comes back as 1001.
        videoHandler.sendEmptyMessage(4);// 获取频道数据
    }


    /**
     * OpenWifi
     */
    private void openWifi() {
        logger.log("openWifi....");
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        wifiOpenedByApp = true;
    }

    /**
     * 申请wifi权限
     */
    private void requestWifiPermissions() {
        if (!hasPermission(activity, "android.permission.CHANGE_WIFI_STATE")) {// 没有打开wifi权限，申请权限
            // When the system asks for a rationale, this method requests nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CHANGE_WIFI_STATE")) {
            } else {
                requestPermission();
            }
        }
    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        // Asks for both Wi-Fi permissions with request code 1, the same code as storage.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_WIFI_STATE"}, 1);
    }

    /**
     * 检测权限
     */
    private boolean hasPermission(Context context, String permission) {
        // Below API 23 the support checker is used, because Context.checkSelfPermission exists
        // only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
                PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 注册Wifi广播
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only Wi-Fi on/off state changes are delivered to this receiver.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * 关闭wifi网络
     */
    private void closeWifi() {
        logger.log("closeWifi....");
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    /**
     * 监听Wifi状态
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION: // 显示检测到的所有Wifi热点
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION: // 得到WIFI打开状态
                    // A missing extra defaults to disabled, which matches no case below.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    logger.log("onReceive...wifiState=" + wifiState);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLED: // wifi打开
                            // Reposting the stored UserEvent reruns the background relogin now
                            // that Wi-Fi is on.
                            if (pendingUserEvent != null) {
                                EventBus.getDefault().post(pendingUserEvent);
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 检测网络是否可用
     */
    private void checkNetwork() {
        logger.log("doCheckNet...");
        versionInfo.setTextColor(ContextCompat.getColor(activity, R.color.white));
        // Switches the screen between the welcome background and the no-network state. On failure
        // it also hides the loading view.
        if (NetworkChecker.isConnected(activity)) {
            networkAvailable = true;
            networkErrorText.setVisibility(View.INVISIBLE);
            mainRelative.setBackground(activity.getResources().
                    getDrawable(R.drawable.welcome));
        } else {
            networkAvailable = false;
            loadingView.setVisibility(View.INVISIBLE);
            networkErrorText.setVisibility(View.VISIBLE);
            mainRelative.setBackground(activity.getResources().
                    getDrawable(R.drawable.no_network));
        }
    }

    /**
     * 打开首页
     */
    private void openHome() {
        // liveChannelMap is a static field of MyApplication; null means there is no channel data
        // to show.
        if (stopped || MyApplication.liveChannelMap == null) {
            return;
        }
        Intent intent = new Intent();
        // Started through the manifest's second launcher entry, the ComboLauncher alias, the
        // start-up ends in SelectComboActivity.
        boolean combo = getComponentName().getClassName().endsWith(".ComboLauncher");
        intent.setClass(activity, combo ? SelectComboActivity.class : NewHomeActivity.class);
        // The home screen goes on using the Wi-Fi that this screen turned on.
        wifiOpenedByApp = false;
        startActivity(intent);
        finish();
    }

    /**
     * 解析频道列表
     */
    private void parseChannelList(Object obj) {
        logger.log("getChannelList...");
        if (obj == null) {
            showLoading(ErrorMessages.getErrorMessage(activity, 303));
            return;
        }
        // The worker always puts a String, possibly null, into 1001, so this cast matches.
        String chListResp = (String) obj;
        if (TextUtils.isEmpty(chListResp)) {
            showLoading(ErrorMessages.getErrorMessage(activity, 303));
            return;
        }
        TvInfoResp tvResp = new Gson().fromJson(chListResp, TvInfoResp.class);
        // ret_code arrives as a string and must parse as an int. Nonzero codes go back to
        // uiHandler and are handled like API codes.
        int retCode = Integer.parseInt(tvResp.getRet_code());
        if (retCode != 0) {
            uiHandler.sendEmptyMessage(retCode);
        } else {
            if(tvResp.getData() == null) {
                showLoading(ErrorMessages.getErrorMessage(activity, 303));
                return;
            }
            cateList = tvResp.getData().getCate_info();
            channelList = tvResp.getData().getTv_info();
            // Both lists must be non-empty. Otherwise error 303 is shown and no shared collection
            // is touched.
            if (cateList == null || cateList.isEmpty() || channelList == null || channelList.isEmpty()) {
                showLoading(ErrorMessages.getErrorMessage(activity, 303));
                return;
            }
            initChannelData();
        }
    }

    /**
     * 初始化频道信息
     */
    private void initChannelData() {
        logger.log("initChannelData...");
        Map<String, LiveChannelInfo> map = new HashMap<>();
        for (ChannelInfoResp channelInfoResp : channelList) {
            // seq is overwritten with the id, so every later ordering by seq is an ordering by
            // channel id read as an integer.
            channelInfoResp.setSeq(channelInfoResp.getId());
            LiveChannelInfo info = new LiveChannelInfo();
            info.setDname(channelInfoResp.getDname());
            info.setAlias(channelInfoResp.getAlias());
            info.setId(channelInfoResp.getId());
            info.setPbid(channelInfoResp.getPbid());
            info.setSeq(channelInfoResp.getSeq());
            info.setIco(channelInfoResp.getIcon());
            info.setEpgurl(channelInfoResp.getEpgurl());
            info.setHd(String.valueOf(channelInfoResp.getHd()));
            info.setClassifyId(channelInfoResp.getClassifyId());
            info.setNote(channelInfoResp.getNote());

            info.setType(channelInfoResp.getType());
            List<ChannelUrlItem> item = null;
            try {
                // The url field holds a JSON array of ChannelUrlItem. Malformed text leaves url
                // null instead of aborting the whole list.
                item = new Gson().fromJson(channelInfoResp.getUrl(), new TypeToken<List<ChannelUrlItem>>() {
                }.getType());
            } catch (Exception ignored) {
            }
            info.setUrl(item);
            // Keyed by id, so a later channel with the same id replaces the earlier one.
            map.put(channelInfoResp.getId(), info);
        }

        for (CateChannelResp cateChannelResp : cateList) {
            // Categories with empty lists get no liveChannelMap entry. Ids with no matching
            // channel are skipped.
            if (!cateChannelResp.getList().isEmpty()) {
                List<LiveChannelInfo> infos = new ArrayList<>();
                // Members are looked up by id. Each match gets a fresh LiveChannelInfo with the
                // category's id as classifyId, so a channel in two categories yields two objects.
                for (int j = 0; j < cateChannelResp.getList().size(); j++) {
                    if (map.containsKey(cateChannelResp.getList().get(j).getId())) {
                        LiveChannelInfo info = new LiveChannelInfo();
                        LiveChannelInfo channelInfo = map.get(cateChannelResp.getList().get(j).getId());
                        info.setDname(channelInfo.getDname());
                        info.setAlias(channelInfo.getAlias());
                        info.setId(channelInfo.getId());
                        info.setPbid(channelInfo.getPbid());
                        info.setSeq(channelInfo.getSeq());
                        info.setIco(channelInfo.getIco());
                        info.setEpgurl(channelInfo.getEpgurl());
                        info.setHd(String.valueOf(channelInfo.getHd()));
                        info.setClassifyId(Integer.parseInt(cateChannelResp.getCateid()));
                        info.setNote(channelInfo.getNote());

                        info.setType(channelInfo.getType());
                        info.setUrl(channelInfo.getUrl());
                        infos.add(info);
                    }
                }
                // 按频道序号升序排列
                Collections.sort(infos, (first, second) -> {
                    // Ascending by integer seq, so seq 7 comes before 12, where plain string order
                    // would put "12" first.
                    if (Integer.parseInt(first.getSeq()) < Integer.parseInt(second.getSeq())) {
                        return -1;
                    }
                    if (Integer.parseInt(first.getSeq()) == Integer.parseInt(second.getSeq())) {
                        return 0;
                    }
                    return 1;
                });
                // Category id strings must parse as int. This list replaces any earlier entry for
                // the same id.
                MyApplication.liveChannelMap.put(Integer.parseInt(cateChannelResp.getCateid()), infos);
            }
        }

        // Channels listed under several categories are merged by id. liveChannelList then follows
        // hash order, not seq.
        Map<String, LiveChannelInfo> allChannelMap = new HashMap<>();
        // Reads every list now in liveChannelMap. For a channel with copies in several categories,
        // the copy from the category iterated last is kept.
        for (Integer cateid : MyApplication.liveChannelMap.keySet()) {
            if (!MyApplication.liveChannelMap.get(cateid).isEmpty()) {
                for (LiveChannelInfo info : MyApplication.liveChannelMap.get(cateid)) {
                    allChannelMap.put(info.getId(), info);
                }
            }
        }
        Set<String> idSet = allChannelMap.keySet();
        for (String id : idSet) {
            MyApplication.liveChannelList.add(allChannelMap.get(id));
        }
        logger.log("allChannelInfoSize=" + MyApplication.liveChannelList.size());
        // Favorites are built from the merged list after it is filled, so the favorite copies are
        // not part of liveChannelList.
        loadFavoriteChannels(MyApplication.liveChannelList);
        logger.log("allLiveTvList size=" + cateList.size());
        for (CateChannelResp childResp : cateList) {
            LiveCateInfo cateInfo = new LiveCateInfo();
            cateInfo.setCateid(Integer.parseInt(childResp.getCateid()));
            cateInfo.setClassify(childResp.getClassify());
            cateInfo.setPwd(childResp.getPwd());
            cateInfo.setSeq(childResp.getSeq());

            // A non-empty pwd other than "0" marks the category as locked.
            if (!TextUtils.isEmpty(cateInfo.getPwd()) && !cateInfo.getPwd().equals("0")) {
                // A category with no channels has no liveChannelMap entry, so it has no passwords.
                List<LiveChannelInfo> categoryChannels = MyApplication.liveChannelMap.get(cateInfo.getCateid());
                int i = 0;
                while (categoryChannels != null && i < categoryChannels.size()) {
                    // Passwords are keyed by channel seq, which equals the channel id. A channel
                    // in two locked categories keeps the password of the later one.
                    MyApplication.channelPasswords.put(categoryChannels.get(i).getSeq(), cateInfo.getPwd());
                    i++;
                }
            }
            // The category named 18+ gets seq 999, so the final sort puts it after every category
            // with a smaller seq.
            if (cateInfo.getClassify().equals("18+")) {
                cateInfo.setSeq(999);
            }
            MyApplication.liveCateList.add(cateInfo);
        }

        // Built-in categories: favorite is appended, search is inserted at index 0 and info is
        // appended. The sort below then orders all of them by seq.
        MyApplication.liveCateList.add(createFavoriteCate());
        MyApplication.liveCateList.add(0, createSearchCate());
        MyApplication.liveCateList.add(createInfoCate());

        Iterator<LiveCateInfo> iterator = MyApplication.liveCateList.iterator();
        while (iterator.hasNext()) {
            LiveCateInfo cateInfo = iterator.next();
            logger.log("cateInfo=" + cateInfo.getSeq() + ",name=" + cateInfo.getClassify()
                    + ",id=" + cateInfo.getCateid());
            // Any category whose id equals AppConfig.CateId.EXCLUDED is dropped, including one
            // sent by the server.
            if (cateInfo.getCateid() == AppConfig.CateId.EXCLUDED) {
                iterator.remove();
            }
        }

        // Collections.sort is stable, so categories with equal seq keep the insertion order above.
        Collections.sort(MyApplication.liveCateList, Comparator.comparingInt(LiveCateInfo::getSeq));

        EventBus.getDefault().post(new EventBusEvent("action_get_sport_epg"));
        // Sent only after liveCateList is final, because 1006 opens the home screen that reads it.
        uiHandler.sendEmptyMessage(1006);
    }

    /**
     * 依次尝试域名、域名解析的IP和备用IP
     */
    private void tryNextDomain() {
        logger.log("domainSet.size()=" + domains.size());
        logger.log("domainIpSet.size()=" + domainIps.size());
        logger.log("spareDomain.size()=" + spareIps.size());
        // Stage 1: while some domain name is untried, pick one at random, store it as
        // currentAddress and post init. A repeated pick recurses until an untried name comes up;
        // with 3 names and 2 already tried, each call has a 1 in 3 chance of hitting the remaining
        // one.
        if (domains.size() != ErrorMessages.domainNames.length) {
            String domainName = ErrorMessages.domainNames[new Random().nextInt(ErrorMessages.domainNames.length)];
            logger.log("domain=" + domainName);
            if (!domains.contains(domainName)) {
                ErrorMessages.currentAddress = domainName;
                domains.add(domainName);
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            } else {
                tryNextDomain();
            }
        } else {
            // Stage 2 goes over the same domain names again and sends each through
            // fetchServerAddress, which posts init once the lookup answers or fails.
            if (domainIps.size() != ErrorMessages.domainNames.length) {
                String domainIp = ErrorMessages.domainNames[new Random().nextInt(ErrorMessages.domainNames.length)];
                logger.log("domainIp=" + domainIp);
                if (!domainIps.contains(domainIp)) {
                    ErrorMessages.currentAddress = domainIp;
                    domainIps.add(domainIp);
                    fetchServerAddress();
                } else {
                    tryNextDomain();
                }
            } else {
                // Stage 3 walks the fixed IP list in order. An IP already in resolvedIps is marked
                // visited and skipped, and the first new one is posted for init.
                if (spareIps.size() != ErrorMessages.ipAddresses.length) {
                    for (int i = 0; i < ErrorMessages.ipAddresses.length; i++) {
                        String domain = ErrorMessages.ipAddresses[i];
                        logger.log("Ip=" + domain);
                        if (!spareIps.contains(domain)) {
                            spareIps.add(domain);
                            if (!resolvedIps.contains(domain)) {
                                resolvedIps.add(domain);
                                ErrorMessages.currentAddress = domain;
                                videoHandler.sendEmptyMessage(0);
                                return;
                            }
                        }
                    }
                    // Reached when every remaining fixed IP was already resolved earlier. Error
                    // 101 is shown and nothing more is posted.
                    showLoading(ErrorMessages.getErrorMessage(activity, 101));
                } else {
                    // All three stages are used up.
                    showLoading(ErrorMessages.getErrorMessage(activity, 101));
                }
            }
        }
    }

    /**
     * 通过DNS查询获取服务器地址
     */
    private void fetchServerAddress() {
        // The current domain name is appended to the lookup base URL. The reply is read as JSON,
        // and the data field of the first entry in its Answer array becomes the address.
        String url = AppConfig.serverApiUrl + ErrorMessages.currentAddress;
        FinalHttp http = new FinalHttp();
        // 15 s timeout with 2 retries, so a dead lookup takes a while before onFailure posts init.
        http.configTimeout(15 * 1000);
        http.configRequestExecutionRetryCount(2);
        http.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if(isFinishing() || isDestroyed()) {
                    return;
                }
                // An empty body, a missing Answer or an empty array leaves currentAddress as the
                // domain name itself. Init is posted in each of these cases.
                if(!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray answerArray = jsonObject.getJSONArray("Answer");
                        JSONObject answer = answerArray.getJSONObject(0);
                        ErrorMessages.currentAddress = answer.getString("data");
                        // Recorded so that stage 3 skips a fixed IP equal to this answer.
                        resolvedIps.add(ErrorMessages.currentAddress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The worker is created here if it was never made, so init can still be posted.
                if (videoHandler == null) {
                    videoThread = new HandlerThread("Video_Handler");
                    videoThread.start();
                    videoHandler = new VideoHandler(videoThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(isFinishing() || isDestroyed()) {
                    return;
                }
                // A failed lookup still posts init, with currentAddress left as the domain name.
                if (videoHandler == null) {
                    videoThread = new HandlerThread("Video_Handler");
                    videoThread.start();
                    videoHandler = new VideoHandler(videoThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }
        });
    }

}
