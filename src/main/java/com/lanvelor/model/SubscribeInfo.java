/*
 * Plain holder for one subscribed programme: the live channel it is on, plus its date, duration,
 * programme name and description. Every field has a getter and a setter with no checks, so nulls
 * and any string format pass through unchanged. Date and duration are kept as strings, and no time
 * arithmetic is done on them here.
 */
package com.lanvelor.model;

public class SubscribeInfo {
    private LiveChannelInfo channelInfo;
    private String date;
    private String duration;
    private String program;
    private String description;

    public LiveChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(LiveChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
