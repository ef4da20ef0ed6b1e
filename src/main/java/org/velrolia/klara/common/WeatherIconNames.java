/*
 * A fixed table from integer keys to weather icon names, held in a static field of an abstract
 * class that is never instantiated.
 */
package org.velrolia.klara.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class WeatherIconNames {
    /**
     * The double-brace block fills an anonymous HashMap subclass, and the unmodifiable wrapper
     * makes any put or remove throw UnsupportedOperationException. Keys 16 to 19, 35 to 39, 0 and
     * anything above 50 are absent, so get returns null for them.
     */
    public static final Map<Integer, String> iconNames = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
        // Each value is a WeatherCondition constant name, in the enum's order. For example, key 20
        // gives "sleet_sun_thunder", the 16th constant. Renaming a constant there breaks its match
        // here.
        put(1, "sun");
        put(2, "light_cloud");
        put(3, "partly_cloud");
        put(4, "cloud");
        put(5, "light_rain_sun");
        put(6, "light_rain_thunder_sun");
        put(7, "sleet_sun");
        put(8, "snow_sun");
        put(9, "light_rain");
        put(10, "rain");
        put(11, "rain_thunder");
        put(12, "sleet");
        put(13, "snow");
        put(14, "snow_thunder");
        put(15, "fog");
        put(20, "sleet_sun_thunder");
        put(21, "snow_sun_thunder");
        put(22, "light_rain_thunder");
        put(23, "sleet_thunder");
        put(24, "drizzle_thunder_sun");
        put(25, "rain_thunder_sun");
        put(26, "light_sleet_thunder_sun");
        put(27, "heavy_sleet_thunder_sun");
        put(28, "light_snow_thunder_sun");
        put(29, "heavy_snow_thunder_sun");
        put(30, "drizzle_thunder");
        put(31, "light_sleet_thunder");
        put(32, "heavy_sleet_thunder");
        put(33, "light_snow_thunder");
        put(34, "heavy_snow_thunder");
        put(40, "drizzle_sun");
        put(41, "rain_sun");
        put(42, "light_sleet_sun");
        put(43, "heavy_sleet_sun");
        put(44, "light_snow_sun");
        put(45, "heavysnow_sun");
        put(46, "drizzle");
        put(47, "light_sleet");
        put(48, "heavy_sleet");
        put(49, "light_snow");
        put(50, "heavy_snow");
    }});
}
