/*
 * Declares a settings-change callback interface that has no methods.
 */
package org.velrolia.klara.appwidget;

public interface SettingsChangeCallback {

}
