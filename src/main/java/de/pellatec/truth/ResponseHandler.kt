/*
 * Implements a one-argument callback chosen by variant. Variant 0 reads a successful OkHttp
 * response, parses it with a ResponseBodyReader and yields a TaggedMarker or NoneMarker, and every
 * other variant removes a callback from a Handler.
 */
package de.pellatec.truth

import okhttp3.Response

/**
 * Callback selected by [variant]: 0 turns an API response into a [Marker],
 * any other value removes a pending callback from a handler.
 */
class ResponseHandler(
    val receiver: Any,
    val variant: Int,
    val argument: Any,
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(response: Any?): Any? {
        return when (variant) {
            0 -> {
                val httpResponse = response as Response
                if (httpResponse.isSuccessful) {
                    // The body is read once here; a missing body reaches the reader as null.
                    val body = httpResponse.body?.string()
                    val headers = httpResponse.headers.toMap()
                    val receivedAt = System.currentTimeMillis()
                    val reader = ResponseBodyReader(headers, receivedAt, body, receiver as NetworkStatusChecker)
                    val parsed = runCatching { reader.invoke() }
                    val option: Any =
                        try {
                            // getOrThrow rethrows any parsing failure into the catch, so a bad
                            // body ends as Missing and then NoneMarker rather than an exception.
                            Found(parsed.getOrThrow())
                        } catch (e: Throwable) {
                            Missing()
                        }
                    when (option) {
                        is Missing -> {
                            NoneMarker()
                        }
                        is Found -> {
                            // A successful parse must produce a String, otherwise this cast
                            // throws.
                            TaggedMarker(option.value as String)
                        }
                        else -> {
                            throw NoWhenBranchMatchedException()
                        }
                    }
                } else {
                    Throwable(httpResponse.toString())
                    NoneMarker()
                }
            }
            else -> {
                (receiver as android.os.Handler)
                    .removeCallbacks(argument as io.reactivex.internal.operators.observable.i0)
                Unit
            }
        }
    }
}
