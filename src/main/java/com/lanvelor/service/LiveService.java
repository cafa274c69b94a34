/*
 * Runs as a foreground service that drives background work through one Handler and EventBus. Each
 * start command loads the subscription and classify caches, queues a reminder check after 1 s that
 * then repeats every minute, and queues one update check after 60 s. That check posts an AppInfo
 * event back to this service, whose fetchAppVersion tries AppConfig.hosts in turn and starts an
 * update when a newer build of this package is listed. An "action_get_sport_epg" event starts an
 * EPG load repeating every 30 minutes, and a FinishEvent may clear caches before the process is
 * killed.
 */
package com.lanvelor.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppInfoUtil;
import app.util.AppLogger;
import app.util.AppUpdater;
import app.util.CacheCleaner;
import app.util.ClassifyCache;
import app.util.DurationFormatter;
import app.util.EpgUtil;
import app.util.FileUtil;
import app.util.SignUtil;
import app.util.SpHelper;
import app.util.SubscribeCache;

import com.data.service.SocketService;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.SubscribeInfo;
import com.common.util.CryptUtil;
import com.fun.tv.go.south.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveService extends Service {

    /**
     * Set in startWork, not onCreate, so it is null until the first start command arrives;
     * handleAppUpdate and the FinishEvent handler both use it.
     */
    private Context appContext;
    private final AppLogger log = AppLogger.getInstance();
    /**
     * Cleared by startWork and set by onDestroy; the handler reads it before each message.
     */
    private boolean isDestroyed = false;
    /**
     * Hosts that failed in the current update attempt; its size doubles as the index of the next
     * host in AppConfig.hosts. It is cleared after a success or once every host has failed.
     */
    private Set<String> triedHosts = new HashSet<>();

    private static final int MSG_REMINDER_CHECK = 10002;
    private static final int MSG_EPG_LOAD = 10003;
    private static final int MSG_APP_UPDATE = 10001;

    /**
     * Messages are dropped once isDestroyed is set. MSG_REMINDER_CHECK and MSG_EPG_LOAD queue their next
     * run before doing their work, so they repeat every 60000 ms and 1800000 ms (30 min).
     * MSG_APP_UPDATE does not repeat.
     */
    private Handler handler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            log.info("LiveService handler msg.what=" + msg.what);
            
            if (isDestroyed) {
                return;
            }

            switch (msg.what) {
                case MSG_APP_UPDATE:
                    // The update check goes through EventBus: this empty AppInfo only triggers
                    // onEventMainThread(AppInfo), which calls fetchAppVersion.
                    EventBus.getDefault().post(new AppInfo());
                    break;
                case MSG_REMINDER_CHECK:
                    handler.sendEmptyMessageDelayed(MSG_REMINDER_CHECK, 60000);
                    checkSubscribeReminder();
                    break;
                case MSG_EPG_LOAD:
                    handler.sendEmptyMessageDelayed(MSG_EPG_LOAD, 1800000);
                    loadClassifyEpgs();
                    break;
            }
            log.info("LiveService handler end....");
        }
    };

    private void handleAppUpdate(AppInfo appInfo) {
        // The local version code is a string and is parsed here. An equal or higher local code
        // means there is nothing to install: local 12 against server 12 deletes the package's
        // install folder and returns.
        int currentVersionCode = Integer.parseInt(AppInfoUtil.getVersionCode());
        if (currentVersionCode >= appInfo.getVersioncode()) {
            log.error("没有新版本");
            FileUtil.deleteFolder(AppUpdater.getInstance().getInstallDir(appInfo.getPkgname()));
            return;
        }

        String updateFormat = appContext.getResources().getString(R.string.update);
        String appName = appContext.getResources().getString(R.string.app_name);
        // The toast text is the app name, a space, then the update string resource.
        String toastMsg = appName + " " + updateFormat;
        
        Toast.makeText(appContext, toastMsg, Toast.LENGTH_LONG).show();
        AppUpdater.getInstance().startUpdate(appInfo);
    }

    /**
     * Fires at most one reminder per call, for a subscription whose time passed no more than 2
     * minutes ago; entries still in the future wait for a later check.
     */
    private void checkSubscribeReminder() {
        Iterator<SubscribeInfo> iterator = SubscribeCache.subscribeList.iterator();
        
        while (iterator.hasNext()) {
            SubscribeInfo sub = iterator.next();
            long currentMillis = System.currentTimeMillis();
            long subTime = DurationFormatter.parseMillis(sub.getDate(), "yyyyMMdd HH:mm");
            
            // Example: a subscription at 20:00 checked at 20:01:30 gives 90000 ms, within 120000,
            // so the dialog event is posted. At 20:03 the gap is 180000, so the entry is skipped
            // and stays in the list.
            if (subTime < currentMillis && (currentMillis - subTime) <= 120000) {
                EventBus.getDefault().post(new EventBusEvent("action_show_subscribe_dialog", sub));
                // Removing the entry stops the same reminder from firing on the next minute's
                // check.
                iterator.remove();
                SubscribeCache.removeSubscribe(sub);
                // With one reminder per check, a second due entry is shown by a later check only
                // if it is still within its 2-minute window then.
                break; 
            }
        }
    }

    private void fetchAppVersion() {
        HashMap<String, String> params = new HashMap<>();
        // Signs an empty parameter map; the result is encrypted and URL-encoded below to form one
        // query value.
        String timeLimit = SignUtil.getInstance().sign(params);
        
        // The host index equals the number of hosts that already failed: the first call uses
        // hosts[0], and after one failure it uses hosts[1].
        String hostToTry = AppConfig.hosts[triedHosts.size()];
        String deviceId = AppInfoUtil.getDeviceId();
        String osVersion = AppInfoUtil.getOsVersion();
        String versionCode = AppInfoUtil.getVersionCode();
        String channel = AppInfoUtil.getPackageChannel();
        
        String encryptedParams = null;
        try {
            encryptedParams = URLEncoder.encode(new CryptUtil().ifc_encrypt(timeLimit), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Fills AppConfig.apiUrlFormat with host, encrypted signature, device id, OS version,
        // version code and channel, in that order. Locale.US keeps the formatting independent of
        // the device locale.
        String url = String.format(
                Locale.US, 
                AppConfig.apiUrlFormat, 
                hostToTry, 
                encryptedParams, 
                deviceId, 
                osVersion, 
                versionCode, 
                channel
        );

        log.info("LiveService getAppVersion--->url=" + url);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(30000);
        // Library retries are off; failover to the next host is done in onFailure instead.
        finalHttp.configRequestExecutionRetryCount(0);
        
        finalHttp.post(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                log.info("LiveService respone:" + result);
                // A reply from any host ends the failover, so the next check starts again at
                // hosts[0].
                triedHosts.clear();
                
                try {
                    JSONObject jsonResp = new JSONObject(result);
                    int errorCode = jsonResp.getInt("code");
                    log.info("LiveService response errorCode=" + errorCode);
                    
                    // Only code 0 is processed. Its content is an encrypted JSON array of AppInfo
                    // objects, which is decrypted and then parsed with Gson.
                    if (errorCode == 0) {
                        String encryptedDataStr = jsonResp.getString("content");
                        String decryptedContent = new CryptUtil().ifc_decrypt(encryptedDataStr);
                        log.info("LiveService response content=" + decryptedContent);
                        
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<AppInfo>>() {}.getType();
                        List<AppInfo> appList = gson.fromJson(decryptedContent, listType);
                        
                        if (appList != null && appList.size() > 0) {
                            for (AppInfo app : appList) {
                                log.info("LiveService 00000000appInfo.getPkgname()=" + app.getPkgname());
                                // Only the first entry for this app's own package is acted on.
                                if (app.getPkgname().equals("com.fun.tv.go.south")) {
                                    log.info("LiveService 11111111appInfo.getPkgname()=" + app.getPkgname());
                                    handleAppUpdate(app);
                                    break; // 找到后即可跳出循环
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                log.info("LiveService panxin, strMsg=" + strMsg);
                
                // The host just used sits at index triedHosts.size(), because the set has not
                // changed since the request was built. Example with 3 hosts: failures on hosts[0]
                // and hosts[1] lead to retries on hosts[1] and hosts[2]. A third failure makes the
                // size 3, so the set is cleared and no retry follows until another AppInfo event.
                triedHosts.add(AppConfig.hosts[triedHosts.size()]);
                if (triedHosts.size() < AppConfig.hosts.length) {
                    fetchAppVersion();
                } else {
                    triedHosts.clear();
                }
            }
            
            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    private void loadClassifyEpgs() {
        // Loads EPG data for the four class ids from AppConfig and three fixed ids. It runs on the
        // handler's thread each time MSG_EPG_LOAD is handled.
        EpgUtil.loadEpgForClassify(AppConfig.epgClassIds.classIdOne);
        EpgUtil.loadEpgForClassify(AppConfig.epgClassIds.classIdTwo);
        EpgUtil.loadEpgForClassify(AppConfig.epgClassIds.classIdThree);
        EpgUtil.loadEpgForClassify(AppConfig.epgClassIds.classIdFour);
        EpgUtil.loadEpgForClassify(14);
        EpgUtil.loadEpgForClassify(12);
        EpgUtil.loadEpgForClassify(75);
    }

    private void startWork() {
        // Resets the destroyed flag so a restarted instance processes messages again.
        isDestroyed = false;
        appContext = getApplicationContext();
        
        // Removing first keeps a single pending update check when several start commands arrive
        // within 60 s.
        handler.removeMessages(MSG_APP_UPDATE);
        handler.sendEmptyMessageDelayed(MSG_APP_UPDATE, 60000);
        
        // Both caches are loaded before the first reminder check is queued 1 s later.
        SubscribeCache.loadSubscribes();
        ClassifyCache.loadClassifyMap();
        
        handler.sendEmptyMessageDelayed(MSG_REMINDER_CHECK, 1000);
    }

    @Override
    public void onCreate() {
        // Registering here lets the AppInfo, FinishEvent and EventBusEvent handlers receive posts
        // for the whole service lifetime; onDestroy unregisters.
        EventBus.getDefault().register(this);
        super.onCreate();
        
        // From Android O a foreground notification must name a channel, so one is created first.
        // With importance NONE the notification is not shown in the shade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "0002";
            String channelName = "digi go";
            int importance = NotificationManager.IMPORTANCE_NONE;
            
            createNotificationChannel(channelId, channelName, importance);
            startForeground(1002, new Notification.Builder(MyApplication.getInstance(), channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build());
        } else {
            // Before Android O a bare Notification is enough to enter the foreground.
            startForeground(1002, new Notification());
        }
        // In the foreground now, so the app may start it even when it began in the background.
        startService(new Intent(this, SocketService.class));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so repeated
        // onCreate calls reuse channel 0002.
        service.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Pending handler messages are not removed; the flag makes them return without doing any
        // work.
        isDestroyed = true;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppInfo appInfoEvent) {
        // The event's fields are ignored; any AppInfo post starts a new version check.
        fetchAppVersion();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.verbose("LiveService startCommand");
        // startWork runs on every start command, not just the first.
        startWork();
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent finishEvent) {
        Long lastTime = SpHelper.getInstance().getLong("lastTime", 0L);
        // Example: a last save at 08:00 checked at 21:00 is 13 h apart, over 43200000 ms, so the
        // caches are cleared and 21:00 is stored. At 19:00 nothing is cleared and the old time
        // stays. A zero value means a first run, so the time is only recorded.
        long currentTime = (new Date()).getTime();
        
        // 如果距离上次保存超过12小时，或者因为时间被修改导致当前时间小于之前的时间（逆向），则执行清除
        if (lastTime != 0L && (currentTime - lastTime > 43200000L || lastTime - currentTime > 43200000L)) {
            CacheCleaner.clearCacheDir(appContext);
            CacheCleaner.clearCacheFiles(appContext);
            SpHelper.getInstance().putLong("lastTime", currentTime);
        } else if (lastTime == 0L) {
            SpHelper.getInstance().putLong("lastTime", currentTime);
        }
        
        // stopSelf is followed by killing the whole process, so nothing after this handler runs in
        // this process.
        this.stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        String eventAction = event.eventAction;

        // Only "action_get_sport_epg" is handled. It runs the EPG load now, and that message then
        // requeues itself every 30 minutes.
        switch (eventAction) {
            case "action_get_sport_epg":
                // 发送获取体育节目单的消息
                handler.sendEmptyMessage(MSG_EPG_LOAD);
                break;

        }
    }

}
