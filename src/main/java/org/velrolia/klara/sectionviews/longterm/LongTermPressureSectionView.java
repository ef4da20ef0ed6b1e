/*
 * Adapts the pressure section to the long-term forecast. Its data comes from the long-term series
 * of the current place's forecast, the chart input the parent builds is tagged long-term, and the
 * layout is the long-term pressure and humidity chart.
 */
package org.velrolia.klara.sectionviews.longterm;

import android.app.Activity;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.sectionviews.PressureSection;
import org.velrolia.klara.view.MeteogramInput;

public final class LongTermPressureSectionView extends PressureSection {

    @Override
    public final MeteogramInput createChartData() {
        MeteogramInput data = super.createChartData();
        if (data != null)
            data.forecastRange = ForecastRange.longTerm;
        return data;
    }

    @Override
    public MeteogramData getForecastData() {
        ForecastData forecastData = model.state.getCurrentPlaceForecastData();
        // When the current place has no forecast loaded, null is returned instead of a series.
        if (forecastData != null)
            return forecastData.getForecastData(ForecastRange.longTerm);
        return null;
    }

    @Override
    public int getChartLayout() {
        return R.layout.chart_longterm_pressure_humidity;
    }

    public LongTermPressureSectionView(Activity context, AppContext model) {
        super(context, model);
    }
}
