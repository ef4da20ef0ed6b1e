/*
 * Shows the wind for the selected forecast step: a speed level taken from resource limits drives
 * the description text and the rose drawable, the speed is shown in the user's units, and the
 * arrow turns to the wind direction. Tapping the rose starts or stops orientation tracking. While
 * tracking runs, smoothed azimuth readings rotate the compass background and the arrow together.
 * The op field marks the running state, and tracking pauses on detach and resumes on the next
 * attach.
 */
package org.velrolia.klara.sectionviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.velrolia.klara.R;
import org.velrolia.klara.RotateDrawable;
import org.velrolia.klara.WindDrawable;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.IForecastData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.RollingEngle;
import org.velrolia.klara.common.UnitConverter;
import org.velrolia.klara.sensor.OrientationProvider;
import org.velrolia.lib.widget.ColorImageView;

public class WindView extends SectionView {

    public WindView(Context context, AppContext appContext) {
        super(context, appContext);
    }

    TextView wText;
    WindDrawable mrd;
    RotateDrawable compass;
    ImageView windirVW;
    ColorImageView windirbgVW;
    FrameLayout windirLayoutVW;
    TextView windSpeedView;
    int[] windSpeedColors;

    @Override
    public void initSectionView() {
        windirVW = (ImageView) findViewById(R.id.wind_compas);
        windirbgVW = (ColorImageView) findViewById(R.id.wind_compas_bg);
        windirLayoutVW = (FrameLayout) findViewById(R.id.wind_compas_layout);

        // The drawables are created here, so syncStateWithContext and refreshWindDirection rely on
        // initSectionView having run first.
        mrd = new WindDrawable(getResources(), getContext().getTheme());
        windirVW.setImageDrawable(mrd);


        compass = new RotateDrawable(getResources(), getResources().getDrawable(R.drawable.wind_compas_bg));

        windirbgVW.setImageDrawable(compass);
        wText = (TextView) findViewById(R.id.wind_text);

        windSpeedView=(TextView)findViewById(R.id.windSpeed);

        // tapping the wind rose switches the compass on and off
        windirLayoutVW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCompass();
            }
        });
    }


    /**
     * Non-null while tracking is on; toggleCompass, the lifecycle hooks and setCompassBearing all
     * test it.
     */
    OrientationProvider op;

    private void toggleCompass() {
        if (op == null) {
            startCompass();
        } else {
            stopCompass();
        }
    }

    /**
     * Set when the view is detached with tracking on, so the next attach restarts it; it is
     * cleared before restarting so that this happens once.
     */
    boolean resumeCompass;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeCompass && op == null) {
            resumeCompass = false;
            startCompass();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (op != null) {
            stopCompass();
            resumeCompass = true;
        }
        super.onDetachedFromWindow();
    }

    private void stopCompass() {
        if (op != null) {
            op.stopOrientationProvider();
            op = null;
            // A zero bearing followed by a refresh leaves the compass north-up and the arrow at
            // the raw forecast direction.
            compasBearing = 0f;
            refreshWindDirection();
        }
    }

    private void startCompass() {
        try {
            op = new OrientationProvider(getContext());
            op.startOrientationProvider(new OrientationProvider.OrientationCallback() {
                @Override
                public void onOrientation(float f) {
                    setCompassBearing(f);
                }
            });
        } catch (OrientationProvider.OrientationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Degrees of smoothed change below which a new bearing is not applied.
     */
    private int BEARING_DEV = 2;


    RollingEngle r = new RollingEngle(20);
    Float compasBearing = 0f;

    private void setCompassBearing(Float f) {
        if (op == null) {
            return;
        }
        r.add(f);
        Float az = (float) r.getAverage();
        // ignore changes smaller than BEARING_DEV degrees
        if (compasBearing != null && ((az - BEARING_DEV < compasBearing) && (az + BEARING_DEV > compasBearing))) {
            return;
        }
        // With compasBearing at 90, an average of 91.5 is dropped, while 92 fails the strict bound
        // 90 < 90 and is applied here.
        compasBearing = az;
        refreshWindDirection();
    }

    Float windDirection = 0f;

    @Override
    public void syncStateWithContext() {
        super.syncStateWithContext();
        IForecastData forecastData = getForecastData();
        if (forecastData == null || forecastData.getForecastLength() == 0) {
            return;
        }
        int index = appContext.getAppState().getSelectedIndex();
        // Clamps the selected index to the last step, so index 30 on a 24-step forecast reads step
        // 23.
        index = Math.min(index, forecastData.getForecastLength() - 1);

        float windSpeed = forecastData.getParamValue(index, MeteogramParameter.WIND_SPEED);
        TypedArray limits = getResources().obtainTypedArray(R.array.wind_intensity_limits);
        int windSpeedLevel = 0;
        // Takes the highest index whose limit the speed exceeds, so with limits 0, 5, 10 a speed
        // of 7 gives level 1, and a speed above no limit stays at 0. The level also indexes
        // wind_desc, which needs an entry for each limit.
        for (int i = limits.length() - 1; i >= 0; i--) {
            if (windSpeed > limits.getFloat(i, 0)) {
                windSpeedLevel = i;
                break;
            }
        }
        limits.recycle();
        mrd.setSpeed(windSpeedLevel);

        windDirection = forecastData.getParamValue(index, MeteogramParameter.WIND_DIRECTION);
        refreshWindDirection();

        wText.setText(getResources().getTextArray(R.array.wind_desc)[windSpeedLevel]);

        UnitConverter.Value val = unitConverter.getWindSpeed(windSpeed);
        windSpeedView.setText(val.format(getContext()));

    }

    private void refreshWindDirection() {
        if (compasBearing == null || windDirection == null) {
            return;
        }
        // Both drawables turn by minus the bearing, and the arrow also adds the wind direction. A
        // bearing of 90 with wind 180 gives -90 for the compass and 90 for the arrow. intValue
        // truncates both values to whole degrees.
        compass.setDirection(-compasBearing.intValue());
        mrd.setDirection((-compasBearing.intValue() + windDirection.intValue()));

    }

    @Override
    public int getChartLayout() {
        return R.layout.chart_wind;
    }

    @Override
    public int getLayout() {
        return R.layout.section_wind;
    }


}
