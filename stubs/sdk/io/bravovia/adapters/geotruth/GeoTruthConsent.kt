package io.bravovia.adapters.geotruth

import android.content.Context
import de.pellatec.truth.external.GeoTruth
import io.bravovia.partners.ConsentConfig

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: hands the user's consent
 * from Bravovia to GeoTruth.
 */
object GeoTruthConsent : ConsentConfig {
    override fun apply(context: Context, granted: Boolean) {
        GeoTruth.setConsent(context, granted)
    }
}
