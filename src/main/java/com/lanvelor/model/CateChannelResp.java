package com.lanvelor.model;

import java.util.List;

/**
 * A live category of the channel list; {@code list} names its channels by id.
 */
public class CateChannelResp {
    private String cateid;
    private String classify;
    private String pwd;
    private int seq;
    private List<Item> list;

    public String getCateid() {
        return cateid;
    }

    public String getClassify() {
        return classify;
    }

    public String getPwd() {
        return pwd;
    }

    public int getSeq() {
        return seq;
    }

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private String id;

        public String getId() {
            return id;
        }
    }
}
