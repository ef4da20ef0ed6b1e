package de.pellatec.truth

import kotlin.coroutines.Continuation

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: the continuation of
 * LocationProvider2.process, which receives the place entry found for the location.
 */
class LocationForwarder(completion: Continuation<Any?>) : Continuation<Any?> by completion
