/*
 * Temperature and precipitation panel. For the selected forecast step it shows the weather
 * condition label and sets a drop bar to the rain intensity. Temperature, apparent temperature and
 * precipitation are formatted through the unit settings held on AppState. Missing apparent
 * temperature and missing precipitation get fallback values. Like the other sections it does
 * nothing when no forecast or an empty forecast is loaded.
 */
package org.velrolia.klara.sectionviews;

import android.app.Activity;
import android.widget.TextView;

import org.velrolia.klara.DropBar;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.WeatherCondition;

public class TemperatureSection extends SectionView {
   public DropBar dropBar;
   public TextView rainsValueText;
   public TextView temperatureText;
   public TextView apparentText;
   public TextView rainText;

   public int getChartLayout() {
      return R.layout.chart_temperature;
   }

   public int getLayout() {
      return R.layout.section_temp;
   }

   public TemperatureSection(Activity activity, AppContext appContext) {
      super(activity, appContext);
   }

   public final void bindViews() {
      this.dropBar = (DropBar)this.findViewById(R.id.dropBar);
      this.rainsValueText = (TextView)this.findViewById(R.id.temp_rains_value);
      this.rainText = (TextView)this.findViewById(R.id.temp_rain_text);
      this.temperatureText = (TextView)this.findViewById(R.id.temp_temperature);
      this.apparentText = (TextView)this.findViewById(R.id.temp_apparent);
   }

   public final void updateViews() {
      MeteogramData fd = this.getForecastData();
      if(fd != null && fd.getForecastLength() != 0) {
         // Clamped to the last forecast step so a selection past a shorter forecast still reads
         // valid data.
         int ri = Math.min(this.model.state.getSelectedIndex(), fd.getForecastLength() - 1);
         int ii = fd.getRainIntensity(fd.getParamValue(ri, MeteogramParameter.PRECIPITATION_TOTAL));
         String condIcon = fd.getWeatherIconNames()[ri];
         // Falls back to partly_cloud when the icon name is null, or when valueOf throws because
         // the name matches no WeatherCondition constant.
         WeatherCondition cond = WeatherCondition.partly_cloud;
         if(condIcon != null) {
            try {
               cond = WeatherCondition.valueOf(condIcon);
            } catch (Exception ignored) {

            }
         }

         this.rainText.setText(cond.labelRes);
         // Progress is the intensity level from getRainIntensity, not the raw precipitation
         // amount.
         this.dropBar.setProgress(ii);
         Float vTemp = fd.getParamValue(ri, MeteogramParameter.TEMPERATURE);
         String temp = ((AppState)this.units.delegate).unitTemperature.getValue(vTemp).format(this.getContext());
         this.temperatureText.setText(temp);
         Float vAppTemp = fd.getParamValue(ri, MeteogramParameter.APPARENT_TEMPERATURE);
         if(vAppTemp != null) {
            String appTemp = ((AppState)this.units.delegate).unitTemperature.getValue(vAppTemp).format(this.getContext());
            this.apparentText.setText(appTemp);
         } else {
            this.apparentText.setText("---");
         }

         Float vWindspeed = fd.getParamValue(ri, MeteogramParameter.WIND_SPEED);
         ((AppState)this.units.delegate).unitWindSpeed.getValue(vWindspeed);
         Float vRain = fd.getParamValue(ri, MeteogramParameter.PRECIPITATION_TOTAL);
         // Missing precipitation is formatted as 0 instead of being passed on as null.
         if(vRain == null) {
            vRain = Float.valueOf(0.0F);
         }

         String rainStr = ((AppState)this.units.delegate).unitPrecipitation.getValue(vRain).format(this.getContext());
         this.rainsValueText.setText(rainStr);
         // Selecting the label lets it scroll if its layout sets marquee ellipsizing.
         this.rainText.setSelected(true);
      }

   }
}
