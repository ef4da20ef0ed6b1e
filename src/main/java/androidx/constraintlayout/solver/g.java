package androidx.constraintlayout.solver;

import java.util.Comparator;

import org.velrolia.lib.ads.Ad;

/**
 * The app's comparators, merged into one class; kind selects the order.
 */
public final class g implements Comparator {

    public final int kind;

    public g(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 5:
                // RoamLocationService: the most accurate held-back fix (smallest radius) first.
                return Float.compare(((com.valnetia.sdk.service.LocationAccuracyEntry) first).accuracy,
                        ((com.valnetia.sdk.service.LocationAccuracyEntry) second).accuracy);
            case 8: {
                // AdManager: highest priority first; a missing priority counts as 0.
                Integer p1 = ((Ad) first).getPriority();
                Integer p2 = ((Ad) second).getPriority();
                if (p1 == null) {
                    p1 = 0;
                }
                if (p2 == null) {
                    p2 = 0;
                }
                return p2.compareTo(p1);
            }
            default:
                throw new UnsupportedOperationException("g kind " + kind);
        }
    }
}
