/*
 * Provider for the 2x1 widget, behaving exactly like WidgetProvider.
 */
package org.velrolia.klara.appwidget;

public class WidgetProvider2x1 extends WidgetProvider {
}
