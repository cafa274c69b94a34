/*
 * Stand-in for OkGo 3 (com.lzy.okgo): the request builder and its cache. Written from the call
 * sites.
 */
package com.lzy.okgo.request.base;

import android.app.Application;
import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

/**
 * One call over the client given to OkGo, with the common headers. execute runs it on a
 * background thread and reports on the main thread. The cache keeps raw bodies under the cache
 * key (the URL when none is set), in memory and as a file under the app's cache dir, so it
 * survives a restart; an entry is fresh while its age is below the cache time (-1: always).
 */
public abstract class Request<T, R extends Request> {

    private static final Map<String, CacheEntry> MEMORY_CACHE = new ConcurrentHashMap<>();
    /** The app the memory cache belongs to; a new OkGo.init (a restarted app) empties it. */
    private static Application cacheOwner;

    private final String url;
    private Object tag;
    private CacheMode cacheMode;
    private String cacheKey;
    private long cacheTime;

    protected Request(String url) {
        this.url = url;
        this.cacheMode = OkGo.getInstance().getCacheMode();
        this.cacheTime = OkGo.getInstance().getCacheTime();
    }

    /** Sets the HTTP method on the builder. */
    protected abstract okhttp3.Request.Builder generateRequest(okhttp3.Request.Builder builder);

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    /**
     * IF_NONE_CACHE_REQUEST: a fresh entry goes to onCacheSuccess and no request is made;
     * otherwise the response goes to onSuccess and is stored. A failed call or conversion goes to
     * onError (REQUEST_FAILED_READ_CACHE first tries a fresh entry).
     */
    public void execute(Callback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> header : okGo.getCommonHeaders().getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        okhttp3.Request httpRequest = generateRequest(builder).build();
        Handler main = okGo.getDelivery();
        main.post(() -> callback.onStart(this));
        OkHttpClient client = okGo.getOkHttpClient();
        client.dispatcher().executorService().execute(() -> run(client, httpRequest, callback, main));
    }

    private void run(OkHttpClient client, okhttp3.Request httpRequest, Callback<T> callback, Handler main) {
        String key = cacheKey != null ? cacheKey : url;
        byte[] cached = cacheMode == CacheMode.NO_CACHE ? null : readCache(key);
        if (cached != null && (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST
                || cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST)) {
            if (deliverCache(httpRequest, cached, callback, main) && cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                return;
            }
        }
        try {
            byte[] bytes = null;
            okhttp3.Response raw = null;
            for (int attempt = 0; raw == null; attempt++) {
                try (okhttp3.Response response = client.newCall(httpRequest).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    bytes = response.body().bytes();
                    raw = response;
                } catch (IOException e) {
                    if (attempt >= OkGo.getInstance().getRetryCount()) {
                        throw e;
                    }
                }
            }
            T body = callback.convertResponse(
                    raw.newBuilder().body(ResponseBody.create(raw.body().contentType(), bytes)).build());
            if (cacheMode != CacheMode.NO_CACHE) {
                writeCache(key, bytes);
            }
            main.post(() -> callback.onSuccess(new Response<>(body, null)));
        } catch (Throwable t) {
            if (cached == null || cacheMode != CacheMode.REQUEST_FAILED_READ_CACHE
                    || !deliverCache(httpRequest, cached, callback, main)) {
                main.post(() -> callback.onError(new Response<>(null, t)));
            }
        }
    }

    /** Converts a cached body and posts onCacheSuccess; false if it no longer converts. */
    private boolean deliverCache(okhttp3.Request httpRequest, byte[] cached, Callback<T> callback, Handler main) {
        try {
            T body = callback.convertResponse(new okhttp3.Response.Builder().request(httpRequest)
                    .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, cached)).build());
            main.post(() -> callback.onCacheSuccess(new Response<>(body, null)));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** The fresh body under the key, from memory or else from its file; null when none. */
    private byte[] readCache(String key) {
        CacheEntry entry = memoryCache().get(key);
        File file = cacheFile(key);
        if (entry == null && file != null && file.isFile()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                long savedAt = in.readLong();
                entry = new CacheEntry(savedAt, readAll(in));
                memoryCache().put(key, entry);
            } catch (IOException e) {
                return null;
            }
        }
        if (entry == null || (cacheTime != -1 && System.currentTimeMillis() - entry.savedAt >= cacheTime)) {
            return null;
        }
        return entry.body;
    }

    private void writeCache(String key, byte[] body) {
        CacheEntry entry = new CacheEntry(System.currentTimeMillis(), body);
        memoryCache().put(key, entry);
        File file = cacheFile(key);
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(entry.savedAt);
            out.write(body);
        } catch (IOException e) {
            file.delete();
        }
    }

    private static synchronized Map<String, CacheEntry> memoryCache() {
        if (cacheOwner != OkGo.getInstance().getContext()) {
            cacheOwner = OkGo.getInstance().getContext();
            MEMORY_CACHE.clear();
        }
        return MEMORY_CACHE;
    }

    /** Null before OkGo.init, which leaves the cache in memory only. */
    private static File cacheFile(String key) {
        if (OkGo.getInstance().getContext() == null) {
            return null;
        }
        try {
            return new File(new File(OkGo.getInstance().getContext().getCacheDir(), "okgo"),
                    URLEncoder.encode(key, StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final class CacheEntry {
        final long savedAt;
        final byte[] body;

        CacheEntry(long savedAt, byte[] body) {
            this.savedAt = savedAt;
            this.body = body;
        }
    }
}
