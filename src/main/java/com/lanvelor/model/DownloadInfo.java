package com.lanvelor.model;

/**
 * An update on offer; {@code essential} 1 means it cannot be declined.
 */
public class DownloadInfo {
    private int versioncode;
    private int essential;

    public DownloadInfo(int versioncode, int essential) {
        this.versioncode = versioncode;
        this.essential = essential;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public int getEssential() {
        return essential;
    }
}
