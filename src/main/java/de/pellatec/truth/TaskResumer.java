package de.pellatec.truth;

/**
 * Resumes a coroutine when a task completes; both kinds behave the same.
 */
public final class TaskResumer implements com.google.android.gms.tasks.f {

    public final int kind;
    public final kotlinx.coroutines.h continuation;

    public TaskResumer(kotlinx.coroutines.h continuation, int kind) {
        this.kind = kind;
        this.continuation = continuation;
    }

    @Override
    public final void c(com.google.android.gms.tasks.l task) {
        switch (kind) {
            case 0:
                Exception exception = task.g();
                // An exception resumes with a failure result. With no exception, d_2 set takes the
                // k path with null; otherwise the task's result resumes the continuation.
                if (exception == null) {
                    if (((com.google.android.gms.tasks.v) task).d_2) {
                        this.continuation.k(null);
                    } else {
                        this.continuation.resumeWith(task.h());
                    }
                } else {
                    this.continuation.resumeWith(com.google.firebase.a.u(exception));
                }
                return;
            default:
                Exception exception1 = task.g();
                if (exception1 == null) {
                    if (((com.google.android.gms.tasks.v) task).d_2) {
                        this.continuation.k(null);
                    } else {
                        this.continuation.resumeWith(task.h());
                    }
                } else {
                    this.continuation.resumeWith(com.google.firebase.a.u(exception1));
                }
                return;
        }
    }
}
