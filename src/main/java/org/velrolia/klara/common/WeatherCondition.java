/*
 * Lists each weather condition with its label string resource, a flag for a night icon and one or
 * more integer codes. The constant names and their order match the values of
 * WeatherIconNames.iconNames, so a name looked up there can be turned into a constant with
 * valueOf.
 */
package org.velrolia.klara.common;

import org.velrolia.klara.R;

public enum WeatherCondition {
        /**
         * sun and fog are the only constants without a night icon, and each has a single code.
         * Every other constant has a night icon and starts with code 1.
         */
        sun(R.string.wi_sun, false, 18),
        light_cloud(R.string.wi_light_cloud, true, 1, 15),
        partly_cloud(R.string.wi_partly_cloud, true, 1, 14),
        cloud(R.string.wi_cloud, true, 1),
        /**
         * A "_sun" variant has the codes of its base condition with 14 inserted after the 1. For
         * example, light_rain has 1, 2 and light_rain_sun has 1, 14, 2.
         */
        light_rain_sun(R.string.wi_light_rain_sun, true, 1, 14, 2),
        light_rain_thunder_sun(R.string.wi_light_rain_thunder_sun, true, 1, 14, 2, 16),
        sleet_sun(R.string.wi_sleet_sun, true, 1, 14, 5, 8),
        snow_sun(R.string.wi_snow_sun, true, 1, 14, 11),
        light_rain(R.string.wi_light_rain, true, 1, 2),
        rain(R.string.wi_rain, true, 1, 3),
        /**
         * The "_thunder" variants end with 16 after their base codes, for example rain 1, 3 and
         * rain_thunder 1, 3, 16.
         */
        rain_thunder(R.string.wi_rain_thunder, true, 1, 3, 16),
        sleet(R.string.wi_sleet, true, 1, 5, 8),
        snow(R.string.wi_snow, true, 1, 11),
        snow_thunder(R.string.wi_snow_thunder, true, 1, 11, 16),
        fog(R.string.wi_fog, false, 17),
        sleet_sun_thunder(R.string.wi_sleet_sun_thunder, true, 1, 14, 5, 8, 16),
        snow_sun_thunder(R.string.wi_snow_sun_thunder, true, 1, 14, 11, 16),
        light_rain_thunder(R.string.wi_light_rain_thunder, true, 1, 2, 16),
        sleet_thunder(R.string.wi_sleet_thunder, true, 1, 5, 8, 16),
        drizzle_thunder_sun(R.string.wi_drizzle_thunder_sun, true, 1, 14, 4, 16),
        rain_thunder_sun(R.string.wi_rain_thunder_sun, true, 1, 14, 3, 16),
        light_sleet_thunder_sun(R.string.wi_light_sleet_thunder_sun, true, 1, 14, 7, 10, 16),
        heavy_sleet_thunder_sun(R.string.wi_heavy_sleet_thunder_sun, true, 1, 14, 6, 9, 16),
        light_snow_thunder_sun(R.string.wi_light_snow_thunder_sun, true, 1, 14, 13, 16),
        heavy_snow_thunder_sun(R.string.wi_heavy_snow_thunder_sun, true, 1, 14, 12, 16),
        drizzle_thunder(R.string.wi_drizzle_thunder, true, 1, 4, 16),
        light_sleet_thunder(R.string.wi_light_sleet_thunder, true, 1, 7, 10, 16),
        heavy_sleet_thunder(R.string.wi_heavy_sleet_thunder, true, 1, 6, 9, 16),
        light_snow_thunder(R.string.wi_light_snow_thunder, true, 1, 13, 16),
        heavy_snow_thunder(R.string.wi_heavy_snow_thunder, true, 1, 12, 16),
        drizzle_sun(R.string.wi_drizzle_sun, true, 1, 14, 4),
        rain_sun(R.string.wi_rain_sun, true, 1, 14, 3),
        light_sleet_sun(R.string.wi_light_sleet_sun, true, 1, 14, 7, 10),
        heavy_sleet_sun(R.string.wi_heavy_sleet_sun, true, 1, 14, 6, 9),
        light_snow_sun(R.string.wi_light_snow_sun, true, 1, 14, 13),
        heavysnow_sun(R.string.wi_heavysnow_sun, true, 1, 14, 12),
        drizzle(R.string.wi_drizzle, true, 1, 4),
        light_sleet(R.string.wi_light_sleet, true, 1, 7, 10),
        heavy_sleet(R.string.wi_heavy_sleet, true, 1, 6, 9),
        light_snow(R.string.wi_light_snow, true, 1, 13),
        heavy_snow(R.string.wi_heavy_snow, true, 1, 12);
        public final int labelRes;
        /**
         * Holds the varargs in declaration order, from one code (sun, cloud, fog) up to five (for
         * example light_sleet_thunder_sun: 1, 14, 7, 10, 16).
         */
        public final int[] codes;
        public final boolean hasNightIcon;

        WeatherCondition(int labelRes, boolean hasNightIcon, int... codes) {
            this.labelRes = labelRes;
            this.codes = codes;
            this.hasNightIcon = hasNightIcon;
        }

    }
