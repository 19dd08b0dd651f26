/*
 * Holds the set as passed, without copying, so changes made through getEvents or by the caller
 * show in both.
 */
package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/**
 * The names of the analytics events that are enabled, as the endpoint server sends them.
 */
public class EventThrottle {

    private Set<String> events;

    public EventThrottle(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}
