package de.pellatec.truth;

import java.util.concurrent.CancellationException;

public final class FutureResumer implements Runnable {

    public final kotlinx.coroutines.h continuation;
    public final com.google.common.util.concurrent.a future;

    public FutureResumer(kotlinx.coroutines.h continuation, com.google.common.util.concurrent.a future) {
        this.continuation = continuation;
        this.future = future;
    }

    @Override
    public final void run() {
        kotlinx.coroutines.h continuation = this.continuation;
        try {
            continuation.resumeWith(this.future.get());
        } catch (Throwable exception) {
            // Unwraps the cause, so an ExecutionException resumes with the underlying error. A
            // throwable without a cause is used as is.
            Throwable throwable = exception.getCause();
            if (throwable == null) {
                throwable = exception;
            }
            // On cancellation the k path is taken instead of resuming with a failure result.
            if (exception instanceof CancellationException) {
                continuation.k(throwable);
            } else {
                continuation.resumeWith(com.google.firebase.a.u(throwable));
            }
        }
    }
}
