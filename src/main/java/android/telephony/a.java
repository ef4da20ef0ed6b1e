package android.telephony;

/**
 * Shared arithmetic helpers.
 */
public final class a {

    /**
     * (from - to) * scale + offset. A chart maps a value to a screen y with it, so values above
     * the mean land above the centre: d(mean, value, pxPerUnit, centerY).
     */
    public static float d(float from, float to, float scale, float offset) {
        return (from - to) * scale + offset;
    }

    /**
     * Appends the two strings to the builder and returns its text.
     */
    public static String p(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
