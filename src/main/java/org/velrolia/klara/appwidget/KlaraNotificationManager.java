package org.velrolia.klara.appwidget;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import org.velrolia.klara.OperationType;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.notification.NotificationDataJson;
import org.velrolia.klara.rxloader.GeoDataLoader;

/**
 * Holds the "KlaraNotificationManager" preferences (PREF_SUPPRESS: the time until which rain
 * warnings are suppressed). GlobApplication creates the instance.
 */
public final class KlaraNotificationManager {

    public static KlaraNotificationManager instance;

    public SharedPreferences preferences;

    /**
     * The drawer's rain row: warnings that are on go off without end (Long.MAX_VALUE), warnings
     * that are off come on.
     */
    public void toggle() {
        if (preferences.getLong("PREF_SUPPRESS", -1L) < System.currentTimeMillis()) {
            preferences.edit().putLong("PREF_SUPPRESS", Long.MAX_VALUE).apply();
        } else {
            preferences.edit().remove("PREF_SUPPRESS").apply();
        }
    }

    /**
     * With warnings on, asks the notification server about rain at the selected place within the
     * next hour after a dry hour, and posts its warning on the channel GlobApplication creates. Runs
     * on a worker thread (the widgets' refresh).
     */
    public void checkRain(Context context) {
        PlaceTO place = AppContext.getInstance().state.getSelectedPlace();
        if (preferences.getLong("PREF_SUPPRESS", -1L) >= System.currentTimeMillis() || place == null || place.location == null) {
            return;
        }
        NotificationDataJson data = GeoDataLoader.instance.notificationConnector.getNotificationData(place.location.getLat(), place.location.getLon(), 60, 60).blockingGet();
        if (!data.rainWarning) {
            return;
        }
        String text = context.getString(R.string.rain_warning_text, place.name, DateFormat.getTimeFormat(context).format(data.rainStart), data.precipitation);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, OperationType.OPERATION.name())
                .setSmallIcon(R.drawable.wi_cloud_rain).setContentTitle(context.getString(R.string.ni_rain)).setContentText(text).setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.string.ni_rain, builder.build());
    }
}
