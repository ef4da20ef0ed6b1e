/*
 * Weather icon strip that creates a fixed number of icon views up front, sizes them from the
 * measured width and positions them itself. onMeasure sets iconSize, and onSizeChanged turns it
 * into each child's left and top, stored in the child's column and row fields. onLayout then
 * places the children at those values, so the three steps depend on running in that order. setData
 * maps each icon slot to a forecast point and loads its bitmap from the shared forecast cache.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.velrolia.klara.AttrIdGroups;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.IconLayout;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.WeatherCondition;

/**
 * Weather icons laid out in rows of equal cells. With two rows, every other icon is
 * placed in the lower row and the others are shifted by half a cell in the upper row.
 */
public class WeatherIconsView extends ViewGroup {

    /**
     * Scale provided icon size to this factor, leaving it smaller than the 'cell' dimensions,
     * leaving some space (separation) between icons
     */
    public final float iconScale;

    /**
     * Number of icon views
     */
    public final int iconCount;

    /**
     * Acts as the number of rows: with 2, icons alternate between two rows, and the width is split
     * into iconCount / columnCount + iconCount % columnCount cells.
     */
    public final int columnCount;

    public final DisplayMetrics displayMetrics;

    /**
     * Alpha applied to every icon view when it is created.
     */
    public final int iconAlpha = 220;

    public final int fullAlpha = 255;

    /**
     * Cell edge in pixels, set by onMeasure.
     */
    public float iconSize;

    public IconImageView iconCache;

    public WeatherIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = this.getResources().getDisplayMetrics();
        TypedArray ta = this.getContext().getTheme().obtainStyledAttributes(attrs, AttrIdGroups.attrIdsG, 0, 0);
        try {
            iconScale = ta.getFloat(41, 0.8f);
            iconCount = ta.getInt(39, 23);
            ta.getDimension(40, displayMetrics.density*2.5f);
            columnCount = ta.getInt(44, 2);
        } finally {
            ta.recycle();
        }
        // The icon count is fixed at construction, and later data never adds or removes views.
        for (int i = 0; i < iconCount; i++) {
            IconImageView v;
            v = new IconImageView(getContext(), null);
            v.setAlpha(iconAlpha);
            addView(v);
        }
        // Turning off child clipping lets icons draw past this view's bounds.
        setClipChildren(false);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = this.getChildCount();
        for (int i = 0; i < n; i++) {
            IconImageView c = (IconImageView) this.getChildAt(i);

            int cl = c.column;
            int rw = c.row;

            // Each icon is placed in an iconSize square at the left and top that onSizeChanged
            // stored.
            c.layout(cl, rw, (int) iconSize + cl, (int) iconSize + rw);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 460 with 23 icons in 2 rows gives 11 + 1 = 12 cells, so iconSize is
        // about 38.33. The height is 38 * 2 = 76, because the size is truncated before
        // multiplying.
        iconSize = (float) w / (float) (iconCount / columnCount + iconCount % columnCount);
        setMeasuredDimension(w, (int) iconSize * columnCount);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cast applies to the margin before halving. For 38.33 with iconScale 0.8 the margin
        // truncates to 7, giving 3 px of padding on each side that shrinks the icon inside its
        // cell.
        int padding = (int) (iconSize - (iconScale * iconSize)) / 2;

        for (int i = 0; i < iconCount; i++) {

            int advX;
            int advY;
            // With two rows, even indices go to the lower row at y iconSize, and odd indices go to
            // the upper row at y 0, shifted right by half a cell. Any other row count puts every
            // icon at y 0.
            if (columnCount == 2) {
                if (i % 2 <= 0) {
                    advY = (int) iconSize;
                    advX = 0;
                } else {
                    advX = (int) (iconSize / 2f);
                    advY = 0;
                }
            } else {
                advX = 0;
                advY = 0;
            }
            // Each pair of icons shares a cell column; for iconSize 38.33, index 3 sits at
            // round(38.33 + 19) = 57.
            int x = Math.round((i / columnCount) * iconSize + advX);

            IconImageView v = (IconImageView) getChildAt(i);
            v.column = x;
            v.row = advY;
            v.setPadding(padding, padding, padding, padding);
        }
    }

    public void setData(MeteogramInput input) {
        // A null input is rejected, while an input without forecast data leaves the current icons
        // unchanged.
        if (input == null) {
            throw new IllegalArgumentException("Don't set NULL chart data!");
        }
        if (input.forecastData != null) {

            MeteogramData data = input.getMeteogramData();
            int pointCount = data.getWeatherIconNames().length;

            for (int i = 0; i < iconCount; i++) {
                // The slot's forecast point comes from IconLayout.iconIndex, given the slot count,
                // point count and row count.
                int imgIndex = IconLayout.iconIndex(iconCount, pointCount, columnCount, i);
                final String iconName = data.getWeatherIconNames()[imgIndex];
                boolean night = false;
                // Night variants are used only for the short-term range; other ranges always get
                // day icons.
                if (input.forecastRange == ForecastRange.shortTerm) {
                    night = data.getIsNight()[imgIndex];
                }

                WeatherCondition weatherCondition = WeatherCondition.partly_cloud;

                // A missing or unknown icon name falls back to partly_cloud, because valueOf
                // throws for a name with no matching constant.
                if (iconName != null) {
                    try {
                        weatherCondition = WeatherCondition.valueOf(iconName);
                    } catch (Exception e) {
                        // Ignore
                    }
                }

                // Bitmaps are requested at 40 dp in pixels, whatever the value of iconSize.
                Bitmap icon = ForecastCache.sharedInstance.getScaledIcon(weatherCondition, night,
                        (int) (displayMetrics.density * 40));

                IconImageView v = (IconImageView) getChildAt(i);
                v.setImageBitmap(icon);
            }
        }
    }
}
