/*
 * Receives the asynchronous result of Bravovia initialization and records it on the owning
 * EchoBravoviaPartner. On true it starts Bravovia and logs success, and on false it logs an error.
 * Either way it clears the partner's initializing flag, which is what lets a later activate call
 * proceed again.
 */
package org.velrolia.klara.partners;

import io.bravovia.Bravovia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.velrolia.klara.GlobApplication;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;

/**
 * Completion handler for Bravovia.initialize started by EchoBravoviaPartner.
 */
public final class BravoviaInitCallback implements Function1<Boolean, Unit> {
    public final EchoBravoviaPartner partner;
    public final GlobApplication application;

    public BravoviaInitCallback(EchoBravoviaPartner partner, GlobApplication application) {
        this.partner = partner;
        this.application = application;
    }

    @Override
    public Unit invoke(Boolean status) {
        if (status) {
            Bravovia.start(application);
            Analytics.trackEvent(CommonEventTypes.bravovia_ok, null);
            partner.bravoviaStarted = true;
        } else {
            Analytics.trackEvent(CommonEventTypes.bravovia_error, null);
            partner.bravoviaStarted = false;
        }
        // Clearing this reopens activate: with bravoviaStarted false, the next activate call
        // begins a fresh initialization, and with it true, the next call only restarts Bravovia.
        partner.initializing = false;
        return Unit.INSTANCE;
    }
}
