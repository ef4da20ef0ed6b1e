package de.pellatec.truth;

public final class CarouselFixedMode extends com.google.android.material.carousel.d {

    /**
     * A shared instance carrying the value 0.
     */
    public static final CarouselFixedMode NONE = new CarouselFixedMode(0);

    public CarouselFixedMode(int value) {
        super(value);
    }
}
