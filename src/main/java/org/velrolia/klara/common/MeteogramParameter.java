/*
 * Each meteogram quantity carries the unit of its raw values: Pa for pressure, radians for wind
 * direction, and degrees Celsius for all three temperatures.
 */
package org.velrolia.klara.common;

import androidx.annotation.Keep;

@Keep
public enum MeteogramParameter {
    TEMPERATURE("degrees Celsius"),
    PRESSURE("Pa"),
    PRESSURE_TENDENCY(""),
    WIND_SPEED("m/s"),
    WIND_DIRECTION("radians"),
    HUMIDITY("%"),
    PRECIPITATION_TOTAL("kg/m^2"),
    CLOUDS_HIGH("%"),
    CLOUDS_MEDIUM("%"),
    CLOUDS_LOW("%"),
    CLOUDS_TOTAL("%"),
    APPARENT_TEMPERATURE("degrees Celsius"),
    DEWPOINT_TEMPERATURE("degrees Celsius");

    private String unit;

    MeteogramParameter(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }
}
