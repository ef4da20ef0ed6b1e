/*
 * Permissions screen for the widget flow, with every behaviour inherited unchanged.
 */
package org.velrolia.klara.appwidget;

import org.velrolia.lib.PermissionsActivity;

public class WidgetPermissionsActivity extends PermissionsActivity {
}
