/*
 * Runs a polling loop over a LocationRequester as a suspend-lambda state machine and emits each
 * snapshot into flow. invoke builds a fresh instance through create, which stores the scope, and
 * then starts invokeSuspend. The label field records where to resume: 1 after requestLocation, 2
 * after emit, and 3 after H.b with the poll interval. Each suspending call that returns
 * COROUTINE_SUSPENDED ends the call, and the next resume re-enters the when at that label. The
 * scope field is saved before each suspension and read back on resume.
 */
package de.pellatec.truth

class FlowCollectingCoroutine(
    @JvmField val owner: LocationRequester,
    @JvmField val flow: kotlinx.coroutines.flow.i,
    completion: kotlin.coroutines.e,
) : kotlin.coroutines.jvm.internal.h(2, completion), kotlin.jvm.functions.p {

    @JvmField
    var label = 0

    @JvmField
    var scope: Any? = null

    override fun invoke(scope: Any?, completion: Any?): Any? {
        return (create(scope as kotlinx.coroutines.y, completion as kotlin.coroutines.e) as FlowCollectingCoroutine)
            .invokeSuspend(Unit)
    }

    // Polls the requester while the scope is active, emits each result and waits the configured interval.
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = kotlin.coroutines.intrinsics.a.COROUTINE_SUSPENDED
        val requester = owner
        val scope: kotlinx.coroutines.y

        // Label 0 is the first run, and labels 1 to 3 are resume points; any other label throws.
        when (label) {
            0 -> {
                com.google.firebase.a.i0(result)
                scope = this.scope as kotlinx.coroutines.y
            }
            1 -> {
                scope = this.scope as kotlinx.coroutines.y
                com.google.firebase.a.i0(result)
                // Label 1 resumes with the result of requestLocation. A null snapshot skips emit
                // and goes straight to the wait.
                val snapshot = result as LocationSnapshot?
                if (snapshot != null) {
                    this.scope = scope
                    label = 2
                    if (flow.emit(snapshot, this) === suspended) {
                        return suspended
                    }
                }
                val interval = requester.config.pollIntervalMillis
                this.scope = scope
                label = 3
                if (kotlinx.coroutines.H.b(interval, this) === suspended) {
                    return suspended
                }
            }
            // Label 2 resumes after emit, so only the wait is left before the next pass of the
            // loop.
            2 -> {
                scope = this.scope as kotlinx.coroutines.y
                com.google.firebase.a.i0(result)
                val interval = requester.config.pollIntervalMillis
                this.scope = scope
                label = 3
                if (kotlinx.coroutines.H.b(interval, this) === suspended) {
                    return suspended
                }
            }
            // Label 3 resumes after the wait and falls into the loop to make the next request.
            3 -> {
                scope = this.scope as kotlinx.coroutines.y
                com.google.firebase.a.i0(result)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        do {
            // When A.k(scope) is false, the coroutine completes with Unit instead of polling
            // again.
            if (!kotlinx.coroutines.A.k(scope)) {
                return Unit
            }
            val trigger = LocationTrigger.POLLING
            this.scope = scope
            label = 1
            val status = requester.statusProvider.currentStatus()
            // Any status other than Statuses.READY skips the request for this pass, so nothing is
            // emitted and the loop only waits.
            val pending: Any? = if (!status.equals(Statuses.READY)) {
                null
            } else {
                requester.requestLocation(trigger, status, this)
            }
            // break returns COROUTINE_SUSPENDED, and the label set above decides where the next
            // resume continues.
            if (pending === suspended) {
                break
            }
            val snapshot = pending as LocationSnapshot?
            if (snapshot != null) {
                this.scope = scope
                label = 2
                if (flow.emit(snapshot, this) === suspended) {
                    break
                }
            }
            val interval = requester.config.pollIntervalMillis
            this.scope = scope
            label = 3
        } while (kotlinx.coroutines.H.b(interval, this) !== suspended)
        return suspended
    }

    /**
     * The new instance shares owner and flow and keeps value as the scope for invokeSuspend.
     */
    override fun create(value: Any?, completion: kotlin.coroutines.e): kotlin.coroutines.e {
        val coroutine = FlowCollectingCoroutine(owner, flow, completion)
        coroutine.scope = value
        return coroutine
    }
}
