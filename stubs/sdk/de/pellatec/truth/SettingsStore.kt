package de.pellatec.truth

import android.content.Context
import android.content.SharedPreferences

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: GeoTruth's stored state,
 * its preferences and the DAO of its postal-code table.
 */
class SettingsStore(private val context: Context, val dao: LocationBatchSink) {
    fun preferences(): SharedPreferences = context.getSharedPreferences("geo-truth", Context.MODE_PRIVATE)
}
