/*
 * Defines four shared Alignment instances whose int values 0 through 3 go straight to the carousel
 * d superclass constructor.
 */
package de.pellatec.truth;

public final class Alignment extends com.google.android.material.carousel.d {
    public static final Alignment ALIGN_CENTER = new Alignment(2);

    public static final Alignment ALIGN_END = new Alignment(3);

    public static final Alignment ALIGN_NONE = new Alignment(0);

    public static final Alignment ALIGN_START = new Alignment(1);

    public Alignment(int value) {
        super(value);
    }
}
