/*
 * Groups recommended dramas into movies and series, each a VodRecmdTypeResp. Either group may be
 * null.
 */
package com.lanvelor.model;

public class VodRecmdDataResp {
    private VodRecmdTypeResp movies;
    private VodRecmdTypeResp series;

    public VodRecmdTypeResp getMovies() {
        return movies;
    }

    public VodRecmdTypeResp getSeries() {
        return series;
    }
}
