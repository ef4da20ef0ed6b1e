package androidx.constraintlayout.solver;

/**
 * Helpers for enums stored as ints: a constant is kept as its ordinal plus one, so 0 stands for
 * null.
 */
public final class j {

    /**
     * Returns the ordinal of the stored value. A 0 (null) throws, as ordinal() on null would.
     */
    public static int d(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    /**
     * Returns the stored values of an enum with the given number of constants: 1 .. count.
     */
    public static int[] e(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
