package de.pellatec.truth;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: a settings value of
 * GeoTruth (LocationRequestConfig).
 */
public interface ConfigValue {
}
