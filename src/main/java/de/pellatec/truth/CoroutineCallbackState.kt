/*
 * Holds resume state for a suspending call: invokeSuspend stores the result, sets the top bit of
 * label and re-enters com.google.android.gms.dynamite.h.b with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package de.pellatec.truth

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state of a suspending call.
 */
class CoroutineCallbackState(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var block: Function1<*, *>? = null

    var result: Result<Any?> = Result.success(null)

    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        return com.google.android.gms.dynamite.h.b(null, 0L, null, this)
    }
}
