/*
 * Vertical layout with a RainEqualizerView that receives this layout and takes the remaining
 * height, plus an optional row of evenly spaced legend labels below it. The constructor reads
 * sizes, label text and colours from attributes. Level colours come from a string array resource
 * or from a built-in list of ten. ensureLevelData keeps levelData non-empty, and setInterval
 * builds one legend label per level entry, so call it again after the number of levels changes.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.velrolia.klara.AttrIdGroups;

public class RainEqualizer extends LinearLayout {

    public final int[] levelColors;
    public final TextPaint labelPaint;
    public int[] levelData;
    public LinearContainer legendRow;

    public float barHeight = 10.0f;
    public float barSpacing = 10.0f;
    public float labelTextSize = 14.0f;
    public float labelPadding = 14.0f;
    public boolean hideLegend = false;
    public String labelPrefix = "", labelSuffix = "";
    public int labelColor = Color.GRAY;


    public RainEqualizer(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);

        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIdGroups.attrIdsJ,
                0, 0);

        barHeight = ta.getDimension(1, barHeight);
        barSpacing = ta.getDimension(0, barSpacing);
        labelTextSize = ta.getDimension(3, labelTextSize);
        labelPadding = ta.getDimension(4, labelPadding);
        hideLegend = ta.getBoolean(8, hideLegend);
        labelPrefix = ta.getString(2);
        labelSuffix = ta.getString(5);
        labelColor = ta.getColor(6, labelColor);
        // Colours come from the referenced string array only outside edit mode, and any failure
        // while loading or parsing it is rethrown as a RuntimeException.
        if (ta.hasValue(7) && !isInEditMode()) {
            try {
                int colorArrayResId = ta.getResourceId(7, 0);
                String[] strColors = getContext().getResources().getStringArray(colorArrayResId);
                levelColors = new int[strColors.length];
                for (int i = 0; i < strColors.length; i++) {
                    levelColors[i] = Color.parseColor(strColors[i]);
                }
            } catch (Exception e) {
                throw new RuntimeException("PError processing color array!", e);
            }
        } else {
            levelColors = new int[10];
            String[] strColors = {"#20000000", "#3000A8", "#0000FC", "#006CC0", "#00A000", "#00BC00", "#E0DC00", "#FCB000", "#FC5800", "#FC0000"};
            for (int i = 0; i < 10; i++) {
                levelColors[i] = Color.parseColor(strColors[i]);
            }
        }

        ta.recycle();

        labelPaint = new TextPaint();
        labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the chart view take the height left over after the legend.
        layoutParams.weight = 1.0f;

        RainEqualizerView mView = new RainEqualizerView(this, getContext());

        addView(mView, layoutParams);

        // legendRow stays null when the legend is hidden, which makes setInterval do nothing.
        if (!hideLegend) {
            LinearLayout.LayoutParams flp2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            legendRow = new LinearContainer(getContext());
            legendRow.setOrientation(HORIZONTAL);
            legendRow.setPadding(0, (int) labelPadding, 0, 0);
            addView(legendRow, flp2);
        }

        ensureLevelData();

        // The layout preview shows a legend with a step of 10.
        if (isInEditMode()) {
            setInterval(10);
        }
    }

    /**
     * In edit mode the six sample levels always replace the data. Otherwise any non-null array
     * with at least one entry is kept, and null or empty input becomes six zeros.
     */
    public final void ensureLevelData() {
        if (isInEditMode()) {
            levelData = new int[] {
                    0,0,2,4,9,5
            };
        }

        if (levelData != null && levelData.length >= 1) {
            return;
        }
        levelData = new int[6]; // use default
        Arrays.fill(levelData, 0);
    }

    /**
     * Rebuilds the legend with one equally weighted label per level entry, numbered from 0 in
     * steps of intervalWidth. With six levels and a width of 10, the labels read 0, 10, 20, 30, 40
     * and 50. A non-positive width or a missing legend row leaves the labels as they are.
     */
    public void setInterval(int intervalWidth) {
        if (legendRow == null || intervalWidth <= 0)
            return;
        legendRow.removeAllViews();
        int labelValue = 0;
        for (int i : levelData) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;

            TextView label = new TextView(getContext());
            // The number is bold, and the prefix and suffix are added only when they are set.
            label.setText(Html.fromHtml((labelPrefix != null ? labelPrefix : "")
                    + "<b>" + labelValue + "</b>"
                    + (labelSuffix != null ? android.telephony.a.p(new StringBuilder("<sup><small><small>"), labelSuffix, "</small></small></sup>") : "")
            ));
            label.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            label.setTextColor(labelColor);
            legendRow.addView(label, lp);
            labelValue += intervalWidth;
        }
    }

    /**
     * The legend is not rebuilt here; only a redraw is requested.
     */
    public void setLevelData(int[] data) {
        this.levelData = data;
        ensureLevelData();
        invalidate(); // Re-draw
    }
}
