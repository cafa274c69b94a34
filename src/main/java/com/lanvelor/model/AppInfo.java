package com.lanvelor.model;

/**
 * An entry of the update list. An empty one is also posted to ask for an update check.
 */
public class AppInfo {
    private String pkgname;
    private int versioncode;
    private String url;
    /** 1: the update cannot be declined. */
    private int essential;

    public String getPkgname() {
        return pkgname;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getUrl() {
        return url;
    }

    public int getEssential() {
        return essential;
    }
}
