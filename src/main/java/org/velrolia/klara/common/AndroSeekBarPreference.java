/*
 * Provides a preference row with a SeekBar whose value lies between min and max. The range,
 * interval, text labels and colours come from XML attributes in readAttributes. The SeekBar itself
 * always runs from 0 to max - min, so onBindViewHolder and onProgressChanged shift by min in both
 * directions. Each change is snapped, stored in value, persisted as an int, and shown in the
 * summary.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import org.velrolia.klara.R;

public class AndroSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

  /**
   * Defaults that apply when the XML gives no attribute; a valueArray attribute overrides all
   * three.
   */
  public int max = 100;
  public int min = 0;
  public int interval = 1;
  public String[] labels;
  public int[] colors;

  public int labelBottomLeftRes;
  public int labelBottomRightRes;
  public int labelRes;
  public SeekBar seekBar;
  public int value;

  public AndroSeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(attrs);
  }

  /**
   * Reads max from the Android namespace and the other attributes from the custom namespace.
   */
  public void readAttributes(AttributeSet attrs) {
    this.max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    this.min = attrs.getAttributeIntValue("http://velrolia.org", "min", 0);

    this.labelBottomLeftRes = attrs.getAttributeResourceValue("http://velrolia.org", "labelBL", 0);
    this.labelBottomRightRes = attrs.getAttributeResourceValue("http://velrolia.org", "labelBR", 0);
    this.labelRes = attrs.getAttributeResourceValue("http://velrolia.org", "label", 0);
    // An interval that is not a number is ignored, which keeps the step at 1.
    try {
      String string = attrs.getAttributeValue("http://velrolia.org", "interval");
      if (string != null) {
        this.interval = Integer.parseInt(string);
      }
    } catch (Exception ignore) {}

    int valuesResId = attrs.getAttributeResourceValue("http://velrolia.org", "valueArray", 0);
    int colorsResId = attrs.getAttributeResourceValue("http://velrolia.org", "colorArray", 0);
    Context context = getContext();
    // Text labels fix the range to one step per label, so five labels give values 0 to 4.
    if (valuesResId > 0) {
      labels = context.getResources().getStringArray(valuesResId);
      min = 0;
      max = labels.length - 1;
      interval = 1;
    }
    // Colour strings are parsed with Color.parseColor and indexed by the value itself, not by
    // value - min.
    if (colorsResId > 0) {
      String[] weatherCodeColors = context.getResources().getStringArray(colorsResId);
      colors = new int[weatherCodeColors.length];
      for (int i = 0; i < colors.length; i++) {
        colors[i] = Color.parseColor(weatherCodeColors[i]);
      }
    }

    setLayoutResource(R.layout.andro_seek_bar_preference);
  }

  public AndroSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(attrs);
  }

  /**
   * Picks the summary in this order: a label for the value, then the labelRes format with the
   * value filled in, then the bare number. Any exception, such as a value past the end of labels,
   * leaves the summary as it was.
   */
  public void updateSummary() {
    try {
      if (labels != null) {
        setSummary(labels[value]);
      } else if (labelRes > 0) {
        String valueStr = "" + value;
        setSummary(getContext().getResources().getString(labelRes, valueStr));
      } else {
        setSummary(String.valueOf(value));
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onAttached() {
    super.onAttached();
    updateSummary();
  }

  /**
   * Maps value onto the SeekBar's 0-based scale: with min 10 and max 50, the bar spans 0 to 40 and
   * value 30 sits at 20.
   */
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
      super.onBindViewHolder(holder);

    seekBar = (SeekBar) holder.findViewById(R.id.seekBarPrefSeekBar);
    seekBar.setMax(max - min);
    seekBar.setOnSeekBarChangeListener(this);
    if (labelBottomLeftRes > 0) {
      TextView bl = (TextView) holder.findViewById(R.id.seekBarPrefHintLeftBottom);
      bl.setText(labelBottomLeftRes);
    }
    if (labelBottomRightRes > 0) {
      TextView br = (TextView) holder.findViewById(R.id.seekBarPrefHintRightBottom);
      br.setText(labelBottomRightRes);
    }
    try {
      seekBar.setProgress(value - min);
      if (colors != null) {
        ColorStateList c = ColorStateList.valueOf(colors[value]);
        seekBar.setThumbTintList(c);
        seekBar.setProgressTintList(c);
      }
    } catch (Exception e) {

    }
  }

  /**
   * seekBar exists only after the first bind, hence the null check.
   */
  @Override
  public void onDependencyChanged(Preference dependency, boolean disableDependent) {
    super.onDependencyChanged(dependency, disableDependent);
    if (seekBar != null) {
      seekBar.setEnabled(!disableDependent);
    }
  }


  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    // The raw progress is shifted back by min. Snapping rounds to the nearest multiple of
    // interval: with interval 5, a raw 12 gives 2.4, rounded to 2, giving 10; a raw 13 gives 2.6,
    // rounded to 3, giving 15.
    int progress = i + min;
    // clamp to the range, otherwise snap to the interval
    if (progress > max) {
      progress = max;
    } else if (progress < min) {
      progress = min;
    } else if (interval != 1 && progress % interval != 0) {
      progress = Math.round(((float) progress) / interval) * interval;
    }
    callChangeListener(progress);
    value = progress;
    updateSummary();
    // When the change did not come from the user, the bar is moved to the snapped position and
    // re-tinted.
    if (!b) {
      try {
        this.seekBar.setProgress(progress - min);
        if (colors != null) {
          ColorStateList c = ColorStateList.valueOf(colors[value]);
          this.seekBar.setThumbTintList(c);
          this.seekBar.setProgressTintList(c);
        }
      } catch (Exception e) {

      }
    }
    persistInt(progress);
    if (colors != null) {
      ColorStateList c = ColorStateList.valueOf(colors[value]);
      this.seekBar.setThumbTintList(c);
      this.seekBar.setProgressTintList(c);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public Object onGetDefaultValue(TypedArray a, int index) {
    // Uses 50 when the attribute holds no integer.
    return a.getInt(index, 50);
  }

  @Override
  public void onSetInitialValue(Object defaultValue) {
    // A default that is not an Integer falls back to 0. A null default means a value is already
    // stored, and that value is kept.
    int value = 0;
    try {
      value = defaultValue == null ? getPersistedInt(value) : (Integer) defaultValue;
    } catch (Exception ex) {
      defaultValue.toString();
    }
    // The chosen value is written back to storage and copied into the field that the bar and
    // summary read.
    persistInt(value);
    this.value = value;
  }

}
