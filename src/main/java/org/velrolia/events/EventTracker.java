package org.velrolia.events;

import android.location.Location;

import androidx.activity.r;

public interface EventTracker {

    /**
     * Interface fields are implicitly static and final, so this one holder is shared by every
     * user.
     */
    r holder = new r(3);

    void trackLocation(CommonEvents event, Location location);
    void trackEvent(CommonEvents event);

    /**
     * The form MultiListener and WidgetReceiver call to queue a location event.
     */
    default void post(CommonEvents event, Location location) {
        trackLocation(event, location);
    }
}
