/*
 * Renders a weather forecast chart into an offscreen bitmap and shows it as the view's image: a
 * smoothed temperature curve with a coloured fill, grid lines and day bands, weather icons,
 * precipitation bars and value labels. Styling is read once from theme attributes in the
 * constructor. Geometry is computed in updateLayout, which runs once both data and a size are
 * known, through setChartData or onSizeChanged. updateLayout sets the plot bounds,
 * updateTemperatureGradient turns temperatures into points, paths, labels and shaders, and
 * drawChart layers the parts onto the bitmap. When showCurrent is set, the span before the current
 * time is then redrawn without colour. These steps pass their results through shared fields, so
 * the call order matters.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.velrolia.klara.AttrIdGroups;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.IconLayout;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.ValueFormatter;
import org.velrolia.klara.common.WeatherCondition;
import org.velrolia.klara.common.StyleUtil;

public class NewChartView extends AppCompatImageView {
    /**
     * Fraction of the span from plotTop to bottomEdge that is kept free below the temperature
     * baseline tempBottomY.
     */
    public final float bottomRatio;
    public final Paint bandPaint;
    /**
     * Alpha at the top of the temperature fill, at the height of the highest temperature;
     * warmAlpha is used at the bottom edge.
     */
    public final float coldAlpha;
    public final Paint currentPaint;
    public final float density;
    public final float gradientBottomOffset;
    public final float gradientOffset;
    public final Paint gridPaint;
    public final float gridSpacing;
    public final float gridWidth;
    /**
     * Period of the diagonal rain/snow stripes for mixed precipitation; the default is 3 dp.
     */
    public final float hatchSize;
    public final boolean hideIcons;
    public final ForecastCache iconProvider;
    public final float iconSize;
    public final float iconSpacing;
    public final Paint labelPaint;
    public final boolean showLabels;
    public final float labelSize;
    public final float labelMargin;
    public final float labelPadding;
    /**
     * 1 keeps only labels placed above the curve, 2 keeps only those below, 4 puts every label
     * above, and any other value keeps both sides.
     */
    public final int labelMode;
    public final boolean adaptiveLayout;
    /**
     * Number of icon rows, 1 or 2. It is also a divisor when drawWeatherIcons computes columns,
     * and updateLayout overwrites it when adaptiveLayout is set.
     */
    public int iconLayout;
    public final Paint precipPaint;
    /**
     * Fraction of the plot height, measured from the bottom, given to precipitation bars.
     */
    public final float precipRatio;
    public final Paint valuePaint;
    public final Paint valueShadowPaint;
    public final int rainColor;
    public final int snowColor;
    public final int tempColdColor;
    public final int tempColor;
    public final float tempAlpha;
    public final int tempWarmColor;
    public final float warmAlpha;
    public final Paint iconPaint;
    public final int secondaryColor;
    public final float secondaryAlpha;
    public final Paint fillPaint;
    public final Paint linePaint;
    /**
     * Right limit that value labels are kept inside; it is the view width or one pixel less.
     */
    public int plotWidth;
    /**
     * Y of the chart bottom, equal to the view height.
     */
    public int plotBottom;
    public int pointCount;
    /**
     * Horizontal distance between neighbouring data points, width / (pointCount - 1), so the first
     * point sits at x 0 and the last at the right edge.
     */
    public float stepWidth;
    /**
     * Y of the top of the precipitation band; bars grow up from plotBottom toward it.
     */
    public int precipTop;
    /**
     * One pixel above plotBottom; the fill path is closed down to it and the temperature gradients
     * end there.
     */
    public int bottomEdge;
    /**
     * Y where the temperature scale floor is drawn; the floor is zero, or the lowest temperature
     * when that is negative.
     */
    public int tempBottomY;
    public float topMargin;
    /**
     * Top of the temperature scale, below the day labels, the icon rows and, outside
     * CloudsChartView, room for value labels.
     */
    public float plotTop;
    public Path fillPath;
    public Path linePath;
    /**
     * Screen positions of the temperature values, one per forecast step.
     */
    public Point[] points;
    /**
     * Anchor points and strings from computeLabels, drawn by drawValueLabels.
     */
    public Pair labels;
    public float gradientTop;
    public float dataTop;
    /**
     * Hour modulus for vertical grid lines; the value 6 draws a line at every hour divisible by
     * six.
     */
    public int tickInterval = 6;
    public boolean showCurrent = true;
    /**
     * Set on the first size change; until then setChartData only stores the data.
     */
    public boolean hasSize = false;
    public int height;
    public int width;
    /**
     * Forecast index of the current time; it places the dashed line and the first label and sets
     * the right edge of the greyed area.
     */
    public int currentIndex = 0;
    /**
     * Y of the zero temperature level, set by updateTemperatureGradient and read by drawTimeGrid.
     */
    public int tempZeroY = 0;
    /**
     * Chart input, set through setChartData; in edit mode updateLayout builds test data instead.
     */
    public MeteogramInput data;


    /**
     * Reads every style value once from the theme through AttrIdGroups.attrIdsG, with defaults
     * that are mostly scaled by density. The TypedArray is recycled in finally, so it is released
     * even if a read throws. The paints built afterwards sit in final fields, and the layout and
     * draw methods later only change their shaders, colours and stroke widths.
     */
    public NewChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, AttrIdGroups.attrIdsG, 0, 0);
        int rainColor2;
        int valueColor;
        int shadowColor;
        float labelSize2;
        float blobWidth;
        int tempColor2;
        int labelColor2;
        float dashWidth;
        float dashLength;
        try {
            tempWarmColor = array.getInt(37, -39424);
            tempColdColor = array.getInt(36, -9384961);

            coldAlpha = array.getFloat(9, 0.5f);
            warmAlpha = array.getFloat(8, 0.2f);

            rainColor = array.getInt(25, Color.BLUE);
            rainColor2 = array.getInt(26, Color.BLUE);
            snowColor = array.getInt(29, Color.WHITE);
            int snowColor2 = array.getInt(30, Color.DKGRAY);
            hatchSize = array.getDimension(31, density * 3.0f);
            precipRatio = array.getFloat(27, 0.33333334f);

            bottomRatio = array.getFloat(10, 0.2f);
            valueColor = array.getInt(20, Color.BLACK);
            shadowColor = array.getInt(22, Color.WHITE);
            labelMode = array.getInt(21, 3);
            float shadowRadius = array.getFloat(41, 0.85f);
            int labelMargin2 = array.getInt(39, 23);
            adaptiveLayout = array.getBoolean(38, false);
            float o2mWidth = array.getDimension(40, 4.0f * density);
            iconLayout = array.getInt(44, 1);
            labelSize2 = array.getDimension(24, density * 10.0f);
            blobWidth = array.getDimension(0, density * 1.5f);
            tempColor = array.getColor(12, Color.BLACK);
            tempColor2 = array.getColor(32, Color.BLACK);
            tempAlpha = array.getFloat(11, 1.0f);
            gridWidth = array.getDimension(16, 1.0f);
            gridSpacing = array.getDimension(15, 20.0f);
            secondaryAlpha = array.getFloat(1, 1.0f);
            secondaryColor = array.getColor(2, Color.BLACK);
            gradientOffset = array.getDimension(13, 0.0f);
            tickInterval = array.getInt(14, 6);
            gradientBottomOffset = array.getDimension(3, 0.0f);
            showLabels = array.getBoolean(33, false);

            labelColor2 = array.getColor(4, Color.BLACK);
            labelSize = array.getDimension(6, density * 12.0f);
            labelPadding = array.getDimension(5, density * 6.0f);

            hideIcons = array.getBoolean(17, false);
            showCurrent = array.getBoolean(7, false);
            dashWidth = array.getDimension(19, density);
            dashLength = array.getDimension(18, 5.0f * density);
            labelMargin = array.getDimension(23, density * 10.0f);
            iconSpacing = array.getDimension(42, density * 20.0f);
            iconSize = array.getDimension(43, density * 1.0f);
        } finally {
            array.recycle();
        }
        iconProvider = ForecastCache.sharedInstance;
        Paint blobPaint = new Paint();
        blobPaint.setColor(Color.WHITE);
        blobPaint.setTextSize(density * 10.0f);
        blobPaint.setTextAlign(Paint.Align.LEFT);
        Rect r = new Rect();
        blobPaint.getTextBounds("X", 0, 1, r);

        precipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        precipPaint.setStyle(Paint.Style.FILL);
        precipPaint.setColor(rainColor);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(rainColor2);
        Paint paint3 = new Paint();
        paint3.setStyle(Paint.Style.FILL);
        paint3.setColor(tempColor2);
        valuePaint = new Paint();
        valuePaint.setColor(valueColor);
        valuePaint.setTextSize(labelSize2);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valueShadowPaint = new Paint();
        valueShadowPaint.setColor(shadowColor);
        valueShadowPaint.setTextSize(labelSize2);
        valueShadowPaint.setAntiAlias(true);
        valueShadowPaint.setTextAlign(Paint.Align.CENTER);
        // The shadow copy is blurred by one dp; drawValueLabels draws it half a dp down and right,
        // under the text.
        valueShadowPaint.setMaskFilter(new BlurMaskFilter(density * 1.0f, BlurMaskFilter.Blur.NORMAL));

        Paint paint5 = new Paint();
        paint5.setColor(-2147418368);
        paint5.setStyle(Paint.Style.FILL_AND_STROKE);
        paint5.setAntiAlias(true);
        iconPaint = new Paint();
        iconPaint.setAlpha(220);
        iconPaint.setAntiAlias(true);
        new CornerPathEffect(60.0f);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.GREEN);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(blobWidth);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        Paint p2 = new Paint();
        p2.setStyle(Paint.Style.STROKE);
        p2.setStrokeWidth(2.0f);
        p2.setAntiAlias(false);
        p2.setColor(Color.GREEN);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(gridWidth);

        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dashes and gaps are both dashLength long, for the current-time line.
        currentPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0f));
        currentPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStrokeWidth(dashWidth);

        bandPaint = new Paint();
        bandPaint.setStyle(Paint.Style.FILL);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(labelColor2);
        p.setTextSize(labelSize);
        labelPaint = p;
    }

    // Places a value label above or below the point; skipped if it leaves the plot or overlaps an earlier label.
    public final void addLabel(Point p, float f, ValueFormatter valueFormatter, ArrayList<RectF> arrayList, Pair<List<Point>, List<String>> pair, boolean z) {
        int i = labelMode;
        if ((i == 2 && z) || (i == 1 && !z)) {
            return;
        }
        String formatValue = valueFormatter.formatValue(f);
        int i2 = 0;
        Rect rect = new Rect();
        valuePaint.getTextBounds(formatValue, 0, formatValue.length(), rect);
        Point point = new Point(p);
        float f2 = labelMargin;
        // When the label goes above, its baseline sits labelMargin over the point. When it goes
        // below, the baseline sits one text height plus the margin under the point, so the glyphs
        // start one margin below it. Mode 4 forces every label above.
        if (i == 4 || z) {
            point.y = (int) (point.y - f2);
        } else {
            point.y = (int) (point.y + (f2 + rect.height()));
        }
        // The collision box spans the text width plus one margin on each side, and runs from two
        // margins above the text top down to the baseline. Example: 20×10 text, margin 10 and
        // point (5,100) placed above give baseline 90 and box (-15,60)-(25,90).
        RectF rectF = new RectF((point.x - (rect.width() / 2)) - f2, (point.y - rect.height()) - (2.0f * f2), point.x + (rect.width() / 2) + f2, point.y);
        float f3 = rectF.left;
        // A box past the left edge is shifted right together with its point; in the example the
        // point moves to x 20 and the box to 0..40.
        if (f3 < 0.0f) {
            point.x = (int) (point.x - f3);
            rectF.offset(-f3, 0.0f);
        }
        // The same shift applies at the right edge, measured against plotWidth.
        if (rectF.right > plotWidth) {
            float f4 = rectF.right - plotWidth;
            point.x = (int) (point.x - f4);
            rectF.offset(-f4, 0.0f);
        }
        // The box can still be outside after both shifts only when it is wider than the plot, and
        // then the label is dropped.
        if (rectF.left < 0.0f || rectF.right > plotWidth) {
            return;
        }
        // Each new box is checked against every kept box, and the first overlap drops the label,
        // so labels added earlier win.
        int size = arrayList.size();
        while (true) {
            if (i2 >= size) {
                arrayList.add(rectF);
                pair.first.add(point);
                pair.second.add(formatValue);
                return;
            } else if (RectF.intersects(arrayList.get(i2), rectF)) {
                return;
            } else {
                i2++;
            }
        }
    }

    // Smooth curve through the points; when closed, it is extended past both ends and down to the given bottom.
    public final Path buildPath(float f, Point[] pointArr, boolean z) {
        Path path = new Path();
        Point point = null;
        // Interior points act as quadratic control points, and the curve runs through the
        // midpoints between neighbours. It touches the first and last data points but not, in
        // general, the interior ones. Example: (0,100),(50,80),(100,120) gives moveTo(0,100),
        // lineTo(25,90), quadTo(50,80,75,100) and a final lineTo(100,120). Midpoints use integer
        // division before conversion to float.
        for (int i = 0; i < pointArr.length; i++) {
            Point point2 = pointArr[i];
            if (i == 0) {
                path.moveTo(point2.x, point2.y);
            } else {
                float f2 = (point2.x + point.x) / 2;
                float f3 = (point2.y + point.y) / 2;
                if (i == 1) {
                    path.lineTo(f2, f3);
                } else {
                    path.quadTo(point.x, point.y, f2, f3);
                }
            }
            point = point2;
        }
        // The previous point is null only for an empty array, which yields an empty path.
        if (point != null) {
            path.lineTo(point.x, point.y);
        }
        // Closing extrapolates the last and first segments by a factor of (int) stepWidth, drops
        // to the given bottom y and runs across; filling closes the contour back to the first
        // point. This step needs at least two points. With the points above and stepWidth 50, the
        // right corner is (100 + 50·50, 120 + 40·50) = (2600, 2120) and the left corner is (0 −
        // 50·50, 100 − 20·50) = (−2500, −900).
        if (z) {
            int i2 = pointArr[pointArr.length - 1].x + ((pointArr[pointArr.length - 1].x - pointArr[pointArr.length - 2].x) * ((int) this.stepWidth));
            int i3 = pointArr[pointArr.length - 1].y + ((pointArr[pointArr.length - 1].y - pointArr[pointArr.length - 2].y) * ((int) this.stepWidth));
            float f4 = i2;
            path.lineTo(f4, i3);
            path.lineTo(f4, f);
            int i4 = pointArr[0].x - ((pointArr[1].x - pointArr[0].x) * ((int) this.stepWidth));
            float f5 = i4;
            path.lineTo(f5, f);
            path.lineTo(f5, pointArr[0].y + ((pointArr[1].y - pointArr[0].y) * ((int) this.stepWidth)));
        }
        return path;
    }

    // Labels the current value, the last value and every local extreme after the current one.
    public final Pair<List<Point>, List<String>> computeLabels(float[] fArr, Point[] pointArr, Path path, ValueFormatter valueFormatter) {
        int i;
        int i2 = 0;
        ArrayList<RectF> arrayList = new ArrayList<>();
        ArrayList<Point> arrayList2 = new ArrayList<>();
        ArrayList<String> arrayList3 = new ArrayList<>();
        Pair<List<Point>, List<String>> pair = new Pair<>(arrayList2, arrayList3);
        PathMeasure pathMeasure = new PathMeasure(path, false);
        // With fewer than two points the empty pair is returned; the last-label call below reads
        // index pointCount - 2.
        if (pointCount < 2) {
            return pair;
        }
        System.currentTimeMillis();
        Point[] pointArr2 = new Point[pointArr.length];
        float length = pathMeasure.getLength();
        // Samples the curve at every whole pixel of its length and takes data points in order. For
        // each point it keeps the first sample whose x lies 0 to 2 px right of that point. Labels
        // thus sit on the smoothed curve rather than at the raw data positions.
        if (length > 0.0f) {
            float[] fArr2 = new float[2];
            int i3 = 0;
            while (true) {
                float f = i3;
                if (f > length) {
                    break;
                }
                pathMeasure.getPosTan(f, fArr2, null);
                if (((int) fArr2[0]) >= pointArr[i2].x && ((int) fArr2[0]) <= pointArr[i2].x + 2) {
                    pointArr2[i2] = new Point((int) fArr2[0], (int) fArr2[1]);
                    i2++;
                }
                i3++;
            }
        }
        // Points that no sample matched, as when the path length is zero, keep their data
        // positions.
        if (i2 != pointArr.length) {
            while (i2 < pointArr.length) {
                pointArr2[i2] = pointArr[i2];
                i2++;
            }
        }
        // The current-time label is added first, placed above when the first value exceeds the
        // second. The last value follows, placed above when it fell in the last step. Because
        // addLabel rejects boxes that overlap earlier ones, these two take precedence over the
        // extremes.
        addLabel(pointArr2[this.currentIndex], fArr[this.currentIndex], valueFormatter, arrayList, pair, fArr[0] > fArr[1]);
        addLabel(pointArr2[pointCount - 1], fArr[pointCount - 1], valueFormatter, arrayList, pair, fArr[pointCount - 2] > fArr[pointCount - 1]);
        int i4 = currentIndex + 1;
        boolean z2 = false;
        while (true) {
            int i5 = i4;
            if (i5 < pointCount - 1) {
                Point point = pointArr[i5];
                if (i5 == 0) {
                    z2 = pointArr[1].y < point.y;
                    i = 0;
                } else if (i5 != pointCount - 1) {
                    // z2 records whether the curve rises next, meaning the next point is higher on
                    // screen. It starts false, so the first later point followed by a rise counts
                    // as a minimum and is labelled below. After that, maxima (labelled above) and
                    // minima alternate. Equal y values leave z2 unchanged and add no label.
                    // Direction is read from the data points, placement from the curve samples.
                    if (z2 && point.y < pointArr[i5 + 1].y) {
                        z2 = false;
                        i = 1;
                    } else if (!z2 && point.y > pointArr[i5 + 1].y) {
                        z2 = true;
                        i = 1;
                    } else {
                        i = 0;
                    }
                } else {
                    i = 0;
                }
                if (i != 0) {
                    addLabel(pointArr2[i5], fArr[i5], valueFormatter, arrayList, pair, !z2);
                }
                i4 = i5 + 1;
            } else {
                System.currentTimeMillis();
                return pair;
            }
        }
    }

    /**
     * Pixels per precipitation unit for a band from y i down to i2: the band height divided by the
     * largest total, with 1.2 as the smallest divisor. Example: a band from 233 to 300 (67 px)
     * with a maximum of 0.5 gives 67/1.2 ≈ 55.8 px per unit, so 0.5 draws about 27.9 px. A maximum
     * of 3.35 gives 20 px per unit and exactly fills the band.
     */
    public final float precipScale(int i, int i2) {
        return (i2 - i) / (data.getMeteogramData().max(MeteogramParameter.PRECIPITATION_TOTAL).floatValue() > 1.2f ? data.getMeteogramData().max(MeteogramParameter.PRECIPITATION_TOTAL).floatValue() : 1.2f);
    }

    /**
     * Paints layers back to front: grid and day bands, temperature fill, curve, icons,
     * precipitation bars, then value labels on top. fillPath, linePath and labels must already
     * have been built by updateTemperatureGradient.
     */
    public void drawChart(Canvas canvas) {
        if (data.forecastData == null) {
            return;
        }
        drawTimeGrid(canvas);
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(linePath, linePaint);
        drawWeatherIcons(canvas);
        drawPrecipitation(canvas, precipTop, plotBottom);
        Pair pair = labels;
        drawValueLabels(canvas, (List) pair.first, (List) pair.second);
    }

    /**
     * Draws the horizontal lines first. One pass over every forecast hour then draws the ticks,
     * the current-time line and the alternating day bands with their names.
     */
    public void drawTimeGrid(Canvas canvas) {
        Calendar instance = Calendar.getInstance();
        MeteogramData meteogramData = data.getMeteogramData();
        instance.setTime(meteogramData.getForecastTime());
        DateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        // With a zone set, both the hour arithmetic and the day names follow it; otherwise
        // Calendar and SimpleDateFormat use the default zone.
        if (data.timeZone != null) {
            instance.setTimeZone(data.timeZone);
            simpleDateFormat.setTimeZone(data.timeZone);
        }
        float f = tempZeroY;
        float f2 = plotBottom;
        // horizontal grid lines are aligned to the zero-degree line
        float f3 = f2 > f ? f + (((int) ((f2 - f) / gridSpacing)) * gridSpacing) : f;
        gridPaint.setStrokeWidth(gridWidth);
        while (f3 >= 0.0f) {
            canvas.drawLine(0.0f, f3, plotWidth, f3, gridPaint);
            f3 -= gridSpacing;
        }
        int forecastLength = meteogramData.getForecastLength() - 1;
        int forecastHours = meteogramData.getForecastStepHours() * forecastLength;
        // Pixels per hour. Example: width 479, 25 points and 1-hour steps give 480 / 24 / 1 = 20
        // px per hour, over a loop of 24 hours.
        float forecastLength3 = ((width + 1) / (meteogramData.getForecastLength() - 1.0f)) / meteogramData.getForecastStepHours();

        int i = 0;
        int i2 = 0;
        boolean z = true;
        String format = simpleDateFormat.format(instance.getTime());
        for (int i3 = 0; i3 < forecastHours; i3++) {
            i2 = instance.get(Calendar.HOUR_OF_DAY);
            int i4 = (int) (i3 * forecastLength3);
            // At the current hour the dashed line replaces the grid tick, and that hour is not
            // checked for a midnight boundary.
            if (showCurrent && i3 == currentIndex * meteogramData.getForecastStepHours()) {
                canvas.drawLine(i4, plotBottom, i4, 0.0f, currentPaint);
            } else {
                if (i2 % 6 == 0) {
                    // At midnight the span since the last boundary is closed: its band (on every
                    // other span) and the day name captured at its start are drawn. The new day's
                    // name is then captured and the span restarts here.
                    if (i2 == 0) {
                        gridPaint.setStrokeWidth(gridWidth);
                        drawDayLabel(canvas, i, i4, format, z);
                        format = simpleDateFormat.format(instance.getTime());
                        z = !z;
                        i = i4;
                    } else {
                        gridPaint.setStrokeWidth(gridWidth);
                    }
                }
                // Ticks fall on clock hours divisible by tickInterval in the calendar's zone, not
                // on forecast step boundaries.
                if (i2 % tickInterval == 0) {
                    canvas.drawLine(i4, 0.0f, i4, plotBottom, gridPaint);
                }
            }
            instance.add(Calendar.HOUR_OF_DAY, 1);
        }
        // i2 holds the hour of the last loop step; unless that hour was 0, the open span is closed
        // at the view's right edge.
        if (i2 != 0) {
            drawDayLabel(canvas, i, width, format, z);
        }
    }

    /**
     * beg and end are the x bounds of one day span, and flag chooses whether that span gets the
     * shaded band.
     */
    public final void drawDayLabel(Canvas canvas, float beg, float end, String dateStr, boolean flag) {
        if (flag) {
            canvas.drawRect(beg, 0.0f, end, plotBottom, bandPaint);
        }
        if (showLabels) {
            Rect rect = new Rect();
            String upperCase = dateStr.toUpperCase();
            labelPaint.getTextBounds(upperCase, 0, upperCase.length(), rect);
            // The name is upper-cased in the default locale and drawn only when the span is at
            // least its width plus labelPadding wide, so short partial days stay unlabelled. Its
            // baseline sits labelSize + labelPadding from the top, inside topMargin.
            if (end - beg >= rect.width() + labelPadding) {
                canvas.drawText(upperCase, beg + labelPadding, labelSize + labelPadding, labelPaint);
            }
        }
    }

    /**
     * The two lists are parallel, index for index, as addLabel builds them.
     */
    public final void drawValueLabels(Canvas canvas, List<Point> pointList, List<String> valueList) {
        for (int i = 0; i < pointList.size(); i++) {
            String text = valueList.get(i);
            // The shadow is drawn first, offset by half a dp, so the sharp text lands on top of
            // its blurred copy.
            canvas.drawText(text, pointList.get(i).x + Math.round(density * 0.5f), pointList.get(i).y + Math.round(density * 0.5f), valueShadowPaint);
            canvas.drawText(text, pointList.get(i).x, pointList.get(i).y, valuePaint);
        }
    }

    /**
     * Draws one bar per interval between points, rising from bottom y i2 by the scaled total; i
     * only feeds the scale.
     */
    public final void drawPrecipitation(Canvas canvas, int i, int i2) {
        float precipScale = precipScale(i, i2);
        float[] fArr = data.getMeteogramData().getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL);
        String[] weatherIconNames = data.getMeteogramData().getWeatherIconNames();
        float[] fArr2 = data.getMeteogramData().getParameterValues().get(MeteogramParameter.TEMPERATURE);
        int[] precipitationType = data.getMeteogramData().getPrecipitationType();
        // Each bar takes 90% of stepWidth from its interval's left point, leaving a 10% gap before
        // the next bar.
        float f = stepWidth * 0.9f;
        for (int i3 = 0; i3 < pointCount - 1; i3++) {
            float f2 = 0 + (i3 * stepWidth);
            float f3 = f2 + f;
            float f4 = precipScale * fArr[i3];
            float floatValue = (fArr2 == null || i3 >= fArr2.length) ? data.getMeteogramData().max(MeteogramParameter.TEMPERATURE).floatValue() : fArr2[i3];
            String iconName = (weatherIconNames == null || i3 >= weatherIconNames.length) ? "" : weatherIconNames[i3];
            // Type 3 is solid snowColor, type 2 is striped, and any other value is solid
            // rainColor. The solid cases clear the shader because precipPaint is reused across
            // bars.
            int i4 = precipitationType[i3];
            if (i4 == 3) {
                precipPaint.setShader(null);
                precipPaint.setColor(snowColor);
            } else if (i4 == 2) {
                // mixed precipitation is drawn as rain/snow stripes
                int[] iArr = {rainColor, rainColor, snowColor, snowColor};
                // Hard stops at 0.5 and REPEAT tiling along the diagonal from (0,0) to
                // (hatchSize,hatchSize) give alternating diagonal stripes, each half a period
                // wide. The stripes are positioned in canvas coordinates, not relative to each
                // bar.
                precipPaint.setShader(new LinearGradient(0.0f, 0.0f, hatchSize, hatchSize, iArr, new float[]{0.0f, 0.5f, 0.5f, 1.0f}, Shader.TileMode.REPEAT));
            } else {
                precipPaint.setShader(null);
                precipPaint.setColor(rainColor);
            }
            // The top is cast to int; a zero total gives an empty bar.
            canvas.drawRect(f2, (int) (i2 - f4), f3, i2, precipPaint);
        }
    }

    public final void drawWeatherIcons(Canvas canvas) {
        if (hideIcons) {
            return;
        }
        int length = data.forecastData.getWeatherIconNames().length;
        // Icons are spread evenly: as many slots of iconSpacing + iconSize as fit in the width,
        // with the leftover shared by count + 1 gaps. Example: width 400, iconSize 10 and
        // iconSpacing 60 give 390 / 70 → 5 icons, and a leftover of 40 / 6 ≈ 6.67, so f4 ≈ 16.67.
        float f = width - iconSize;
        float f2 = iconSpacing + iconSize;
        int iconCount = (int) (f / f2);
        float f4 = (f - (iconCount * f2)) / (iconCount + 1) + iconSize;
        // Two rows hold 2·count − 1 icons.
        if (iconLayout == 2) {
            iconCount = iconCount * 2 - 1;
        }

        for (int i1 = 0; i1 < iconCount; i1++) {
            int iconTop = (int) (topMargin + iconSize);
            int iconLeft = (int) f4;
            // two-row layout: odd icons are shifted right by half a slot, even icons go one row down
            if (iconLayout == 2) {
                if (i1 % 2 > 0) {
                    iconLeft += (int) ((iconSpacing + f4) / 2.0f);
                } else {
                    iconTop += (int) f2;
                }
            }
            // i1 / iconLayout is integer division, so in two rows each pair of icons shares a
            // column; the column pitch is iconSpacing + f4. Continuing the example with two rows:
            // icon 0 sits at x 16 in the lower row, icon 1 at 16 + 38 = 54 in the top row, and
            // icon 2 at 76.67 + 16 ≈ 92 in the lower row.
            int iconDest = (int) ((iconSpacing + f4) * (i1 / iconLayout) + iconLeft);
            // IconLayout.dataIndex picks the forecast entry for each slot; the night flag and icon
            // name are read at that index.
            int iconIndex = IconLayout.dataIndex(iconCount, length, iconLayout, i1);
            boolean isNight = data.forecastData.getIsNight()[iconIndex];
            String iconName = data.forecastData.getWeatherIconNames()[iconIndex];
            WeatherCondition condition = WeatherCondition.partly_cloud;
            if (iconName != null) {
                try {
                    condition = WeatherCondition.valueOf(iconName);
                } catch (Exception e) {
                    // unknown icon name: keep the default
                }
            }
            // Each bitmap is requested at iconSpacing pixels and centred in an iconSpacing square
            // at (iconDest, iconTop), so a bitmap of another size still ends up centred.
            Bitmap bitmap = iconProvider.getScaledIcon(condition, isNight, (int) iconSpacing);
            int iconPosX = (int) ((iconSpacing - bitmap.getWidth()) / 2.0f + iconDest);
            int iconPosY = (int) ((iconSpacing - bitmap.getHeight()) / 2.0f + iconTop);
            canvas.drawBitmap(bitmap, iconPosX, iconPosY, iconPaint);
        }
    }

    /**
     * Recomputes all geometry, rebuilds paths, shaders and labels, renders the chart into a fresh
     * bitmap and installs it. setChartData and onSizeChanged call it.
     */
    public final void updateLayout() {
        // The layout editor supplies no data, so test forecast data and the default zone are used.
        if (isInEditMode()) {
            AppContext appContext = new AppContext(getContext(), true);
            GeoPoint geopoint = new GeoPoint(51.0d, 14.0d);
            ForecastData testForecastData = ForecastData.getTestForecastData();
            AppState appState = appContext.state;
            MeteogramAdapter meteogramAdapter = new MeteogramAdapter(appState);
            TimeZone timeZone = TimeZone.getDefault();
            data = new MeteogramInput(testForecastData, meteogramAdapter, timeZone);
        }
        width = getWidth();
        int i = getHeight();
        height = i;

        if (adaptiveLayout) {
            // Uses two icon rows when the view is narrower than 1.2 times its height: 300×300
            // gives 1.0 and two rows, 600×300 gives 2.0 and one row.
            iconLayout = (float) width / height < 1.2f ? 2 : 1;
        }
        // Without forecast data or a size nothing is laid out or drawn, and the previous image
        // stays.
        if (data.forecastData == null || width == 0 || i == 0) {
            return;
        }
        MeteogramData meteogramData = data.getMeteogramData();
        int forecastLength = meteogramData.getForecastLength();
        pointCount = forecastLength;
        float f = width;
        int i2 = forecastLength - 1;
        stepWidth = f / i2;
        plotWidth = (int) ((i2 * stepWidth) + 0);
        currentIndex = meteogramData.getCurrentTimeIndex();
        plotBottom = height;
        topMargin = 0.0f;
        if (showLabels) {
            // Reserves room for the day names drawn by drawDayLabel: one text line with padding
            // above and below.
            topMargin = labelPadding * 2.0f + labelSize + 0.0f;
        }

        // Each icon row takes iconSpacing pixels.
        float top = topMargin + ((int) (hideIcons ? 0.0f : iconSpacing * iconLayout));
        plotTop = dataTop = top;
        if (!(this instanceof CloudsChartView)) {
            // leave room for the value labels above the curve
            Rect rect = new Rect();
            // The height of "8" measures one line of value labels.
            valuePaint.getTextBounds("8", 0, 1, rect);
            plotTop = labelMargin * 2.0f + rect.height() + plotTop;
        }
        gradientTop = plotTop;
        // Example: height 300, plotTop 100 and precipRatio 1/3 give precipTop = 300 − 200/3 ≈ 233.
        precipTop = (int) (plotBottom - ((plotBottom - plotTop) * precipRatio));
        bottomEdge = plotBottom - 1;
        // Continuing the example, bottomEdge 299 and bottomRatio 0.2 give tempBottomY = 299 −
        // 199·0.2 ≈ 259, so the temperature scale spans 100 to 259.
        tempBottomY = (int) (bottomEdge - ((bottomEdge - plotTop) * bottomRatio));

        // Grid lines and the current-time line shade from
        // StyleUtil.addColorTransparencyRelative(tempColor, tempAlpha) at gradientOffset to
        // tempColor at plotBottom; each paint gets its own shader instance.
        LinearGradient linearGradient = new LinearGradient(0.0f, gradientOffset, 0.0f, plotBottom, new int[]{StyleUtil.addColorTransparencyRelative(tempColor, tempAlpha), tempColor}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
        LinearGradient linearGradient2 = new LinearGradient(0.0f, gradientOffset, 0.0f, plotBottom, new int[]{StyleUtil.addColorTransparencyRelative(tempColor, tempAlpha), tempColor}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
        gridPaint.setShader(linearGradient);
        currentPaint.setShader(linearGradient2);
        // Day bands use the same scheme with secondaryColor, starting at gradientBottomOffset.
        bandPaint.setShader(new LinearGradient(0.0f, gradientBottomOffset, 0.0f, plotBottom, new int[]{StyleUtil.addColorTransparencyRelative(secondaryColor, secondaryAlpha), secondaryColor}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
        // This call must follow the bounds above, because it reads plotTop, tempBottomY, stepWidth
        // and pointCount. It must also precede drawChart, which draws the paths and labels it
        // builds.
        updateTemperatureGradient();

        // The chart is rendered once per layout into this bitmap rather than on every draw pass.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (data.forecastData != null) {
            drawChart(canvas);
        }
        // x of the current time; with currentIndex 0 nothing is greyed.
        int i3 = (int) (currentIndex * stepWidth);
        // grey out the part of the chart before the current time
        if (showCurrent && i3 > 0) {
            // The strip before the current time is copied out, cleared in the chart bitmap, and
            // drawn back through a colour filter. Clearing first keeps pixels that are not fully
            // opaque from blending the filtered copy with their coloured original.
            Bitmap bitmap2 = Bitmap.createBitmap(i3, height, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);
            Paint paint = new Paint();
            Paint paint2 = new Paint();
            paint2.setColor(Color.TRANSPARENT);
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            Rect rect2 = new Rect(0, 0, i3, height);
            canvas2.drawBitmap(bitmap, rect2, rect2, paint);
            Canvas canvas3 = new Canvas(bitmap);
            canvas3.drawRect(rect2, paint2);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setScale(0.0f, 0.0f, 0.0f, 0.5f);
            // setSaturation(0) makes the copy grey.
            colorMatrix.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas3.drawBitmap(bitmap2, rect2, rect2, paint);
            bitmap2.recycle();
        }
        setImageBitmap(bitmap);
    }

    public void updateTemperatureGradient() {
        float floatValue;
        float floatValue2;
        MeteogramData meteogramData = data.getMeteogramData();
        float floatValue3 = meteogramData.max(MeteogramParameter.TEMPERATURE).floatValue();
        float floatValue4 = meteogramData.min(MeteogramParameter.TEMPERATURE).floatValue();
        // The scale reaches at least 30 at the top and always includes 0; its floor is the lower
        // of the minimum and 0.
        float f = floatValue3 < 30.0f ? 30.0f : floatValue3;
        if (floatValue4 > 0.0f) {
            floatValue2 = 0.0f;
            floatValue = floatValue2;
        } else {
            floatValue = floatValue4;
            floatValue2 = floatValue;
        }
        // Pixels per degree, from the floor at tempBottomY up to the top at plotTop. Example:
        // plotTop 100, tempBottomY 259 and temperatures from −10 to 20 give top 30, floor −10 and
        // 159 / 40 = 3.975 px. i, the y of the highest value, is 259 − 30·3.975 ≈ 139, and
        // tempZeroY is 259 − 10·3.975 ≈ 219.
        float f2 = (tempBottomY - plotTop) / (f - floatValue2);
        int i = (int) (tempBottomY - ((meteogramData.max(MeteogramParameter.TEMPERATURE).floatValue() - floatValue2) * f2));
        tempZeroY = (int) (tempBottomY + (floatValue2 * f2));
        float[] fArr = meteogramData.getParameterValues().get(MeteogramParameter.TEMPERATURE);
        points = new Point[pointCount];
        for (int i2 = 0; i2 < pointCount; i2++) {
            int i3 = (int) (0 + (i2 * stepWidth));
            // One temperature is read per point, so the values array needs at least pointCount
            // entries.
            int i4 = (int) (tempBottomY - ((fArr[i2] - floatValue2) * f2));
            points[i2] = new Point(i3, i4);
        }
        // The fill is closed down to bottomEdge, while the line path stays open and is the one
        // used for label placement.
        fillPath = buildPath(bottomEdge, points, true);
        Path path = linePath = buildPath(bottomEdge, points, false);
        Pair computeLabels = computeLabels(fArr, points, path, new io.reactivex.internal.functions.a(21, this));
        labels = computeLabels;
        float f3 = warmAlpha;
        float f4 = coldAlpha;
        int[] iArr = new int[2];
        // When every temperature is below zero, only the cold colour is used. The fill gradient
        // runs from the highest temperature's y, with alpha coldAlpha, to bottomEdge, with alpha
        // warmAlpha. The line gets a plain colour.
        if (floatValue3 < 0.0f) {
            LinearGradient linearGradient = new LinearGradient(0.0f, i, 0.0f, bottomEdge, new int[]{StyleUtil.addColorTransparency(tempColdColor, f4), StyleUtil.addColorTransparency(tempColdColor, f3)}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            linePaint.setColor(tempColdColor);
            linePaint.setShader(null);
            fillPaint.setShader(linearGradient);
            return;
        }
        // When the lowest temperature is at or above zero, the same scheme uses the warm colour.
        if (floatValue >= 0.0f) {
            iArr[0] = StyleUtil.addColorTransparency(tempWarmColor, f4);
            iArr[1] = StyleUtil.addColorTransparency(tempWarmColor, f3);
            LinearGradient linearGradient = new LinearGradient(0.0f, i, 0.0f, bottomEdge, iArr, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
            linePaint.setColor(tempWarmColor);
            linePaint.setShader(null);
            fillPaint.setShader(linearGradient);
            return;
        }
        // temperatures on both sides of zero: warm colour above the zero line, cold colour below
        float f5 = (float) (tempZeroY - i) / (bottomEdge - i);
        float d = android.telephony.a.d(f3, f4, f5, f4);
        // Duplicated stops at f5 make the colour switch sharply at the zero line instead of
        // blending, and d is the alpha used on both sides of that switch.
        int[] iArr3 = {StyleUtil.addColorTransparency(tempWarmColor, f4), StyleUtil.addColorTransparency(tempWarmColor, d), StyleUtil.addColorTransparency(tempColdColor, d), StyleUtil.addColorTransparency(tempColdColor, f3)};
        float[] fArr3 = {0.0f, f5, f5, 1.0f};
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        LinearGradient fillGradient = new LinearGradient(0.0f, i, 0.0f, bottomEdge, iArr3, fArr3, tileMode);
        // The line uses the same split with the plain warm and cold colours.
        int[] iArr2 = {tempWarmColor, tempWarmColor, tempColdColor, tempColdColor};
        float[] fArr2 = {0.0f, f5, f5, 1.0f};
        LinearGradient lineGradient = new LinearGradient(0.0f, i, 0.0f, bottomEdge, iArr2, fArr2, tileMode);
        linePaint.setShader(lineGradient);
        fillPaint.setShader(fillGradient);
    }

    /**
     * The first size change enables layout; data that arrived earlier is laid out now.
     */
    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        hasSize = true;
        if (data != null) {
            updateLayout();
        }
    }

    /**
     * Stores the data and lays it out at once if the view already has a size; otherwise
     * onSizeChanged does so later. Null is rejected with IllegalArgumentException.
     */
    public void setChartData(MeteogramInput meteogramInput) {
        if (meteogramInput != null) {
            this.data = meteogramInput;
            if (!this.hasSize) {
                return;
            }
            updateLayout();
            invalidate();
            return;
        }
        throw new IllegalArgumentException("Don't set NULL chart data!");
    }
}
