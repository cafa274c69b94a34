/*
 * Mutable live channel in which every field has a getter and setter, url already holds parsed
 * ChannelUrlItem sources, and clone gives a shallow copy. Compared with ChannelInfoResp, the icon
 * field is named ico and url is a List rather than JSON text, so converting one into the other
 * needs the url string parsed. ChannelUrlItem implements Serializable, which the url list's
 * elements need for a whole channel to be serialized.
 */
package com.lanvelor.model;

import java.io.Serializable;
import java.util.List;

/**
 * A live channel as one category lists it ({@code classifyId}); {@code url} holds its sources.
 */
public class LiveChannelInfo implements Serializable, Cloneable {
    private String id;
    /**
     * Kept as text, so a numeric order needs parsing first.
     */
    private String seq;
    private String dname;
    private String alias;
    /**
     * Matches the int pbid of RequestPlayBackInfo by name and type.
     */
    private int pbid;
    private String ico;
    private String epgurl;
    private String hd;
    /**
     * A single int, so one object names one category; per the class comment, the same channel
     * under another category is another object.
     */
    private int classifyId;
    private String note;
    private String type;
    private List<ChannelUrlItem> url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getPbid() {
        return pbid;
    }

    public void setPbid(int pbid) {
        this.pbid = pbid;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public void setEpgurl(String epgurl) {
        this.epgurl = epgurl;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ChannelUrlItem> getUrl() {
        return url;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through here and
     * in any clone.
     */
    public void setUrl(List<ChannelUrlItem> url) {
        this.url = url;
    }

    /**
     * A shallow copy: the copy shares the list of sources.
     */
    @Override
    public LiveChannelInfo clone() throws CloneNotSupportedException {
        // super.clone keeps the runtime class, so the cast holds; implementing Cloneable is what
        // lets Object.clone succeed instead of throwing CloneNotSupportedException.
        return (LiveChannelInfo) super.clone();
    }
}
