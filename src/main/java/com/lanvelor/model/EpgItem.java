package com.lanvelor.model;

/**
 * A programme; {@code time} is {@code "HH:mm:ss--HH:mm:ss"} as served.
 */
public class EpgItem {
    private String time;
    private String title;
    private String desc;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
