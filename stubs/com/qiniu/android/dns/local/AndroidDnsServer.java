/*
 * Stand-in for happy-dns (com.qiniu.android.dns): the system's resolver. Written from the call
 * sites.
 */
package com.qiniu.android.dns.local;

import android.content.Context;

import com.qiniu.android.dns.IResolver;

public final class AndroidDnsServer {

    private AndroidDnsServer() {
    }

    public static IResolver defaultResolver(Context context) {
        return new IResolver() {
        };
    }
}
