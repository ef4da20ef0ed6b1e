/*
 * Collects app events and uploads them in JSON batches over HTTP. trackEvent and trackLocation
 * hand each event to a single-thread dispatch executor, so callers don't block and tasks run in
 * submission order. The pending list is guarded by the tracker's own monitor. sendBatch snapshots
 * pending and posts it with user, device and network-country details. On success or a 400 it
 * removes that many entries from the front through dropSent. Otherwise it leaves them for a retry.
 * The constructor fixes a persistent device id, builds the HTTP client and queues a first task on
 * the dispatch executor.
 */
package org.velrolia.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.t;
import androidx.emoji2.text.l;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.velrolia.events.model.out.EventDeviceInfo;
import org.velrolia.events.model.out.EventDeviceType;
import org.velrolia.events.model.out.EventUserIdType;
import org.velrolia.events.model.out.Events;
import org.velrolia.klara.GlobApplication;
import org.velrolia.klara.R;
import org.velrolia.lib.TlsConfigurator;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonParams;

public final class EventApiTracker implements EventTracker {

    public final GlobApplication app;
    public final Gson gson;
    public final String appName;
    public final String deviceId;
    public final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * One worker thread, so queued tasks run one at a time in the order submitted, starting with
     * the constructor's task.
     */
    public final ExecutorService dispatchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Events waiting to be sent; both accesses shown hold this tracker's monitor.
     */
    public final LinkedList pending = new LinkedList<>();
    public final EventDeviceInfo deviceInfo;
    /**
     * Starts equal to deviceId and is sent as the batch's user id.
     */
    public String userId;
    public EventUserIdType userIdType = EventUserIdType.INSTANCE;
    public final OkHttpClient httpClient;
    public final ConnectivityManager connectivityManager;
    public final TelephonyManager telephonyManager;
    public final WifiManager wifiManager;


    public EventApiTracker(final GlobApplication application) {
        this.app = application;
        gson = new GsonBuilder().create();
        appName = application.getString(R.string.app_name);

        final SharedPreferences preferences = application.getSharedPreferences("deviceid", Context.MODE_PRIVATE);
        // The id is generated the first time and stored, so later trackers read the same id until
        // the app's data is cleared; apply writes in the background, but the value is used at
        // once.
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        this.deviceId = deviceId;
        this.userId = deviceId;

        // The device type comes from a boolean resource, so it follows the resource qualifiers of
        // the current configuration.
        boolean tablet = application.getResources().getBoolean(R.bool.isTablet);
        this.deviceInfo = new EventDeviceInfo(
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.MODEL,
                tablet ? EventDeviceType.TABLET : EventDeviceType.PHONE
        );

        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // Ten-second limits on connect, write and read bound how long one sendBatch call can block
        // its thread.
        b.connectTimeout(10, TimeUnit.SECONDS);
        b.writeTimeout(10, TimeUnit.SECONDS);
        b.readTimeout(10, TimeUnit.SECONDS);
        TlsConfigurator.configureTls(b);
        httpClient = b.build();
        wifiManager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

        // Queued first on the dispatch executor, so it finishes before any event task submitted
        // later.
        dispatchExecutor.execute(new t(this, 27, application));

    }

    /**
     * Removes the first size entries, size being the count sendBatch copied; if the list now holds
     * fewer, subList throws IndexOutOfBoundsException.
     */
    public synchronized void dropSent(final int size) {
        pending.subList(0, size).clear();
    }

    public boolean sendBatch() {
        final ArrayList toSend;
        // Only the copy is taken under the lock; the network call runs outside it, so other
        // synchronized access isn't held up for the whole request.
        synchronized (this) {
            toSend = new ArrayList<>(pending);
        }
        // An empty queue counts as success, so the worker does not schedule a retry.
        if (toSend.isEmpty()) {
            return true;
        }
        final Events eventData = new Events(
                userId,
                userIdType,
                deviceId,
                appName,
                telephonyManager.getNetworkCountryIso(),
                deviceInfo,
                toSend
        );
        final String str = gson.toJson(eventData);
        final RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                str
        );
        // POSTs the JSON with HTTP basic authentication; execute runs the call synchronously on
        // the calling thread.
        final Request request = new Request.Builder()
                .url("https://tracking.example/api/v1/events")
                .post(requestBody)
                .addHeader("Authorization", Credentials.basic("client", "YOUR_EVENTS_API_PASSWORD"))
                .build();
        Analytics.trackEvent(EventApiAnalyticsEvents.eventapi_sending, null);
        // try-with-resources closes the response on every path, including the early return.
        try (final Response resp = httpClient.newCall(request).execute()) {
            final boolean success = resp.isSuccessful();
            // a 400 means the server rejected the batch, so it is dropped as well
            final boolean discard = success || resp.code() == 400;
            // Example: a 200 drops the batch and returns true; a 400 logs "got status 400", drops
            // it and returns true; a 503 logs "got status 503", leaves pending untouched and
            // returns false.
            if (discard) {
                if (success) {
                    Analytics.trackEvent(EventApiAnalyticsEvents.eventapi_sending_ok, null);
                } else {
                    Analytics.trackParam(EventApiAnalyticsEvents.eventapi_sending_error, CommonParams.message,
                            "got status 400");
                }
                dropSent(toSend.size());
                return true;
            } else {
                Analytics.trackParam(EventApiAnalyticsEvents.eventapi_sending_error, CommonParams.message,
                        "got status " + resp.code());
            }
        } catch (final Exception e) {
            // Network failures and timeouts end here, also leaving pending intact and returning
            // false.
            Analytics.trackParam(EventApiAnalyticsEvents.eventapi_sending_error, CommonParams.message,
                    "got exception: " + e.getMessage());
        }
        return false;
    }

    @Override
    public void trackLocation(CommonEvents event, final Location location) {
        // Calls with a null event or location are dropped silently.
        if (location == null || event == null) {
            return;
        }
        // The event is handed to the dispatch executor; the caller returns before it is processed.
        dispatchExecutor.execute(new l(this, event, location, 10));

    }

    @Override
    public void trackEvent(CommonEvents event) {
        if (event == null) {
            return;
        }
        // Same hand-off with no location.
        dispatchExecutor.execute(new l(this, event, null, 10));
    }
}
