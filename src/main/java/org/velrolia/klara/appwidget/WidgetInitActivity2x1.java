/*
 * Same setup screen, but new configs are created as W2x1 widgets.
 */
package org.velrolia.klara.appwidget;

public class WidgetInitActivity2x1 extends WidgetInitActivity {
    @Override
    public final WidgetType getWidgetType() {
        return WidgetType.W2x1;
    }
}
