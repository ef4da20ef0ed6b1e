package de.pellatec.truth;

/**
 * Three shared instances carrying the values 1, 2 and 3.
 */
public final class CarouselMode extends com.google.android.material.carousel.d {

    public static final CarouselMode SINGLE = new CarouselMode(1);
    public static final CarouselMode TRIPLE = new CarouselMode(3);
    public static final CarouselMode DOUBLE = new CarouselMode(2);

    public CarouselMode(int value) {
        super(value);
    }
}
