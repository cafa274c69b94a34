/*
 * Stand-in for OkGo 3 (com.lzy.okgo): where CookieJarImpl keeps cookies. Written from the call
 * sites.
 */
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that match the URL. */
    List<Cookie> loadCookie(HttpUrl url);
}
