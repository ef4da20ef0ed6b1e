/*
 * Turns a device location into the best stored place entry for its geohash, fetching entries from
 * the API when needed. lookupByLocation checks accuracy, then resolveByCoordinates triggers
 * fetchAndStorePostalCodes before reading the store. needsRefresh throttles fetches using the
 * stored entries' expiresAt and a last-request timestamp kept in preferences. The JSON response is
 * flattened by parseEntries, parseEntry and parseLabelEntries into entries handed to
 * store.deliver.
 */
package de.pellatec.truth

import _COROUTINE.jsonMember
import android.location.Location
import com.google.android.gms.dynamite.h
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.pellatec.truth.TimedKey as PlaceEntry
import org.velrolia.klara.common.IconLayout

class PostalCodeLookup(
    private val refreshIntervalMs: Long,
    private val entryMaxAgeMs: Long,
    private val maxAccuracy: Float,
    private val prefs: SettingsStore,
    private val api: SignedApiClient,
) {
    private val store: LocationBatchSink = prefs.dao

    /**
     * Example: "abcd" gives ab, abc, abcd; a geohash shorter than 2 characters gives an empty
     * list.
     */
    companion object {
        // All prefixes of the geohash, from length 2 up to its full length.
        fun geohashPrefixes(s: String): List<String> =
            (2..s.length).map { s.take(it) }
    }

    suspend fun lookupByLocation(location: Location): PlaceEntry? = try {
        val acc = if (location.hasAccuracy()) location.accuracy else null
        // Accuracy must be present and not above maxAccuracy; with maxAccuracy 50, accuracy 30
        // resolves and 80 or no accuracy gives null. Failures are printed and turned into null, or
        // rethrown, depending on h.f.
        if (acc != null && !(acc > maxAccuracy)) resolveByCoordinates(location.latitude, location.longitude) else null
    } catch (e: Throwable) { if (h.f(e)) e.printStackTrace() else throw e; null }

    suspend fun fetchAndStorePostalCodes(geohash: String) {
        if (!needsRefresh(geohash)) return
        val gh5 = geohash.take(5)
        // The request time is saved before the call, so a failed or empty response still delays
        // the next attempt.
        prefs.preferences().edit().putLong("geo-h-a-c-key", System.currentTimeMillis()).commit()
        val resp = api.sendSignedRequest(
            "GET", "anon/gt-postalcodes", JsonObject().toString(),
            SignedApiClient.defaultHeaders(), null, mapOf("geohash" to gh5),
        )
        // Only a TaggedMarker response carries a body; anything else stores nothing.
        val entries = (resp as? TaggedMarker)?.tag?.let { parseEntries(it) }
        if (entries.isNullOrEmpty()) return
        store.deliver(entries)
    }

    suspend fun resolveByCoordinates(lat: Double, lon: Double): PlaceEntry? {
        val gh = runCatching { IconLayout.encodeGeohash(lat, lon) }.getOrNull() ?: return null
        // Fetching before reading lets freshly delivered entries take part in the lookup below.
        runCatching { IconLayout.encodeGeohash(lat, lon) }.getOrNull()?.let { fetchAndStorePostalCodes(it) }
        // Entries with no label are dropped; of the rest, the one with the longest action wins,
        // the first on a tie.
        return store.collect(geohashPrefixes(gh))
            .filter { !it.label.isNullOrEmpty() }
            .maxByOrNull { it.action.length }
    }

    // True when no stored entry is fresh enough and the last request is older than the refresh interval.
    suspend fun needsRefresh(geohash: String): Boolean {
        val entries = store.collect(geohashPrefixes(geohash))
        val newest = entries.maxByOrNull { it.expiresAt }
        // Example: with entryMaxAgeMs 1000 and newest expiresAt 400 ms ago, no refresh.
        if (newest != null && System.currentTimeMillis() - newest.expiresAt < entryMaxAgeMs) return false
        val last = prefs.preferences().getLong("geo-h-a-c-key", -1L)
        // -1 means no request was ever made.
        if (last != -1L && System.currentTimeMillis() - last <= refreshIntervalMs) return false
        return true
    }

    private fun parseEntries(body: String): List<PlaceEntry>? {
        val arr = JsonParser.parseString(body).let { if (it != null && !it.isJsonNull && it.isJsonArray) it.asJsonArray else null } ?: return null
        return arr.flatMap { el -> (if (el.isJsonObject) el.asJsonObject else null)?.let { parseEntry(it) } ?: emptyList() }
    }

    private fun parseEntry(obj: JsonObject): List<PlaceEntry> {
        val gh = jsonMember(obj, "gh")?.asString ?: return emptyList()
        val cc = jsonMember(obj, "cc")?.asString ?: return emptyList()
        val pcArr = jsonMember(obj, "pc")?.let { if (it.isJsonArray) it.asJsonArray else null } ?: return emptyList()
        val now = System.currentTimeMillis()
        // An empty pc array still yields one unlabeled entry, which counts in needsRefresh but is
        // filtered out in resolveByCoordinates.
        if (pcArr.isEmpty()) return listOf(PlaceEntry(0, cc, gh, null, now))
        return pcArr.flatMap { pc -> parseLabelEntries(pc, cc, gh, now) }
    }

    private fun parseLabelEntries(pc: JsonElement?, cc: String, gh: String, now: Long): List<PlaceEntry> {
        val labelObj = (if (pc == null || !pc.isJsonObject) null else pc.asJsonObject) ?: return emptyList()
        // Only the first key of each pc object is used.
        val label = labelObj.keySet().firstOrNull() ?: return emptyList()
        val geohashes = (jsonMember(labelObj, label)?.let { if (it.isJsonArray) it.asJsonArray else null }) ?: return emptyList()
        return if (geohashes.isEmpty) listOf(PlaceEntry(0, cc, gh, label, now))
               else geohashes.map { PlaceEntry(0, cc, gh + it.asString, label, now) }
    }
}
