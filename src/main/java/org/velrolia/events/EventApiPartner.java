/*
 * Plugs the event-upload tracker into the partner mechanism. activate builds an EventApiTracker
 * once and stores it in the shared EventTracker.holder. It then sets the flag that makes
 * EventsRegistry.getCurrent return that tracker, and records an app-open event through it.
 * deactivate clears the flag, so getCurrent falls back to holder.c, and cancels the unique
 * "events-upload" work. The tracker object stays in the holder, so a later activate reuses it
 * instead of building a new one. Analytics events mark the start, success and failure of
 * activation.
 */
package org.velrolia.events;

import androidx.activity.r;
import androidx.work.WorkManager;

import java.util.Collections;
import java.util.List;

import org.velrolia.klara.GlobApplication;
import org.velrolia.lib.PermissionsActivity;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonParams;
import org.velrolia.lib.partnerproxy.Conditions;
import org.velrolia.lib.partnerproxy.Partner;

public final class EventApiPartner extends Partner {

    @Override
    public List<String> requiredPermissions(PermissionsActivity activity) {
        return Collections.EMPTY_LIST;
    }

    @Override
    public boolean shouldApply(Conditions cdns) {
        // Both the enabled switch and the percentage check must pass; either one false keeps the
        // partner off.
        return cdns.partnerEnabled && cdns.percentageAllowed;
    }

    @Override
    public void activate(GlobApplication application) {
        Analytics.trackEvent(EventApiAnalyticsEvents.eventapi_init, null);
        try {
            // reading the field makes sure the registry is initialized
            int registryId = EventsRegistry.DEFAULT_ID;
            r holder = EventTracker.holder;
            // Only the first activation builds a tracker; later ones reuse the instance that
            // deactivate leaves here.
            if (holder.b == null) {
                holder.b = new EventApiTracker(application);
            }
            // Set after the tracker exists, so getCurrent sees the flag together with a non-null
            // tracker and returns it.
            holder.a = true;
            EventsRegistry.getCurrent().trackEvent(CommonEvents.APP_OPEN);
            Analytics.trackEvent(EventApiAnalyticsEvents.eventapi_init_ok, null);
        } catch (Throwable t) {
            // The failure is logged with its message and then rethrown, so the caller still sees
            // activation fail.
            Analytics.trackParam(EventApiAnalyticsEvents.eventapi_init_error,
                    CommonParams.message, t.getMessage());
            throw t;
        }
    }

    @Override
    public void deactivate(GlobApplication application) {
        // reading the field makes sure the registry is initialized
        int registryId = EventsRegistry.DEFAULT_ID;
        r holder = EventTracker.holder;
        holder.a = false;
        EventApiTracker tracker = (EventApiTracker) holder.b;
        if (tracker != null) {
            try {
                // Stops any scheduled upload; WorkManager errors are swallowed so deactivation
                // still finishes.
                WorkManager.getInstance(tracker.app).cancelUniqueWork("events-upload");
            } catch (Throwable ignored) {
            }
        }
    }

    public EventApiPartner(final String name) {
        super(name);
    }
}
