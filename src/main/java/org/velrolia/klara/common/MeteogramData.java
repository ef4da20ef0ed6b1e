/*
 * Chart data contract that MeteogramAdapter fulfils by forwarding calls to the long-term part of a
 * ForecastData. It exposes the series length, step and start time, per-index icon names,
 * precipitation types, night flags and parameter values, and their min and max.
 */
package org.velrolia.klara.common;

import java.util.Date;
import java.util.Map;

/**
 * A common interface for getting data visualized in a chart.
 */

public interface MeteogramData {


    int getForecastLength();

    int getForecastStepHours();

    int getCurrentTimeIndex();

    Date getForecastTime();

    String[] getWeatherIconNames();

    int[] getPrecipitationType();

    Float getParamValue(int idx, MeteogramParameter param);

    Map<MeteogramParameter, float[]> getParameterValues();

    boolean[] getIsNight();

    int getPressureTendencyIntensity(float pressureTendency);

    int getRainIntensity(float rising);

    Float min(MeteogramParameter p);

    Float max(MeteogramParameter p);
}
