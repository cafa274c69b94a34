/*
 * Stand-in for OkGo 3 (com.lzy.okgo): the cache modes. Written from the call sites.
 */
package com.lzy.okgo.cache;

/** How a request uses the cache kept under its cache key. */
public enum CacheMode {
    /** Only the network; nothing is stored. */
    NO_CACHE,
    /** Network first; a failure falls back to a fresh cache entry. */
    REQUEST_FAILED_READ_CACHE,
    /** A fresh cache entry answers without a request; otherwise the network answers. */
    IF_NONE_CACHE_REQUEST,
    /** A fresh cache entry answers first, then the network answers as well. */
    FIRST_CACHE_THEN_REQUEST
}
