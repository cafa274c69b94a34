/*
 * Stand-in for OkGo 3 (com.lzy.okgo): a logging interceptor for OkHttp. Written from the call
 * sites.
 */
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call through java.util.logging under the given tag, at the colour level. BASIC logs
 * the request and status lines, HEADERS adds the headers, BODY adds the response body.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = printLevel == Level.HEADERS || printLevel == Level.BODY;
        logger.log(colorLevel, "--> " + request.method() + " " + request.url()
                + (headers ? "\n" + request.headers() : ""));
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1_000_000;
        logger.log(colorLevel, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)"
                + (headers ? "\n" + response.headers() : "")
                + (printLevel == Level.BODY ? "\n" + response.peekBody(64 * 1024).string() : ""));
        return response;
    }
}
