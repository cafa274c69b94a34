/*
 * Mutable playback request made of a date and a time as Strings and an int pbid. Nothing here
 * checks the formats, so the caller must supply whatever form the receiver expects.
 */
package com.lanvelor.model;

public class RequestPlayBackInfo {
    private String date;
    private String time;
    private int pbid;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPbid() {
        return pbid;
    }

    public void setPbid(int pbid) {
        this.pbid = pbid;
    }
}
