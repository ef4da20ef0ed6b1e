package org.velrolia.klara.common;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the place database tasks one at a time on a single background thread. The database is
 * opened on first use, with the context set by AppContext.
 */
public final class CommandQueue {
    private static final String DATABASE_NAME = "aladin";
    private static final int DATABASE_VERSION = 8;

    public Context context;
    private PlacesDbHelper helper;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Runs the task on the queue's thread and waits for its result. A failure of the task is
     * thrown to the caller as a RuntimeException.
     */
    public Object execute(final PlaceQuery task) {
        Future<Object> future = executor.submit(new Callable<Object>() {
            @Override
            public Object call() {
                return task.loadPlaces(getHelper());
            }
        });
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * Queues the task and returns at once; its result is dropped.
     */
    public void submit(final PlaceQuery task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.loadPlaces(getHelper());
            }
        });
    }

    private PlacesDbHelper getHelper() {
        if (helper == null) {
            PlacesDbHelper h = new PlacesDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
            h.db = h.getWritableDatabase();
            helper = h;
        }
        return helper;
    }
}
