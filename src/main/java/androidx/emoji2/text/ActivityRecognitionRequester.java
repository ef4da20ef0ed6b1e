package androidx.emoji2.text;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognition;
import com.valnetia.sdk.core.event.ActivityEventReceiver;

/**
 * The valnetia SDK's activity recognition: b(context) the singleton, d() asks Play
 * services for activity updates delivered to ActivityEventReceiver, c() stops them
 * (RoamLocationService.onCreate / onDestroy).
 */
public final class ActivityRecognitionRequester {

    public static ActivityRecognitionRequester instance;

    public final Context context;
    public final PendingIntent pendingIntent;

    public ActivityRecognitionRequester(Context context) {
        this.context = context;
        this.pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ActivityEventReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static synchronized ActivityRecognitionRequester b(Context context) {
        if (instance == null) {
            instance = new ActivityRecognitionRequester(context.getApplicationContext());
        }
        return instance;
    }

    public void d() {
        ActivityRecognition.getClient(context).requestActivityUpdates(30000L, pendingIntent);
    }

    public void c() {
        ActivityRecognition.getClient(context).removeActivityUpdates(pendingIntent);
    }
}
