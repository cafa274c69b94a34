/*
 * Mutable history record with no logic of its own: a no-argument constructor and setters fill it,
 * and getters read it back. It shares most fields with DramaFavorite, but instead of an int cateid
 * it adds where watching stopped: season, score, episode num and the seek position. Nothing is
 * validated, so every range and format rests with the caller.
 */
package com.lanvelor.model;

/**
 * A row of the {@code DramaHistory} table: the last episode played of a drama. {@code id} is
 * the row key, {@code date} begins with {@code yyyy-MM-dd}, {@code num} is the episode and
 * {@code seek} the position reached, in milliseconds.
 */
public class DramaHistory {
    private int id;
    private int dramaid;
    private String dramaname;
    private String image;
    private int videotype;
    /**
     * Defaults to 0, so a season never set reads back the same as a stored 0 and the two cannot be
     * told apart.
     */
    private int season;
    /**
     * A float that can be set here but is not read back through this class.
     */
    private float score;
    /**
     * Episode number; like season it reads 0 before setNum is called.
     */
    private int num;
    /**
     * The day part is the first ten characters, since yyyy-MM-dd is 4+1+2+1+2 characters long.
     */
    private String date;
    private String cate;
    private String duration;
    private String desc;
    private String year;
    private String rtval;
    private int dolby;
    private int mtrack;
    private int msub;
    private int resolution;
    /**
     * A long so that positions past Integer.MAX_VALUE milliseconds, 2,147,483,647 ms or about 24.8
     * days, still fit.
     */
    private long seek;

    /**
     * Every int starts at 0, score at 0.0f, seek at 0L and every String at null.
     */
    public DramaHistory() {
    }

    public int getDramaid() {
        return dramaid;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public void setDramaname(String dramaname) {
        this.dramaname = dramaname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getRtval() {
        return rtval;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    public int getDolby() {
        return dolby;
    }

    public void setDolby(int dolby) {
        this.dolby = dolby;
    }

    public int getMtrack() {
        return mtrack;
    }

    public void setMtrack(int mtrack) {
        this.mtrack = mtrack;
    }

    public int getMsub() {
        return msub;
    }

    public void setMsub(int msub) {
        this.msub = msub;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public long getSeek() {
        return seek;
    }

    /**
     * Takes any long; a negative value is not rejected here.
     */
    public void setSeek(long seek) {
        this.seek = seek;
    }

    public String getDramaname() {
        return dramaname;
    }

    public int getVideotype() {
        return videotype;
    }

    public String getCate() {
        return cate;
    }

    public String getDesc() {
        return desc;
    }

    public String getYear() {
        return year;
    }

    public String getDuration() {
        return duration;
    }
}
