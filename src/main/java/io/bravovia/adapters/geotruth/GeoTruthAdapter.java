/*
 * Plugs a location partner into the consent-partner framework: the base class receives its key,
 * display name and version string, and each lifecycle hook suspends the caller while a coroutine
 * block runs on the IO dispatcher.
 */
package io.bravovia.adapters.geotruth;

import android.content.Context;

import de.pellatec.truth.external.LocationQueryCoroutine;
import de.pellatec.truth.external.LocationStopCoroutine;

import io.bravovia.partners.ConsentPartnerAdapter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class GeoTruthAdapter extends ConsentPartnerAdapter {
    /**
     * Holds the singleton consent configuration, so every adapter instance hands out the same
     * object.
     */
    private final GeoTruthConsent consentConfig = GeoTruthConsent.INSTANCE;

    public GeoTruthAdapter() {
        super("geotruth", "GeoTruth", "2.1.1.0");
    }

    @Override
    public Object onStart(Context context, Continuation<? super Unit> continuation) {
        // withContext may return a suspension marker instead of a result, so its return value must
        // be passed straight back to the coroutine machinery unchanged.
        return BuildersKt.withContext(Dispatchers.getIO(), new LocationStopCoroutine(2, null), continuation);
    }

    @Override
    public Object onStop(Context context, Continuation<? super Unit> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new LocationQueryCoroutine(2, null), continuation);
    }

    @Override
    public GeoTruthConsent getConsentConfig() {
        return consentConfig;
    }
}
