package de.pellatec.truth

import kotlinx.coroutines.channels.SendChannel

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: hands the
 * fixes of a location request (a fix, or a batch of them) to the channel that collects them.
 */
class LocationSender(private val channel: SendChannel<Any>) {
    fun invoke(value: Any) {
        channel.trySend(value)
    }
}
