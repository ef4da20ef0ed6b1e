/*
 * Per-widget settings object, Serializable and marked @Keep so its members survive code shrinking,
 * holding the chosen place and display options such as transparency, zoom, style, type, chart type
 * and orientation. Most options have a default, and the nested Size converts a width and height to
 * and from text such as "4x2".
 */
package org.velrolia.klara.appwidget;

import androidx.annotation.Keep;

import java.io.Serializable;

import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.MainViewTypeParam;
import org.velrolia.klara.common.PlaceTO;

@Keep
public class WidgetConfig implements Serializable {
    private PlaceTO place;

    @Keep
    public enum LauncherOrientation {
        AUTO, PORTRAIT, LANDSCAPE
    }
    /**
     * An Integer, so it is null until set.
     */
    private Integer orientation;
    private ChartType chartType = ChartType.TEMP;
    private long forecastTimestamp = 0;

    @Keep
    public static class Size implements Serializable {
        /**
         * Also used as the split pattern; split takes a regular expression, and x has no special
         * meaning there.
         */
        public static final String SPILTTER = "x";
        public int w;
        public int h;

        public Size(int w, int h) {
            this.w = w;
            this.h = h;
        }

        public String sizeToString() {
            return w + SPILTTER + h;
        }

        /**
         * Returns null instead of throwing for null input, a count of parts other than two, or a
         * part that isn't a number. E.g. "4x2" gives 4 by 2, "4x2x1" has three parts, and "x2"
         * fails because its empty first part can't be parsed.
         */
        public static Size parseString(String str) {
            if (str == null)
                return null;
            String[] items = str.split(SPILTTER);
            if (items.length != 2)
                return null;
            Size s = null;
            try {
                s = new Size(Integer.parseInt(items[0]), Integer.parseInt(items[1]));
            } catch (Exception e) {
                return null;
            }
            return s;
        }
    }
    private Size preferedSize;


    /**
     * A fresh config gets 0.4 transparency, zoom 100, the dark style, type W4x2, AUTO orientation,
     * the default main view and the TEMP chart, until the setters change them.
     */
    private float widgetTransparency = 0.4f;
    private int widgetZoom = 100;
    private WidgetStyle widgetStyle = WidgetStyle.dark;
    private WidgetType widgetType = WidgetType.W4x2;
    private LauncherOrientation launcherOrientation = LauncherOrientation.AUTO;
    private MainViewTypeParam mainView = MainViewTypeParam.defaultOne;

    public PlaceTO getPlace() {
        return place;
    }

    public void setPlace(final PlaceTO place) {
        this.place = place;
    }


    public float getWidgetTransparency() {
        return widgetTransparency;
    }

    public void setWidgetTransparency(final float widgetTransparency) {
        this.widgetTransparency = widgetTransparency;
    }

    public int getWidgetZoom() {
        return widgetZoom;
    }

    public void setWidgetZoom(final int widgetZoom) {
        this.widgetZoom = widgetZoom;
    }

    public WidgetStyle getWidgetStyle() {
        return widgetStyle;
    }

    public void setWidgetStyle(final WidgetStyle widgetStyle) {
        this.widgetStyle = widgetStyle;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(final WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public ChartType getChartType() {
        return chartType;
    }

    public long getForecastTimestamp() {
        return forecastTimestamp;
    }

    public void setForecastTimestamp(final long forecastTimestamp) {
        this.forecastTimestamp = forecastTimestamp;
    }

    public void setChartType(final ChartType chartType) {
        this.chartType = chartType;
    }

    public Size getPreferedSize() {
        return preferedSize;
    }

    public void setPreferedSize(final Size preferedSize) {
        this.preferedSize = preferedSize;
    }

    public LauncherOrientation getLauncherOrientation() {
        // A null value, which setLauncherOrientation accepts, is replaced by AUTO and stored, so
        // this getter never returns null.
        if (this.launcherOrientation == null)
            this.launcherOrientation = LauncherOrientation.AUTO;
        return this.launcherOrientation;
    }

    public void setLauncherOrientation(final LauncherOrientation launcherOrientation) {
        this.launcherOrientation = launcherOrientation;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public void setOrientation(final Integer orientation) {
        this.orientation = orientation;
    }

    public MainViewTypeParam getMainView() {
        return mainView;
    }

    public void setMainView(MainViewTypeParam mainView) {
        this.mainView = mainView;
    }
}
