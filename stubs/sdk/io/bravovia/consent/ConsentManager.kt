package io.bravovia.consent

import android.content.Context
import io.bravovia.consent.models.ConsentData
import io.bravovia.internal.extensions.GsonExtensions

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: the consent the app gave
 * through Bravovia.Consent.set, kept in the SDK's preferences.
 */
object ConsentManager {

    private fun preferences(context: Context) = context.getSharedPreferences("bravovia-consent", Context.MODE_PRIVATE)

    fun get(context: Context): ConsentData? =
        preferences(context).getString("consent", null)?.let { GsonExtensions.gson.fromJson(it, ConsentData::class.java) }

    fun set(context: Context, consent: ConsentData) {
        preferences(context).edit().putString("consent", GsonExtensions.gson.toJson(consent)).commit()
    }

    fun canCollectPersonalData(context: Context): Boolean = get(context)?.granted == true
}
