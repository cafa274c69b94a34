/*
 * Immutable id-name pair set only through its constructor; unlike the other filter option types,
 * it can be created directly.
 */
package com.lanvelor.model;

public class FilterInfo {
    private int id;
    private String name;

    public FilterInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
