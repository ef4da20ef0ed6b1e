/*
 * Pressure, tendency, humidity and dew-point panel. bindViews loads one color per theme attribute
 * listed in AttrIdGroups.attrIdsI. updateViews reads the selected forecast step and turns the
 * pressure tendency into an index that picks a symbol and a text from resource arrays. Pressure
 * and dew point are formatted through the unit settings on AppState, and humidity is shown as a
 * rounded percentage.
 */
package org.velrolia.klara.sectionviews;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import org.velrolia.klara.AttrIdGroups;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.UnitValueFormatter;

public class PressureSection extends SectionView {
   public int[] colors;
   public TextView dewPointText;
   public TextView pressureText;
   public TextView humidityText;
   public ImageView tendencyImage;
   public TextView tendencyText;

   @Override
   public int getChartLayout() {
      return R.layout.chart_pressure_humidity;
   }

   public int getLayout() {
      return R.layout.section_ext;
   }

   public PressureSection(Activity activity, AppContext appContext) {
      super(activity, appContext);
   }

   @Override
public final void bindViews() {
  tendencyImage = (ImageView) findViewById(R.id.ext_pressureTendency_image);
  tendencyText = (TextView) findViewById(R.id.ext_pressureTendency_text);
  pressureText = (TextView) findViewById(R.id.ext_pressure);
  humidityText = (TextView) findViewById(R.id.ext_humidity);
  dewPointText = (TextView) findViewById(R.id.ext_dewPoint);
  // One color per theme attribute; a missing one falls back to opaque black.
  TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(AttrIdGroups.attrIdsI);
  // The array length follows the attribute list, so colors must have an entry for every tendency
  // index updateViews produces.
  colors = new int[styledAttributes.length()];
  for (int i = 0; i < colors.length; i++) {
    colors[i] = styledAttributes.getColor(i, Color.BLACK);
  }
  styledAttributes.recycle();
  final AppState appState = model.state;
}


   @Override
public final void updateViews() {
  MeteogramData currentPlaceForecastData = getForecastData();
  if (currentPlaceForecastData != null && currentPlaceForecastData.getForecastLength() != 0) {
    // Clamped to the last forecast step so a selection beyond a shorter forecast still reads valid
    // data.
    int min = Math.min(model.state.getSelectedIndex(), currentPlaceForecastData.getForecastLength() - 1);
    TypedArray obtainTypedArray = getResources().obtainTypedArray(R.array.press_symbols);
    TypedArray obtainTypedArray2 = getResources().obtainTypedArray(R.array.press_texts);
    Float paramValue = currentPlaceForecastData.getParamValue(min, MeteogramParameter.PRESSURE_TENDENCY);
    // Shifts the intensity by 2 to form an array index, so -2 selects entry 0 and 0 selects entry
    // 2; press_symbols, press_texts and colors must cover every shifted value.
    int pressureTendencyIntensity = currentPlaceForecastData.getPressureTendencyIntensity(paramValue) + 2;
    int i = colors[pressureTendencyIntensity];
    tendencyImage.setImageDrawable(obtainTypedArray.getDrawable(pressureTendencyIntensity));
    tendencyText.setText(obtainTypedArray2.getString(pressureTendencyIntensity));
    Float paramValue2 = currentPlaceForecastData.getParamValue(min, MeteogramParameter.PRESSURE);
    // units.delegate is the AppState given to the MeteogramAdapter in SectionView, so the pressure
    // unit follows the setting stored there.
    UnitValueFormatter value = ((AppState) units.delegate).unitPressure.getValue(paramValue2);
    pressureText.setText(value.format(getContext()));
    float floatValue = currentPlaceForecastData.getParamValue(min, MeteogramParameter.HUMIDITY).floatValue();
    // Humidity is a fraction: 0.726 becomes 73 and shows "73 %".
    int round = Math.round(floatValue * 100.0f);
    humidityText.setText(round + " %");
    Float paramValue4 = currentPlaceForecastData.getParamValue(min, MeteogramParameter.DEWPOINT_TEMPERATURE);
    UnitValueFormatter value2 = ((AppState) units.delegate).unitTemperature.getValue(paramValue4);
    dewPointText.setText(value2.format(getContext()));
    // Both arrays are recycled only after every value has been read from them.
    obtainTypedArray.recycle();
    obtainTypedArray2.recycle();
  }
}
}
