package org.velrolia.klara.appwidget;

import android.content.SharedPreferences;

/**
 * Holds the "KlaraNotificationManager" preferences (PREF_SUPPRESS: the time until which rain
 * warnings are suppressed). GlobApplication creates the instance.
 */
public final class KlaraNotificationManager {

    public static KlaraNotificationManager instance;

    public SharedPreferences preferences;
}
