package org.velrolia.klara.common;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.velrolia.klara.GlobApplication;

/**
 * The DiagnosticLog class is responsible for logging debug messages to the application's internal storage
 * in a thread-safe manner. It uses a single-thread executor to handle the logging work and
 * maintains a limited number of log entries in memory before flushing them to the log file.
 * It also includes provisions for debouncing flushes.
 */
public final class DiagnosticLog {

    /**
     * Fixed path set once in the constructor. The directory is created there, but the file itself
     * is not.
     */
    public final File logFile;

    public final int maxEntries = 2000;

    public final int maxMessageLength = 1024;


    /**
     * Delay applied to each rescheduled flush. A burst of calls ends in one flush about 1 s after
     * the last call.
     */
    public final long flushDelayMillis = 1000; // 1 s coalesce

    // ring buffer of formatted lines
    public final ArrayDeque<String> entries = new ArrayDeque<String>(maxEntries);

    // single thread so entries are written in order
    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new com.google.firebase.heartbeatinfo.b(1));


    public volatile long lastWriteTime = 0;
    public ScheduledFuture<?> pendingFlush;
    public final Object lock = new Object();

    public DiagnosticLog(GlobApplication app) {
        // <files dir>/diagnostics/diagnostics.log
        File dir = new File(app.getFilesDir(), "diagnostics");
        dir.mkdirs();
        this.logFile = new File(dir, "diagnostics.log");
    }

    public final void log(String code, String payload) {
        // A longer payload keeps its first 1024 characters plus the marker. A null payload is
        // stored as an empty last field.
        if (payload != null && payload.length() > maxMessageLength) {
            payload = payload.substring(0, maxMessageLength) + "…(truncated)";
        }
        String threadName = Thread.currentThread().getName();
        String entryType = "widget";

        // Fields are joined with '|', and the payload comes last. A '|' inside the payload does
        // not shift the earlier fields.
        String stamp;
        synchronized (lock) {
            stamp = timestampFormat.format(new Date());
        }
        String line = stamp
                + "|" + code
                + "|" + threadName
                + "|" + entryType
                + "|" + (payload == null ? "" : payload);

        synchronized (lock) {
            // Drops the oldest line at 2000. Every add runs under the lock, so the size never
            // exceeds maxEntries.
            if (entries.size() == maxEntries) entries.removeFirst();
            entries.addLast(line);
        }
        scheduleFlush();
    }

    public final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    /**
     * While lastWriteTime is 0, now - 0 is at least 5000, so the first flush runs at once. Within
     * 5 s of the last write, the pending flush is cancelled and set again 1 s out.
     */
    public final void scheduleFlush() {
        long now = System.currentTimeMillis();
        synchronized (lock) {
            if (now - lastWriteTime < 5000) {
                // cancel(false) lets a flush that is already running finish instead of
                // interrupting it.
                if (pendingFlush != null) pendingFlush.cancel(false);
                pendingFlush = executor.schedule(new com.google.android.material.datepicker.k(11, this), flushDelayMillis, TimeUnit.MILLISECONDS);
            } else {
                executor.execute(new com.google.android.material.datepicker.k(11, this));
            }
        }
    }
}
