/*
 * Holds a solar zenith angle in degrees as a BigDecimal. OFFICIAL, at 90.8333 degrees, is the one
 * instance kept in a field.
 */
package org.velrolia.klara.sunrise;

import java.math.BigDecimal;

public final class SolarZenith {

    public static final SolarZenith OFFICIAL;

    static {
        new SolarZenith(108.0);
        new SolarZenith(102.0);
        new SolarZenith(96.0);
        OFFICIAL = new SolarZenith(90.8333);
    }

    public final BigDecimal degrees;

    public SolarZenith(double degrees) {
        // BigDecimal.valueOf goes through the double's string form, so 90.8333 stays exactly
        // 90.8333.
        this.degrees = BigDecimal.valueOf(degrees);
    }
}
