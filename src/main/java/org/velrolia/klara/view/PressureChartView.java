/*
 * Draws a pressure curve with a gradient-filled area and, when the showHumidity attribute allows,
 * a humidity curve, each with value labels. updateTemperatureGradient reads both series, records
 * whether each exists, scales them into pixel points, builds the paths and label lists, and sets
 * the gradient shader. drawChart paints only what those flags allow, so it must run after that
 * update. With humidity shown, the humidity curve takes the upper half of the area and pressure
 * the lower half.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;

import java.util.List;

import org.velrolia.klara.AttrIdGroups;
import org.velrolia.klara.common.LoadPlacesTask;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.StyleUtil;

public class PressureChartView extends NewChartView {

    /**
     * Read from attribute 3, defaulting to true; it decides both the vertical split in
     * updateTemperatureGradient and whether humidity is drawn.
     */
    public final boolean showHumidity;
    public final int gradientTopColor;
    public final int gradientBottomColor;

    /**
     * Paints for the pressure gradient fill, the pressure line and the humidity line
     */
    public final Paint gradientFillPaint, pressureLinePaint, humidityLinePaint;

    public PressureChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,
                AttrIdGroups.attrIdsH, 0, 0);
        int c1;
        try {
            int c0 = ta.getInt(2, Color.CYAN);
            ta.getInt(1, Color.CYAN);
            // Both gradient colours come from the same attribute colour. The top colour passes
            // through addColorTransparency with .2, and the bottom colour passes through it again
            // with .5.
            c1 = StyleUtil.addColorTransparency(c0, .2f);
            gradientTopColor = c1;
            gradientBottomColor = StyleUtil.addColorTransparency(c1, .5f);

            c1 = ta.getInt(0, Color.BLUE);
            linePaint.setColor(c1);
            showHumidity = ta.getBoolean(3, true);
        } finally {
            ta.recycle();
        }

        // The copies start with the base paints' settings, so later shader and colour changes do
        // not touch fillPaint or linePaint.
        gradientFillPaint = new Paint(this.fillPaint);
        pressureLinePaint = new Paint(this.linePaint);
        pressureLinePaint.setColor(gradientTopColor);
        humidityLinePaint = new Paint(this.linePaint);
        humidityLinePaint.setColor(c1);
    }

    @Override
    public final void drawChart(Canvas canvas) {
        drawTimeGrid(canvas);
        drawWeatherIcons(canvas);
        if (hasPressure) {
            // The path built against plotBottom is filled with the gradient paint, and the one
            // built against bottom is stroked with the line paint.
            canvas.drawPath(pressureLinePath, gradientFillPaint);
            canvas.drawPath(pressureFillPath, pressureLinePaint);
        }
        if (showHumidity && hasHumidity) {
            canvas.drawPath(humidityPath, humidityLinePaint);
        }
        drawPrecipitation(canvas, precipTop, plotBottom);
        if (hasPressure) {
            // Labels are drawn after precipitation so they stay on top of it.
            drawValueLabels(canvas, pressureBands.first, pressureBands.second);
        }
        if (showHumidity && hasHumidity) {
            drawValueLabels(canvas, humidityBands.first, humidityBands.second);
        }
    }


    public Path pressureLinePath, pressureFillPath, humidityPath;
    public Pair<List<Point>, List<String>> pressureBands, humidityBands;
    public boolean hasPressure, hasHumidity;

    @Override
    public final void updateTemperatureGradient() {
        final MeteogramData meteogramData = data.getMeteogramData();
        float[] pressureValues = meteogramData.getParameterValues().get(MeteogramParameter.PRESSURE);
        float[] humidityValues = meteogramData.getParameterValues().get(MeteogramParameter.HUMIDITY);
        // A missing series only clears its flag. The matching paths keep their earlier values and
        // are skipped when drawing.
        hasPressure = pressureValues != null;
        hasHumidity = humidityValues != null;

        float centralY, chartHeight;
        int pressureCenter, humidityCenter, top, bottom;
        final float pad = 20*density;
        if (showHumidity) {
            // With humidity, three 20 dp pads go above, between and below two charts of equal
            // height. Example with gradientTop 0, precipTop 400 and density 2: pad is 40 and
            // chartHeight is 140. Pressure then spans 220 to 360 around centre 290, and humidity
            // is centred at 110, spanning 40 to 180.
            chartHeight = ((precipTop - gradientTop) - 3 * pad) / 2;
            bottom = (int)(precipTop - pad);
            top = (int)(bottom - chartHeight);
            centralY = chartHeight / 2;
            pressureCenter = top + (int)centralY;
        } else {
            // Without humidity, pressure uses the space from dataTop down to 20 dp above
            // plotBottom.
            top = (int)dataTop;
            bottom = (int) (plotBottom-20*density);
            chartHeight = bottom - top;
            centralY = chartHeight / 2;
            pressureCenter = top + (int)centralY;
        }
        humidityCenter = (int) (gradientTop + pad + (chartHeight / 2));

        if (hasPressure) {
            // pressure line, points and label bands
            Point[] pressurePoints = new Point[pointCount];
            float maxAlt = meteogramData.max(MeteogramParameter.PRESSURE);
            float minAlt = meteogramData.min(MeteogramParameter.PRESSURE);
            float meanAlt = (maxAlt + minAlt) / 2f;
            // The range has a floor of 10 so a nearly flat series is not stretched over the whole
            // height. For max 1015 and min 1012 the scale is chartHeight / 10 rather than
            // chartHeight / 3.
            float altitudeRange = Math.max(maxAlt - minAlt, 10f);
            float altitudeScale = chartHeight / altitudeRange;
            for (int i = 0; i < pointCount; i++) {
                int pointX = (int)(i * stepWidth + 0);
                final float value = pressureValues[i];
                float pointY = android.telephony.a.d(meanAlt, value, altitudeScale, pressureCenter);
                pressurePoints[i] = new Point(pointX, (int) pointY);
            }
            pressureLinePath = buildPath(plotBottom, pressurePoints, true);
            pressureFillPath = buildPath(bottom, pressurePoints, false);
            pressureBands = computeLabels(pressureValues, pressurePoints, pressureFillPath,
                    new io.reactivex.internal.functions.a(22, this));
        }
        if (hasHumidity) {
            // humidity line, points and labels band
            Point[] humidityPoints = new Point[pointCount];
            float maxAlt = meteogramData.max(MeteogramParameter.HUMIDITY);
            float minAlt = meteogramData.min(MeteogramParameter.HUMIDITY);
            float meanAlt = (maxAlt + minAlt) / 2f;
            // Humidity uses a floor of 0.5 for the same reason.
            float altitudeRange = Math.max(maxAlt - minAlt, 0.5f);
            float altitudeScale = chartHeight / altitudeRange;
            for (int i = 0; i < pointCount; i++) {
                int pointX = (int)(i * stepWidth + 0);
                final float value = humidityValues[i];
                float pointY = android.telephony.a.d(meanAlt, value, altitudeScale, humidityCenter);
                humidityPoints[i] = new Point(pointX, (int) pointY);
            }
            humidityPath = buildPath(plotBottom, humidityPoints, false);
            humidityBands = computeLabels(humidityValues, humidityPoints, humidityPath,
                    new LoadPlacesTask(6));
        }

        // The gradient runs vertically from the chart top to plotBottom, starting with
        // gradientBottomColor and ending with gradientTopColor. CLAMP repeats the end colours
        // outside that span.
        final float startY = top;
        final float endY = plotBottom;
        final LinearGradient gradient = new LinearGradient(
                0, startY, 0, endY,
                gradientBottomColor, gradientTopColor, Shader.TileMode.CLAMP);
        gradientFillPaint.setShader(gradient);
        // The stroke paint drops any shader and switches to gradientBottomColor, replacing the
        // colour set in the constructor.
        pressureLinePaint.setShader(null);
        pressureLinePaint.setColor(gradientBottomColor);
    }
}
