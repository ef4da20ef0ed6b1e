/*
 * Callback that receives the new ForecastData whenever the forecast data changes.
 */
package org.velrolia.klara.common;

public interface ForecastDataChangeListener {
    void forecastDataChanged(ForecastData newData);
}
