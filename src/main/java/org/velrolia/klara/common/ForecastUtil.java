/*
 * Picks evenly spaced icon indexes for display slots. The one-line layout takes the centre of each
 * of numberOfSlots equal segments, while the two-line layout puts slots at multiples of
 * 1/(numberOfSlots+1). The result is clamped to the range 0 to numberOfIcons-1.
 */
package org.velrolia.klara.common;

public class ForecastUtil {

    public static final int WEATHER_ICONS_ONELINE = 1;
    public static final int WEATHER_ICONS_TWOLINES = 2;

    public static int getForecastIconIndexForSlot(int numberOfSlots, int numberOfIcons, int layoutType, int indexSlot) {
        int indexIcon;
        if (layoutType == WEATHER_ICONS_TWOLINES) {
            // Example with 4 slots and 8 icons: two-line slot 0 uses step 0.2, and 8 * 0.2 = 1.6
            // rounds to 2; one-line slot 0 uses 8 * 0.125 = 1, and slot 3 gives 8 * 0.875 = 7.
            float step = 1f / (numberOfSlots + 1);
            indexIcon = Math.round(numberOfIcons * (step + (indexSlot * step)));
        } else {
            float step = 1f / numberOfSlots;
            indexIcon = Math.round(numberOfIcons * (step / 2 + (indexSlot * step)));
        }
        if (indexIcon > numberOfIcons - 1) {
            indexIcon = numberOfIcons - 1;
        }
        if (indexIcon < 0) indexIcon = 0;
        return indexIcon;
    }
}
