/*
 * Adapts the temperature section to the long-term forecast. It reads the long-term series of the
 * current place's forecast, marks the chart input built by the parent as long-term, and supplies
 * the long-term temperature chart layout.
 */
package org.velrolia.klara.sectionviews.longterm;

import android.app.Activity;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.sectionviews.TemperatureSection;
import org.velrolia.klara.view.MeteogramInput;

public final class LongTermTemperatureSectionView extends TemperatureSection {

    @Override
    public final MeteogramInput createChartData() {
        MeteogramInput data = super.createChartData();
        // A null result from the parent is returned as is, so only a real chart input gets the
        // long-term range.
        if (data != null)
            data.forecastRange = ForecastRange.longTerm;
        return data;
    }

    @Override
    public MeteogramData getForecastData() {
        ForecastData forecastData = model.state.getCurrentPlaceForecastData();
        if (forecastData != null)
            return forecastData.getForecastData(ForecastRange.longTerm);
        return null;
    }

    @Override
    public int getChartLayout() {
        return R.layout.chart_longterm_temperature;
    }

    public LongTermTemperatureSectionView(Activity context, AppContext model) {
        super(context, model);
    }
}
