package com.valnetia.sdk.core.gps;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The switch map GpsLocationTracker reads the desired accuracy through: indices[ordinal] is the
 * case of the accuracy (HIGH 1, MEDIUM 2, LOW 3, see installations.remote.e.s).
 */
final class AccuracySwitchMap {

    static final int[] indices = {1, 2, 3};
}
