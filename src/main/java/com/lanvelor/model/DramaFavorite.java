/*
 * Mutable favourite record with no logic of its own: a no-argument constructor and setters fill
 * it, and getters read it back. It carries the drama's id and name, image, video type, category as
 * both an int cateid and a text cate, description, year, duration and the moment it was saved,
 * plus the rtval, dolby, mtrack, msub and resolution fields that DramaInfo also has.
 */
package com.lanvelor.model;

/**
 * A row of the {@code DramaFavorite} table: a drama kept as a favourite. {@code id} is the row
 * key and {@code date} is {@code "yyyy-MM-dd HH:mm:ss"}.
 */
public class DramaFavorite {
    private int id;
    private int dramaid;
    private String image;
    private int videotype;
    /**
     * An int here, while DramaInfo keeps cateid as comma-separated text, so only one category id
     * fits in this field.
     */
    private int cateid;
    private String cate;
    private String desc;
    private String year;
    private String duration;
    /**
     * Because every part of yyyy-MM-dd HH:mm:ss is zero-padded and fixed width, comparing two such
     * strings character by character gives the same order as comparing the times they stand for.
     */
    private String date;
    private String rtval;
    /**
     * dolby, mtrack, msub and resolution have the same names and int types as in DramaInfo, so
     * their values copy across one to one.
     */
    private int dolby;
    private int mtrack;
    private int msub;
    private int resolution;
    private String dramaname;

    /**
     * Leaves every int at 0 and every String at null until the setters fill them.
     */
    public DramaFavorite() {
    }

    public int getDramaid() {
        return dramaid;
    }

    public String getImage() {
        return image;
    }

    public int getVideotype() {
        return videotype;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRtval() {
        return rtval;
    }

    public int getDolby() {
        return dolby;
    }

    public int getMtrack() {
        return mtrack;
    }

    public int getMsub() {
        return msub;
    }

    public int getResolution() {
        return resolution;
    }

    public String getDramaname() {
        return dramaname;
    }

    public void setDramaname(String dramaname) {
        this.dramaname = dramaname;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    public void setDolby(int dolby) {
        this.dolby = dolby;
    }

    public void setMtrack(int mtrack) {
        this.mtrack = mtrack;
    }

    public void setMsub(int msub) {
        this.msub = msub;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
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
