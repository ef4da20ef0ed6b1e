/*
 * Formats a date as a weekday name in the given time zone, using the default locale. SHORT gives
 * the abbreviated name fully upper-cased, and LONG gives the full name with only its first letter
 * upper-cased; with an English locale a Monday becomes "MON" or "Monday".
 */
package org.velrolia.klara.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {

    enum FormatDayType {
        SHORT, LONG
    }

    /**
     * Each call builds its own SimpleDateFormat, so no formatter instance is shared between
     * callers.
     */
    private static synchronized String formatDay(Date indexTime, TimeZone timeZone, FormatDayType type) {
        SimpleDateFormat sdf;
        switch (type) {
            case LONG:
                sdf = new SimpleDateFormat("EEEE");
                break;
            case SHORT:
            default:
                sdf = new SimpleDateFormat("EEE");
                break;
        }
        sdf.setTimeZone(timeZone);
        String formatted = sdf.format(indexTime);
        String capitalized;
        switch (type) {
            case LONG:
                // Only the first character is upper-cased; the rest of the full name keeps the
                // locale's own casing.
                capitalized = formatted.substring(0, 1).toUpperCase() + formatted.substring(1);
                break;
            case SHORT:
            default:
                capitalized = formatted.toUpperCase();
                break;
        }
        return capitalized;
    }

    public static synchronized String formatDayShort(Date indexTime, TimeZone timeZone) {
        return formatDay(indexTime, timeZone, FormatDayType.SHORT);
    }

    public static synchronized String formatDayLong(Date indexTime, TimeZone timeZone) {
        return formatDay(indexTime, timeZone, FormatDayType.LONG);
    }

}
