package de.pellatec.truth

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.appcompat.app.V
import androidx.core.content.ContextCompat
import androidx.room.Room
import de.pellatec.truth.components.room.GtDatabase
import de.pellatec.truth.external.LocationQueryCoroutine
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: GeoTruth's provider made
 * from a valid config blob. It looks up the postal code of a location through the signed API (PostalCodeLookup,
 * SignedApiClient) and keeps it in the table `ghd`.
 */
class LocationTracker(private val context: Context, blob: PlaceName) : LocationProvider2 {

    private val requestConfig = LocationRequestConfig(null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null)

    private val lookup = PostalCodeLookup(
        requestConfig.refreshIntervalMs,
        requestConfig.cacheDurationMs,
        requestConfig.accuracyMeters,
        SettingsStore(context, database(context).pages),
        SignedApiClient(V(29, false).apply { b_3 = blob.host; c_2 = blob.publicKey; d_2 = blob.apiKey }),
    )

    /** GtWorker's run, on its background thread: the postal code of the device's last known position. */
    override fun fetch(worker: WorkerContinuation): Any? {
        val location = lastLocation(context) ?: return Unit
        return runBlocking { lookup.lookupByLocation(location) }
    }

    override fun getConfig(): LocationRequestConfig = requestConfig

    override fun handleEvent(query: LocationQueryCoroutine): Any = Unit

    /** The place entry (postal code) of the location, looked up and stored; null when none is found. */
    override fun process(location: Location, forwarder: LocationForwarder): Any? =
        suspend { lookup.lookupByLocation(location) }.startCoroutineUninterceptedOrReturn(forwarder)

    override fun reset() {
    }

    companion object {
        /** GeoTruth's database, opened once (Keys.database). */
        fun database(context: Context): GtDatabase = Keys.database ?: synchronized(Keys.lock) {
            Keys.database ?: Room.databaseBuilder(context.applicationContext, GtDatabase::class.java, "geo-truth.db")
                .build().also { Keys.database = it }
        }

        /** The device's newest last known fix, when location is allowed. */
        @SuppressLint("MissingPermission")
        fun lastLocation(context: Context): Location? {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != 0
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                return null
            }
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }
    }
}
