/*
 * Uploads one batch of pending events in the background and tells WorkManager whether to retry.
 */
package org.velrolia.events;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class UploadWorker extends Worker {

    public UploadWorker(Context context,
                        WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Starts true so that, when the current tracker isn't an EventApiTracker, the work ends as
        // success rather than being retried.
        boolean sent = true;
        final EventTracker tracker = EventsRegistry.getCurrent();
        if (tracker instanceof EventApiTracker) {
            EventApiTracker eventApi = (EventApiTracker) tracker;
            sent = eventApi.sendBatch();
        }
        if (sent) {
            return Result.success();
        } else {
            // retry lets WorkManager reschedule the work; on this path the pending events are
            // still kept for the next attempt.
            return Result.retry();
        }
    }
}
