package org.velrolia.events.model.out;

/**
 * INSTANCE: the per-install device id; ADVERTISING_ID: the Google advertising id.
 */
public enum EventUserIdType {
    INSTANCE,
    ADVERTISING_ID
}
