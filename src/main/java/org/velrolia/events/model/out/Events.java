package org.velrolia.events.model.out;

import java.util.List;

/**
 * The body of one upload to the event API.
 */
public final class Events {
    public final String userId;
    public final EventUserIdType userIdType;
    public final String deviceId;
    public final String appName;
    public final String country;
    public final EventDeviceInfo device;
    public final List events;

    public Events(String userId, EventUserIdType userIdType, String deviceId, String appName, String country,
                  EventDeviceInfo device, List events) {
        this.userId = userId;
        this.userIdType = userIdType;
        this.deviceId = deviceId;
        this.appName = appName;
        this.country = country;
        this.device = device;
        this.events = events;
    }
}
