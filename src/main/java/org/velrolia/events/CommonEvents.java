package org.velrolia.events;

/**
 * The events sent to the event API.
 */
public enum CommonEvents {
    APP_OPEN,
    LOCATION_FOREGROUND,
    LOCATION_BACKGROUND
}
