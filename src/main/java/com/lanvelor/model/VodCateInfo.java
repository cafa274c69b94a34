/*
 * One category of on-demand content: its id, name, seq and its dramas. There are getters only, so
 * the list is returned as held and may be null.
 */
package com.lanvelor.model;

import java.util.List;

public class VodCateInfo {
    private int cateid;
    private String catename;
    private int seq;
    private List<DramaInfo> drama_list;

    public int getCateid() {
        return cateid;
    }

    public String getCatename() {
        return catename;
    }

    public int getSeq() {
        return seq;
    }

    public List<DramaInfo> getDrama_list() {
        return drama_list;
    }
}
