/*
 * Marker implementation that carries no data, unlike TaggedMarker with its tag.
 */
package de.pellatec.truth;

public final class NoneMarker implements Marker {
}
