package com.lanvelor.model;

/**
 * A feedback option chosen in the chooser, numbered from 1.
 */
public class FeedbackEvent {
    public int option;

    public FeedbackEvent(int option) {
        this.option = option;
    }
}
