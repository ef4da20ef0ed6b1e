/*
 * Empty marker interface implemented by NoneMarker and TaggedMarker.
 */
package de.pellatec.truth;

public interface Marker {
}
