package com.valnetia.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * Time helpers of the SDK. Timestamps are written in UTC.
 */
public final class TimeUtils {

    public static final TimeZone timeZone = TimeZone.getTimeZone("UTC");

    /**
     * The current time as an ISO 8601 UTC timestamp, e.g. "2024-05-01T12:30:00.000Z".
     */
    public static String getCurrentTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date());
    }
}
