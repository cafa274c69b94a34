package com.lanvelor.model;

/**
 * A callback of the TVBus engine: its name ({@code onInited}, {@code onPrepared}, ...) and
 * its JSON result.
 */
public class TVBusEvent {
    public String event;
    public String result;

    public TVBusEvent(String event, String result) {
        this.event = event;
        this.result = result;
    }
}
