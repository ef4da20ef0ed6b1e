package org.velrolia.klara.common;

/**
 * The rules that turn precipitation and cloud values into an icon name and an intensity;
 * DefaultWeatherRules holds the app's.
 */
public interface WeatherRules {

    String getWeatherIconName(float[] rainMax, float[] snowMax, float[] cloudsMax, int from, int to, boolean day);

    int getPrecipitationIntensity(float rain, float snow);

    boolean isPrecipitationIntensitySnow(float rain, float snow);
}
