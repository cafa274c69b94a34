/*
 * Read-only region option holding an int id and a display name.
 */
package com.lanvelor.model;

public class FilterRegion {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
