/*
 * Mutable holder for what a channel bar shows: channel name, order and icon, the current and next
 * programme, and a progress value. Every field has a plain getter and setter and nothing is
 * computed or checked, so the caller decides every format.
 */
package com.lanvelor.model;

public class ChannelBarEpgInfo {
    private String channelName;
    /**
     * Order is kept as text, not a number, so sorting by it compares characters unless it is
     * parsed first.
     */
    private String channelOrder;
    private String channelIcon;
    private String startProgram;
    private String nextProgram;
    /**
     * An int with no range enforced here; the class neither clamps it nor rejects negatives.
     */
    private int epgProgress;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelOrder() {
        return channelOrder;
    }

    public void setChannelOrder(String channelOrder) {
        this.channelOrder = channelOrder;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(String channelIcon) {
        this.channelIcon = channelIcon;
    }

    public String getStartProgram() {
        return startProgram;
    }

    public void setStartProgram(String startProgram) {
        this.startProgram = startProgram;
    }

    public String getNextProgram() {
        return nextProgram;
    }

    public void setNextProgram(String nextProgram) {
        this.nextProgram = nextProgram;
    }

    public int getEpgProgress() {
        return epgProgress;
    }

    public void setEpgProgress(int epgProgress) {
        this.epgProgress = epgProgress;
    }
}
