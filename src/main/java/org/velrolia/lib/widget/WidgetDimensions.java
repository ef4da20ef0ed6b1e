/*
 * Reads a home-screen widget's size options from AppWidgetManager into portrait and landscape
 * dimensions, in dp.
 */
package org.velrolia.lib.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.BaseBundle;

public final class WidgetDimensions {
    public int widthDp;
    public int heightDp;
    public int widthLandDp;
    public int heightLandDp;

    /**
     * Portrait uses min width by max height, and landscape uses max width by min height. For
     * example, a min width of 110, max height of 180, max width of 250 and min height of 110 give
     * portrait 110x180 and landscape 250x110.
     */
    public static WidgetDimensions fromAppWidget(Context context, int appWidgetId) {
        BaseBundle bundle = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        if (bundle != null) {
            int minWidth = bundle.getInt("appWidgetMinWidth", 0);
            int maxHeight = bundle.getInt("appWidgetMaxHeight", 0);
            int maxWidth = bundle.getInt("appWidgetMaxWidth", 0);
            int minHeight = bundle.getInt("appWidgetMinHeight", 0);
            // Missing keys read as 0, so a null bundle or a non-positive portrait size returns
            // null. The landscape values are not checked and may be 0.
            if (!(minWidth <= 0 || maxHeight <= 0)) {
                WidgetDimensions widgetDimensions = new WidgetDimensions();
                widgetDimensions.widthDp = minWidth;
                widgetDimensions.heightDp = maxHeight;
                widgetDimensions.widthLandDp = maxWidth;
                widgetDimensions.heightLandDp = minHeight;
                return widgetDimensions;
            }
        }
        return null;
    }

    public final String toString() {
        return "WidgetDimensions{widthDp=" + widthDp + ", heightDp=" + heightDp + ", widthLandDp=" + widthLandDp + ", heightLandDp=" + heightLandDp + "}";
    }
}
