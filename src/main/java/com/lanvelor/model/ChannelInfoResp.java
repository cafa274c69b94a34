/*
 * Read-only record of one channel from the channel list; seq is the only field with a setter.
 */
package com.lanvelor.model;

/**
 * A channel of the channel list. {@code url} is JSON text holding a list of
 * {@link ChannelUrlItem}s.
 */
public class ChannelInfoResp {
    private String id;
    /**
     * Text with a setter, so the listed order can be rewritten in place after the record is
     * filled.
     */
    private String seq;
    private String dname;
    private String alias;
    private int pbid;
    private String icon;
    private String epgurl;
    private String hd;
    private int classifyId;
    private String note;
    private String type;
    /**
     * Raw JSON text, not a parsed list: it must be parsed into ChannelUrlItem entries before a
     * source can be played, which is the form LiveChannelInfo keeps.
     */
    private String url;

    public String getId() {
        return id;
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

    public String getAlias() {
        return alias;
    }

    public int getPbid() {
        return pbid;
    }

    public String getIcon() {
        return icon;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public String getHd() {
        return hd;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
