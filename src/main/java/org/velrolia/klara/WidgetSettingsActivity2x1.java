/*
 * Same settings screen as WidgetSettingsActivity, but it reports the W2x1 widget type.
 */
package org.velrolia.klara;

import org.velrolia.klara.appwidget.WidgetType;

public class WidgetSettingsActivity2x1 extends WidgetSettingsActivity {

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.W2x1;
    }
}
