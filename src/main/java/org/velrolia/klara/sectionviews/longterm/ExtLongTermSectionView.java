/*
 * Long-term variant of the ExtView section: it reads the long-term series of the current place's
 * forecast, tags its chart data as long-term and uses its own chart layout.
 */
package org.velrolia.klara.sectionviews.longterm;

import android.content.Context;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.IForecastData;
import org.velrolia.klara.common.TermType;
import org.velrolia.klara.sectionviews.ExtView;
import org.velrolia.klara.view.NewChartView;

public class ExtLongTermSectionView extends ExtView {
    public ExtLongTermSectionView(Context context, AppContext appContext) {
        super(context, appContext);
    }

    @Override
    protected NewChartView.ChartData buildChartData() {
        NewChartView.ChartData chartData = super.buildChartData();
        // The parent may return null, so the term type is set only when chart data exists.
        if (chartData != null) {
            chartData.setTermType(TermType.longTerm);
        }
        return chartData;
    }

    @Override
    protected IForecastData getForecastData() {
        ForecastData currentPlaceForecastData = appContext.getAppState().getCurrentPlaceForecastData();
        // Returns null when the app state has no current place forecast.
        return currentPlaceForecastData != null ?
                currentPlaceForecastData.getForecastData(TermType.longTerm) : null;
    }

    @Override
    public int getChartLayout() {
        return R.layout.chart_longterm_pressure_humidity;
    }


}
