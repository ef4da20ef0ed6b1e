/*
 * Declares four boolean queries, one of which compares two carousel d instances.
 */
package de.pellatec.truth;

public interface CarouselPolicy {
    boolean isEmpty();

    boolean isEquivalent(com.google.android.material.carousel.d first, com.google.android.material.carousel.d second);

    boolean isFixed();

    boolean isHorizontal();
}
