/*
 * Read-only year option: an int id and the year kept as text.
 */
package com.lanvelor.model;

public class FilterRdate {
    private int id;
    private String year;

    public int getId() {
        return id;
    }

    public String getYear() {
        return year;
    }
}
