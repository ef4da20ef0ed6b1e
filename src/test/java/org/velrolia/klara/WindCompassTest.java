package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.sectionviews.WindSection;
import org.velrolia.klara.topviews.DetailedForecastTopView;

/** The compass on the wind section: a tap starts the device heading, which turns the rose and the wind arrow. */
@RunWith(AppTestRunner.class)
public class WindCompassTest {

    @Test
    public void sensorReadingsTurnTheWindArrowToTheHeading() throws InterruptedException {
        WindSection wind = windSection();
        SensorManager sensors = (SensorManager) wind.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        wind.compassLayout.performClick();
        assertNotNull(wind.roamClient);

        // Lying flat, with magnetic north to the device's left: the top points east, heading 90.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-30f, 0f, -40f}).build());
        assertEquals(-90f, wind.compassRoseDrawable.state.angle, 0.01f);
        assertEquals(wind.windDirection.intValue() - 90, wind.windSpeedDrawable.state.rotation, 0.01f);
    }

    @Test
    public void withoutTheSensorsATapLeavesTheArrowOnTheForecastDirection() throws InterruptedException {
        WindSection wind = windSection();
        wind.compassLayout.performClick();
        assertNull(wind.roamClient);
        assertEquals(wind.windDirection.intValue(), wind.windSpeedDrawable.state.rotation, 0.01f);
    }

    /** The wind section of the detailed forecast, with a place's forecast loaded. */
    private static WindSection windSection() throws InterruptedException {
        PlaceTO place = new PlaceTO();
        place.name = "Wellington";
        place.xid = place.name;
        place.origin = PlaceTO.PlaceOrigin.OTHER;
        place.timeZone = "Pacific/Auckland";
        place.location = new GeoPoint(-41.29, 174.78, 20.0);
        AppContext.getInstance().savePlace(place);
        AppContext.getInstance().state.setSelectedPlace(place);
        AppContext.getInstance().state.tipsSeenWind = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertNotNull(AppContext.getInstance().state.getCurrentPlaceForecastData());
        DetailedForecastTopView top = (DetailedForecastTopView) activity.currentTopView;
        top.pager.setCurrentItem(top.pager.getCurrentItem() + 1);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < top.pager.getChildCount(); i++) {
            if (top.pager.getChildAt(i) instanceof WindSection) {
                return (WindSection) top.pager.getChildAt(i);
            }
        }
        throw new AssertionError("no wind section");
    }
}
