package org.velrolia.events.model.out;

public enum EventDeviceType {
    PHONE,
    TABLET
}
