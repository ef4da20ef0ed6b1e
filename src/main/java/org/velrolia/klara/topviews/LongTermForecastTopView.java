/*
 * Reuses the detailed forecast screen for the long-term range by overriding its hooks. Data comes
 * from the long-term series of the current place's forecast, and the index check uses the
 * long-term range. It inflates its own layout, and each section index builds the long-term variant
 * of that chart.
 */
package org.velrolia.klara.topviews;

import java.util.HashMap;

import org.velrolia.klara.MainActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.sectionviews.SectionView;
import org.velrolia.klara.sectionviews.longterm.LongTermCloudsSectionView;
import org.velrolia.klara.sectionviews.longterm.LongTermPressureSectionView;
import org.velrolia.klara.sectionviews.longterm.LongTermTemperatureSectionView;
import org.velrolia.klara.sectionviews.longterm.LongTermWindSectionView;

public final class LongTermForecastTopView extends DetailedForecastTopView {

    public LongTermForecastTopView(MainActivity mainActivity, AppContext model, MainActivity parent, HashMap extras) {
        super(mainActivity, model, parent, extras);
    }

    @Override
    public MeteogramData getForecastData() {
        ForecastData forecastData = getAppContext().state.getCurrentPlaceForecastData();
        // Without a forecast for the current place this returns null. The screen then skips slider
        // sizing, curtain cover and the index resync.
        if (forecastData != null)
            return forecastData.getForecastData(ForecastRange.longTerm);

        return null;
    }

    @Override
    public ForecastRange getTermType() {
        return ForecastRange.longTerm;
    }

    @Override
    public int getLayout() {
        return R.layout.top_detailed_longterm_forecast;
    }

    @Override
    public int getViewId() {
        // Same view id as the short-term detailed screen.
        return R.id.ni_detailed_fc;
    }

    @Override
    public final SectionView createSection(int type) {

        switch(type) {
            case 0:
                return new LongTermTemperatureSectionView(this.getActivity(), getAppContext());
            case 1:
                return new LongTermWindSectionView(this.getActivity(), getAppContext());
            case 2:
                return new LongTermCloudsSectionView(this.getActivity(), getAppContext());
            case 3:
                return new LongTermPressureSectionView(this.getActivity(), getAppContext());
        }

        return null;
    }

    /**
     * Always false, so the time label shows day and time and never the just-now text.
     */
    @Override
    public final boolean isCurrentSelection() {
        return false;
    }
}
