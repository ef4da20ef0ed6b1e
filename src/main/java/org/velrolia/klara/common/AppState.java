/*
 * Holds the app's UI state: the selected place and time index, the theme face, unit and
 * time-format choices, and the startup view. Fields marked transient are skipped by serializers
 * that honour the modifier. A restored instance therefore has selectedPlaceId but no selectedPlace
 * until setSelectedPlace is called again. The index helpers read the selected place's forecast
 * from ForecastCache.
 */
package org.velrolia.klara.common;

import androidx.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.velrolia.klara.R;

@Keep
public class AppState {
  public transient int selectedIndex = 0;
  private transient PlaceTO selectedPlace;
  private Faces face = Faces.SKY;
  private long selectedPlaceId;
  public UnitConverter.Unit unitTemperature = null;
  public UnitConverter.Unit unitWindSpeed = null;
  public UnitConverter.Unit unitPressure = null;
  public UnitConverter.Unit unitPrecipitation = null;
  public TimeFormat timeFormat = null;
  public ChartType myPlacesChartType = ChartType.TEMP;
  public Boolean automaticDarkMode;
  public transient LinkedList<TopViewEntry> topViewStack = new LinkedList<>();
  public boolean locationDecisionMade = false;
  public boolean tipsSeen = false;
  public boolean tipsSeenWind = false;
  public MainView startupView = MainView.detail;
  public Integer rainwarnSens = 2;
  public Integer rainwarnTime = 30;
  public int favoritesCount = 0;

  public Boolean settingsShowModules;
  public transient boolean databasePrepairing;
  public transient long usedLocationIntent = 0;

  /**
   * Without a forecast for the selected place, the index goes to 0; otherwise it moves to the
   * current time index of the data for the given range.
   */
  public void checkOrResetCurrentIndex(ForecastRange range) {
    ForecastData fcData = getCurrentPlaceForecastData();
    if (fcData == null) {
      setSelectedIndex(0);
      return;
    }
    MeteogramData currentAppForecastData = (fcData).getForecastData(range);
    setSelectedIndex(currentAppForecastData.getCurrentTimeIndex());
  }

  /**
   * Returns null when no place is selected; otherwise looks the forecast up in ForecastCache by
   * the place id.
   */
  public ForecastData getCurrentPlaceForecastData() {
    if (getSelectedPlace() == null) return null;
    AppContext.getInstance();
    ForecastCache cache = ForecastCache.getInstance();
    return cache.getForecast(getSelectedPlace().id);
  }


  public Faces getFace() {
    return face;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public PlaceTO getSelectedPlace() {
    return selectedPlace;
  }

  public long getSelectedPlaceId() {
    return selectedPlaceId;
  }

  /**
   * Unlike checkOrResetCurrentIndex, this leaves the index unchanged when no forecast exists.
   */
  public void resetSelectedIndex() {
    ForecastData fcData = getCurrentPlaceForecastData();
    if (fcData != null) {
      int currentTimeIndex = fcData.getCurrentTimeIndex();
      setSelectedIndex(currentTimeIndex);
    }
  }

  public void setFace(Faces face) {
    this.face = face;
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  /**
   * Keeps the persisted id in step with the transient place; a null place stores id 0.
   */
  public void setSelectedPlace(PlaceTO selectedPlace) {
    this.selectedPlace = selectedPlace;
    setSelectedPlaceId(selectedPlace != null ? selectedPlace.id : 0);
  }

  private void setSelectedPlaceId(long selectedPlaceId) {
    this.selectedPlaceId = selectedPlaceId;
  }

  @Keep
  public enum MainView {
    detail(R.id.ni_detailed_fc), longTerm(R.id.ni_long_term_fc), longTermChart(R.id.ni_detailed_chart_fc), myplaces(R.id.ni_my_places);

    private int navigationId;

    MainView(int navigationId) {
      this.navigationId = navigationId;
    }

    public int getNavigationId() {
      return navigationId;
    }
  }

  @Keep
  public enum TimeFormat {
    /**
     * SimpleDateFormat patterns in Locale.US: 14:05 gives "2:05 PM" and "2" for H12, and "14:05"
     * and "14" for H24.
     */
    H12("h:mm a", "h"), H24("H:mm", "H");

    private String hoursAndMinutes;
    private String hours;

    TimeFormat(String hoursAndMinutes, String hours) {
      this.hoursAndMinutes = hoursAndMinutes;
      this.hours = hours;
    }

    public String formatHours(Date date, TimeZone timeZone) {
      // A new formatter is built on each call, in the time zone passed in.
      SimpleDateFormat sdf = new SimpleDateFormat(hours, Locale.US);
      sdf.setTimeZone(timeZone );
      return sdf.format(date);
    }

    public String formatHoursAndMinutes(Date date, TimeZone timeZone) {
      SimpleDateFormat sdf = new SimpleDateFormat(hoursAndMinutes, Locale.US);
      sdf.setTimeZone(timeZone );
      return sdf.format(date);
    }
  }
}
