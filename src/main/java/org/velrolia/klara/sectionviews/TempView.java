/*
 * Shows the main weather summary for the selected forecast step. It shows a weather description, a
 * precipitation bar, the air and apparent temperatures and the precipitation amount.
 * initSectionView binds the child views, and syncStateWithContext fills them from the forecast
 * data. The selected index is clamped to the forecast length. Temperatures and precipitation are
 * formatted through the inherited unitConverter.
 */
package org.velrolia.klara.sectionviews;

import android.content.Context;
import android.widget.TextView;

import org.velrolia.klara.DropBar;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.IForecastData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.UnitConverter;
import org.velrolia.klara.common.YrNoIcons;

public class TempView extends SectionView {
    DropBar dropBar;
    TextView weatherText, temperature, apparent, rain;
    private TextView rainsValueText;
    /**
     * Hides the inherited field of the same name. Both are given the same constructor argument.
     */
    private final AppContext appContext;

    public TempView(Context context, AppContext appContext) {
        super(context, appContext);
        this.appContext = appContext;

    }

    @Override
    public void initSectionView() {
        dropBar = (DropBar) findViewById(R.id.dropBar);
        rainsValueText = (TextView) findViewById(R.id.temp_rains_value);
        weatherText = (TextView) findViewById(R.id.temp_rain_text);
        temperature = (TextView) findViewById(R.id.temp_temperature);
        apparent = (TextView) findViewById(R.id.temp_apparent);
        // Bound to the same view id as rainsValueText. rain is the reference that gets written.
        rain = (TextView) findViewById(R.id.temp_rains_value);
    }

    @Override
    public void syncStateWithContext() {
        super.syncStateWithContext();
        IForecastData data = getForecastData();
        if (data == null || data.getForecastLength() == 0) {
            return;
        }
        int selectedIndex = Math.min(appContext.getAppState().getSelectedIndex(), data.getForecastLength()-1);
        Float precipitation = data.getParamValue(selectedIndex, MeteogramParameter.PRECIPITATION_TOTAL);
        // Precipitation is reduced to an intensity level, which is used directly as the drop bar's
        // progress.
        int rainIntensity = data.getRainIntensity(precipitation);
        int precipitationLevel = rainIntensity;

        // The weather icon name at the selected step is mapped to a text resource. The names array
        // must therefore cover every forecast step.
        weatherText.setText(YrNoIcons.getByName(data.getWeatherIconNames()[selectedIndex]).getTextResId());
        dropBar.setProgress(precipitationLevel);

        Float temperatureValue = data.getParamValue(selectedIndex, MeteogramParameter.TEMPERATURE);
        UnitConverter.Value formattedTemp = unitConverter.getTemperature(temperatureValue);
        temperature.setText(formattedTemp.format(getContext()));

        Float apparentValue = data.getParamValue(selectedIndex, MeteogramParameter.APPARENT_TEMPERATURE);
        // A missing apparent temperature is shown as "---" instead of a formatted value.
        if (apparentValue != null) {
			UnitConverter.Value formattedApparent = unitConverter.getTemperature(apparentValue);
			apparent.setText(formattedApparent.format(getContext()));
		} else {
			apparent.setText("---");
		}
        Float windSpeed = data.getParamValue(selectedIndex, MeteogramParameter.WIND_SPEED);
        UnitConverter.Value formattedWindSpeed = unitConverter.getWindSpeed(windSpeed);

        Float precipitationTotal = data.getParamValue(selectedIndex, MeteogramParameter.PRECIPITATION_TOTAL);
        // A missing precipitation total is shown as zero in the user's unit.
        if (precipitationTotal == null) {
            precipitationTotal = 0f;
        }
        UnitConverter.Value formattedRain = unitConverter.getPrecipitation(precipitationTotal);
        rain.setText(formattedRain.format(getContext()));

        // Selecting the TextView lets a marquee ellipsize setting scroll long weather text.
        weatherText.setSelected(true);
    }

    @Override
    public int getChartLayout() {
        return R.layout.chart_temperature;
    }

    @Override
    public int getLayout() {
        return R.layout.section_temp;
    }
}
