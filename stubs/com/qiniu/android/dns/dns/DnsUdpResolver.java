/*
 * Stand-in for happy-dns (com.qiniu.android.dns): a DNS-over-UDP resolver. Written from the call
 * sites. It only holds the server address; nothing is sent to it.
 */
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.IResolver;

public class DnsUdpResolver implements IResolver {

    private final String server;

    public DnsUdpResolver(String server) {
        this.server = server;
    }
}
