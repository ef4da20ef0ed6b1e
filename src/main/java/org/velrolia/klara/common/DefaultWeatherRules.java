/*
 * Turns forecast values into a weather icon name and a precipitation level. Over an inclusive
 * index range it takes the largest rain, snow and cloud values, sorts each into a band and builds
 * an icon name from them. Precipitation counts as snow when snow divided by rain exceeds 0.8.
 */
package org.velrolia.klara.common;

public class DefaultWeatherRules implements WeatherRules {

    @Override
    public String getWeatherIconName(float[] rainMax, float[] snowMax, float[] cloudsMax, int from, int to, boolean day) {
        // Maxima start at 0, so negative values never count, and from and to must be valid indexes
        // in all three arrays.
        float precipMax = 0;
        float snowMaxAmount = 0;
        float cloudsMaxVal = 0;
        for (int i = from; i <= to; i++) {
            if (rainMax[i] > precipMax) {
                precipMax = rainMax[i];
            }
            if (snowMax[i] > snowMaxAmount) {
                snowMaxAmount = snowMax[i];
            }
            if (cloudsMax[i] > cloudsMaxVal) {
                cloudsMaxVal = cloudsMax[i];
            }
        }
        String icon;
        int clouds;
        int precip;

        if (cloudsMaxVal > 0.9) {
            clouds = 2;
        } else
        if (cloudsMaxVal > 0.3) {
            clouds = 1;
        } else {
            clouds = 0;
        }

        // When the precipitation counts as snow, the snow amount replaces rain for the banding
        // below.
        boolean isSnow = isPrecipitationIntensitySnow(precipMax, snowMaxAmount);
        if (isSnow) {
            precipMax = snowMaxAmount;
        }

        if (precipMax > 10) {
            precip = 3;
        } else
        if (precipMax > 1) {
            precip = 2;
        } else
        if (precipMax > 0.2) {
            precip = 1;
        } else {
            precip = 0;
        }
        // Example: clouds 0.95, rain 3 by day gives clouds 2 and precip 2, so
        // "wi_cloud_rain_medium"; clouds 0.5, rain 0.5 at night gives "wi_night_cloud_rain".
        icon = "wi";
        if (clouds < 2) {
            icon += day ? "_day" : "_night";
        }
        if (clouds > 0) {
            icon += "_cloud";
        }
        if (precip > 0) {
            icon += isSnow ? "_snow" : "_rain";
            // The intensity suffix is added only when the sky is fully overcast (clouds band 2).
            if (clouds == 2) {
                switch (precip) {
                    case 1:
                        icon += "_light";
                        break;
                    case 2:
                        icon += "_medium";
                        break;
                    case 3:
                        icon += "_heavy";
                        break;
                }
            }
        }
        return icon;

    }

    @Override
    public int getPrecipitationIntensity(float rain, float snow) {
        boolean isSnow = isPrecipitationIntensitySnow(rain, snow);
        if (isSnow) {
            rain = snow;
        }
        if (rain > 10) {
            return 5;
        }
        if (rain > 8) {
            return 4;
        }
        if (rain > 5) {
            return 3;
        }
        if (rain > 1) {
            return 2;
        }
        if (rain > 0.2) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean isPrecipitationIntensitySnow(float rain, float snow) {
        // With float division, rain 0 and snow above 0 gives Infinity and so snow, while both 0
        // gives NaN, which compares false, so not snow.
        return ((snow / rain) > 0.8);
    }
}
