package org.velrolia.events;

import org.velrolia.lib.analytics.EventType;

/**
 * Analytics events about the event API partner itself; the constant's name is the event name.
 */
public enum EventApiAnalyticsEvents implements EventType {
    eventapi_init,
    eventapi_init_ok,
    eventapi_init_error,
    eventapi_sending,
    eventapi_sending_ok,
    eventapi_sending_error
}
