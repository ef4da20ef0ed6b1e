package org.velrolia.klara.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter {
    private static DecimalFormat FORMAT_FLOAT = new DecimalFormat("0.0");

    static {
        // This force use of dot instead of comma as decimal separator for all locales/languages
        FORMAT_FLOAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
    }

    /**
     * Formats with one decimal place, e.g. 3.46 gives "3.5"; null gives the placeholder "--".
     */
    static public String formatFloat(Float number) {
        if (number == null) return "--";
        // Values that would round to zero are forced to 0.0 so that, for example, -0.04 prints as
        // "0.0" and not "-0.0".
        if (Math.abs(number) < 0.05f) {
            number = 0.0f;
        }
        return FORMAT_FLOAT.format(number);
    }
}
