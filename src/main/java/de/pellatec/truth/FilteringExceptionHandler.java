/*
 * Uncaught-exception handler that asks predicate about each throwable: a true result swallows it,
 * and a false result rethrows it unchanged, even when it is checked, through the generic rethrow
 * helper.
 */
package de.pellatec.truth;

import kotlin.jvm.functions.Function1;

public final class FilteringExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final Function1 predicate;

    public FilteringExceptionHandler(Function1 predicate) {
        this.predicate = predicate;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable e) {
        try {
            // A null result fails unboxing with NullPointerException, which, like anything the
            // predicate throws, reaches the catch and is rethrown.
            if (!(Boolean) this.predicate.invoke(e)) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates without wrapping; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
