/*
 * Read-only view of one forecast series for drawing a meteogram. It gives the time axis (start,
 * length, step hours, current index), the value array for each parameter with its minimum and
 * maximum, and derived intensity levels, icon names and night flags.
 */
package org.velrolia.klara.common;

import java.util.Date;
import java.util.Map;

public interface IForecastData {

    Date getForecastTime();

    int getCurrentTimeIndex();

    Map<MeteogramParameter, float[]> getParameterValues();

    int getForecastLength();

    int getForecastStepHours();

    Float min(MeteogramParameter parameter);

    Float max(MeteogramParameter parameter);

    Float getParamValue(int time, MeteogramParameter parameter);

    int getRainIntensity(float value);

    int getWindIntensity(float v);

    int getPressureTendencyIntensity(float v);

    boolean showFlakes(float rain, float snow);

    String[] getWeatherIconNames();

    boolean[] getIsNight();

    boolean has(MeteogramParameter parameter);

}
