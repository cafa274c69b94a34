package com.lanvelor.model;

/**
 * An action between the live TV screens, with the object it acts on, if any.
 */
public class EventBusEvent {
    public String eventAction;
    public Object eventModel;

    public EventBusEvent(String eventAction) {
        this.eventAction = eventAction;
    }

    public EventBusEvent(String eventAction, Object eventModel) {
        this.eventAction = eventAction;
        this.eventModel = eventModel;
    }
}
