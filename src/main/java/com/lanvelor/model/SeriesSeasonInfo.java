/*
 * A season number and its display name. season is an Integer, so it can be null, and unboxing a
 * null into an int throws NullPointerException.
 */
package com.lanvelor.model;

public class SeriesSeasonInfo {
    private Integer season;
    private String seasonName;

    public Integer getSeason() {
        return season;
    }

    public void setSeason(Integer season) {
        this.season = season;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }
}
