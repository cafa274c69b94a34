/*
 * A plain mutable holder for server connection settings, with a getter and setter for each field.
 * It does no validation and sets no defaults beyond Java's null, 0 and false.
 */
package com.data.util;

public class ServerInfo {
    private String passwd;
    private String userAgent;

    private String secureType;
    private String ip;
    /**
     * Ints are stored exactly as set; nothing here checks port ranges or that times are
     * non-negative.
     */
    private int port;
    private int restartTime;

    private boolean wifiStatus;

    private String testProxyUrl;

    private int checkDelayed;

    public int getCheckDelayed() {
        return checkDelayed;
    }

    public void setCheckDelayed(int checkDelayed) {
        this.checkDelayed = checkDelayed;
    }

    public String getPasswd() {
        return this.passwd;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public String getSecureType() {
        return this.secureType;
    }

    public String getIp() {
        return this.ip;
    }

    public int getPort() {
        return this.port;
    }

    public int getRestartTime() {
        return this.restartTime;
    }

    public boolean getWifiStatus() {
        return this.wifiStatus;
    }

    /**
     * Declared among the accessors but behaves like every other field: zero until setCode is
     * called.
     */
    private int code;

    public int getCode() {
        return this.code;
    }

    /**
     * Setters keep the reference they are given, including null.
     */
    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSecureType(String secureType) {
        this.secureType = secureType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRestartTime(int restartTime) {
        this.restartTime = restartTime;
    }

    public void setWifiStatus(boolean status) {
        this.wifiStatus = status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTestProxyUrl(String url){
        this.testProxyUrl = url;
    }

    public String getTestProxyUrl(){
        return this.testProxyUrl;
    }
}
