/*
 * Stand-in for happy-dns (com.qiniu.android.dns): one answer of a query. Written from the call
 * sites.
 */
package com.qiniu.android.dns;

public final class Record {

    public static final int TYPE_A = 1;
    public static final int TYPE_AAAA = 28;

    /** The address text. */
    public final String value;
    public final int type;
    /** Seconds; 0 because the local resolver does not report one. */
    public final int ttl;
    /** When the answer was obtained, in seconds since the epoch. */
    public final long timeStamp;

    public Record(String value, int type, int ttl, long timeStamp) {
        this.value = value;
        this.type = type;
        this.ttl = ttl;
        this.timeStamp = timeStamp;
    }
}
