package org.velrolia.klara;

import org.velrolia.klara.appwidget.KlaraAppWidgetService;

/**
 * Location settings screen for the W4x2 widget; the rest comes from NewLocationActivity.
 */
public class WidgetSettingsActivity extends NewLocationActivity {

    @Override
    public KlaraAppWidgetService.WidgetType getWidgetType() {
        return KlaraAppWidgetService.WidgetType.W4x2;
    }
}
