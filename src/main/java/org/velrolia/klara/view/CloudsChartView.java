/*
 * Draws a cloud-cover chart in one of two layouts chosen by displayMode, which the constructor
 * reads from theme attributes. updateTemperatureGradient turns the high, medium and low cloud
 * series into Path objects and ruler positions kept in fields. drawChart later paints those
 * fields, so it must run after that update. Mode 0 stacks the three layers around a shared centre
 * line and outlines them with linePath. Any other mode draws each layer as a mirrored band in its
 * own strip, with labelled height rulers. Both modes draw the time grid and weather icons first
 * and precipitation last.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;

import org.velrolia.klara.AttrIdGroups;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.StyleUtil;

/**
 * Chart of high, medium and low cloud cover, drawn either as stacked layers or as
 * three separate bands with a height ruler.
 */
public class CloudsChartView extends NewChartView {

    public final int cloudColorHigh;
    public final int cloudColorMedium;
    public final int cloudColorLow;
    public final Paint rulerTextPaint, rulerFillPaint;
    /**
     * Compared against DISPLAY_MODE_DAY in both drawChart and updateTemperatureGradient, so after
     * changing it the paths must be rebuilt before the next draw.
     */
    public int displayMode = 0;
    public int highBandTop;
    public int lowBandBottom;

    /**
     * y-coordinates of ruler labels on y-axis (ground, 2 km and 6.5 km)
     */
    public int groundRulerY,
            twoKmRulerY,
            sixPointFiveKmRulerY;

    public CloudsChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int colorText;
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, AttrIdGroups.attrIdsB,
                0, 0);
        try {
            cloudColorHigh = ta.getInt(3, 0xffe0e0e0);
            cloudColorMedium = ta.getInt(5, 0xffa0a0a0);
            // The medium-cloud colour is also the stroke colour of the outline drawn over the
            // stacked layers, and the corner effect with radius 20 rounds the joints between
            // forecast steps.
            linePaint.setColor(cloudColorMedium);
            linePaint.setPathEffect(new CornerPathEffect(20));
            cloudColorLow = ta.getInt(4, 0xff707070);
            colorText = ta.getInt(1, 0xff000000);

            // 0 draws stacked layers, other values draw separate bands
            displayMode = ta.getInteger(0, 0);

        } finally {
            ta.recycle();
        }

        // Set text labels for perceivable ruler on y-axis
        rulerTextPaint = new Paint();
        rulerTextPaint.setColor(colorText);
        rulerTextPaint.setTextSize(10 * density);
        rulerTextPaint.setAntiAlias(true);

        rulerFillPaint = new Paint();
        rulerFillPaint.setColor(0x80ffffff);
        rulerFillPaint.setStyle(Paint.Style.FILL);
        rulerFillPaint.setAntiAlias(true);

        cloudFillPaint = new Paint();
        // Uses the same corner radius as the outline, so the filled layers and their outline round
        // their corners alike.
        cloudFillPaint.setPathEffect(new CornerPathEffect(20));
        cloudFillPaint.setAntiAlias(true);
        cloudFillPaint.setStyle(Paint.Style.FILL);

    }

    public final Paint cloudFillPaint;

    public Path cloudPathTop;
    public Path cloudPathMiddle;
    public Path cloudPathBottom;

    public Pair<Path, Path> highCloudBands;
    public Pair<Path, Path> mediumCloudBands;
    public Pair<Path, Path> lowCloudBands;

    @Override
    public final void drawChart(Canvas canvas) {
        super.drawTimeGrid(canvas);

        drawWeatherIcons(canvas);

        // In stacked mode the layers are filled high, then medium, then low, and the outline is
        // stroked last so it stays visible over the fills.
        if (displayMode == DISPLAY_MODE_DAY) {

            cloudFillPaint.setColor(StyleUtil.addColorTransparency(cloudColorHigh, 0.4f));
            canvas.drawPath(cloudPathTop, cloudFillPaint);
            cloudFillPaint.setColor(StyleUtil.addColorTransparency(cloudColorMedium, 0.4f));
            canvas.drawPath(cloudPathMiddle, cloudFillPaint);
            cloudFillPaint.setColor(StyleUtil.addColorTransparency(cloudColorLow, 0.4f));
            canvas.drawPath(cloudPathBottom, cloudFillPaint);

            canvas.drawPath(linePath, linePaint);
        } else {
            // In band mode each layer has a top half path and a bottom half path, and both are
            // filled with the layer's colour.
            cloudFillPaint.setColor(StyleUtil.addColorTransparency(cloudColorHigh, 0.4f));
            canvas.drawPath(highCloudBands.first, cloudFillPaint);
            canvas.drawPath(highCloudBands.second, cloudFillPaint);
            cloudFillPaint.setColor(StyleUtil.addColorTransparency(cloudColorMedium, 0.4f));
            canvas.drawPath(mediumCloudBands.first, cloudFillPaint);
            canvas.drawPath(mediumCloudBands.second, cloudFillPaint);
            cloudFillPaint.setColor(StyleUtil.addColorTransparency(cloudColorLow, 0.4f));
            canvas.drawPath(lowCloudBands.first, cloudFillPaint);
            canvas.drawPath(lowCloudBands.second, cloudFillPaint);

            int rh = 12; // ruler height
            int rw = 33; // ruler width
            int rc = 0;  // ruler corner x
            // Each ruler label gets a 33 by 12 dp backing box at the left edge that ends one pixel
            // above its ruler y. At density 2 that box spans x 0 to 66 and y from rulerY-24 to
            // rulerY-1.
            canvas.drawRect(rc, groundRulerY-(rh*density), rc+(rw*density), groundRulerY-1, rulerFillPaint);
            canvas.drawRect(rc, twoKmRulerY-(rh*density), rc+(rw*density), twoKmRulerY-1, rulerFillPaint);
            canvas.drawRect(rc, sixPointFiveKmRulerY-(rh*density), rc+(rw*density), sixPointFiveKmRulerY-1, rulerFillPaint);

            // Text starts 2 dp in from the box edge, with its baseline 3 dp above the ruler y so
            // it sits inside the box.
            float ltw = rc + (2 * density);
            canvas.drawText("0 km", ltw, groundRulerY - (3 * density), rulerTextPaint);
            canvas.drawText("2 km", ltw, twoKmRulerY - (3 * density), rulerTextPaint);
            canvas.drawText("6.5 km", ltw, sixPointFiveKmRulerY - (3 * density), rulerTextPaint);
        }

        // Precipitation is painted after the clouds and rulers, so it lies on top of them.
        drawPrecipitation(canvas, precipTop, plotBottom);
    }

    /**
     * Mode value for the stacked layout; it equals the default the constructor reads.
     */
    private static final int DISPLAY_MODE_DAY = 0;

    @Override
    public final void updateTemperatureGradient() {
        if (displayMode == DISPLAY_MODE_DAY) {

            MeteogramData meteogramData = data.getMeteogramData();
            int pc = meteogramData.getForecastLength();

            // y0 is the top of the cloud area, and y1 sits 10 dp above the height that precipScale
            // gives for the largest precipitation total. Their midpoint y is where the stack is
            // centred.
            int y0 = (int) gradientTop;
            int y1 = (int) (plotBottom - (precipScale(precipTop, bottomEdge) *
                    meteogramData.max(MeteogramParameter.PRECIPITATION_TOTAL)) - 10 * density);

            // h0, half the height between y0 and precipTop, is the pixel height of a stack whose
            // three values sum to 3.
            float h0 = (precipTop - y0) / 2f;
            float y = (y1 - y0) / 2f + y0;

            float[] cloudsHigh = meteogramData.getParameterValues().get(MeteogramParameter.CLOUDS_HIGH);
            float[] cloudsLow = meteogramData.getParameterValues().get(MeteogramParameter.CLOUDS_LOW);
            float[] cloudsMedium = meteogramData.getParameterValues().get(MeteogramParameter.CLOUDS_MEDIUM);
            float[] ytop = new float[pc];
            float[] ybottom = new float[pc];
            float[] ytoplm = new float[pc];
            float[] ybottomlm = new float[pc];


            // stack the low, medium and high layers upwards from the bottom edge
            for (int i = 0; i < pc; i++) {
                // Each value is divided by 3, and a stack of total height (high+medium+low)*h0 is
                // centred on y. Example with h0 = 100, y = 200, high 0.6, medium 0.3 and low 0:
                // ybottom = 215, ybottomlm = 215, ytoplm = 205 and ytop = 185. That gives the low
                // layer no thickness, the medium layer 10 px and the high layer 20 px.
                float high = cloudsHigh[i] / 3f;
                float medium = cloudsMedium[i] / 3f;
                float low = cloudsLow[i] / 3f;
                ybottom[i] = (high + medium + low) * h0 / 2f + y;
                ybottomlm[i] = ybottom[i] - low * h0;
                ytoplm[i] = ybottomlm[i] - medium * h0;
                ytop[i] = ytoplm[i] - high * h0;
            }

            float xstep = stepWidth;

            cloudPathTop = new Path();
            cloudPathMiddle = new Path();
            cloudPathBottom = new Path();
            linePath = new Path();

            // All paths start at x 0 and read index 0, so at least one forecast point is needed.
            cloudPathTop.moveTo(0, ytop[0]);
            cloudPathMiddle.moveTo(0, ytoplm[0]);
            cloudPathBottom.moveTo(0, ybottomlm[0]);
            linePath.moveTo(0, ytop[0]);

            // The forward pass traces each layer's upper edge from left to right.
            for (int i = 1; i < pc; i++) {
                cloudPathTop.lineTo(i * xstep, ytop[i]);
                cloudPathMiddle.lineTo(i * xstep, ytoplm[i]);
                cloudPathBottom.lineTo(i * xstep, ybottomlm[i]);
                linePath.lineTo(i * xstep, ytop[i]);
            }

            // The return pass traces each layer's lower edge from right to left, so close() joins
            // the ends into a filled shape. The outline instead jumps with moveTo at the right end
            // and is never closed. It therefore strokes only the top and bottom of the whole
            // stack, with no vertical ends.
            for (int i = pc - 1; i >= 0; i--) {
                cloudPathTop.lineTo(i * xstep, ytoplm[i]);
                cloudPathMiddle.lineTo(i * xstep, ybottomlm[i]);
                cloudPathBottom.lineTo(i * xstep, ybottom[i]);
                if (i < pc - 1)
                    linePath.lineTo(i * xstep, ybottom[i]);
                else
                    linePath.moveTo(i * xstep, ybottom[i]);
            }

            cloudPathTop.close();
            cloudPathMiddle.close();
            cloudPathBottom.close();

        } else {
            // Band mode takes the area between gradientTop and precipTop, less 10 dp at each end,
            // and splits it into three bands of equal height separated by 10 dp gaps.
            int cloudBandsTop = (int) (gradientTop + 10 * density);
            int cloudBandsBottom = (int) (precipTop - 10 * density);
            int cloudBandsSpacing =  (int) (10 * density);
            int cloudBandsTotalHeight = cloudBandsBottom - cloudBandsTop;
            // Band height is one fifth of the area less one gap, or one quarter less a gap when
            // that result is below 10 px. At density 2 a total of 300 gives 60 - 20 = 40. A total
            // of 120 gives 4, so it becomes 30 - 20 = 10.
            int cloudBandH = (cloudBandsTotalHeight / 5) - cloudBandsSpacing;
            if (cloudBandH < 10) {
                cloudBandH = (cloudBandsTotalHeight / 4) - cloudBandsSpacing;
            }
            // The bands run high, medium, low from the top, and each starts one gap below the
            // previous band's bottom.
            highBandTop = cloudBandsTop + cloudBandsSpacing;
            int highBandBottom = highBandTop + cloudBandH;
            int mediumBandTop = highBandBottom + cloudBandsSpacing;
            int mediumBandBottom = mediumBandTop + cloudBandH;
            int lowBandTop = mediumBandBottom + cloudBandsSpacing;
            lowBandBottom = lowBandTop + cloudBandH;

            // Each ruler y lies half a gap below its band: ground under the low band, 2 km under
            // the medium band and 6.5 km under the high band. The label box drawn above it
            // therefore overlaps the band's lower edge.
            groundRulerY = lowBandBottom + (cloudBandsSpacing / 2);
            twoKmRulerY = mediumBandBottom + (cloudBandsSpacing / 2);
            sixPointFiveKmRulerY = highBandBottom + (cloudBandsSpacing / 2);

            final MeteogramData meteogramData = data.getMeteogramData();
            final float[] cloudsHigh = meteogramData.getParameterValues().get(MeteogramParameter.CLOUDS_HIGH);
            final float[] cloudsLow = meteogramData.getParameterValues().get(MeteogramParameter.CLOUDS_LOW);
            final float[] cloudsMedium = meteogramData.getParameterValues().get(MeteogramParameter.CLOUDS_MEDIUM);

            highCloudBands = buildCloudBands(cloudsHigh, highBandTop, highBandBottom);
            mediumCloudBands = buildCloudBands(cloudsMedium, mediumBandTop, mediumBandBottom);
            lowCloudBands = buildCloudBands(cloudsLow, lowBandTop, lowBandBottom);
        }
    }

    /**
     * Builds two closed shapes mirrored about the band's centre line zeroY, each reaching value
     * times the half height away from it. A value of 1 fills the whole band, and 0 collapses to
     * the line. Example: bandTop 100 and bandBottom 140 give zeroY 120 and half height 20, so 0.5
     * spans 110 to 130. The parameter shadows the data field and must hold at least one value.
     */
    public final Pair<Path, Path> buildCloudBands(float[] data, int bandTop, int bandBottom) {
        int zeroY = (bandBottom + bandTop) / 2;
        final Path topBand = new Path();
        // The edges start at x -10 and end at plotWidth + 10, holding the first and last values
        // flat, so the corners where each shape drops to zeroY lie outside the plotted x range.
        topBand.moveTo(-10, zeroY - data[0] * (zeroY - bandTop));
        for (int i = 0; i < data.length; i++) {
            final float x = i * stepWidth;
            final float value = zeroY - data[i] * (zeroY - bandTop);
            topBand.lineTo(x + 0, value);
        }
        topBand.lineTo(plotWidth + 10, zeroY - data[data.length - 1] * (zeroY - bandTop));
        topBand.lineTo(plotWidth + 10, zeroY);
        topBand.lineTo(-10, zeroY);
        topBand.close();
        final Path bottomBand = new Path();
        bottomBand.moveTo(-10, zeroY + data[0] * (zeroY - bandTop));
        for (int i = 0; i < data.length; i++) {
            final float x = i * stepWidth;
            final float value = zeroY + data[i] * (zeroY - bandTop);
            bottomBand.lineTo(x + 0, value);
        }
        bottomBand.lineTo(plotWidth + 10, zeroY + data[data.length - 1] * (zeroY - bandTop));
        bottomBand.lineTo(plotWidth + 10, zeroY);
        bottomBand.lineTo(-10, zeroY);
        bottomBand.close();

        return new Pair<>(topBand, bottomBand);
    }

}
