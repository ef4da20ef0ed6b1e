package org.velrolia.klara.common;

import java.util.HashMap;

/**
 * One screen on the top-view back stack: its navigation id, the slide direction it was opened
 * with, and its extras. Entries with the same navigation id are equal.
 */
public final class TopViewEntry {
    public final int navigationId;
    public final boolean forward;
    public final HashMap extras;

    public TopViewEntry(int navigationId, boolean forward, HashMap extras) {
        this.navigationId = navigationId;
        this.forward = forward;
        this.extras = extras;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return navigationId == ((TopViewEntry) o).navigationId;
    }

    @Override
    public int hashCode() {
        return navigationId;
    }
}
