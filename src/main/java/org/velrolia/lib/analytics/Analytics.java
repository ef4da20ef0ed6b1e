/*
 * Turns analytics events into Firebase Analytics calls. trackEvent and trackParam each wrap one
 * event in a list and pass it to sendEvents. sendEvents converts each event's parameter map into a
 * Bundle and logs it under the event type's name through the shared static tracker. The tracker
 * field must be set before any event is sent. Both entry points swallow every Throwable, so a
 * missing tracker or a bad parameter silently drops the event instead of reaching the caller.
 */
package org.velrolia.lib.analytics;

import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.velrolia.events.EventApiAnalyticsEvents;

public abstract class Analytics {
    public static org.velrolia.klara.common.Analytics tracker;

    public static final Gson gson = new Gson();

    /**
     * Every element must be an AnalyticsEvent, and every map value must be non-null. Long values
     * keep their type through putLong, and any other value is stored as its toString text: params
     * {count=3L, screen=home, n=5} give a long count of 3 and the strings "home" and "5".
     */
    public static void sendEvents(ArrayList events) {
        for (Object o : events) {
            AnalyticsEvent event = (AnalyticsEvent) o;
            String name = event.type.name();
            Map params = event.params;
            if ((params != null) && !params.isEmpty()) {
                Bundle bundle = new Bundle();
                for (Object item : params.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    if ((value instanceof Long)) {
                        bundle.putLong(key, (Long) value);
                        continue;
                    }
                    bundle.putString(key, value.toString());
                }
                tracker.firebaseAnalytics.logEvent(name, bundle);
            } else {
                // An absent or empty map logs the event with a null bundle, which means no
                // parameters.
                tracker.firebaseAnalytics.logEvent(name, null);
            }
            if ((params == null) || params.isEmpty()) {
                params = null;
            }
            InernalMessage message = new InernalMessage(name, params);
            gson.toJson(message);
        }
    }

    public static void trackEvent(EventType eventType, Map map) {
        try {
            ArrayList events = new ArrayList();
            AnalyticsEvent analyticsEvent = new AnalyticsEvent(eventType, map);
            events.add(analyticsEvent);
            sendEvents(events);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds at most one parameter, keyed by the name of commonParams, and only when both
     * commonParams and s are non-null. Otherwise the map stays empty and the event is logged
     * without parameters.
     */
    public static void trackParam(EventApiAnalyticsEvents event, CommonParams commonParams, String s) {
        try {
            ArrayList array = new ArrayList();
            AnalyticsEvent analyticsEvent = new AnalyticsEvent(event, new HashMap());
            analyticsEvent.type = event;
            if (commonParams != null) {
                if (s != null) {
                    analyticsEvent.params.put(commonParams.name(), s);
                }
            }
            array.add(analyticsEvent);
            sendEvents(array);
        } catch (Throwable ignored) {
        }
    }
}
