/*
 * Stand-in for happy-dns (com.qiniu.android.dns): a DNS-over-HTTPS resolver. Written from the call
 * sites. It only holds the server URL; nothing is sent to it.
 */
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.IResolver;

public class DohResolver implements IResolver {

    private final String server;

    public DohResolver(String server) {
        this.server = server;
    }
}
