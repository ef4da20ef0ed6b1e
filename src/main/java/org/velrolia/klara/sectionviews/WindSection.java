/*
 * Wind panel that shows wind strength as text, arrow style and formatted speed, plus a compass
 * whose rose and arrow rotate with an external bearing. updateViews buckets the selected step's
 * wind speed against resource limits and stores the wind direction. setCompassBearing smooths
 * incoming bearings with a 20-slot circular mean. Both paths end in refreshCompass, which turns
 * the rose by minus the smoothed bearing and the arrow by wind direction minus bearing.
 */
package org.velrolia.klara.sectionviews;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.valnetia.sdk.networking.DeviceHealthCollector;

import org.velrolia.klara.DrawableConstantState;
import org.velrolia.klara.R;
import org.velrolia.klara.RotatedDrawable;
import org.velrolia.klara.WindArrowDrawable;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.CircularMeanBuffer;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.UnitValueFormatter;

public class WindSection extends SectionView {
   public ImageView compassBgImage;
   public ImageView compassImage;
   public FrameLayout compassLayout;
   /**
    * setCompassBearing ignores every bearing while this is null.
    */
   public DeviceHealthCollector roamClient;
   public RotatedDrawable compassRoseDrawable;
   public TextView windSpeedText;
   public TextView windText;
   public WindArrowDrawable windSpeedDrawable;
   public Float windDirection;
   public Float lastBearing;
   public final CircularMeanBuffer bearingSmoother;
   /**
    * Minimum change in degrees of the smoothed bearing before the compass is redrawn.
    */
   public final int bearingThreshold = 2;

   public int getChartLayout() {
      return R.layout.chart_wind;
   }

   public int getLayout() {
      return R.layout.section_wind;
   }

   /**
    * Static entry point to the private setCompassBearing.
    */
   public static void applyCompassAngle(WindSection section, Float bearing) {
      section.setCompassBearing(bearing);
   }

   private void setCompassBearing(Float bearing) {
      if(this.roamClient != null) {
         // circular moving average over the last 20 bearings
         double radians = Math.toRadians((double)bearing.floatValue());
         CircularMeanBuffer smoother = this.bearingSmoother;
         int slot = smoother.index;
         // The slot's old sine and cosine are subtracted before overwriting, so the sums always
         // equal the 20 stored values; unused slots hold zeros and add nothing.
         smoother.sumSin -= smoother.sinValues[slot];
         smoother.sumCos -= smoother.cosValues[slot];
         double sin = Math.sin(radians);
         double cos = Math.cos(radians);
         smoother.sinValues[slot] = sin;
         smoother.cosValues[slot] = cos;
         smoother.sumSin += sin;
         smoother.sumCos += cos;
         smoother.index = slot + 1;
         if(smoother.index == 20) {
            smoother.index = 0;
         }

         // atan2 of the summed sines and cosines gives the circular mean in -180..180 degrees, so
         // bearings 350 and 10 average to 0, not 180.
         float bearingDegs = (float)Math.toDegrees(Math.atan2(smoother.sumSin, smoother.sumCos));
         bearing = Float.valueOf(bearingDegs);
         // Redraws only when the mean differs from lastBearing by at least the threshold: with
         // lastBearing 90, a mean of 91.5 is skipped and 92 redraws.
         if(this.lastBearing == null || !(bearingDegs - (float)this.bearingThreshold < this.lastBearing.floatValue()) || !(bearingDegs + (float)this.bearingThreshold > this.lastBearing.floatValue())) {
            this.lastBearing = bearing;
            this.refreshCompass();
         }
      }

   }

   /**
    * The super constructor has already run bindViews and updateViews by the time these assignments
    * execute.
    */
   public WindSection(Activity activity, AppContext appContext) {
      super(activity, appContext);
      CircularMeanBuffer smoother = new CircularMeanBuffer();
      smoother.sumSin = 0.0;
      smoother.sumCos = 0.0;
      smoother.index = 0;
      smoother.sinValues = new double[20];
      smoother.cosValues = new double[20];
      for(int slot = 0; slot < 20; slot++) {
         smoother.sinValues[slot] = 0.0;
         smoother.cosValues[slot] = 0.0;
      }
      this.bearingSmoother = smoother;
      // Until this line lastBearing is null, so refreshCompass called from the super constructor's
      // updateViews skips drawing.
      this.lastBearing = Float.valueOf(0.0F);
      this.windDirection = Float.valueOf(0.0F);
   }

   public final void bindViews() {
      this.compassImage = (ImageView)this.findViewById(R.id.wind_compas);
      this.compassBgImage = (ImageView)this.findViewById(R.id.wind_compas_bg);
      this.compassLayout = (FrameLayout)this.findViewById(R.id.wind_compas_layout);
      WindArrowDrawable windArrowDrawable = this.windSpeedDrawable = new WindArrowDrawable(this.getResources(), this.getContext().getTheme());
      this.compassImage.setImageDrawable(windArrowDrawable);
      Resources resources = this.getResources();
      Drawable compassBg = ResourcesCompat.getDrawable(this.getResources(), R.drawable.wind_compas_bg, null);
      this.compassRoseDrawable = new RotatedDrawable(null, resources, compassBg);
      this.compassBgImage.setImageDrawable(this.compassRoseDrawable);
      this.windText = (TextView)this.findViewById(R.id.wind_text);
      this.windSpeedText = (TextView)this.findViewById(R.id.windSpeed);
      this.compassLayout.setOnClickListener(new androidx.appcompat.app.a(12, this));
   }

   public final void updateViews() {
      MeteogramData fd = this.getForecastData();
      if(fd != null && fd.getForecastLength() != 0) {
         int ri = Math.min(this.model.state.getSelectedIndex(), fd.getForecastLength() - 1);
         float windSpeed = fd.getParamValue(ri, MeteogramParameter.WIND_SPEED);
         int intensityIndex = 0;
         TypedArray intensities = this.getResources().obtainTypedArray(R.array.wind_intensity_limits);

         // Scans the limits from the highest index down and keeps the first one strictly exceeded:
         // limits 0, 5, 10 with speed 7 give 1, and speed 0 keeps 0; the same index picks the
         // arrow and the wind_desc text.
         for(int idx = intensities.length() - 1; idx >= 0; --idx) {
            if(windSpeed > intensities.getFloat(idx, 0.0F)) {
               intensityIndex = idx;
               break;
            }
         }

         intensities.recycle();
         this.windSpeedDrawable.setArrowIndex(intensityIndex);
         this.windDirection = fd.getParamValue(ri, MeteogramParameter.WIND_DIRECTION);
         this.refreshCompass();
         this.windText.setText(this.getResources().getTextArray(R.array.wind_desc)[intensityIndex]);
         UnitValueFormatter speedValue = ((AppState)this.units.delegate).unitWindSpeed.getValue(windSpeed);
         this.windSpeedText.setText(speedValue.format(this.getContext()));
      }
   }

   public final void refreshCompass() {
      if(this.lastBearing != null && this.windDirection != null) {
         RotatedDrawable rose = this.compassRoseDrawable;
         // intValue truncates, so a bearing of 45.9 turns the rose by -45.
         int startAngle = -this.lastBearing.intValue();
         DrawableConstantState roseState = rose.state;
         rose.onBoundsChange(rose.getBounds());
         // Maps the angle onto the drawable's 0..endAngle range: with endAngle 360, a bearing of
         // 90 gives -90.
         roseState.angle = startAngle / 360.0F * (roseState.endAngle - 0.0F) + 0.0F;
         rose.invalidateSelf();
         WindArrowDrawable arrow = this.windSpeedDrawable;
         // The arrow angle is wind direction minus bearing: wind 270 with bearing 90 gives 180.
         int rotation = -this.lastBearing.intValue() + this.windDirection.intValue();
         arrow.setRotation(rotation);
      }

   }
}
