/*
 * Pairs an event type with its parameter map; the map is kept as given, not copied.
 */
package org.velrolia.lib.analytics;

import java.util.Map;

public final class AnalyticsEvent {
    public EventType type;
    public final Map params;

    public AnalyticsEvent(EventType type, Map map) {
        this.type = type;
        this.params = map;
    }
}
