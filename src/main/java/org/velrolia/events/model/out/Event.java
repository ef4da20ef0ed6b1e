package org.velrolia.events.model.out;

/**
 * One queued event. The location fields are null for events without a location.
 */
public final class Event {
    public final String name;
    public final long time;
    public final Double latitude;
    public final Double longitude;
    public final Float accuracy;
    public final String networkType;

    public Event(String name, long time, Double latitude, Double longitude, Float accuracy, String networkType) {
        this.name = name;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.networkType = networkType;
    }
}
