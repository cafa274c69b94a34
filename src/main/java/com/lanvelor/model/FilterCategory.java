/*
 * Read-only category option holding an int id and its display name.
 */
package com.lanvelor.model;

public class FilterCategory {
    private int cateid;
    private String catename;

    public int getCateid() {
        return cateid;
    }

    public String getCatename() {
        return catename;
    }
}
