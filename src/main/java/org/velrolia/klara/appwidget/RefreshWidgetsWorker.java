/*
 * Refreshes home-screen widgets through WidgetManager in the background and then runs the rain
 * check. Two entry points feed it: one unique periodic request, and per-widget one-time requests
 * whose input data carry the widget id (-1 for all widgets) and the afap flag, which doWork passes
 * on unchanged. Failures of any kind make the job retry rather than fail.
 */
package org.velrolia.klara.appwidget;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class RefreshWidgetsWorker extends Worker {

    public RefreshWidgetsWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Unique name plus KEEP means repeated calls from every provider callback keep a single
     * periodic job instead of adding more.
     */
    public static void schedulePeriodicRefresh(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .build();

        // Runs about hourly, inside a 5-minute flex window at the end of each period; after a
        // failure the first retry waits 30 s and later ones grow exponentially.
        PeriodicWorkRequest updateRequest = new PeriodicWorkRequest.Builder(RefreshWidgetsWorker.class,
                60, TimeUnit.MINUTES,
                5, TimeUnit.MINUTES)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .addTag("RefreshWidgetsPeriodic" )
                .build();

        WorkManager.getInstance(context).enqueueUniquePeriodicWork("RefreshWidgetsPeriodic",
                ExistingPeriodicWorkPolicy.KEEP, updateRequest);
    }

    /**
     * A widgetId of -1 targets all widgets; requireNetwork chooses between a CONNECTED constraint
     * and none.
     */
    public static void enqueueRefreshNow(Context context, int widgetId, boolean requireNetwork, boolean afap) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(requireNetwork?NetworkType.CONNECTED:NetworkType.NOT_REQUIRED)
                .setRequiresBatteryNotLow(false)
                .build();

        Data data = new Data.Builder()
                .putInt("widgetId", widgetId)
                .putBoolean("afap", afap)
                .build();

        OneTimeWorkRequest updateNowRequest = new OneTimeWorkRequest.Builder(RefreshWidgetsWorker.class)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag("RefreshWidgetsNow")
                .build();

        // One unique name per widget, e.g. RefreshWidgetsNow_42, or RefreshWidgetsNow_all for -1;
        // REPLACE cancels a still-pending request of the same name, so a burst of calls collapses
        // to the latest one.
        WorkManager.getInstance(context).enqueueUniqueWork("RefreshWidgetsNow_"+(widgetId!=-1?widgetId:"all"),
                ExistingWorkPolicy.REPLACE, updateNowRequest);

        com.google.firebase.a.J("Scheduled widget update now for widgetId=%d", widgetId);
    }

    @NonNull
    @Override
    public final Result doWork() {
        try {
            // Input missing, as in the periodic request, defaults to -1 and false, which means all
            // widgets without afap.
            int widgetToRefresh = getInputData().getInt("widgetId", -1);
            boolean afap = getInputData().getBoolean("afap", false);
            if (widgetToRefresh == -1) {
                com.google.firebase.a.J("Running widget refresh, widgetId=%d, afap=%s", widgetToRefresh, afap);
                WidgetManager.get(getApplicationContext()).refreshAllWidgets(afap);
                com.google.firebase.a.J("Running widget refresh, widgetId=%d, afap=%s DONE", widgetToRefresh, afap);
            } else {
                com.google.firebase.a.J("Running all widgets refresh, afap=%s", afap);
                WidgetManager.get(getApplicationContext()).refreshWidget(widgetToRefresh, afap);
                com.google.firebase.a.J("Running all widgets refresh, afap=%s DONE", afap);
            }
            // Reached after either branch, and only when the refresh did not throw.
            KlaraNotificationManager.instance.checkRain(getApplicationContext());

            return Result.success();
        } catch (Throwable r) {
            Log.e("RefreshWidgetsWorker", "Widget refresh failed, attempt " + getRunAttemptCount(), r);
            return Result.retry();
        }
    }

}
