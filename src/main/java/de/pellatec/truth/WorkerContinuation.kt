/*
 * Holds resume state for GtWorker.doWork: invokeSuspend records the result, sets the top bit of
 * label and calls doWork again on worker with this object as the continuation, so the resumed call
 * can see the stored result and label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package de.pellatec.truth

import de.pellatec.truth.components.work.GtWorker
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state of [GtWorker.doWork].
 */
class WorkerContinuation(
    val worker: GtWorker,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)

    var label: Int = 0

    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        // Re-enters the suspending doWork with this continuation.
        return (GtWorker::doWork as (GtWorker, Continuation<Any?>) -> Any?).invoke(worker, this)
    }
}
