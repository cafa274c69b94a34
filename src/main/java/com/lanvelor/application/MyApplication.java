/*
 * Keeps process-wide state for the app and sets up its shared libraries. onCreate initialises
 * analytics, crash reporting, the image loader and one OkGo HTTP client, then starts LiveService.
 * Afterwards the class acts as an in-memory store for live channel lists, VOD category, drama,
 * paging and filter caches, user info and recommendation data. Other code reaches it through
 * getInstance, which holds a value only after onCreate has run. The TVCore engine is configured
 * and its service started only when initTvbus is called, and startStateTimer polls
 * getVideoApi().b() every hour, posting a StateEvent when its failure counter reaches two.
 */
package com.lanvelor.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.AppContextHolder;
import app.util.ToastMessages;
import app.util.AppInfoUtil;
import app.util.GlobalDbHelper;
import app.util.AppLogger;
import app.util.MacAddressUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import com.lanvelor.jni.VideoApi;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.StateEvent;
import com.lanvelor.model.TVBusEvent;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.lanvelor.model.VodCateInfo;
import com.lanvelor.model.VodFilterDataResp;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.service.LiveService;
import com.fun.tv.go.south.R;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before the framework has created the application.
     */
    private static MyApplication instance;
    private final AppLogger logger = AppLogger.getInstance();
    /**
     * Static plain HashMap, ArrayList and HashSet collections shared by the whole process with no
     * locking; clearCaches empties most of them.
     */
    public static Map<String, String> channelPasswords = new HashMap<>();
    public static List<LiveCateInfo> liveCateList = new ArrayList<>();
    public static Map<Integer, List<LiveChannelInfo>> liveChannelMap = new HashMap<>();
    public static  List<LiveChannelInfo> liveChannelList = new ArrayList<>();
    public static Set<String> favoriteChannelNames = new HashSet<>();
    public static Map<String, Integer> countMap = new HashMap<>();
    private ImageLoaderConfiguration imageLoader = null;
    /**
     * Passed as extra request properties to every HTTP data source factory that
     * getHttpDataSourceFactory builds.
     */
    private Map<String, String> headers = new HashMap<>();
    //vod cache
    Map<Integer, List<VodCateInfo>> vodCateMap = new HashMap<>();
    /**
     * Holds the list first passed to addDramas for each key, and that same list grows with each
     * later add.
     */
    Map<Integer, List<DramaInfo>> dramaMap = new HashMap<>();
    Map<Integer, Integer> pageIndexMap = new HashMap<>();
    Map<Integer, VodFilterDataResp>  vodFilterMap= new HashMap<>();

    private VideoApi videoApi;
    private TVCore tvCore;
    private UserInfo userInfo;
    private VodRecmdDataResp vodRecmdData;
    private WindowManager windowManager;
    private TextView overlayView;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Relays each TVCore callback unchanged as a TVBusEvent named after the callback, so
     * subscribers tell them apart by that string; onInfo is the one callback posted without
     * logging.
     */
    private final TVListener tvListener = new TVListener() {
        @Override
        public void onInfo(String result) {
            EventBus.getDefault().post(new TVBusEvent("onInfo", result));
        }

        @Override
        public void onInited(String result) {
            logger.info("Application TVCore onInited... " + result);
            EventBus.getDefault().post(new TVBusEvent("onInited", result));
        }

        @Override
        public void onPrepared(String result) {
            logger.info("Application TVCore onPrepared... " + result);
            EventBus.getDefault().post(new TVBusEvent("onPrepared", result));
        }

        @Override
        public void onQuit(String result) {
            logger.info("Application TVCore onQuit... " + result);
            EventBus.getDefault().post(new TVBusEvent("onQuit", result));
        }

        @Override
        public void onStart(String result) {
            logger.info("Application TVCore onStart... " + result);
            EventBus.getDefault().post(new TVBusEvent("onStart", result));
        }

        @Override
        public void onStop(String result) {
            logger.info("Application TVCore onStop... " + result);
            EventBus.getDefault().post(new TVBusEvent("onStop", result));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Analytics is set up first, then Firebase; initializeApp must run before Crashlytics is
        // used, and reports are tagged with the eth0 MAC address as the user id.
        UMConfigure.init(this, getString(R.string.umeng_app_key),getString(R.string.app_name), 2, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.setLogEnabled(false);
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setUserId(MacAddressUtil.getEth0Mac());

        videoApi = new VideoApi();
        // The helpers get the application context before any activity runs, so code that uses them
        // later finds them ready.
        AppContextHolder.getInstance().init(this);
        AppInfoUtil.init(this);
        GlobalDbHelper.getInstance().init(this);
        this.initImageLoader(this);
        //okGoConfig
        initHttpClient();

        // Only fetches the engine; initTvbus configures it and starts TVService later.
        tvCore = TVCore.getInstance();
        startBackgroundServices();
    }
    private void startBackgroundServices() {
        Intent intent = new Intent(this, LiveService.class);
        // From API 26 a background app must use startForegroundService. The started service then
        // has to call startForeground promptly or the system stops it. LiveService starts
        // SocketService once it is in the foreground, since a background app may not start it.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Returns null if called before onCreate.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private void initImageLoader(Context context) {
        // Image files are cached on disk under an aitv/imagecache directory obtained from
        // StorageUtils.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "aitv/imagecache");
        ImageLoaderConfiguration.Builder config =new ImageLoaderConfiguration.Builder(context);
        config.threadPoolSize(5);
        config.threadPriority(5);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        // 10 * 1024 * 1024 is 10,485,760 bytes, an LRU memory cache of 10 MiB.
        config.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        config.memoryCacheSize(10 * 1024 * 1024);
        config.memoryCacheSizePercentage(13);
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // 50 * 1024 * 1024 is 52,428,800 bytes, with at most 1000 files on disk.
        config.diskCacheSize(50 * 1024 * 1024);
        config.diskCacheFileCount(1000);
        // Each image download gets a 5 s connect timeout and a 20 s read timeout.
        config.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 20 * 1000));
        this.imageLoader =config.build();
        // ImageLoader.getInstance() must be initialised like this before any image is displayed.
        ImageLoader.getInstance().init(this.imageLoader);
    }

    /**
     * Builds one OkHttp client and installs it in OkGo's singleton, so every OkGo request shares
     * these interceptors, timeouts, cookie store and the common User-Agent header.
     */
    private void initHttpClient() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", ToastMessages.userAgent);
        //init okhttputils
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        // BODY level logs the full request and response body of every call.
        builder.addInterceptor(loggingInterceptor);
        // 60000 ms is 60 s, used for the read, write and connect timeouts.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        // Cookies are kept in memory only and are lost when the process ends.
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        OkGo okGo = OkGo.getInstance();
        okGo.init(this);
        okGo.setOkHttpClient(builder.build());
        // IF_NONE_CACHE_REQUEST uses a cached response when one exists and goes to the network
        // only otherwise; a cache time of -1 keeps entries from expiring.
        okGo.setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
        okGo.setCacheTime(-1L);
        // Failed requests are not retried.
        okGo.setRetryCount(0);
        okGo.addCommonHeaders(headers);
    }

    /**
     * Replaces the static set, so code still holding the old set no longer sees the current one.
     */
    public void setFavoriteChannelNames(Set<String> favoriteChannelNames) {
        MyApplication.favoriteChannelNames = favoriteChannelNames;
    }

    public void putVodFilter(int cateId, VodFilterDataResp vodFilter) {
        this.vodFilterMap.put(cateId, vodFilter);
    }

    public void putPageIndex(int cateId, Integer index) {
        this.pageIndexMap.put(cateId, index);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVodRecmdData(VodRecmdDataResp vodRecmdData) {
        this.vodRecmdData = vodRecmdData;
    }

    /**
     * The TextView is created and added to the window manager only on the first call; later calls
     * just change its text. The activity is read only on that first call, to get the screen width
     * and dimensions used for placement.
     */
    public void showOverlayText(Activity activity, String text) {
        if (overlayView == null) {
            overlayView = new TextView(this);
            overlayView.setTextColor(getResources().getColor(R.color.color_green));
            overlayView.setTextSize(30);
            overlayView.setText("");
        }
        if(windowManager==null) {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            // Overlay window types need the draw-over-other-apps permission; without it, addView
            // fails.
            windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // From API 26 an app's overlay window must use TYPE_APPLICATION_OVERLAY.
            params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so keys and touches outside the label still reach
            // the app underneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // Measured from the left edge: with a 1280-pixel-wide screen and a dimen that resolves
            // to 70, x is 1280 - 70 = 1210.
            params.x = size.x - (int)activity.getResources().getDimension(R.dimen._70px_in720p);
            params.y = (int)activity.getResources().getDimension(R.dimen._30px_in720p);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            windowManager.addView(overlayView, params);
        }
        if(overlayView!=null) {
            overlayView.setText(text);
        }
    }

    /**
     * Stops TVService and drops the cached TVCore reference; getTvCore fetches the singleton again
     * on its next call.
     */
    public void stopTvService() {
        MyApplication.this.stopService(new Intent(MyApplication.this, TVService.class));
        if (tvCore != null) {
            tvCore = null;
        }
    }
    /**
     * The first list for a key is stored as given, not copied, so later calls add to the caller's
     * own list, and getVodCates returns that same object.
     */
    public void addVodCates(int parentId, List<VodCateInfo> cates) {
        if(vodCateMap.get(parentId)==null) {
            vodCateMap.put(parentId, cates);
        } else {
            vodCateMap.get(parentId).addAll(cates);
        }
    }
    /**
     * Same rule as addVodCates: the first list is kept as given and later lists are appended to
     * it.
     */
    public void addDramas(int cateId, List<DramaInfo> dramaInfoList) {
        if(dramaMap.get(cateId)==null) {
            dramaMap.put(cateId, dramaInfoList);
        } else {
            dramaMap.get(cateId).addAll(dramaInfoList);
        }
    }

    /**
     * Wraps the HTTP factory in a DefaultDataSourceFactory so ExoPlayer can also open non-HTTP
     * URIs; each call builds new factories.
     */
    public DataSource.Factory getDataSourceFactory() {
        return new DefaultDataSourceFactory(this, getHttpDataSourceFactory());
    }

    public HttpDataSource.Factory getHttpDataSourceFactory() {
        // Uses the same User-Agent as the OkGo requests.
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(ToastMessages.userAgent);
        factory.getDefaultRequestProperties().set(headers);
        return factory;
    }
    /**
     * 1000 * 60 * 60 = 3,600,000 ms.
     */
    private long intervalMillis = 1000L * 60 * 60;// 1小时间隔
    /**
     * Shared across timer runs; a successful check resets it to 0.
     */
    private int stateErrorCount = 0;
    /**
     * Reuses one Timer but adds a new task on each call; the first check runs one full interval
     * after the call, then once each hour.
     */
    public void startStateTimer() {
        if(timer==null) {
            timer = new Timer();
            logger.info("new Timer()......");
        }
        logger.info("new TimerTask()......");
        timerTask = new TimerTask() {
            @Override
            public void run() {
                logger.info("TimerTask run......");
                // Runs on the Timer's thread, so the StateEvent below is posted from that thread.
                UserResp res = getVideoApi().b();
                if(res.getRet_code()==0) {
                    stateErrorCount = 0;
                    return;
                }
                // Non-zero codes below 201, negatives included, add one per run; codes listed in
                // isErrorCode jump straight to 2; any other code, such as 500, leaves the count
                // unchanged. Example: two runs returning 100 give counts of 1 and then 2, which
                // posts the event.
                if(res.getRet_code()< 201) {
                    stateErrorCount++;
                } else
                if(isErrorCode(res.getRet_code())) {
                    stateErrorCount = 2;
                }
                logger.info("TimerTask stateErrorCount......" + stateErrorCount);
                // Posts only when the count is exactly 2; a further failure under 201 makes it 3
                // and posts nothing until a success resets it.
                if(stateErrorCount==2) {
                    EventBus.getDefault().post(new StateEvent(-1, res.getRet_code()));
                }
            }
        };
        timer.schedule(timerTask, intervalMillis, intervalMillis);
    }

    /**
     * True for 201 to 206, 212 and 216; any other code, such as 207, gives false.
     */
    private Boolean isErrorCode(int ret_code) {
        if (ret_code == 201 ||
                ret_code == 202 ||
                ret_code == 203 ||
                ret_code == 204 ||
                ret_code == 205 ||
                ret_code == 206 ||
                ret_code == 212 ||
                ret_code == 216) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empties the text but leaves the overlay window attached.
     */
    public void clearOverlayText() {
        if(overlayView!=null) {
            overlayView.setText("");
        }
    }

    public synchronized VideoApi getVideoApi() {
        return videoApi;
    }

    /**
     * When nothing is cached, returns a new empty list that is not stored, so adding to it does
     * not change the cache.
     */
    public List<VodCateInfo> getVodCates(int parentId) {
        if(vodCateMap.get(parentId)==null) {
            return new ArrayList<>();
        }
        return vodCateMap.get(parentId);
    }
    public List<DramaInfo> getDramas(int cateId) {
        if(dramaMap.get(cateId)==null) {
            return new ArrayList<>();
        }
        return dramaMap.get(cateId);
    }
    /**
     * Returns 0 for a category with no stored index.
     */
    public Integer getPageIndex(int cateId) {
        if(pageIndexMap.get(cateId)==null) {
            return 0;
        }
        return pageIndexMap.get(cateId);
    }
    public Set<String> getFavoriteChannelNames() {
        return favoriteChannelNames;
    }

    /**
     * Returns null when no filter is stored for the id.
     */
    public VodFilterDataResp getVodFilter(int cateId) {
        return vodFilterMap.get(cateId);
    }
    /**
     * Fetches the singleton again if stopTvService has cleared the field.
     */
    public TVCore getTvCore() {
        if(tvCore==null) {
            tvCore = TVCore.getInstance();
        }
        return tvCore;
    }
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public VodRecmdDataResp getVodRecmdData() {
        return vodRecmdData;
    }
    /**
     * The domain suffix, auth URL and listener are set before TVService is started.
     */
    public void initTvbus() {
        logger.info("initTvbus....");
        tvCore.setDomainSuffix(".live.example");
        tvCore.setAuthUrl("https://auth.live.example/v1/auth");
        tvCore.setTVListener(tvListener);
        startService(new Intent(this, TVService.class));
    }
    /**
     * Leaves favoriteChannelNames, liveChannelList and vodRecmdData untouched.
     */
    public void clearCaches() {
        // Resets only in-memory state; the image, HTTP and database caches are left as they are.
        userInfo = null;
        liveChannelMap.clear();
        channelPasswords.clear();
        liveCateList.clear();
        countMap.clear();
        vodCateMap.clear();
        dramaMap.clear();
        pageIndexMap.clear();
        vodFilterMap.clear();
    }
}
