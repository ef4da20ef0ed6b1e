/*
 * Picks the tracker the app should use: the EventApiTracker while the holder flag is on and one
 * exists, otherwise the object in holder.c.
 */
package org.velrolia.events;

import androidx.activity.r;

import com.google.firebase.heartbeatinfo.e;

public abstract class EventsRegistry {

    public static final int DEFAULT_ID;

    static {
        DEFAULT_ID = 0;
        // touching the holder makes sure the tracker interface is initialized
        r holder = EventTracker.holder;
    }

    public static EventTracker getCurrent() {
        r holder = EventTracker.holder;
        // Both checks are needed, since deactivate clears the flag but leaves the tracker in
        // place.
        if (holder.a) {
            EventApiTracker tracker = (EventApiTracker) holder.b;
            if (tracker != null) {
                return tracker;
            }
        }
        return (e) holder.c;
    }
}
