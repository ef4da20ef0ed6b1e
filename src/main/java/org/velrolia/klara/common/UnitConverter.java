package org.velrolia.klara.common;

import androidx.annotation.Keep;

import java.text.DecimalFormat;

import org.velrolia.klara.ResultHandler;

/**
 * Converts forecast values, which come in °C, m/s, hPa and mm, into the units chosen in the
 * AppState it was made with.
 */
public final class UnitConverter {

    public final AppState state;

    public UnitConverter(AppState state) {
        this.state = state;
    }

    public UnitValueFormatter getTemperature(float value) {
        return state.unitTemperature.getValue(value);
    }

    public UnitValueFormatter getWindSpeed(float value) {
        return state.unitWindSpeed.getValue(value);
    }

    public UnitValueFormatter getAtmosphericPressure(float value) {
        return state.unitPressure.getValue(value);
    }

    public UnitValueFormatter getPrecipitation(float value) {
        return state.unitPrecipitation.getValue(value);
    }

    /**
     * The settings store a unit by its constant name. Each unit holds its display name, an
     * optional string resource that replaces that name, a number pattern and the conversion from
     * the forecast's base unit.
     */
    @Keep
    public enum Unit {
        DEGREES_CELSIUS("°C", null, "0", v -> v),
        DEGREES_FAHRENHEIT("°F", null, "0", new ResultHandler(2)),
        MS("m/s", null, "0", v -> v),
        KMH("km/h", null, "0", new ResultHandler(3)),
        MPH("mph", null, "0", v -> v * 2.2369363f),
        BFT("Bft", null, "0", new ResultHandler(4)),
        HPA("hPa", null, "0", v -> v),
        MMHG("mmHg", null, "0", new ResultHandler(5)),
        INHG("inHg", null, "0.00", v -> v * 0.02953f),
        MMH("mm/h", null, "0.0", v -> v),
        INH("in/h", null, "0.00", v -> v * 0.03937008f);

        public final String displayName;
        public final Integer displayStringRes;
        private final String pattern;
        private final FloatMapper converter;

        Unit(String displayName, Integer displayStringRes, String pattern, FloatMapper converter) {
            this.displayName = displayName;
            this.displayStringRes = displayStringRes;
            this.pattern = pattern;
            this.converter = converter;
        }

        /**
         * Converts a value in the base unit into this unit.
         */
        public UnitValueFormatter getValue(float value) {
            UnitValueFormatter v = new UnitValueFormatter();
            v.value = converter.apply2(value);
            v.unit = this;
            return v;
        }

        /**
         * Formats a value already in this unit, without the unit name.
         */
        public String formatValue(float value) {
            return new DecimalFormat(pattern).format(value);
        }
    }
}
