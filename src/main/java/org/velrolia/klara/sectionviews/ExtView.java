/*
 * Shows pressure tendency, pressure, humidity and dew point for the selected forecast step.
 * initSectionView binds the child views and loads the theme's PressureTendencyColors into the
 * colors array. syncStateWithContext reads each parameter for the selected step, clamped to the
 * forecast length. It turns the tendency into an index into the colors array and the press_symbols
 * and press_texts arrays. Pressure and dew point are formatted through the inherited
 * unitConverter, and humidity is shown as a percentage.
 */
package org.velrolia.klara.sectionviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.IForecastData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.UnitConverter;

public class ExtView extends SectionView {
    /**
     * Theme colours indexed by shifted tendency intensity. Black is used for any attribute the
     * theme does not set.
     */
    int[] colors;
    ImageView pressureTendencyImage;
    TextView pressureTendency, pressure, humidity, dewPoint;

    public ExtView(Context context, AppContext appContext) {
        super(context, appContext);
    }

    @Override
    public void initSectionView() {
        pressureTendencyImage = (ImageView) findViewById(R.id.ext_pressureTendency_image);
        pressureTendency = (TextView) findViewById(R.id.ext_pressureTendency_text);
        pressure = (TextView) findViewById(R.id.ext_pressure);
        humidity = (TextView) findViewById(R.id.ext_humidity);
        dewPoint = (TextView) findViewById(R.id.ext_dewPoint);

        // The array length follows the styleable, so the number of colours is whatever
        // PressureTendencyColors declares.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(R.styleable.PressureTendencyColors);
        colors = new int[typedArray.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = typedArray.getColor(i, Color.BLACK);
        }
        typedArray.recycle();
        new UnitConverter(appContext.getAppState());
    }

    @Override
    public void syncStateWithContext() {
        super.syncStateWithContext();
        IForecastData data = getForecastData();
        if (data == null || data.getForecastLength() == 0) {
            return;
        }
        // Clamps the selection so a stale index beyond the forecast still shows the last step.
        int selectedIndex = Math.min(appContext.getAppState().getSelectedIndex(), data.getForecastLength() - 1);

        TypedArray iconsArray = getResources().obtainTypedArray(R.array.press_symbols);
        TypedArray textsArray = getResources().obtainTypedArray(R.array.press_texts);
        Float pressureTendencyValue = data.getParamValue(selectedIndex, MeteogramParameter.PRESSURE_TENDENCY);
        // Adding 2 shifts the intensity to a zero-based index, so -2 maps to 0 and 0 maps to 2.
        // colors, press_symbols and press_texts are all indexed by this value and must be long
        // enough for it.
        int intensity = data.getPressureTendencyIntensity(pressureTendencyValue) + 2;
        int color = colors[intensity];
        Drawable icon = iconsArray.getDrawable(intensity);
        iconsArray.recycle();
        pressureTendencyImage.setImageDrawable(icon);
        pressureTendency.setText(textsArray.getString(intensity));
        // The text is read before recycling, because a recycled TypedArray cannot be read.
        textsArray.recycle();

        // pressure
        Float pressureValue = data.getParamValue(selectedIndex, MeteogramParameter.PRESSURE);
        // The converter picks the pressure unit. format then renders the value and unit with the
        // context's resources.
        UnitConverter.Value pressureFormatted = unitConverter.getAtmosphericPressure(pressureValue);
        pressure.setText(pressureFormatted.format(getContext()));

        // humidity
        float humidityValue = data.getParamValue(selectedIndex, MeteogramParameter.HUMIDITY);
        // Humidity is a fraction, so 0.734 is shown as "73 %".
        humidity.setText(Math.round(humidityValue * 100) + " %");

        // dewpoint
        float dewPointValue = data.getParamValue(selectedIndex, MeteogramParameter.DEWPOINT_TEMPERATURE);
        // Dew point uses the same temperature conversion as the other temperature readouts.
        UnitConverter.Value dewPointFormatted = unitConverter.getTemperature(dewPointValue);
        dewPoint.setText(dewPointFormatted.format(getContext()));
    }

    @Override
    public int getChartLayout() {
        return R.layout.chart_pressure_humidity;
    }

    @Override
    public int getLayout() {
        return R.layout.section_ext;
    }
}
