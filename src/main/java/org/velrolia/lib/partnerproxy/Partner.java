/*
 * Base class for a switchable partner integration that PartnerManager activates and deactivates
 * against the application as conditions change. The applied field records which side of that
 * switch the partner is currently on.
 */
package org.velrolia.lib.partnerproxy;

import java.util.List;

import org.velrolia.klara.GlobApplication;
import org.velrolia.lib.PermissionsActivity;

public abstract class Partner {
    public final String name;
    public boolean applied;

    public Partner(String name) {
        this.name = name;
        this.applied = false;
    }

    /**
     * By default all four conditions must hold; a subclass may override this to change the rule.
     */
    public boolean shouldApply(Conditions conditions) {
        return conditions.locationGranted && conditions.partnerEnabled && conditions.percentageAllowed && conditions.foreground;
    }

    public abstract List requiredPermissions(PermissionsActivity permissionsActivity);

    public abstract void activate(GlobApplication globApplication);

    public abstract void deactivate(GlobApplication globApplication);

    public void onApply(GlobApplication globApplication, boolean z) {}

    @Override
    public final String toString() {
        return this.name;
    }
}
