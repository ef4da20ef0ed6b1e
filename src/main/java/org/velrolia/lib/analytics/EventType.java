package org.velrolia.lib.analytics;

/**
 * An analytics event; the enums of events implement it. name() is the reported event name.
 */
public interface EventType {
    String name();
}
