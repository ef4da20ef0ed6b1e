/*
 * Stores location JSON records and file names in one SQLite database and timestamped debug lines
 * in another, with one helper class serving both and a mode number fixed at construction choosing
 * which. The two static accessors each build their instance lazily and return the same one
 * afterwards. Mode 0 methods take a ReentrantLock held in guard, open the shared connection
 * through ensureDatabaseOpen, wrap writes in a transaction, and log failures, returning an empty
 * list or zero instead of throwing. addLogEntry synchronizes on the instance, writes only while
 * the "logger" flag is set, and closes the connection after each insert. onCreate and onUpgrade
 * branch on mode to build the matching schema.
 */
package com.valnetia.sdk.persistence.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Unified database handler for location data and debug logs.
 *
 * Uses mode-based dispatch to handle both location storage and log storage.
 */
public final class LocationDatabase extends SQLiteOpenHelper {
    /**
     * Cached instances for the two modes, filled on first call to the matching accessor.
     */
    public static LocationDatabase locationInstance = null;
    public static LocationDatabase logInstance = null;

    /**
     * The accessors only ever pass 0 or 1; the constructor switch and onCreate both branch on this
     * value.
     */
    public final int mode; // 0 = location, 1 = logging
    /**
     * Holds a ReentrantLock in mode 0 and a PreferenceStore in mode 1. Methods cast it to the type
     * they expect before entering their try blocks, so calling a location method on the log
     * instance throws ClassCastException to the caller.
     */
    public final Object guard;
    /**
     * Connection shared by all methods of one instance; ensureDatabaseOpen reopens it when it is
     * null or closed, and addLogEntry closes it after every write.
     */
    public SQLiteDatabase database;

    /**
     * Get singleton instance for location database.
     */
    public synchronized static LocationDatabase getLocationInstance(Context context) {
        // The accessor is static synchronized, so two threads calling at once cannot both see null
        // and create two instances.
        if (locationInstance == null) {
            locationInstance = new LocationDatabase(context, 0);
        }
        return locationInstance;
    }

    /**
     * Get singleton instance for logging database.
     */
    public synchronized static LocationDatabase getLogInstance(Context context) {
        if (logInstance == null) {
            logInstance = new LocationDatabase(context, 1);
        }
        return logInstance;
    }

    public LocationDatabase(Context context, int mode) {
        // Mode 1 uses the "log" database file and any other mode uses "location"; schema version 1
        // is what onUpgrade compares the stored version against.
        super(context, mode == 1 ? "log" : "location", null, 1);
        this.mode = mode;
        switch (mode) {
            case 1:
                context.getApplicationContext();
                this.guard = PreferenceStore.getInstance(context);
                break;
            default:
                this.guard = new ReentrantLock();
                break;
        }
    }

    /**
     * Retrieve file list synchronously.
     */
    public ArrayList<String> getFilesList() {
        ArrayList<String> filesList = new ArrayList<>();
        ReentrantLock lock = (ReentrantLock) guard;
        lock.lock();
        Cursor cursor = null;
        try {
            // Opening inside the lock keeps concurrent callers from reassigning database at the
            // same time.
            ensureDatabaseOpen();
            // id DESC returns the most recently inserted file names first.
            cursor = database.query("custom_file_table", new String[]{"file_name"},
                    null, null, null, null, "id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                // The list is presized to the row count; it stays empty when the table has no
                // rows.
                filesList = new ArrayList<>(cursor.getCount());
                do {
                    filesList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            SdkManager.log(6, "LocationTable", "Retrieved " + filesList.size() + " file records");
            return filesList;
        } catch (Exception e) {
            SdkManager.log(3, "LocationTable", "Error in getFilesList: " + e.getMessage());
            // If reading fails partway, the names gathered before the failure are still returned.
            return filesList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed before the lock is released, so no other thread uses the
            // connection while the cursor is still open.
            lock.unlock();
        }
    }

    /**
     * Add log entry when the "logger" flag is enabled (logging mode only).
     */
    public synchronized void addLogEntry(String message) {
        // Reads the "logger" flag through the store's delegate; when it is false the message is
        // dropped and the database is never opened.
        if (((PreferenceStore) ((PreferenceStore) guard).delegate).getBoolean2("logger")) {
            // A fresh writable handle is fetched each call because the previous call closed it.
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            TimeZone timeZone = TimeUtils.timeZone;
            // Timestamp is day-month-year with a 24-hour clock and milliseconds, formatted in the
            // device's default locale.
            values.put("date", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
            values.put("description", ": " + message);
            database.insert("log", null, values);
            if (this.database != null) {
                this.database.close();
            }
        }
    }

    /**
     * Save JSON batch for location data.
     */
    public void saveJsonBatch(String locationId, JSONObject jsonData) {
        ArrayList<JSONObject> infoList = new ArrayList<>();
        // The single id and JSON pair are wrapped in one-element lists, so the loop below runs
        // exactly once.
        infoList.add(jsonData);
        ArrayList<String> locationIds = new ArrayList<>();
        locationIds.add(locationId);

        if (locationIds.size() != infoList.size() || locationIds.isEmpty()) {
            return;
        }

        ReentrantLock lock = (ReentrantLock) guard;
        lock.lock();
        try {
            ensureDatabaseOpen();
            // endTransaction in the finally block rolls back any insert unless
            // setTransactionSuccessful was reached.
            database.beginTransaction();
            try {
                for (int i = 0; i < locationIds.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("location_id", locationIds.get(i));
                    // The JSON is stored as its string form and read back as a string by
                    // getLocationList.
                    values.put("custom_json", infoList.get(i).toString());
                    database.insert("custom_location_table", null, values);
                }
                database.setTransactionSuccessful();
                SdkManager.log(6, "LocationTable", "Batch saved " + locationIds.size() + " location records");
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            SdkManager.log(3, "LocationTable", "Error in saveJsonBatch: " + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Remove multiple location entries.
     */
    public void removeMultiLocations(String[] locationIds) {
        // Null or empty input returns without taking the lock or opening the database.
        if (locationIds == null || locationIds.length == 0) {
            return;
        }

        ReentrantLock lock = (ReentrantLock) guard;
        lock.lock();
        try {
            ensureDatabaseOpen();
            database.beginTransaction();
            try {
                // Each DELETE binds at most 100 ids, below SQLite's usual limit of 999 bound
                // parameters per statement.
                final int maxBatch = Math.min(100, 999);
                // With 250 ids the batches cover indexes 0 to 99, 100 to 199 and 200 to 249, sized
                // 100, 100 and 50.
                for (int i = 0; i < locationIds.length; i += maxBatch) {
                    int end = Math.min(i + maxBatch, locationIds.length);
                    String[] batchIds = new String[end - i];
                    System.arraycopy(locationIds, i, batchIds, 0, end - i);

                    // One placeholder per id in the batch: three ids give "?, ?, ?", matching the
                    // batchIds array bound below.
                    StringBuilder placeholders = new StringBuilder("?");
                    for (int j = 1; j < batchIds.length; j++) {
                        placeholders.append(", ?");
                    }

                    String deleteQuery = "location_id IN (" + placeholders + ")";
                    int deletedRows = database.delete("custom_location_table", deleteQuery, batchIds);
                    SdkManager.log(6, "LocationTable", "Deleted " + deletedRows + " records in batch");
                }
                // Every batch shares one transaction, so a failure in any batch rolls back the
                // deletes of all batches.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            SdkManager.log(3, "LocationTable", "Error in removeMultiLocations: " + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get location list as JSONObjects.
     */
    public ArrayList<JSONObject> getLocationList() {
        ArrayList<JSONObject> locationList = new ArrayList<>();
        ReentrantLock lock = (ReentrantLock) guard;
        lock.lock();
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            // Returns at most the 300 newest rows, newest first; older rows stay stored until
            // removed.
            String query = "SELECT location_id, custom_json FROM custom_location_table ORDER BY id DESC LIMIT 300 OFFSET 0";
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                locationList = new ArrayList<>(cursor.getCount());
                do {
                    JSONObject record = new JSONObject();
                    record.put("location_id", cursor.getString(0));
                    // The stored custom_json text is returned under the key "batch_json" as a
                    // plain string, not parsed into a nested object.
                    record.put("batch_json", cursor.getString(1));
                    locationList.add(record);
                } while (cursor.moveToNext());
            }
            SdkManager.log(6, "LocationTable", "Retrieved " + locationList.size() + " location records");
            return locationList;
        } catch (Exception e) {
            SdkManager.log(3, "LocationTable", "Error in getLocationList: " + e.getMessage());
            return locationList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lock.unlock();
        }
    }

    /**
     * Get row count for location table.
     */
    public int getRowCount() {
        ReentrantLock lock = (ReentrantLock) guard;
        lock.lock();
        Cursor cursor = null;
        try {
            ensureDatabaseOpen();
            cursor = database.rawQuery("SELECT COUNT(*) FROM custom_location_table", null);
            if (cursor != null && cursor.moveToFirst()) {
                // Returning here still runs the finally block, which closes the cursor and
                // unlocks.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            SdkManager.log(3, "LocationTable", "Error in getRowCount: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lock.unlock();
        }
        // Zero is returned both when the query fails and when no row comes back.
        return 0;
    }

    /**
     * Save files batch.
     */
    public void saveFilesBatch(String fileName) {
        ArrayList<String> fileList = new ArrayList<>();
        fileList.add(fileName);
        if (fileList.isEmpty()) {
            return;
        }

        ReentrantLock lock = (ReentrantLock) guard;
        lock.lock();
        try {
            // The insert runs in a transaction, so a failed insert leaves no partial row.
            ensureDatabaseOpen();
            database.beginTransaction();
            try {
                for (String name : fileList) {
                    ContentValues values = new ContentValues();
                    values.put("file_name", name);
                    database.insert("custom_file_table", null, values);
                }
                database.setTransactionSuccessful();
                SdkManager.log(6, "LocationTable", "Batch saved " + fileList.size() + " file records");
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            SdkManager.log(3, "LocationTable", "Error in saveFilesBatch: " + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Ensure database connection is open.
     */
    public void ensureDatabaseOpen() {
        // Only reopens when needed, so repeated calls keep reusing one connection until something
        // closes it.
        if (database == null || !database.isOpen()) {
            database = this.getWritableDatabase();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Mode 0 builds the location and file tables with indexes on the columns used by
        // removeMultiLocations and by file name lookups.
        switch (mode) {
            case 0:
                String locationTableQuery = "CREATE TABLE custom_location_table ( " +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "location_id TEXT NOT NULL, " +
                        "custom_json TEXT NOT NULL " +
                        " ) ";

                String fileTableQuery = "CREATE TABLE custom_file_table(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "file_name TEXT NOT NULL " +
                        " ) ";

                db.execSQL(locationTableQuery);
                db.execSQL(fileTableQuery);
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_location_id ON custom_location_table(location_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_file_name ON custom_file_table(file_name)");

                break;
            default:
                // Any mode other than 0 gets the log table used by addLogEntry plus a latencyLog
                // table that no method of this class writes.
                String logTableQuery = "CREATE TABLE log ( " +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "date TEXT NOT NULL, " +
                        "description TEXT NOT NULL " +
                        " ) ";
                String latencyTableQuery = "CREATE TABLE latencyLog ( " +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "type TEXT NOT NULL, " +
                        "startDate TEXT NOT NULL, " +
                        "endDate TEXT NOT NULL, " +
                        "time TEXT NOT NULL " +
                        " ) ";
                db.execSQL(logTableQuery);
                db.execSQL(latencyTableQuery);
                break;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (mode) {
            case 0:
                    // Location data is kept on upgrade; only the two indexes are added for
                    // databases older than version 2, and a failure is logged rather than aborting
                    // the upgrade.
                    if (oldVersion < 2) {
                        try {
                            db.execSQL("CREATE INDEX IF NOT EXISTS idx_location_id ON custom_location_table(location_id)");
                            db.execSQL("CREATE INDEX IF NOT EXISTS idx_file_name ON custom_file_table(file_name)");
                        } catch (Exception e) {
                            SdkManager.log(4, "LocationTable", "Index creation during upgrade failed: " + e.getMessage());
                        }
                }
                break;
            default:
                // Log databases are dropped and rebuilt on upgrade, discarding all stored log and
                // latency rows.
                db.execSQL("DROP TABLE IF EXISTS log");
                db.execSQL("DROP TABLE IF EXISTS latencyLog");
                this.onCreate(db);
                break;
        }
    }
}
