/*
 * Each widget size links its provider class, the activity stored in placeSelectClass, a default
 * zoom and two layouts. WidgetRemoteViewsFactory inflates loadingLayout as its loading view, and
 * WidgetReceiver uses stackLayout for partial updates when it flips the displayed chart. The
 * receiver falls back to W4x2 when the type name in a click can't be parsed.
 */
package org.velrolia.klara.appwidget;

import androidx.annotation.Keep;

import org.velrolia.klara.R;

/**
 * Enum describing widget type, including provider, config activity, default resources, etc
 */
@Keep
public enum WidgetType {
    W4x2(WidgetProvider.class, WidgetInitActivity.class, 100, R.layout.klara_widget_stack_loading_large, R.layout.klara_widget_stack_large),
    W2x1(WidgetProvider2x1.class, WidgetInitActivity2x1.class, 75, R.layout.klara_widget_stack_loading_small, R.layout.klara_widget_stack_small);
    public final Class<?> providerClass;
    public final Class<?> placeSelectClass;
    public final int defaultZoom;
    public final int loadingLayout;
    public final int stackLayout;

    WidgetType(Class<?> providerClass, Class<?> placeSelectClass, int defaultZoom, int loadingLayout, int stackLayout) {
        this.providerClass = providerClass;
        this.placeSelectClass = placeSelectClass;
        this.defaultZoom = defaultZoom;
        this.loadingLayout = loadingLayout;
        this.stackLayout = stackLayout;
    }

}
