/*
 * Location-setup activity from NewLocationActivity that reports W4x2 as its widget type.
 */
package org.velrolia.klara;

import org.velrolia.klara.appwidget.WidgetType;

public class WidgetSettingsActivity extends NewLocationActivity {

    public WidgetType getWidgetType() {
        return WidgetType.W4x2;
    }
}
