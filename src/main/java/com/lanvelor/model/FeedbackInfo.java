package com.lanvelor.model;

/**
 * A feedback choice, for the app's feedback dialog and the player's choosers.
 */
public class FeedbackInfo {
    private int id;
    private String name;

    public FeedbackInfo() {
    }

    public FeedbackInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
