package de.pellatec.truth

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: reads the body of a
 * successful answer to a signed request ([state]); an answer without a body fails.
 */
class ResponseBodyReader(
    val headers: Map<String, String>,
    val receivedAt: Long,
    val body: String?,
    val state: NetworkStatusChecker,
) {
    fun invoke(): String = requireNotNull(body) { "answer to " + state.path + " has no body" }
}

/** Stand-in for the vendor's SDK code: a value that is there. */
class Found(val value: Any?)

/** Stand-in for the vendor's SDK code: no value. */
class Missing
