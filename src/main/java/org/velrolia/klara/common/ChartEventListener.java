/*
 * Single-method callback interface whose implementers receive an int index per notification.
 */
package org.velrolia.klara.common;

public interface ChartEventListener {
    void onWeatherMomentChanged(int wmIdx);
}
