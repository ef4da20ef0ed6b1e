package com.obrazo.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.database.closestpingdetails.PingDetailsReport;
import com.obrazo.sdk.database.dao.PingDetailsDAO;
import com.obrazo.sdk.networking.beans.response.PingDetailsResult;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.workers.TrackingManager;

import java.util.ArrayList;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The obrazo measurement facade with the members ObraZoPartner calls. While measuring, each round pings the
 * measurement server, stores the result as a PingDetailsReport in pingdetailsreport, sends the stored reports
 * to the SDK's API (deleted once it accepts them) and reports the round's completion to the listener on the
 * main thread; the next round follows after INTERVAL_MS, until stopMeasuring.
 */
public final class CRMeasurementSDK {

    static final String PING_SERVER = "https://measurement.obrazo.example/ping";
    static final String API = "https://api.obrazo.example/pingdetails";
    public static final long INTERVAL_MS = 15 * 60 * 1000L;
    static final int PINGS = 3;

    /** The SDK after init; null before. */
    static CRMeasurementSDK instance;

    final Context context;
    final String clientKey;
    final PingDetailsDAO dao;
    final OkHttpClient client = new OkHttpClient();
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable round = this::round;
    /** Set while measuring. */
    TrackingManager.OnCompleteListener listener;

    private CRMeasurementSDK(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
        this.dao = Room.databaseBuilder(context, SDKRoomDatabase.class, "obrazo_sdk.db").build().pingDetailsDAO();
    }

    public static void init(Context context, String clientKey) {
        instance = new CRMeasurementSDK(context.getApplicationContext(), clientKey);
    }

    public static void startMeasuring(Context context, TrackingManager.OnCompleteListener listener) {
        if (instance == null) {
            throw new IllegalStateException("CRMeasurementSDK.init was not called");
        }
        instance.handler.removeCallbacks(instance.round);
        instance.listener = listener;
        instance.handler.post(instance.round);
    }

    public static void stopMeasuring(Context context) {
        if (instance != null) {
            instance.listener = null;
            instance.handler.removeCallbacks(instance.round);
        }
    }

    private void round() {
        TrackingManager.OnCompleteListener current = listener;
        ThreadPoolProvider.instance.execute(() -> {
            boolean sent = measure() && send();
            handler.post(() -> {
                if (listener == current) {
                    current.onCompleted(sent);
                    handler.postDelayed(round, INTERVAL_MS);
                }
            });
        });
    }

    /** Pings the measurement server PINGS times and stores the report; false when no ping was answered. */
    private boolean measure() {
        long min = Long.MAX_VALUE, max = 0, sum = 0;
        int received = 0;
        for (int i = 0; i < PINGS; i++) {
            long start = System.nanoTime();
            try (Response response = client.newCall(new Request.Builder().url(PING_SERVER).build()).execute()) {
                if (!response.isSuccessful()) {
                    continue;
                }
                response.body().string();
            } catch (Exception e) {
                continue;
            }
            long ms = (System.nanoTime() - start) / 1_000_000;
            min = Math.min(min, ms);
            max = Math.max(max, ms);
            sum += ms;
            received++;
        }
        if (received == 0) {
            return false;
        }
        PingDetailsReport report = new PingDetailsReport();
        report.measurementId = UUID.randomUUID().toString();
        report.measurementType = "PING";
        report.app = new JsonObject();
        report.app.addProperty("packageName", context.getPackageName());
        report.config = new JsonObject();
        report.config.addProperty("pings", PINGS);
        report.device = new JsonObject();
        report.device.addProperty("manufacturer", Build.MANUFACTURER);
        report.device.addProperty("model", Build.MODEL);
        report.device.addProperty("sdkInt", Build.VERSION.SDK_INT);
        report.serverSelectionResult = new JsonObject();
        report.serverSelectionResult.addProperty("server", PING_SERVER);
        report.serverSelectionResult.addProperty("received", received);
        report.serverSelectionResult.addProperty("minMs", min);
        report.serverSelectionResult.addProperty("avgMs", sum / received);
        report.serverSelectionResult.addProperty("maxMs", max);
        dao.insert(report);
        return true;
    }

    /** Sends every stored report; they are deleted once the API accepts them. */
    private boolean send() {
        ArrayList<PingDetailsReport> reports = dao.getAll();
        JsonArray body = new JsonArray();
        for (PingDetailsReport report : reports) {
            body.add(new Gson().toJsonTree(report));
        }
        Request request = new Request.Builder().url(API).header("X-Client-Key", clientKey)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response response = client.newCall(request).execute()) {
            PingDetailsResult result = new Gson().fromJson(response.body().string(), PingDetailsResult.class);
            if (!response.isSuccessful() || result == null || !"OK".equals(result.status)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        dao.deleteAll();
        return true;
    }
}
