/*
 * Holds resume state for a suspending call: invokeSuspend keeps the result, sets the top bit of
 * label and calls com.google.android.gms.common.wrappers.a.a again with this continuation and null
 * or zero for the other arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package de.pellatec.truth

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state of a suspending call.
 */
class SuspendContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var ref: kotlin.jvm.internal.v? = null

    var result: Result<Any?> = Result.success(null)

    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        return com.google.android.gms.common.wrappers.a.a(null, 0L, 0L, this)
    }
}
