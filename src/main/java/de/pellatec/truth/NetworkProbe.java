package de.pellatec.truth;

/**
 * Supplies a strategy object and a Mode configuration.
 */
public interface NetworkProbe {
    com.google.android.material.carousel.d getStrategy();
    Mode getConfig();
}
