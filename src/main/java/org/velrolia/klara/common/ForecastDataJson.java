/*
 * Transfer shape of a forecast in which weather icons are integer ids rather than names;
 * ForecastData.loadFromTOJson turns it into a ForecastData, mapping ids to names and taking the
 * series, thresholds and long-term grid as they are. setDefaultValues supplies usable thresholds
 * when none are provided.
 */
package org.velrolia.klara.common;

import androidx.annotation.Keep;

import java.util.Date;
import java.util.Map;

@Keep
public class ForecastDataJson {

   public Date forecastTime;
   public Date realForecastStartTime;
   public Date lastMeasuredDataTime;
   public Date validUntil;
   public Integer lastMeasuredDataIdx;
   public int forecastLength=0;
   public int forecastStepHours;
   public Map<MeteogramParameter,float[]> parameterValues;
   /**
    * Ids are looked up in WeatherIconNames.iconNames during conversion; unknown ids fall back to
    * id 3.
    */
   public int[] weatherIconIds;
   public int[] precipitationType;
   public float rainIntensity1;
   public float rainIntensity2;
   public float rainIntensity3;
   public float rainIntensity4;
   public float windIntensity1;
   public float windIntensity2;
   public float windIntensity3;
   public float windIntensity4;
   public float pressureTendencyMinusIntensity1;
   public float pressureTendencyMinusIntensity2;
   public float pressureTendencyPlusIntensity1;
   public float pressureTendencyPlusIntensity2;
   public float minSnowFractionToShowFlakes;

   public int longTermForecastLength;
   public Date longTermForecastStartTime;
   public Map<MeteogramParameter,float[]> longTermForecastParameterValues;
   public int[] longTermForecastWeatherIconIds;
   public int[] longTermPrecipitationType;
   public int longTermForecastStepHours;

   /**
    * Fills ascending thresholds: rain 0.1, 0.2, 0.8 and 2.0; wind 1, 5, 10 and 20; pressure change
    * ±10 and ±100; snow share 0.8. Series and times are left untouched.
    */
   public void setDefaultValues() {
      rainIntensity4 = 2.0f;
      rainIntensity3 = 0.8f;
      rainIntensity2 = 0.2f;
      rainIntensity1 = 0.1f;

      minSnowFractionToShowFlakes=0.8f;

      windIntensity1 = 1.0f;
      windIntensity2 = 5.0f;
      windIntensity3 = 10.0f;
      windIntensity4 = 20.0f;

      pressureTendencyMinusIntensity1 = -10.0f;
      pressureTendencyMinusIntensity2 = -100.0f;
      pressureTendencyPlusIntensity1 = 10.0f;
      pressureTendencyPlusIntensity2 = 100.0f;

   }
}
