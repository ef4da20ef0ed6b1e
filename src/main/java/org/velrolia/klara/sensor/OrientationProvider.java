/*
 * Turns accelerometer and magnetic-field readings into a compass azimuth in degrees and pushes
 * each new value to a callback. Start registers one inner listener on both sensors at the normal
 * rate. That listener keeps the latest reading of each sensor, rebuilds the rotation matrix on
 * every event and, when this succeeds, reports the azimuth. Start and stop are synchronized and
 * the listener field marks the running state, so a second start only swaps the callback and a stop
 * before start does nothing.
 */
package org.velrolia.klara.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationProvider {

    private Context context;
    private MySensorEventListener listener;
    private Sensor sensorAccelerometer;
    private Sensor sensorMagneticField;

    SensorManager sensorManager;

    public OrientationProvider(Context context) {
        this.context = context;
    }

    public synchronized void startOrientationProvider(OrientationCallback ocb) throws OrientationException {
        if (listener != null) {
            listener.setOcb(ocb);
            return;
        }
        // The system service is looked up once and reused across restarts.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Missing sensors fail the start before any listener is registered, which leaves the
        // provider stopped.
        if (sensorAccelerometer == null) {
            throw new OrientationException("No accelerometer found");
        }
        if (sensorMagneticField == null) {
            throw new OrientationException("No mag field sensor found");
        }

        listener = new MySensorEventListener(ocb);
        sensorManager.registerListener(listener, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(listener, sensorMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public synchronized void stopOrientationProvider() {
        if (listener == null) {
            return;
        }
        // Unregisters the same listener from both sensors; clearing the field lets a later start
        // register a new one.
        sensorManager.unregisterListener(listener, sensorAccelerometer);
        sensorManager.unregisterListener(listener, sensorMagneticField);
        listener = null;
    }

    public boolean isStarted() {
        return listener != null;
    }

    public static interface OrientationCallback {
        public void onOrientation(float f);
    }

    private class MySensorEventListener implements SensorEventListener {

        private OrientationCallback ocb;


        private float mAzimuth;
        private float[] valuesAccelerometer;
        private float[] valuesMagneticField;

        private float[] matrixR;
        private float[] matrixI;
        private float[] matrixValues;

        private MySensorEventListener(OrientationCallback ocb) {
            this.ocb = ocb;
            valuesAccelerometer = new float[3];
            valuesMagneticField = new float[3];
            matrixR = new float[9];
            matrixI = new float[9];
            matrixValues = new float[3];
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Only the first three components are copied into the listener's own arrays,
                    // so each array holds the latest reading of its sensor.
                    for (int i = 0; i < 3; i++) {
                        valuesAccelerometer[i] = event.values[i];
                    }
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    for (int i = 0; i < 3; i++) {
                        valuesMagneticField[i] = event.values[i];
                    }
                    break;
            }

            // Runs on every event from either sensor, combining the new reading with the last one
            // from the other sensor.
            boolean success = SensorManager.getRotationMatrix(
                    matrixR,
                    matrixI,
                    valuesAccelerometer,
                    valuesMagneticField
            );

            if (success) {
                SensorManager.getOrientation(matrixR, matrixValues);
                // getOrientation gives the azimuth in radians from -π to π, so the reported value
                // lies between -180 and 180 degrees.
                Double azimuth = Math.toDegrees(matrixValues[0]);
                Double pitch = Math.toDegrees(matrixValues[1]);
                Double roll = Math.toDegrees(matrixValues[2]);
                mAzimuth = azimuth.floatValue();
                // Reading ocb once keeps a setOcb from another thread from changing it between the
                // check and the call.
                OrientationCallback ocb = this.ocb;
                if (ocb != null) {
                    ocb.onOrientation(mAzimuth);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        public void setOcb(OrientationCallback ocb) {
            this.ocb = ocb;
        }
    }

    public class OrientationException extends Exception {
        public OrientationException(String string) {
            super(string);
        }
    }
}
