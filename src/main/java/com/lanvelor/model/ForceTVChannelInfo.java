/*
 * Holds the single String download_flowkbps; being text, it must be parsed before any arithmetic.
 */
package com.lanvelor.model;

public class ForceTVChannelInfo {
    private String download_flowkbps;

    public String getDownload_flowkbps() {
        return download_flowkbps;
    }

    public void setDownload_flowkbps(String download_flowkbps) {
        this.download_flowkbps = download_flowkbps;
    }
}
