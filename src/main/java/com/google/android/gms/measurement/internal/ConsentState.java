package com.google.android.gms.measurement.internal;

/**
 * The consent state of PermissionsActivity: anyPending some partner is still pending, anyGranted some partner is
 * already granted, consentDue consent is due, links the policy links to show (LinkItem list), pendingIds the ids of the
 * pending partners.
 */
public final class ConsentState {
    public final boolean anyPending;
    public final boolean anyGranted;
    public final boolean consentDue;
    public final Object links;
    public final Object pendingIds;

    public ConsentState(boolean anyPending, boolean anyGranted, boolean consentDue, Object links, Object pendingIds) {
        this.anyPending = anyPending;
        this.anyGranted = anyGranted;
        this.consentDue = consentDue;
        this.links = links;
        this.pendingIds = pendingIds;
    }
}
