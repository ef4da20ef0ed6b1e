package org.velrolia.events.model.out;

public final class EventDeviceInfo {
    public final String osVersion;
    public final String manufacturer;
    public final String brand;
    public final String model;
    public final EventDeviceType type;

    public EventDeviceInfo(String osVersion, String manufacturer, String brand, String model, EventDeviceType type) {
        this.osVersion = osVersion;
        this.manufacturer = manufacturer;
        this.brand = brand;
        this.model = model;
        this.type = type;
    }
}
