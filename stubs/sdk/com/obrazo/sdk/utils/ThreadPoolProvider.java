package com.obrazo.sdk.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * The shared background pool of the obrazo SDK.
 */
public final class ThreadPoolProvider implements Executor {

    public static final ThreadPoolProvider INSTANCE = new ThreadPoolProvider();

    /** The same pool, under the name the valnetia SDK's code reads. */
    public static final ThreadPoolProvider instance = INSTANCE;

    private final ExecutorService pool = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
