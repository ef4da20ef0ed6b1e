package org.velrolia.klara.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class Formats {

    public final static DecimalFormat ONE_DECIMAL_FORMAT;

    static {
        ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
        // US symbols force '.' as the decimal separator, so 3.14159 prints as "3.1" in every
        // locale.
        ONE_DECIMAL_FORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
    }
}
