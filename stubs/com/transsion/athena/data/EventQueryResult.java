package com.transsion.athena.data;

import java.util.List;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: events found by a query, with their row ids.
 */
public class EventQueryResult {
    public final List<Event> events;
    public final List<Long> ids;

    public EventQueryResult(List<Event> events, List<Long> ids) {
        this.events = events;
        this.ids = ids;
    }
}
