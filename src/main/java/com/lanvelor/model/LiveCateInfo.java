/*
 * Mutable live category with cateid, classify, pwd and seq, each with a getter and setter. It
 * matches CateChannelResp without the channel list, but its cateid is an int where CateChannelResp
 * has a String, so copying from one to the other needs a parse.
 */
package com.lanvelor.model;

public class LiveCateInfo {
    private int cateid;
    private String classify;
    private String pwd;
    private int seq;

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
