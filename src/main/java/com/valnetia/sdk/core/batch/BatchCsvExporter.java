package com.valnetia.sdk.core.batch;

import android.content.Context;

import com.valnetia.sdk.persistence.database.LocationDatabase;

import org.json.JSONObject;

/**
 * Receives the location events that LocationEventFactory builds and keeps them in the location
 * database until they are exported.
 */
public final class BatchCsvExporter {

    public static BatchCsvExporter instance;
    public Object context;

    public static synchronized BatchCsvExporter getInstance(Context context) {
        if (instance == null) {
            BatchCsvExporter exporter = new BatchCsvExporter();
            exporter.context = context.getApplicationContext();
            instance = exporter;
        }
        return instance;
    }

    /**
     * Stores one event under its location id in custom_location_table.
     */
    public void onBatchReceived(String locationId, JSONObject batch) {
        LocationDatabase.getLocationInstance((Context) context).saveJsonBatch(locationId, batch);
    }
}
