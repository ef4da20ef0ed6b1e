/*
 * Decides for each configured partner whether it should be running, and switches it on or off.
 * Every resume or pause records the foreground state and reruns applyPartners. For each partner,
 * applyPartners collects four inputs into a Conditions object: location permission, whether the
 * set read from C.d().d contains the partner's name, the partner's stored percentage checked
 * against cutoff, and the foreground flag. The partner then judges those conditions itself. The
 * partners, percentages and application fields must be set before the first callback arrives.
 */
package org.velrolia.lib.partnerproxy;

import androidx.appcompat.widget.C;

import java.util.HashMap;
import java.util.HashSet;

import org.velrolia.klara.GlobApplication;
import org.velrolia.lib.LocationPermissions;
import org.velrolia.lib.ResumePauseCallback;

public final class PartnerManager implements ResumePauseCallback {

    public Partner[] partners;

    public HashMap percentages;

    public static PartnerManager instance;

    public GlobApplication application;

    public int cutoff;

    public boolean foreground;

    @Override
    public final void onResumed() {
        this.foreground = true;
        this.applyPartners();
    }

    @Override
    public final void onPaused() {
        this.foreground = false;
        this.applyPartners();
    }

    /**
     * Clamps the value to 0..100, treating null as 0, and passes only when the result is strictly
     * above cutoff. With a cutoff of 30, a value of 45 passes, while 30 and null both fail.
     */
    public final boolean allowsPercentage(Integer integer) {
        if ((integer) != null) {
            if ((integer).intValue() < 0) {
                integer = 0;
            } else {
                if ((integer).intValue() > 100) {
                    integer = 100;
                }
            }
        } else {
            integer = 0;
        }
        if ((int) integer > this.cutoff) {
            return true;
        }
        return false;
    }

    /**
     * Only names already present as keys in percentages may be updated, so that map defines the
     * known partners. The value must be non-null and is clamped to 0..100.
     */
    public final void setPercentage(String str, Integer value) {
        if (this.percentages.containsKey(str)) {
            if ((value).intValue() > 100) {
                value = 100;
            }
            if ((value).intValue() < 0) {
                value = 0;
            }
            percentages.put(str, value);
            return;
        } else {
            throw new IllegalArgumentException("Unknown partner ".concat(str));
        }
    }

    public final void applyPartners() {
        GlobApplication application = this.application;
        // Read once per pass and shared by every partner in it.
        boolean hasLocPerm = LocationPermissions.hasLocationPermission(application);
        for (Partner partner : this.partners) {
            boolean shouldApply;
            try {
                boolean hasPrivacy = ((HashSet) C.d().d).contains(partner.name);
                boolean withinPercentage = this.allowsPercentage((Integer) this.percentages.get(partner.name));
                boolean isForeground = this.foreground;
                Conditions conditions = new Conditions();
                conditions.locationGranted = hasLocPerm;
                conditions.partnerEnabled = hasPrivacy;
                conditions.percentageAllowed = withinPercentage;
                conditions.foreground = isForeground;
                shouldApply = partner.shouldApply(conditions);
            } catch (Exception ex2) {
                // If collecting the conditions throws, this partner is skipped for this pass and
                // keeps its current applied state.
                continue;
            }
            // A failing partner must not keep the others from being switched
            try {
                if (shouldApply) {
                    // The flag is set only after activate returns, so a partner whose activate
                    // throws stays unapplied and is tried again on the next pass. Likewise,
                    // deactivate runs only on a change from applied to not applied.
                    if (!partner.applied) {
                        partner.activate(application);
                        partner.applied = true;
                    }
                } else {
                    if (partner.applied) {
                        partner.deactivate(application);
                        partner.applied = false;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
