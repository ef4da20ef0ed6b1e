/*
 * Maps numeric weather-icon codes to icon definitions. Each constant carries a numeric index, an
 * Android string resource id, a crop flag and an ordered list of YrNoIconComponents layers, all
 * set once by the constructor. getByIndex resolves a numeric code and returns null when no
 * constant has that code. getByName resolves by exact constant name and substitutes partly_cloud
 * when the name is null or unknown.
 */
package org.velrolia.klara.common;

import org.velrolia.klara.R;

public enum YrNoIcons {
    /**
     * Codes are not contiguous: 1–15, 20–34 and 40–50, so 16–19 and 35–39 have no constant. Only
     * sun and fog pass crop as false, and each has a single component; every other constant lists
     * cloud as its first component.
     */
    sun(1, R.string.wi_sun, false, YrNoIconComponents.sun),
    light_cloud(2, R.string.wi_light_cloud, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun_big),
    partly_cloud(3, R.string.wi_partly_cloud, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun),
    cloud(4, R.string.wi_cloud, true, YrNoIconComponents.cloud),
    light_rain_sun(5, R.string.wi_light_rain_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_rain),
    light_rain_thunder_sun(6, R.string.wi_light_rain_thunder_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_rain, YrNoIconComponents.cloud_thunder),
    sleet_sun(7, R.string.wi_sleet_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_sleet, YrNoIconComponents.cloud_sleet_snow),
    snow_sun(8, R.string.wi_snow_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_snow),
    light_rain(9, R.string.wi_light_rain, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_rain),
    rain(10, R.string.wi_rain, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_rain_heavy),
    rain_thunder(11, R.string.wi_rain_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_rain_heavy, YrNoIconComponents.cloud_thunder),
    sleet(12, R.string.wi_sleet, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sleet, YrNoIconComponents.cloud_sleet_snow),
    snow(13, R.string.wi_snow, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_snow),
    snow_thunder(14, R.string.wi_snow_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_snow, YrNoIconComponents.cloud_thunder),
    fog(15, R.string.wi_fog, false, YrNoIconComponents.fog),
    /**
     * Numbering jumps from fog's 15 to 20 here, so a lookup of any code from 16 to 19 finds
     * nothing.
     */
    sleet_sun_thunder(20, R.string.wi_sleet_sun_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_sleet, YrNoIconComponents.cloud_sleet_snow, YrNoIconComponents.cloud_thunder),
    snow_sun_thunder(21, R.string.wi_snow_sun_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_snow, YrNoIconComponents.cloud_thunder),
    light_rain_thunder(22, R.string.wi_light_rain_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_rain, YrNoIconComponents.cloud_thunder),
    sleet_thunder(23, R.string.wi_sleet_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sleet, YrNoIconComponents.cloud_sleet_snow, YrNoIconComponents.cloud_thunder),
    drizzle_thunder_sun(24, R.string.wi_drizzle_thunder_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_rain_drizzle, YrNoIconComponents.cloud_thunder),
    rain_thunder_sun(25, R.string.wi_rain_thunder_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_rain_heavy, YrNoIconComponents.cloud_thunder),
    light_sleet_thunder_sun(26, R.string.wi_light_sleet_thunder_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_sleet_light, YrNoIconComponents.cloud_sleet_light_snow, YrNoIconComponents.cloud_thunder),
    heavy_sleet_thunder_sun(27, R.string.wi_heavy_sleet_thunder_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_sleet_heavy, YrNoIconComponents.cloud_sleet_heavy_snow, YrNoIconComponents.cloud_thunder),
    light_snow_thunder_sun(28, R.string.wi_light_snow_thunder_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_snow_light, YrNoIconComponents.cloud_thunder),
    heavy_snow_thunder_sun(29, R.string.wi_heavy_snow_thunder_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_snow_heavy, YrNoIconComponents.cloud_thunder),
    drizzle_thunder(30, R.string.wi_drizzle_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_rain_drizzle, YrNoIconComponents.cloud_thunder),
    light_sleet_thunder(31, R.string.wi_light_sleet_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sleet_light, YrNoIconComponents.cloud_sleet_light_snow, YrNoIconComponents.cloud_thunder),
    heavy_sleet_thunder(32, R.string.wi_heavy_sleet_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sleet_heavy, YrNoIconComponents.cloud_sleet_heavy_snow, YrNoIconComponents.cloud_thunder),
    light_snow_thunder(33, R.string.wi_light_snow_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_snow_light, YrNoIconComponents.cloud_thunder),
    heavy_snow_thunder(34, R.string.wi_heavy_snow_thunder, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_snow_heavy, YrNoIconComponents.cloud_thunder),
    /**
     * Numbering jumps from 34 to 40 here, leaving 35–39 without a constant.
     */
    drizzle_sun(40, R.string.wi_drizzle_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_rain_drizzle),
    rain_sun(41, R.string.wi_rain_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_rain_heavy),
    light_sleet_sun(42, R.string.wi_light_sleet_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_sleet_light, YrNoIconComponents.cloud_sleet_light_snow),
    heavy_sleet_sun(43, R.string.wi_heavy_sleet_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_sleet_heavy, YrNoIconComponents.cloud_sleet_heavy_snow),
    light_snow_sun(44, R.string.wi_light_snow_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_snow_light),
    heavysnow_sun(45, R.string.wi_heavysnow_sun, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sun, YrNoIconComponents.cloud_snow_heavy),
    drizzle(46, R.string.wi_drizzle, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_rain_drizzle),
    light_sleet(47, R.string.wi_light_sleet, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sleet_light, YrNoIconComponents.cloud_sleet_light_snow),
    heavy_sleet(48, R.string.wi_heavy_sleet, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_sleet_heavy, YrNoIconComponents.cloud_sleet_heavy_snow),
    light_snow(49, R.string.wi_light_snow, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_snow_light),
    heavy_snow(50, R.string.wi_heavy_snow, true, YrNoIconComponents.cloud, YrNoIconComponents.cloud_snow_heavy),
    /**
     * The lone semicolon closes the constant list so that fields and methods can follow.
     */
    ;

    /**
     * Numeric code matched by getByIndex, separate from ordinal(). For example, sleet_sun_thunder
     * has ordinal 15 but index 20, so code must not use ordinal() in place of this value.
     */
    private int index;
    /**
     * Android string resource id from the generated R.string class, not literal text.
     */
    private int textResId;
    private YrNoIconComponents[] components;
    /**
     * False only for sun and fog in the constant list above.
     */
    private boolean crop;

    /**
     * Enum constructors are implicitly private. The varargs parameter gathers every component
     * argument after crop into one array, in the order written, and that array is stored as is.
     */
    YrNoIcons(int index, int textResId, boolean crop, YrNoIconComponents... components) {
        this.index = index;
        this.textResId = textResId;
        this.components = components;
        this.crop = crop;
    }

    public boolean isCrop() {
        return crop;
    }

    public int getIndex() {
        return index;
    }

    public int getTextResId() {
        return textResId;
    }

    /**
     * Returns the stored array itself rather than a copy, so any change a caller makes is seen by
     * every later user of that constant.
     */
    public YrNoIconComponents[] getComponents() {
        return components;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose index matches.
     * Indexes are unique here, so at most one can match. For example, getByIndex(20) returns
     * sleet_sun_thunder, while getByIndex(16) finds no match and returns null, which callers must
     * handle.
     */
    public static YrNoIcons getByIndex(int index) {
        for (YrNoIcons i : YrNoIcons.values()) {
            if (i.getIndex() == index) {
                return i;
            }
        }
        return null;
    }

    // Falls back to partly_cloud for a missing or unknown name
    public static YrNoIcons getByName(String name) {
        // Checked before valueOf, which would throw on a null name; the catch below would also
        // cover that case.
        if (name == null) {
            return partly_cloud;
        }
        try {
            // valueOf needs the exact, case-sensitive constant name. "heavysnow_sun" resolves, but
            // "heavy_snow_sun" or "Sun" throws IllegalArgumentException, which the catch turns
            // into partly_cloud.
            return valueOf(name);
        } catch (Exception e) {
            return partly_cloud;
        }
    }

}
