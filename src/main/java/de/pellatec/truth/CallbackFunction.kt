/*
 * Implements a one-argument callback whose behaviour is fixed by variant at construction: each
 * branch casts target to the type it expects, so a mismatched pairing of variant and target fails
 * with a ClassCastException only when invoked. Variants 0, 1, 2 and 6 act on target and return
 * Unit, while 3, 4 and 5 compute a value from the argument. Any other variant runs a lock-free
 * permit release driven by atomic field updaters on target, looping until the permit is either
 * kept in the counter or handed to a queued cell.
 */
package de.pellatec.truth

/**
 * Completion callback selected by [variant]; most variants cancel, release or resume the object in [target].
 */
class CallbackFunction(
    val variant: Int,
    val target: Any,
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        when (variant) {
            0 -> {
                (target as androidx.activity.A).invoke()
            }
            1 -> {
                (target as com.google.common.util.concurrent.a).cancel(false)
            }
            2 -> {
                (target as LocationTracker).started = false
            }
            3 -> {
                // Used when rendering a collection's elements: an element that is the collection
                // itself is printed as a placeholder instead of recursing forever.
                return if (p0 === (target as kotlin.collections.AbstractCollection<*>)) "(this Collection)" else java.lang.String.valueOf(
                    p0
                )
            }
            4 -> {
                // The argument must be a Number; a non-integral value is truncated by toInt before
                // it is passed on.
                val index = (p0 as Number).toInt()
                return (target as kotlin.text.d).c(index)
            }
            5 -> {
                val range = p0 as IntRange
                // IntRange is inclusive, so last + 1 turns it into subSequence's exclusive end;
                // for 2..4 this returns the characters at 2, 3 and 4.
                return (target as String).subSequence(range.first, range.last + 1).toString()
            }
            6 -> {
                (target as kotlinx.coroutines.h<Unit>).resumeWith(Result.success(Unit))
                return Unit
            }
            else -> {
                // Semaphore release: returns the permit, or hands it to the next waiting continuation.
                val semaphore = target as kotlinx.coroutines.sync.d
                var done: Boolean
                do {
                    // The counter is incremented first and the pre-increment value chooses the
                    // path, so every branch below must account for that increment.
                    val permits = kotlinx.coroutines.sync.d.d_2
                    val previous = permits.getAndIncrement(semaphore)
                    // A previous value of 1 or more means this release would exceed the single
                    // permit allowed; the inner loop clamps the counter back to 1 with
                    // compare-and-set before the exception is thrown.
                    if (previous >= 1) {
                        while (true) {
                            val value = permits.get(semaphore)
                            if (value <= 1 || permits.compareAndSet(semaphore, value, 1)) {
                                break
                            }
                        }

                        throw IllegalStateException(
                            "The number of released permits cannot be greater than 1"
                        )
                    }

                    // Previous 0 means nothing is queued, so the new permit simply stays in the
                    // counter; only a negative previous value goes on to hand the permit to a
                    // queued cell.
                    if (previous >= 0) {
                        return Unit
                    }

                    val head = kotlinx.coroutines.sync.d.b_3
                    val startSegment = head.get(semaphore) as kotlinx.coroutines.sync.f
                    // Claims the next dequeue index; division gives the segment id and the
                    // remainder the slot, so if the segment size were 16, index 37 would map to
                    // segment 2, slot 5.
                    val index = kotlinx.coroutines.sync.d.c.getAndIncrement(semaphore)
                    val segmentId = index / kotlinx.coroutines.sync.e.f
                    var segmentOrClosed: Any?
                    segmentSearch@ while (true) {
                        segmentOrClosed =
                            kotlinx.coroutines.internal.a.a(
                                startSegment,
                                segmentId,
                                kotlinx.coroutines.sync.c.a
                            )
                        if (kotlinx.coroutines.internal.a.d(segmentOrClosed)) {
                            break
                        }
                        val found = kotlinx.coroutines.internal.a.b(segmentOrClosed)
                        // Advances the shared head to found with compare-and-set, but only while
                        // head's c is still below found's; if found.i() fails, the whole lookup
                        // restarts from the segment search.
                        moveForward@ while (true) {
                            val current = head.get(semaphore) as kotlinx.coroutines.internal.u<*>
                            if (current.c >= found.c) {
                                break
                            }
                            if (!found.i()) {
                                continue@segmentSearch
                            }
                            do {
                                if (head.compareAndSet(
                                        semaphore,
                                        current,
                                        found
                                    )
                                ) {
                                    if (current.e()) {
                                        current.d()
                                    }
                                    break@moveForward
                                }
                            } while (head.get(semaphore) === current)

                            if (found.e()) {
                                found.d()
                            }
                        }
                        break
                    }

                    val segment = kotlinx.coroutines.internal.a.b(segmentOrClosed) as kotlinx.coroutines.sync.f
                    segment.a()
                    done = false
                    // A segment whose c is past segmentId is skipped: done stays false and the
                    // outer loop retries with a fresh index.
                    if (segment.c <= segmentId) {
                        val slot = (index % kotlinx.coroutines.sync.e.f).toInt()
                        val cells = segment.e_2
                        // Swapping in the e.b marker returns the slot's earlier content, which
                        // decides how the permit is delivered.
                        val previousCell = cells.getAndSet(
                            slot,
                            kotlinx.coroutines.sync.e.b
                        )
                        // An empty slot means no waiter has arrived yet: a bounded spin waits for
                        // it to become e.c, which counts as delivered; otherwise a successful CAS
                        // to e.d leaves done false so another index is tried.
                        if (previousCell == null) {
                            var taken = false
                            for (attempt in 0 until kotlinx.coroutines.sync.e.a_3) {
                                if (cells.get(slot) === kotlinx.coroutines.sync.e.c) {
                                    taken = true
                                    break
                                }
                            }

                            if (taken) {
                                done = true
                            } else {
                                var broken = false
                                do {
                                    if (cells.compareAndSet(
                                            slot,
                                            kotlinx.coroutines.sync.e.b,
                                            kotlinx.coroutines.sync.e.d
                                        )
                                    ) {
                                        broken = true
                                        break
                                    }
                                } while (cells.get(slot) === kotlinx.coroutines.sync.e.b)
                                done = !broken
                            }
                        } else if (previousCell !== kotlinx.coroutines.sync.e.e) {
                            // Any other non-null content must be a continuation; done is set only
                            // when A returns non-null, otherwise the loop tries again, as it also
                            // does for e.e.
                            if (previousCell !is kotlinx.coroutines.g<*>) {
                                throw IllegalStateException(
                                    "unexpected: $previousCell".toString()
                                )
                            }

                            val continuation = previousCell as kotlinx.coroutines.h<Unit>
                            if (continuation.A(
                                    Unit,
                                    semaphore.a
                                ) != null
                            ) {
                                continuation.m(continuation.c)
                                done = true
                            }
                        }
                    }
                } while (!done)

                return Unit
            }
        }
        return Unit
    }
}
