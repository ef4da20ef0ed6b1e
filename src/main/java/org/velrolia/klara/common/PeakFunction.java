/*
 * Converts a float value into the text to display for it.
 */
package org.velrolia.klara.common;

public interface PeakFunction {
    String getDisplayValue(float value);
}
