package org.velrolia.klara.common;

/**
 * A simple value formatter.
 */

public interface ValueFormatter {
    /**
     * A single abstract method, so a lambda can implement this interface.
     */
    public String formatValue(float value);
}
