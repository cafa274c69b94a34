/*
 * Read-only detail of one drama: its episodes as VideoInfo entries, text fields for category name,
 * description, duration, release date, director, actors and rtval, a Stars value, and a nested
 * list of recommended dramas. Only getters exist.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * The detail of a drama: its episodes ({@code drama_info}) and the dramas recommended with it.
 */
public class DramaVideoResp {
    /**
     * One VideoInfo per episode; null or empty leaves nothing to play.
     */
    private List<VideoInfo> drama_info;
    private String catename;
    private String desc;
    private String duration;
    private String rdate;
    private String director;
    private String actors;
    private String rtval;
    /**
     * The same Stars type that DramaRating carries after a rating.
     */
    private Stars stars;
    private RecmdInfo drama_recmd_info;

    public List<VideoInfo> getDrama_info() {
        return drama_info;
    }

    public String getCatename() {
        return catename;
    }

    public String getDesc() {
        return desc;
    }

    public String getDuration() {
        return duration;
    }

    public String getRdate() {
        return rdate;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

    public String getRtval() {
        return rtval;
    }

    public Stars getStars() {
        return stars;
    }

    public RecmdInfo getDrama_recmd_info() {
        return drama_recmd_info;
    }

    /**
     * Adds one more level of nesting, so the recommended dramas are reached through
     * getDrama_recmd_info().getDrama_list(); either step can be null.
     */
    public static class RecmdInfo {
        private List<DramaInfo> drama_list;

        public List<DramaInfo> getDrama_list() {
            return drama_list;
        }
    }
}
