/*
 * Base class for each forecast panel. Its constructor inflates a shared tab layout, fills two
 * stubs with the subclass's info and chart layouts, and wires the chart and icons to data built
 * from the selected place. It then adds the content and calls bindViews and updateViews in that
 * order. Subclasses supply the layouts and the two view methods, and all of them read the forecast
 * through the shared AppContext state.
 */
package org.velrolia.klara.sectionviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;


import java.util.TimeZone;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.view.MeteogramInput;
import org.velrolia.klara.view.NewChartView;
import org.velrolia.klara.view.WeatherIconsView;

public abstract class SectionView extends FrameLayout {
   public final NewChartView chart;
   public final WeatherIconsView iconsView;
   public final AppContext model;
   public final MeteogramAdapter units;

   public abstract void bindViews();

   public abstract int getChartLayout();

   public abstract int getLayout();

   public abstract void updateViews();

   /**
    * The abstract methods run here, inside the superclass constructor, so subclass overrides run
    * before the subclass's own constructor assigns its fields.
    */
   public SectionView(Activity activity, AppContext appContext) {
      super(activity);
      this.model = appContext;
      View content = View.inflate(activity, R.layout.tab_content, null);
      ViewStub stubInfo = (ViewStub)content.findViewById(R.id.stubInfo);
      stubInfo.setLayoutResource(this.getLayout());
      stubInfo.inflate();
      ViewStub stubChart = (ViewStub)content.findViewById(R.id.stubChart);
      stubChart.setLayoutResource(this.getChartLayout());
      stubChart.inflate();
      this.iconsView = (WeatherIconsView)content.findViewById(R.id.weatherIcons);
      this.chart = (NewChartView)content.findViewById(R.id.chart);
      // Built before createChartData because MeteogramInput takes these units.
      this.units = new MeteogramAdapter(appContext.state);
      MeteogramInput meteogramData = this.createChartData();
      // A chart layout without a chart view leaves both the chart and the icons without data.
      if(this.chart != null && meteogramData != null) {
         this.chart.setChartData(meteogramData);
         this.iconsView.setData(meteogramData);
      }

      // Content is added before bindViews so this.findViewById can reach the inflated views.
      this.addView(content);
      this.bindViews();
      this.updateViews();
   }

   public MeteogramInput createChartData() {
      AppContext appContext = this.model;
      PlaceTO selectedPlace = appContext.state.getSelectedPlace();
      // With no selected place there is no chart data, and the constructor skips wiring the chart.
      if (selectedPlace == null) {
         return null;
      }
      String timeZone = selectedPlace.timeZone;
      // A place without a time zone id uses the device's default zone.
      TimeZone defaultTimeZone = timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();
      ForecastData forecastData = appContext.state.getCurrentPlaceForecastData();
      return new MeteogramInput(forecastData, this.units, defaultTimeZone);
   }

   public NewChartView getChart() {
      return this.chart;
   }

   public MeteogramData getForecastData() {
      return this.model.state.getCurrentPlaceForecastData();
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }

   public void setUpdateListener(UpdateListener listener) {
   }
}
