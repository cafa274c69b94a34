/*
 * Stand-in for happy-dns (com.qiniu.android.dns): looks up a host name. Written from the call
 * sites.
 */
package com.qiniu.android.dns;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Answers from this machine's own resolver (InetAddress.getAllByName). The resolvers given are
 * kept but never contacted, so nothing is sent to the servers they name.
 */
public class DnsManager {

    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.resolvers = resolvers;
    }

    /** Throws UnknownHostException (an IOException) when the name does not resolve. */
    public Record[] queryRecords(String domain) throws IOException {
        InetAddress[] addresses = InetAddress.getAllByName(domain);
        long now = System.currentTimeMillis() / 1000;
        Record[] records = new Record[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            records[i] = new Record(addresses[i].getHostAddress(),
                    addresses[i] instanceof Inet6Address ? Record.TYPE_AAAA : Record.TYPE_A, 0, now);
        }
        return records;
    }
}
