package com.google.firebase.heartbeatinfo;

import java.util.concurrent.ThreadFactory;

/**
 * Kind 1 makes the thread of DiagnosticLog's executor: a daemon thread, so it never keeps the
 * process alive.
 */
public final class b implements ThreadFactory {

    public final int kind;

    public b(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "DiagnosticLog");
        thread.setDaemon(true);
        return thread;
    }
}
