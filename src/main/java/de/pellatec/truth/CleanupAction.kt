/*
 * Runs one of four zero-argument cleanup actions chosen by variant, casting receiver and argument
 * to the types the branch needs. Variants 0 to 2 undo registrations made elsewhere and return
 * Unit, and any other variant runs a regex search and returns its match or null.
 */
package de.pellatec.truth

import android.location.LocationManager
import android.net.ConnectivityManager

/**
 * Cleanup selected by [variant]: unregisters a network callback, stops location updates,
 * or finds the first regex match in a string.
 */
class CleanupAction(
    val receiver: Any,
    val variant: Int,
    val argument: Any,
) : kotlin.jvm.internal.Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        when (variant) {
            0 -> {
                // A null ConnectivityManager skips unregistering without error.
                val connectivityManager =
                    (receiver as com.google.android.gms.internal.appset.h).b_3 as ConnectivityManager?
                connectivityManager?.unregisterNetworkCallback(
                    (argument as NetworkStatusChecker).handle as com.valnetia.sdk.util.a
                )
            }
            1 -> {
                val locationManager = (receiver as LocationProvider).locationManagerHolder.b_3 as LocationManager?
                locationManager?.removeUpdates(argument as com.obrazo.sdk.utils.location.ProviderLocationListener)
            }
            2 -> {
                (receiver as LocationProvider).client.removeLocationUpdates(argument as com.google.android.gms.location.h)
            }
            else -> {
                val regex = receiver as kotlin.text.g
                val input = argument as String
                val matcher = regex.a.matcher(
                    input
                )
                // find(0) searches from the start of input; with no match the result is null,
                // otherwise matcher and input are passed to kotlin.text.e.
                return if (!matcher.find(0)) null else kotlin.text.e(
                    matcher,
                    input
                )
            }
        }
        return Unit
    }
}
