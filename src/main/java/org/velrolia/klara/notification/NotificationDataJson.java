package org.velrolia.klara.notification;

import androidx.annotation.Keep;

import java.util.Date;

/**
 * The notification server's answer for a place: whether rain starts within the next interval after a dry
 * previous interval, when, and how much (mm per hour).
 */
@Keep
public class NotificationDataJson {

    public boolean rainWarning;
    public Date rainStart;
    public float precipitation;
}
