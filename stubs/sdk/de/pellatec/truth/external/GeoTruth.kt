package de.pellatec.truth.external

import android.content.Context
import android.location.Location
import de.pellatec.truth.Keys
import de.pellatec.truth.LocationForwarder
import de.pellatec.truth.LocationProvider2
import de.pellatec.truth.LocationTracker
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/* Stand-ins for the vendor's SDK code (not served by any registry), no part of the app: GeoTruth's entry points,
 * as the bravovia GeoTruth adapter runs them. */

/**
 * GeoTruth's state: the consent its host gave (GeoTruthConsent), whether its host asked it to run (from start to
 * stop), and while both hold, the run that looks up the postal code of the device's position every refresh
 * interval of the provider's config.
 */
object GeoTruth {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var context: Context? = null
    private var granted = false
    private var started = false
    private var provider: LocationProvider2? = null
    private var job: Job? = null

    /** Takes the consent: the run starts with it when asked to run, and ends without it. */
    @JvmStatic
    @Synchronized
    fun setConsent(context: Context, granted: Boolean) {
        this.context = context.applicationContext
        this.granted = granted
        update()
    }

    @Synchronized
    fun start() {
        started = true
        update()
    }

    @Synchronized
    fun stop() {
        started = false
        update()
    }

    /** Whether the run is on. */
    @JvmStatic
    fun isRunning(): Boolean = job?.isActive == true

    /** Starts the run (with the provider of the gt_config blob) or ends it, as consent and start ask. */
    private fun update() {
        val context = context
        if (context != null && granted && started) {
            if (isRunning()) return
            val provider = Keys.createConfig(context).also { provider = it }
            job = scope.launch {
                while (isActive) {
                    LocationTracker.lastLocation(context)?.let { process(provider, it) }
                    delay(provider.config.refreshIntervalMs)
                }
            }
        } else {
            job?.cancel()
            job = null
            provider?.reset()
            provider = null
        }
    }

    private suspend fun process(provider: LocationProvider2, location: Location): Any? =
        suspendCoroutineUninterceptedOrReturn { provider.process(location, LocationForwarder(it)) }
}

/** The coroutine the adapter's onStart runs: kind 2 starts GeoTruth. */
class LocationStopCoroutine(val kind: Int, val completion: Continuation<Any?>?) :
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any {
        GeoTruth.start()
        return Unit
    }
}

/** The coroutine the adapter's onStop runs: kind 2 stops GeoTruth. */
class LocationQueryCoroutine(val kind: Int, val completion: Continuation<Any?>?) :
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any {
        GeoTruth.stop()
        return Unit
    }
}
