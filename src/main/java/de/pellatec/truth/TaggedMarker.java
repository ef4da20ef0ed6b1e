/*
 * Marker carrying a String tag that is stored as given, without a null check.
 */
package de.pellatec.truth;

public final class TaggedMarker implements Marker {
    public final String tag;

    public TaggedMarker(String tag) {
        this.tag = tag;
    }
}
