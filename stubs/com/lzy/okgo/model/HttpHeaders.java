/*
 * Stand-in for OkGo 3 (com.lzy.okgo): request headers. Written from the call sites.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        headers.put(key, value);
    }

    public void putAll(HttpHeaders other) {
        headers.putAll(other.headers);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
