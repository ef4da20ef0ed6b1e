/*
 * Decides whether an ad may be shown. AdsConfig picks a ShowtimeConfig for an app id, falling back
 * to a default. A ShowtimeConfig pairs two Interval thresholds, one measured from installation and
 * one from the last ad. Each is checked against an AdState. An Interval counts either minutes
 * since a time or app starts.
 */
package org.velrolia.meteorlib.ads;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdsConfig {
    public ShowtimeConfig defaultShowtimeConfig;
    public Map<String, ShowtimeConfig> applicationShowtimeConfigMap = new HashMap<>();

    /**
     * Returns the app's own entry, or otherwise defaultShowtimeConfig. The result is null when
     * neither is set.
     */
    public ShowtimeConfig getShowtimeConfigForApp(String appid) {
        ShowtimeConfig ret = applicationShowtimeConfigMap.get(appid);
        if (ret == null) {
            ret = defaultShowtimeConfig;
        }
        return ret;
    }

    public static class ShowtimeConfig {

        /**
         * Three app starts both before the first ad and between ads.
         */
        public static ShowtimeConfig SHOWTIME_DEFAULT = new ShowtimeConfig(new Interval(3, Interval.Unit.APP_STARTS), new Interval(3, Interval.Unit.APP_STARTS));

        public ShowtimeConfig() {}

        public ShowtimeConfig(Interval firstShow, Interval nextShow) {
            this.firstShow = firstShow;
            this.nextShow = nextShow;
        }

        /** Interval since installation until an ad should be published */
        public Interval firstShow = null;

        /** Interval since last ad show time until an ad can be published */
        public Interval nextShow = null;

        /**
         * Both intervals must pass. firstShow uses total starts and the install time, and nextShow
         * uses starts since the last ad and its time. Both fields must be non-null here, which
         * setMissingTo can ensure.
         */
        public boolean isTime(AdState adState) {
            return firstShow.after(adState.applicationStartsTotal, adState.installedTime) && nextShow.after(adState.applicationStartsSinceLastAd, adState.lastAdShowTime);
        }

        public void setMissingToDefault() {
            setMissingTo(SHOWTIME_DEFAULT);
        }

        /**
         * Fills only the intervals that are null and keeps any that are already set. The Interval
         * objects of def are shared, not copied.
         */
        public void setMissingTo(ShowtimeConfig def) {
            if (firstShow == null) {
                firstShow = def.firstShow;
            }
            if (nextShow == null) {
                nextShow = def.nextShow;
            }
        }
    }

    public static class Interval {

        public Interval() {}

        public Interval(int number, Unit unit) {
            this.number = number; this.unit = unit;
        }

        public int number;
        public Unit unit;

        public enum Unit {
            MINUTES, APP_STARTS
        }

        /**
         * For MINUTES, the result is true when now minus number minutes is later than time. For
         * example, with number 30 and time 40 minutes ago, it is true. A null time also passes.
         * Any other unit, including null, compares starts strictly: with number 3, the check first
         * passes on the fourth start.
         */
        public boolean after(long applicationStarts, Date time) {
            boolean result = true;
            if (unit == Unit.MINUTES) {
                if (time != null) {
                    Calendar today = Calendar.getInstance();
                    today.add(Calendar.MINUTE, -number);
                    result = today.getTime().after(time);
                }
            } else {
                result = applicationStarts > number;
            }
            return result;
        }

    }

}
