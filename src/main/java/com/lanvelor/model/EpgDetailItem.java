/*
 * Mutable row for a programme detail list: title, description, duration and subscribe time as
 * Strings, an int state, and the LiveChannelInfo it belongs to. Every field has a plain getter and
 * setter.
 */
package com.lanvelor.model;

public class EpgDetailItem {
    private String title;
    private String desc;
    private String duration;
    private String subscribeTime;
    /**
     * The range of values state takes is not set or checked here.
     */
    private int state;
    /**
     * Holds a reference, not a copy; since LiveChannelInfo.clone is shallow, even a cloned channel
     * still shares its list of sources.
     */
    private LiveChannelInfo channelInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSubscribeTime() {
        return subscribeTime;
    }

    public void setSubscribeTime(String subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public LiveChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(LiveChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
}
