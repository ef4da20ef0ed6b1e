/*
 * Continuation for LocationRequester.initialize: on resume it saves the result, sets the sign bit
 * in label, and calls initialize again with itself as the continuation.
 */
package de.pellatec.truth

import android.content.Context

class ResumeContinuation(
    @JvmField val source: LocationRequester,
    completion: kotlin.coroutines.jvm.internal.c,
) : kotlin.coroutines.jvm.internal.c(completion) {
    @JvmField
    var owner: LocationRequester? = null

    @JvmField
    var appContext: Context? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return source.initialize(null, this)
    }
}
