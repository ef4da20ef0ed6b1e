package com.valnetia.sdk.core.batch;

import android.content.Context;

import com.google.android.gms.internal.measurement.e1;
import com.valnetia.sdk.networking.NetworkClient;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * Receives the location events that LocationEventFactory builds and keeps them in the location
 * database until they are exported: exportBatch writes the stored events as one CSV file (a
 * header of the events' keys, one row per event) and uploads it with NetworkClient.uploadFile;
 * the upload's callback (e1) removes the uploaded events and the file once the back end has it.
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

    /**
     * Writes the stored events (LocationDatabase.getLocationList rows) to a CSV file and uploads
     * it. Nothing is written when there is nothing stored.
     */
    public void exportBatch(ArrayList<JSONObject> locations) throws JSONException, java.io.IOException {
        if (locations.isEmpty()) {
            return;
        }
        Context context = (Context) this.context;
        ArrayList<JSONObject> events = new ArrayList<>();
        String[] ids = new String[locations.size()];
        LinkedHashSet<String> columns = new LinkedHashSet<>();
        for (int i = 0; i < locations.size(); i++) {
            ids[i] = locations.get(i).getString("location_id");
            JSONObject event = new JSONObject(locations.get(i).getString("batch_json"));
            for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                columns.add(keys.next());
            }
            events.add(event);
        }
        StringBuilder csv = new StringBuilder(String.join(",", columns)).append('\n');
        for (JSONObject event : events) {
            ArrayList<String> row = new ArrayList<>();
            for (String column : columns) {
                String value = event.has(column) ? String.valueOf(event.get(column)) : "";
                if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
                    value = "\"" + value.replace("\"", "\"\"") + "\"";
                }
                row.add(value);
            }
            csv.append(String.join(",", row)).append('\n');
        }
        File file = new File(context.getFilesDir(), "locations_" + System.currentTimeMillis() + ".csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
        }
        LocationDatabase.getLocationInstance(context).saveFilesBatch(file.getName());
        NetworkClient.getInstance(context).uploadFile(file, PreferenceStore.getInstance(context).getSecretKey(),
                new e1(context, file, ids));
    }
}
