package com.valnetia.sdk.core.device;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.w;

import com.valnetia.sdk.exception.SdkException;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.service.RoamService;

/**
 * Tracks foreground/background transitions by counting started activities.
 *
 * <p>When the first activity starts, it starts the RoamService, records device
 * information, sets the app-state preference to "F" and notifies the helper.
 * When the last activity stops, it sets the app-state preference to "B" and
 * notifies the helper.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public PreferenceStore preferences;

    public w sessionHelper;

    public Context context;

    public int activityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {  

    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        Context ctx = this.context;
        try {
            // A count of 0 means no activity is started, so this start marks the move to
            // foreground. Incremented before the setup block, so the count follows starts even
            // if the setup throws SdkException.
            if (this.activityCount++ == 0) {
                ctx.startService(new Intent(ctx, RoamService.class));
                DeviceInfo.recordBatteryState(ctx);
                ((PreferenceStore) this.preferences.delegate).putString("appState", "F");
                this.sessionHelper.k();
            }
        } catch (SdkException e) {}
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // Decremented before anything can throw, so the count follows stops even if the
            // background update fails.
            this.activityCount--;
            // Reaching 0 marks the move to background. k() runs after "B" is stored, in the same
            // order as on foreground.
            if (this.activityCount == 0) {
                ((PreferenceStore) this.preferences.delegate).putString("appState", "B");
                this.sessionHelper.k();
            }
        } catch (SdkException e) {}
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
