package org.velrolia.lib.partnerproxy;

/**
 * What PartnerManager.applyPartners knows about one partner on one pass; Partner.shouldApply
 * decides from it.
 */
public final class Conditions {
    public boolean locationGranted;
    public boolean partnerEnabled;
    public boolean percentageAllowed;
    public boolean foreground;
}
