/*
 * Stand-in for OkGo 3 (com.lzy.okgo): HTTP with a cache over OkHttp. Only the members the app
 * calls; written from the call sites, not from the library.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

/**
 * Global settings shared by every request: the client, the common headers and the default cache
 * mode, cache time and retry count.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private Application context;
    private OkHttpClient okHttpClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** The application's cache directory holds the on-disk copy of the cache. */
    public OkGo init(Application app) {
        this.context = app;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** Milliseconds a cache entry stays fresh; -1 means it never expires. */
    public OkGo setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** Extra attempts after a failed call. */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers);
        return this;
    }

    public Application getContext() {
        return context;
    }

    /** A plain client when none was set. */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public Handler getDelivery() {
        return mainHandler;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
