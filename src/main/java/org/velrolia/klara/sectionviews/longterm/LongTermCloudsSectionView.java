/*
 * Adapts the cloud chart section to the long-term forecast by overriding three of its hooks. Its
 * data becomes the long-term series of the current place, the chart input the parent builds is
 * marked long-term, and the chart uses the long-term cloud layout.
 */
package org.velrolia.klara.sectionviews.longterm;

import android.app.Activity;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.sectionviews.CloudSection;
import org.velrolia.klara.view.MeteogramInput;

public final class LongTermCloudsSectionView extends CloudSection {

    @Override
    public final MeteogramInput createChartData() {
        MeteogramInput data = super.createChartData();
        // A null input from the parent passes through untouched; otherwise only its range is
        // changed.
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
        return R.layout.chart_longterm_clouds;
    }

    public LongTermCloudsSectionView(Activity context, AppContext model) {
        super(context, model);
    }
}
