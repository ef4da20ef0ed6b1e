/*
 * Adapts the wind section to the long-term forecast. The series comes from the current place's
 * long-term forecast, the parent's chart input is tagged long-term, and the long-term wind layout
 * is used.
 */
package org.velrolia.klara.sectionviews.longterm;

import android.app.Activity;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.sectionviews.WindSection;
import org.velrolia.klara.view.MeteogramInput;

public final class LongTermWindSectionView extends WindSection {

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
        // With no forecast for the current place there is nothing to chart, so null is returned.
        if (forecastData != null)
            return forecastData.getForecastData(ForecastRange.longTerm);
        return null;
    }

    @Override
    public int getChartLayout() {
        return R.layout.chart_longterm_wind;
    }

    public LongTermWindSectionView(Activity context, AppContext model) {
        super(context, model);
    }
}
