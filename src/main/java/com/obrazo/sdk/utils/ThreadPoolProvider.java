package com.obrazo.sdk.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool of the obrazo SDK.
 */
public final class ThreadPoolProvider implements Executor {

    public static final ThreadPoolProvider instance = new ThreadPoolProvider();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
