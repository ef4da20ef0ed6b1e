/*
 * Cloud-cover panel of the forecast screen. It reads total cloud cover for the selected forecast
 * step and maps it into one of six buckets. That bucket picks both a description string and a
 * symbol drawable, and the cover itself is shown as a percentage. Nothing is updated when no
 * forecast or an empty forecast is loaded.
 */
package org.velrolia.klara.sectionviews;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.MeteogramParameter;

public class CloudSection extends SectionView {
   public ImageView cloudImage;
   public TextView cloudPercentage;
   public TextView cloudText;

   public int getChartLayout() {
      return R.layout.chart_clouds;
   }

   public int getLayout() {
      return R.layout.section_cloud;
   }

   public CloudSection(Activity activity, AppContext appContext) {
      super(activity, appContext);
   }

   public final void bindViews() {
      this.cloudImage = (ImageView)this.findViewById(R.id.cloud_image);
      this.cloudText = (TextView)this.findViewById(R.id.cloud_text);
      this.cloudPercentage = (TextView)this.findViewById(R.id.cloud_percentage);
   }

   public final void updateViews() {
      MeteogramData fd = this.getForecastData();
      if(fd != null && fd.getForecastLength() != 0) {
         // The selected index is clamped to the last step so a selection beyond a shorter forecast
         // still shows data.
         int selectedIndex = this.model.state.getSelectedIndex();
         float vCloud = fd.getParamValue(Math.min(selectedIndex, fd.getForecastLength() - 1), MeteogramParameter.CLOUDS_TOTAL);
         // Thresholds are strict and checked in rising order, the last match winning: 0.65 gives
         // 3, exactly 0.2 stays 0, and anything above 0.9 gives 5.
         int ci = 0;
         if((double)vCloud > 0.2D) {
            ci = 1;
         }

         if((double)vCloud > 0.4D) {
            ci = 2;
         }

         if((double)vCloud > 0.6D) {
            ci = 3;
         }

         if((double)vCloud > 0.8D) {
            ci = 4;
         }

         if((double)vCloud > 0.9D) {
            ci = 5;
         }

         this.cloudText.setText(this.getResources().getTextArray(R.array.cloud_desc)[ci]);
         TypedArray a = this.getResources().obtainTypedArray(R.array.cloud_symbols);
         Drawable d = a.getDrawable(ci);
         a.recycle();
         this.cloudImage.setImageDrawable(d);
         // Cover is a fraction rounded to whole percent, so 0.654 shows "65 %".
         this.cloudPercentage.setText(Math.round(vCloud * 100.0F) + " %");
      }

   }
}
