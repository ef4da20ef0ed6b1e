/*
 * Exposes the long-term part of a ForecastData through IForecastData, so the same meteogram code
 * can draw both series. Series data (start time, values, length, step, min/max, icons, night
 * flags) comes from the matching long-term accessors. The intensity and flake rules are the
 * wrapped object's general methods, and the current index is fixed at 0.
 */
package org.velrolia.klara.common;

import java.util.Date;
import java.util.Map;

public class LongTermForecastDataWrapper implements IForecastData {

    /**
     * Only a reference is kept, and every call delegates to it, so each result reflects the
     * wrapped object's state at the time of the call.
     */
    private ForecastData forecast;

    public LongTermForecastDataWrapper(ForecastData forecast) {
        this.forecast = forecast;
    }

    @Override
    public Date getForecastTime() {
        return forecast.getLongTermForecastStartTime();
    }

    @Override
    public Map<MeteogramParameter, float[]> getParameterValues() {
        return forecast.getLongTermForecastParameterValues();
    }

    @Override
    public int getForecastLength() {
        return forecast.getLongTermForecastLength();
    }

    @Override
    public int getForecastStepHours() {
        return forecast.getLongTermForecastStepHours();
    }

    @Override
    public Float min(MeteogramParameter parameter) {
        return forecast.longTermMin(parameter);
    }

    @Override
    public Float max(MeteogramParameter parameter) {
        return forecast.longTermMax(parameter);
    }

    @Override
    public Float getParamValue(int time, MeteogramParameter parameter) {
        return forecast.getLongTermParamValue(time, parameter);
    }

    /**
     * Uses the same intensity rule as the main forecast; nothing here is specific to the long-term
     * series.
     */
    @Override
    public int getRainIntensity(float value) {
        return forecast.getRainIntensity(value);
    }

    @Override
    public int getWindIntensity(float v) {
        return forecast.getWindIntensity(v);
    }

    @Override
    public int getPressureTendencyIntensity(float v) {
        return forecast.getPressureTendencyIntensity(v);
    }

    @Override
    public boolean showFlakes(float rain, float snow) {
        return forecast.showFlakes(rain, snow);
    }

    @Override
    public String[] getWeatherIconNames() {
        return forecast.getLongTermForecastWeatherIconNames();
    }

    @Override
    public boolean[] getIsNight() {
        return forecast.getLongTermIsNight();
    }

    @Override
    public boolean has(MeteogramParameter parameter) {
        return forecast.hasLongTermParam(parameter);
    }

    /**
     * The first long-term step is always treated as the current time.
     */
    @Override
    public int getCurrentTimeIndex() {
        return 0;
    }
}
