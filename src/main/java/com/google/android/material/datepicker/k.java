package com.google.android.material.datepicker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.velrolia.klara.common.DiagnosticLog;

/**
 * Kind 8 is valnetia's compass timeout: 30 s with no heading request unregisters the CompassManager's
 * sensors. Kind 9 is GpsLocationTracker's 3 s timeout of the delayed one-second request: the
 * request is removed and the last usable fix it gave, if any, is reported. Kind 11 flushes a
 * DiagnosticLog: the lines it holds replace the content of its log file.
 */
public final class k implements Runnable {

    public final int kind;
    public final Object target;

    public k(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ((com.valnetia.sdk.core.gps.CompassManager) target).unregisterSensors();
            return;
        }
        if (kind == 9) {
            com.valnetia.sdk.core.gps.GpsLocationTracker tracker = (com.valnetia.sdk.core.gps.GpsLocationTracker) target;
            if (tracker.fusedRequestClient != null) {
                tracker.fusedRequestClient.removeLocationUpdates(tracker.fusedGpsListener);
                tracker.fusedRequestClient = null;
            }
            if (tracker.gpsManager != null) {
                tracker.gpsManager.removeUpdates(tracker.gpsOnlyListener);
                tracker.gpsManager = null;
            }
            android.location.Location fallback = tracker.fallbackLocation;
            tracker.fallbackLocation = null;
            if (fallback != null) {
                tracker.reportLocation(fallback);
            }
            return;
        }
        DiagnosticLog log = (DiagnosticLog) target;
        ArrayList<String> lines;
        synchronized (log.lock) {
            lines = new ArrayList<String>(log.entries);
        }
        // The buffer holds the newest 2000 lines, so the file is rewritten whole and stays bounded.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(log.logFile, false), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException ignored) {
        }
        log.lastWriteTime = System.currentTimeMillis();
    }
}
