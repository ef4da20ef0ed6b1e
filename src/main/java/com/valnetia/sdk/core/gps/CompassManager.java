package com.valnetia.sdk.core.gps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.material.datepicker.k;
import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.callback.ProgressCallback;
import com.valnetia.sdk.persistence.PreferenceStore;

/**
 * Compass manager using SensorManager accelerometer and magnetometer readings.
 *
 * <p>Provides a heading (bearing in degrees) via {@link ProgressCallback}.
 * A timeout task is scheduled 30 seconds after each registration or heading
 * request. Singleton — call {@link #getInstance(Context)}.
 */
public final class CompassManager implements SensorEventListener {

    public final Context context;
    public final Handler handler;
    public final PreferenceStore preferences;
    /**
     * Heading and sensor state are static and shared by every instance. heading stays 0 until the
     * first rotation matrix is computed.
     */
    public static float heading          = 0.0f;
    public static float[] accelerometerValues;
    public static float[] magnetometerValues;
    public static SensorManager sensorManager;
    public static Sensor accelerometer;
    public static Sensor magnetometer;
    public static CompassManager instance;


    /**
     * Time of the last successful registration. canRegister requires 5 s to pass from it.
     */
    public long lastRegisteredTime = 0;
    public boolean registered   = false;

    public k timeoutTask;

    /**
     * Returns the singleton {@code CompassManager} instance.
     *
     * @param context Any context
     * @return Singleton instance
     */
    public static synchronized CompassManager getInstance(Context context) {
        // The first caller's context is kept, and later contexts are ignored.
        if (instance == null) {
            instance = new CompassManager(context);
        }
        return instance;
    }


    /**
     * Constructor — creates a new {@code CompassManager}.
     *
     * @param context Application context
     */
    public CompassManager(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.preferences = PreferenceStore.getInstance(context);
    }

    /**
     * Delivers the current device heading in degrees (0–360).
     *
     * <p>Registers accelerometer + magnetometer sensors if not already active,
     * then delivers the current heading via {@code progress.onProgress()}.
     * While registered, the 30-second timeout is restarted on every call.
     *
     * @param progress Callback invoked with the current heading in degrees
     */
    public final void getHeading(ProgressCallback progress) {
        try {
            // Register the sensors if they are off and registration is allowed
            if (!registered && canRegister()){
                registerSensors();
            }

            if (registered) {
                // Each call cancels the pending timeout before posting a new one. Only one stays
                // queued, and it fires 30 s after the latest call.
                if (timeoutTask != null) {
                    if (handler != null) {
                        handler.removeCallbacks(timeoutTask);
                        timeoutTask = null;
                    }
                }
                // Restart the 30-second timeout task
                timeoutTask = new k(8, this);
                handler.postDelayed(timeoutTask, 30000L);
            }
            // Delivers whatever the last sensor event produced. A registration just made does not
            // wait for a new reading.
            progress.onProgress(heading);

        } catch (Exception e) {}
    }

    /**
     * Registers accelerometer and magnetometer sensor listeners.
     *
     * <p>Uses {@code SENSOR_DELAY_UI}, or {@code SENSOR_DELAY_NORMAL} when the
     * accuracyEngine preference is set and power-save mode is off. Restarts the
     * 30-second timeout on every successful registration and when already registered.
     *
     * <p>Does nothing unless {@link #canRegister()} allows it.
     */
    public final void registerSensors() {
       // Checked again here because registerSensors can also be called directly.
       if (canRegister()) {
            try {
                // Initialize sensor manager if not already initialized
                if (sensorManager == null) {
                    sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
                }

                // Get accelerometer sensor if not already initialized
                if (accelerometer == null) {
                    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                }

                // Get magnetometer sensor if not already initialized
                if (magnetometer == null) {
                    magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                }

                // Check if both sensors are available
                if (accelerometer == null || magnetometer == null) {
                    // On devices missing either sensor, registration never happens and heading
                    // stays unchanged.
                    SdkManager.log(3, "REGISTER_SENSORS", "Compass sensors not available on this device");
                    return;
                }

                // Already registered: restart the 30-second timeout
                if (registered) {

                    if (registered) {
                       if (timeoutTask != null) {
                           if (handler != null) {
                                handler.removeCallbacks(timeoutTask);
                                timeoutTask = null;
                            }
                       }
                       timeoutTask = new k(8, this);
                       handler.postDelayed(timeoutTask, 30000L);
                    }

                    return;
                }

                // SENSOR_DELAY_UI by default; SENSOR_DELAY_NORMAL with accuracyEngine outside power-save mode
                int sensorDelay = SensorManager.SENSOR_DELAY_UI;
                try {
                    PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
                    boolean isPowerSaveMode = powerManager != null && powerManager.isPowerSaveMode();
                    
                    // SENSOR_DELAY_NORMAL delivers events less often than SENSOR_DELAY_UI.
                    // Power-save mode keeps the UI rate.
                    if (!isPowerSaveMode && ((PreferenceStore) preferences.delegate).getBoolean2("accuracyEngine")) {
                       sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
                    }
                    
                } catch (Exception e) {}

                // Register listeners with calculated sensor delay; the magnetometer only if the accelerometer succeeded
                boolean registeredAccelerometer = sensorManager.registerListener(instance, accelerometer, sensorDelay);
                // The listener is the static instance, the same object unregisterSensors removes.
                // && skips the magnetometer when the accelerometer failed.
                boolean registeredMagnetometer = registeredAccelerometer
                        && sensorManager.registerListener(instance, magnetometer, sensorDelay);


                // Check if both sensors registered successfully
                if (!registeredAccelerometer || !registeredMagnetometer) {
                    SdkManager.log(3, "REGISTER_SENSORS", "Failed to register compass sensors");
                    return;
                }

                // registered and the cooldown timestamp change only after both listeners succeed.
                registered = true;
                this.lastRegisteredTime = System.currentTimeMillis();

                if (timeoutTask != null) {
                    if (handler != null) {
                        handler.removeCallbacks(timeoutTask);
                        timeoutTask = null;
                    }
                }
                
                // Restart the 30-second timeout task
                timeoutTask = new k(8, this);
                handler.postDelayed(timeoutTask, 30000L);

                SdkManager.log(5, "Roam", "Direction sensors are registered");

            } catch (Exception e) {
                SdkManager.log(3, "REGISTER_SENSORS", "Error registering compass sensors: " + e.getMessage());
            }
        }
    }
    
    /**
     * Returns true if the enable_compass preference is set and at least 5 seconds
     * have elapsed since the last registration.
     */
    public final boolean canRegister() {
        // For example, after a registration at t = 1000 ms, the next is allowed from t = 6000 ms,
        // even if sensors were unregistered in between.
        if (((PreferenceStore) preferences.delegate).getBoolean2("enable_compass")) { 
            long elapsed = System.currentTimeMillis() - lastRegisteredTime;
            return elapsed >= 5000L;
        }
        return false;
    }

    /**
     * Unregisters the sensor listeners and cancels any pending timeout task.
     *
     * <p>No-op if sensors are not currently registered.
     */
    public final void unregisterSensors() {
        try {
            if (sensorManager != null && registered) {
                // Removing the listener without a sensor unregisters it from both sensors at once.
                sensorManager.unregisterListener(instance);
                registered = false;
                if (timeoutTask != null) {
                    if (handler != null) {
                        handler.removeCallbacks(timeoutTask);
                        timeoutTask = null;
                    }
                }
                SdkManager.log(5, "Roam", "Direction sensors are unregistered");
            }
        } catch (Exception e) {
            SdkManager.log(3, "UNREGISTER_SENSORS", "Error unregistering sensors:: " + e.getMessage());
        }
    }




    /**
     * SensorEventListener implementation using SensorManager.
     * Calculates compass heading from accelerometer and magnetometer readings.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Arrays are kept by reference from the event. Heading is computed once both sensor
            // kinds have reported at least once.
            accelerometerValues = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = event.values;
        }

        // Calculate heading using SensorManager.getRotationMatrix and getOrientation
        if (accelerometerValues != null && magnetometerValues != null) {
            
            // Calculate rotation matrix from accelerometer and magnetometer
            float[] inR = new float[9];
            float[] I = new float[9];
            
            // Returns false when the readings cannot give a matrix, for example in free fall.
            // heading then keeps its previous value.
            if (SensorManager.getRotationMatrix(inR, I, accelerometerValues, magnetometerValues)) {
                // Get orientation angles (azimuth, pitch, roll) from rotation matrix
                float[] orientation = new float[3];
                SensorManager.getOrientation(inR, orientation);
                
                // Azimuth is in radians, convert to degrees (0-360)
                // orientation[0] is the azimuth (compass direction)
                float degrees = (orientation[0] * 360.0f / 6.28318f);
                // 6.28318 approximates 2π. For example, -1.5708 rad gives -90 degrees, which is
                // shifted to 270.
                if (degrees < 0) {
                    degrees += 360.0f;
                }
                heading = degrees;
            }
        }
    }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
