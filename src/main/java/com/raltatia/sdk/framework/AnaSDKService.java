/*
 * Runs SDK start-up work as a started service on API 25 and below, and as a scheduled job on newer
 * versions. On older versions onStartCommand registers a stop receiver and a state receiver, then
 * posts work through Scheduler to start or enable SdkCore; onDestroy may restart SdkCore
 * afterwards. On newer versions onStartJob stores the JobParameters, picks workMode from the m.g1,
 * m.h1 and AppState values, and ends through finishOrDelay. The state receiver's registration flag
 * is the static m.j1_2, so it is shared across instances, while the stop receiver's flag is an
 * instance field.
 */
package com.raltatia.sdk.framework;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.activity.m;

import com.raltatia.BaseService;
import com.raltatia.BroadcastHelper;
import com.raltatia.Constants;
import com.raltatia.DelayedFinish;
import com.raltatia.DelayedStart;
import com.raltatia.Scheduler;
import com.raltatia.Sentinels;
import com.raltatia.Utils;
import com.raltatia.AppState;
import com.raltatia.ProcessState;

import java.util.Objects;

public class AnaSDKService extends BaseService {
    public final static int STATE_NONE = 0;
    public boolean stopReceiverRegistered = false;
    public boolean stoppedByBroadcast = false;
    public JobParameters jobParameters = null;
    public final StopReceiver stopReceiver = new StopReceiver();
    public boolean jobStarted = false;
    public boolean active = false;
    public boolean delayed = false;
    // STATE_NONE finishes the job at once, any other value finishes it after a delay
    public short workMode = 0;
    public SdkListener listener = new SdkListener();
    public final StateReceiver stateReceiver = new StateReceiver();

    public static class SdkListener extends SdkController.BaseListener {
    }

    /**
     * Unregisters itself before stopping, so that when onDestroy unregisters again its flag check
     * finds nothing left to remove.
     */
    public class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AnaSDKService.this.unregisterStopReceiver(context);
                // Set before stopSelf so that onDestroy on API 25 and below skips the SdkCore
                // restart.
                AnaSDKService.this.stoppedByBroadcast = true;
                AnaSDKService.this.stopSelf();
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Handles one broadcast only: the finally block unregisters it after every delivery, even when
     * handling throws.
     */
    public class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Sentinels sentinels = Constants.AppLocator;
                // A missing extra reads as false, which leads to the stop branch on every API
                // level.
                boolean carrierWifilessDataConnection = intent.getBooleanExtra("NAT_7", false);
                if (Build.VERSION.SDK_INT < 26) {
                    if (carrierWifilessDataConnection) {
                        if (m.g1) {
                            if (m.h1) {
                                SdkCore.start(true, false, false, false);
                            }
                            SdkCore.prepare();

                            SdkCore.enable(true);
                        }
                    } else {
                        AnaSDKService.this.stoppedByBroadcast = true;
                        AnaSDKService.this.stopSelf();
                    }
                } else {
                    // A true value sets workMode 1, so finishOrDelay finishes the job 30000 ms
                    // later instead of at once.
                    if (carrierWifilessDataConnection) {
                        AnaSDKService.this.workMode = 1;
                        SdkCore.enable(true);
                        AnaSDKService.finishOrDelay(AnaSDKService.this, false);
                    } else {
                        SdkController.stop(context);
                    }

                }
            } catch (Exception ignored) {
            } finally {
                AnaSDKService.this.unregisterStateReceiver(AnaSDKService.this.getApplicationContext());
            }
        }
    }

    /**
     * For example, workMode 0 resets and finishes at once, while workMode 1 or 2 posts a
     * DelayedFinish that runs 30000 ms later; z is passed through unchanged.
     */
    public static void finishOrDelay(AnaSDKService anaSDKService, boolean z) {
        if (anaSDKService.workMode == STATE_NONE) {
            anaSDKService.resetAndFinish();
        } else {
            Scheduler.postDelayed(new DelayedFinish(anaSDKService, z), 30000L);
        }
    }

    /**
     * Returns the value it was given, so a caller can assign and test in one expression.
     */
    public static boolean setActive(AnaSDKService anaSDKService, boolean z) {
        anaSDKService.active = z;
        return z;
    }

    /**
     * Clearing SdkController.listener detaches the listener that onStartJob installed; any
     * exception, including one from jobFinished, is swallowed.
     */
    public final void resetAndFinish() {
        try {
            SdkController.listener = null;
            this.jobStarted = false;
            this.active = false;
            this.delayed = false;
            this.workMode = STATE_NONE;
            jobFinished(this.jobParameters, false);
        } catch (Exception unused) {
        }
    }

    public final void registerStateReceiver(Context context) {
        // The static guard means repeated calls from onStartCommand and onStartJob register the
        // receiver only once.
        if (!m.j1_2) {
            Sentinels sentinels = Constants.AppLocator;
            IntentFilter intentFilter = new IntentFilter("NAT_6");
            BroadcastHelper.getInstance(context).register(this.stateReceiver, intentFilter);
            m.j1_2 = true;
        }
    }

    public final void unregisterStateReceiver(Context context) {
        if (m.j1_2) {
            BroadcastHelper.getInstance(context).unregister(this.stateReceiver);
            m.j1_2 = false;
        }
    }

    public final void unregisterStopReceiver(Context context) {
        if (this.stopReceiverRegistered) {
            BroadcastHelper.getInstance(context).unregister(this.stopReceiver);
            this.stopReceiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (Build.VERSION.SDK_INT <= 25) {
                // Copied to a final local because the field is reset just below, before the posted
                // runnable runs.
                final boolean wasStoppedByBroadcast = this.stoppedByBroadcast;
                Scheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!wasStoppedByBroadcast && m.g1 && m.h1) {
                                SdkCore.start(true, true);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });

                this.stoppedByBroadcast = false;
            }
        } catch (Exception ignored) {
        } finally {
            // Both receivers are unregistered whether or not the restart logic threw.
            unregisterStopReceiver(getApplicationContext());
            unregisterStateReceiver(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // On API 26 and up, the receivers are not registered here; the job path handles start-up
        // instead.
        if (Build.VERSION.SDK_INT > 25) {
            return super.onStartCommand(intent, flags, startId);
        }
        try {

            Context applicationContext = getApplicationContext();
            if (!this.stopReceiverRegistered) {
                Sentinels sentinels = Constants.AppLocator;
                IntentFilter intentFilter = new IntentFilter("NAT_4");

                BroadcastHelper.getInstance(applicationContext).register(this.stopReceiver, intentFilter);
                this.stopReceiverRegistered = true;
            }

            registerStateReceiver(getApplicationContext());
            Scheduler.post(new Runnable() {
                @Override
                public void run() {
                    // Without m.g1, SdkCore is fully started with ready left false; otherwise it
                    // is prepared, given a context if none is set, marked ready and enabled.
                    if (!m.g1) {
                        try {
                            SdkState.ready = false;
                            SdkCore.start(Utils.fromContext(AnaSDKService.this.getApplicationContext()), AnaSDKService.this.getApplication(), true, true);
                        } catch (Exception unused) {
                        }
                    } else {
                        try {
                            SdkCore.prepare();
                            if (SdkState.context == null) {
                                SdkState.context = AnaSDKService.this.getApplicationContext();
                            }
                            SdkState.ready = true;
                            SdkCore.enable(true);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });

            // Returns START_STICKY, or START_NOT_STICKY (2) if setup throws.
            return 1;
        } catch (Exception unused3) {
            return 2;
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Kept for resetAndFinish, which passes it to jobFinished.
        this.jobParameters = jobParameters;
        Scheduler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AnaSDKService.this.jobStarted = true;
                    // The listener is installed before register.
                    SdkController.listener = AnaSDKService.this.listener;
                    SdkController.register(AnaSDKService.this.getApplicationContext());
                    if (m.g1) {
                        if (SdkState.context == null) {
                            SdkState.context = AnaSDKService.this.getApplicationContext();
                        }
                        SdkState.ready = true;
                        // When m.h1 is unset, workMode is 1 and the job finishes after a delay.
                        // When m.h1 is set and the app is in the background, workMode is 2, also
                        // delayed. Otherwise STATE_NONE finishes the job at once.
                        if (!m.h1) {
                            AnaSDKService.this.workMode = 1;
                            SdkCore.enable(true);
                        }
                        else if (AppState.state == ProcessState.BACKGROUND.getValue()) {
                            AnaSDKService.this.workMode = 2;
                            SdkCore.start(false, false, false);
                        } else {
                            AnaSDKService.this.workMode = STATE_NONE;
                        }
                        AnaSDKService.finishOrDelay(AnaSDKService.this, false);
                    } else {
                        // This branch does not finish the job itself; on API 26 and up, the state
                        // receiver's true branch later calls finishOrDelay.
                        AnaSDKService.this.registerStateReceiver(AnaSDKService.this.getApplicationContext());
                        SdkState.ready = false;
                        Context context = AnaSDKService.this;
                        Objects.requireNonNull(context);
                        SdkController.enabled = false;
                        SdkController.initialize(context.getApplicationContext());
                        // SdkController is initialized with enabled false, and DelayedStart runs
                        // 3000 ms later.
                        Scheduler.postDelayed(new DelayedStart(context, 0), 3000L);
                    }
                } catch (Exception unused) {
                    try {
                        // Any failure in the posted work finishes the job at once.
                        AnaSDKService.this.resetAndFinish();
                    } catch (Exception unused2) {
                    }
                }
            }
        });
        // Returning true tells the system the job keeps running on another thread until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the system not to reschedule the job when it is stopped early.
        return false;
    }
}
