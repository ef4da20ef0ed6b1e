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

    /**
     * Runs each statement on the database (GeoTruth's table creation).
     */
    public static void t(androidx.sqlite.db.SupportSQLiteDatabase db, String... statements) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }

    /**
     * Puts the column into the map and returns an empty set of the given capacity (Room's schema check: the
     * last column, then the foreign keys).
     */
    public static java.util.HashSet s(java.util.HashMap map, String name, Object column, int capacity) {
        map.put(name, column);
        return new java.util.HashSet(capacity);
    }

    /**
     * The four parts as one text.
     */
    public static String k(String first, Object second, String third, Object fourth) {
        return first + second + third + fourth;
    }
}
