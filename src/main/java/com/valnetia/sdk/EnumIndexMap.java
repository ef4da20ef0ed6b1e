/*
 * Builds, once at class load, a lookup table that turns an ordinal into a switch case number. Its
 * length comes from j.e(7), and the table is published through indexMap only after every slot is
 * written.
 */
package com.valnetia.sdk;

import androidx.constraintlayout.solver.j;

// Switch map: maps the ordinals of the j constants to case numbers 1..5. Slots 0..1 stay 0.
public abstract class EnumIndexMap {
    public static final int[] indexMap;

    static {
        // Slots 2 to 6 are written below, so this requires j.e(7) to return at least 7 elements.
        int[] values = new int[j.e(7).length];
        try {
            values[2] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            values[3] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            values[4] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            values[5] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            values[6] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        indexMap = values;
    }
}
