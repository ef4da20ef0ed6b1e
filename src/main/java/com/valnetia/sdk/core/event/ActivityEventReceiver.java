package com.valnetia.sdk.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import com.valnetia.sdk.persistence.PreferenceStore;

import java.util.ArrayList;

/**
 * BroadcastReceiver for Google Play Services Activity Recognition events.
 *
 * <p>Receives the detected activities and broadcasts the still / moving
 * confidences so the core location engine can act on them.
 *
 * <p>Activity mapping:
 * <ul>
 *   <li>IN_VEHICLE, ON_BICYCLE, ON_FOOT, WALKING, RUNNING → MOVING (highest confidence kept)</li>
 *   <li>STILL → STILL</li>
 * </ul>
 *
 * <p>Broadcast action depends on SDK mode:
 * <ul>
 *   <li>verify_motion = true → {@code com.valnetia.android.VERIFY_MOVING}</li>
 *   <li>stationary_interval > 0 → {@code com.valnetia.android.UPDATE_STATIONARY}</li>
 *   <li>default → {@code com.valnetia.android.ACTIVITY}</li>
 * </ul>
 *
 * <p>Broadcast extras:
 * <ul>
 *   <li>{@code STILL} (int) — confidence that device is still</li>
 *   <li>{@code MOVING} (int) — confidence that device is moving</li>
 * </ul>
 */
public class ActivityEventReceiver extends BroadcastReceiver {

    public PreferenceStore preferences;
    /**
     * -1 means no activity of that kind has been seen by this instance. The value is broadcast as
     * it is.
     */
    public int stillConfidence    = -1;
    public int movingConfidence   = -1;
    public Context context;


    /**
     * Broadcasts the aggregated activity result.
     *
     * <p>The action is chosen based on active SDK mode preferences.
     *
     * @param stillConfidence  confidence that user is still
     * @param movingConfidence confidence that user is moving
     */
    public final void broadcastActivity(int stillConfidence, int movingConfidence) {
        Intent activityIntent = new Intent();

        // verify_motion takes precedence over stationary_interval. The plain ACTIVITY action is
        // used only when both are off.
        if (((com.valnetia.sdk.persistence.PreferenceStore) this.preferences.delegate).getBoolean2("verify_motion")) {
            activityIntent.setAction("com.valnetia.android.VERIFY_MOVING");
        } else if (((com.valnetia.sdk.persistence.PreferenceStore) this.preferences.delegate).getInt2("stationary_interval") > 0) {
            activityIntent.setAction("com.valnetia.android.UPDATE_STATIONARY");
        } else {
            activityIntent.setAction("com.valnetia.android.ACTIVITY");
        }

        activityIntent.putExtra("STILL",  stillConfidence);
        activityIntent.putExtra("MOVING", movingConfidence);

        this.context.sendBroadcast(activityIntent);
    }

        /**
         * Handles the broadcast intent from Google Play Activity Recognition.
         *
         * <p>Takes the STILL confidence and the highest confidence among the moving
         * activity types, then broadcasts both.
         *
         * @param context Application context
         * @param intent  Intent containing {@link ActivityRecognitionResult}
         */
        @Override
    public final void onReceive(Context context, Intent intent) {
            try {
                this.context = context;
                // Context and preferences are refreshed on every broadcast, before
                // broadcastActivity reads them.
                this.preferences = PreferenceStore.getInstance(context);

                // extractResult returns null for an intent without a result. The following call
                // then throws into the catch, and nothing is broadcast.
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                ArrayList<DetectedActivity> detectedActivities = (ArrayList<DetectedActivity>) result.getProbableActivities();

                for (int i = 0; i < detectedActivities.size(); i++) {
                    int activityType = detectedActivities.get(i).getType();

                    // The moving types share one maximum: for example, WALKING 40 and IN_VEHICLE
                    // 75 give MOVING 75. STILL takes the last value in the list, and other types
                    // are ignored.
                    if (activityType == DetectedActivity.IN_VEHICLE || activityType == DetectedActivity.WALKING || activityType == DetectedActivity.ON_BICYCLE) {
                        if (detectedActivities.get(i).getConfidence() > this.movingConfidence) {
                            this.movingConfidence = detectedActivities.get(i).getConfidence();

                        }
                    } else if (activityType == DetectedActivity.STILL) {
                        this.stillConfidence = detectedActivities.get(i).getConfidence();

                    } else if (activityType == DetectedActivity.ON_FOOT) {
                        if (detectedActivities.get(i).getConfidence() > this.movingConfidence) {
                            this.movingConfidence = detectedActivities.get(i).getConfidence();
                        }

                    } else if (activityType == DetectedActivity.RUNNING) {
                        if (detectedActivities.get(i).getConfidence() > this.movingConfidence) {
                            this.movingConfidence = detectedActivities.get(i).getConfidence();
                        }

                    } 
                }
                // Both values are sent even when one was never set in this instance.
                this.broadcastActivity(this.stillConfidence, this.movingConfidence);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
