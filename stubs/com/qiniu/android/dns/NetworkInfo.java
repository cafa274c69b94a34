/*
 * Stand-in for happy-dns (com.qiniu.android.dns): the network a DnsManager works on. Written from
 * the call sites.
 */
package com.qiniu.android.dns;

public final class NetworkInfo {

    public static final NetworkInfo normal = new NetworkInfo();

    private NetworkInfo() {
    }
}
