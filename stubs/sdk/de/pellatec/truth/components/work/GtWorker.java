package de.pellatec.truth.components.work;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.pellatec.truth.Keys;
import de.pellatec.truth.WorkerContinuation;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: GeoTruth's background
 * work, one fetch of its provider.
 */
public final class GtWorker extends Worker {

    public GtWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Keys.createConfig(getApplicationContext()).fetch(new WorkerContinuation(this, null));
        return Result.success();
    }
}
