/*
 * Shows cloud cover for the forecast step the user has selected, as a description, a symbol and a
 * percentage. initSectionView binds the child views and must run before syncStateWithContext. That
 * method reads the total cloud fraction and maps it to one of six classes, 0 to 5. The class
 * indexes the parallel resource arrays cloud_desc and cloud_symbols.
 */
package org.velrolia.klara.sectionviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.IForecastData;
import org.velrolia.klara.common.MeteogramParameter;

public class CloudView extends SectionView {
    ImageView cloudImage;
    TextView cloudText;
    private TextView cloudPercentage;

    public CloudView(Context context, AppContext appContext) {
        super(context, appContext);
    }

    @Override
    public void initSectionView() {
        cloudImage = (ImageView) findViewById(R.id.cloud_image);
        cloudText = (TextView) findViewById(R.id.cloud_text);
        cloudPercentage = (TextView) findViewById(R.id.cloud_percentage);
    }

    @Override
    public void syncStateWithContext() {
        super.syncStateWithContext();
        IForecastData data = getForecastData();
        if (data == null || data.getForecastLength() == 0) {
            return;
        }
        // Clamps the selection to the last forecast step; adding 0 has no effect.
        int selectedIndex = Math.min(appContext.getAppState().getSelectedIndex() + 0, data.getForecastLength() - 1);
        float value = data.getParamValue(selectedIndex, MeteogramParameter.CLOUDS_TOTAL);
        int index = 0;
        // The thresholds are strict: 0.2 exactly stays in class 0, 0.65 gives 3 and 0.95 gives 5.
        // Both arrays therefore need at least six entries.
        if (value > 0.2) index = 1;
        if (value > 0.4) index = 2;
        if (value > 0.6) index = 3;
        if (value > 0.8) index = 4;
        if (value > 0.9) index = 5;
        cloudText.setText(getResources().getTextArray(R.array.cloud_desc)[index]);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.cloud_symbols);
        Drawable drawable = typedArray.getDrawable(index);
        // Recycled only after the drawable has been taken out, since the TypedArray cannot be used
        // after recycle.
        typedArray.recycle();

        cloudImage.setImageDrawable(drawable);
        // The value is a fraction, so 0.654 is shown as "65 %".
        cloudPercentage.setText(Math.round(value * 100) + " %");
    }

    @Override
    public int getChartLayout() {
        return R.layout.chart_clouds;
    }

    @Override
    public int getLayout() {
        return R.layout.section_cloud;
    }
}
