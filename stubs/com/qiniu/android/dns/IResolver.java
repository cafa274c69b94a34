/*
 * Stand-in for happy-dns (com.qiniu.android.dns): a DNS resolver handed to DnsManager. Written
 * from the call sites. The stand-in resolvers only name a server; DnsManager answers every query
 * from this machine's own resolver.
 */
package com.qiniu.android.dns;

public interface IResolver {
}
