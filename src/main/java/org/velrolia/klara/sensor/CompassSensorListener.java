/*
 * Turns accelerometer and magnetometer readings into a compass heading for a wind section. Each
 * event copies its three values into the array for its sensor type. The latest readings of both
 * sensors are then combined into a rotation matrix and orientation angles. When a listener is set,
 * the azimuth in degrees goes to WindSection.applyCompassAngle.
 */
package org.velrolia.klara.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.velrolia.klara.sectionviews.WindSection;

public final class CompassSensorListener implements SensorEventListener {

    /**
     * These arrays are public and must be allocated before the first event. Each reading array
     * needs at least three elements, the rotation and inclination matrices need 9 or 16, and the
     * orientation array needs 3, as the SensorManager calls require.
     */
    public float[] accelerometerValues;
    public float[] magnetometerValues;
    public float[] rotationMatrix;
    public float[] inclinationMatrix;
    public float[] orientationAngles;
    public io.reactivex.internal.functions.a listener;

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();

        float[] accelData = accelerometerValues;
        float[] magnetData = magnetometerValues;

        if (type == Sensor.TYPE_ACCELEROMETER) {
            for (int ind = 0; ind < 3; ind++)
                accelData[ind] = event.values[ind];
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            for (int ind = 0; ind < 3; ind++)
                magnetData[ind] = event.values[ind];
        }

        float[] I = inclinationMatrix;
        float[] R = rotationMatrix;
        // getRotationMatrix returns false for unusable readings, such as free fall, and then no
        // angle is sent.
        if (SensorManager.getRotationMatrix(R, I, accelData, magnetData)) {
            float[] orientation = orientationAngles;
            SensorManager.getOrientation(R, orientation);

            // Azimuth arrives in radians from -π to π, so the heading sent lies between -180 and
            // 180 degrees.
            float azimuth = (float) Math.toDegrees(orientation[0]);
            float pitch = (float) Math.toDegrees(orientation[1]);
            float roll = (float) Math.toDegrees(orientation[2]);

            io.reactivex.internal.functions.a listener = this.listener;
            if (listener != null)
                WindSection.applyCompassAngle((WindSection) listener.b_3, azimuth);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
