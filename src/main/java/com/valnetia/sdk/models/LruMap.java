/*
 * LinkedHashMap, in access or insertion order, that drops its eldest entry after any insertion
 * that grows it past 100 entries, so at most 100 remain.
 */
package com.valnetia.sdk.models;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {
    @Override
    public final boolean removeEldestEntry(final Map.Entry entry) {
        return size() > 100;
    }

    /**
     * @param accessOrder    true = access-order / false = insertion-order
     */
    public LruMap(final int initialCapacity, final float loadFactor, final boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
