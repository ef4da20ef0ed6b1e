/*
 * ArrayList of speeds whose contents derive from DistanceFilters.sampleHistory. add and clear lock
 * on that map and keep both in step, while remove touches only this list.
 */
package com.valnetia.sdk.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RecentSpeedList extends ArrayList<Integer> {
    // Records the sample in the shared history and keeps only the five most recent samples here
    @Override
    public boolean add(Integer e) {
        synchronized(DistanceFilters.sampleHistory) {
            DistanceFilters.sampleHistory.put(System.currentTimeMillis(), e);
            super.clear();
            final List<Integer> tmp = new ArrayList<>();
            for(Integer intg: (Collection<Integer>) DistanceFilters.sampleHistory.values()) {
                tmp.add(intg);
            }
            // With seven values in history, i runs from 2 to 6, copying the last five in the map's
            // iteration order.
            for(int i = Math.max(0, tmp.size() - 5); i < tmp.size(); i++) {
                super.add(tmp.get(i));
            }
            return true;
        }
    }

    @Override
    public void clear() {
        synchronized(DistanceFilters.sampleHistory) {
            DistanceFilters.sampleHistory.clear();
            super.clear();
        }
    }

    @Override
    public Integer remove(int index) {
        return super.remove(index);
    }
}
