package com.lanvelor.model;

/**
 * The account check failed; {@code retCode} is the server's code.
 */
public class StateEvent {
    public int state;
    public int retCode;

    public StateEvent(int state, int retCode) {
        this.state = state;
        this.retCode = retCode;
    }
}
