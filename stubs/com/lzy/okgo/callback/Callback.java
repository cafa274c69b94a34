/*
 * Stand-in for OkGo 3 (com.lzy.okgo): what a request reports to. Written from the call sites.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Every method except convertResponse runs on the main thread; convertResponse runs on the
 * request's background thread.
 */
public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    /** A fresh cache entry answered the request. */
    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    /** Turns the HTTP response into the body type; a throw counts as a failure. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
