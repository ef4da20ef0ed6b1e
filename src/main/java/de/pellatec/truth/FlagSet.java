/*
 * Immutable triple of network, gps and passive flags compared by value; the constructor takes
 * networkEnabled first, not in field declaration order.
 */
package de.pellatec.truth;

public final class FlagSet {
    public final boolean gpsEnabled;
    public final boolean networkEnabled;
    public final boolean passiveEnabled;

    public FlagSet(boolean networkEnabled, boolean gpsEnabled, boolean passiveEnabled) {
        this.networkEnabled = networkEnabled;
        this.gpsEnabled = gpsEnabled;
        this.passiveEnabled = passiveEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FlagSet)) {
            return false;
        }
        FlagSet flagSet = (FlagSet) obj;
        // All three flags must match, and hashCode folds the same three fields, so FlagSet can
        // serve as a map key.
        if (this.networkEnabled != flagSet.networkEnabled || this.gpsEnabled != flagSet.gpsEnabled || this.passiveEnabled != flagSet.passiveEnabled) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Computes ((network*31)+gps)*31+passive with Boolean.hashCode 1231 for true and 1237 for
        // false, so all false gives 1237*993 = 1228341.
        return Boolean.hashCode(this.passiveEnabled) + ((Boolean.hashCode(this.gpsEnabled) + (Boolean.hashCode(this.networkEnabled) * 31)) * 31);
    }
}
