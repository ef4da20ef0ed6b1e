/*
 * Ruler view that takes its data from the long-term range of the current place's forecast, or gets
 * null while the app state holds no forecast for that place.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.util.AttributeSet;

import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.MeteogramData;

public class LongTermChartRulerView extends ChartRulerView {
    public LongTermChartRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public MeteogramData getForecastData() {
        final ForecastData forecastData = this.appContext.state.getCurrentPlaceForecastData();
        if (forecastData == null)
            return null;
        else
            return forecastData.getForecastData(ForecastRange.longTerm);
    }
}
