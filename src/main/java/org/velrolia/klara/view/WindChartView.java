/*
 * Draws wind as a row of direction arrows above a speed curve filled with a vertical gradient and
 * labelled with values. updateTemperatureGradient converts the current meteogram data into pixel
 * geometry held in fields: arrow endpoints, fill and outline paths, the gradient shader and label
 * lists. drawChart replays those fields after the inherited grid and icons, so it needs that
 * computation to have run first.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;

import java.util.List;

import org.velrolia.klara.AttrIdGroups;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.StyleUtil;

public class WindChartView extends NewChartView {

	public final int startColor, endColor;

	public final Paint arrowPaint;

	public Point[] arrowBasePoints, arrowTipPoints, arrowLeftPoints, arrowRightPoints;

	public Path speedLinePath;

	public Pair gradientLabels;

	public WindChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices into AttrIdGroups.attrIdsK: 3 is the line colour, 0 the arrow colour and 1 the
		// arrow stroke width, which falls back to density.
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIdGroups.attrIdsK, 0, 0);
		int arrowColor;
		float arrowStrokeWidth;
		try {
			final int lineColor = a.getInt(3, 0xFF00BC00);
			linePaint.setColor(lineColor);
			// Both gradient colours derive from the line colour, the end colour's transparency
			// being applied to the start colour rather than to the line colour.
			startColor = StyleUtil.addColorTransparency(lineColor, .5f);
			endColor = StyleUtil.addColorTransparency(startColor, .2f);
			arrowColor = a.getInt(0, 0xFF00BC00);
			arrowStrokeWidth = a.getDimension(1, density);
		} finally {
			a.recycle();
		}
		arrowPaint = new Paint();
		arrowPaint.setColor(arrowColor);
		arrowPaint.setStrokeCap(Paint.Cap.ROUND);
		arrowPaint.setStrokeWidth(arrowStrokeWidth);
		arrowPaint.setAntiAlias(true);
	}

	@Override
	public final void drawChart(Canvas canvas) {
		drawTimeGrid(canvas);
		drawWeatherIcons(canvas);
		// The arrays can hold one slot more than the loop in updateTemperatureGradient fills, e.g.
		// plotWidth 29 with step 15 gives length 2 but one arrow, so the null check stops at the
		// first empty slot.
		for (int i = 0; i < arrowBasePoints.length && arrowBasePoints[i] != null; i++) {
			canvas.drawLine(arrowBasePoints[i].x, arrowBasePoints[i].y, arrowTipPoints[i].x, arrowTipPoints[i].y, arrowPaint);
			canvas.drawLine(arrowTipPoints[i].x, arrowTipPoints[i].y, arrowLeftPoints[i].x, arrowLeftPoints[i].y, arrowPaint);
			canvas.drawLine(arrowTipPoints[i].x, arrowTipPoints[i].y, arrowRightPoints[i].x, arrowRightPoints[i].y, arrowPaint);
		}
		canvas.drawPath(speedLinePath, fillPaint);
		canvas.drawPath(linePath, linePaint);
		final Pair pair = this.gradientLabels;
		drawValueLabels(canvas, (List) pair.first, (List) pair.second);
	}

	@Override
	public final void updateTemperatureGradient() {
		// The arrow row starts 5 dp below dataTop and is 20 dp tall; at density 2 arrowSize is
		// min(41, 30) = 30 px, and the curve's top lies 20 dp below the row.
		final int margin = (int) (dataTop + 5 * density);
		final float temperaturesHeight = 20 * density;
		// the wind arrows are drawn in the row between margin and arrowsBottom
		final int arrowsBottom = (int) (margin + temperaturesHeight);
		final int arrowSize = Math.min(arrowsBottom - margin + 1, (int) (density * 15));
		final int top = (int) (temperaturesHeight + arrowsBottom);
		final int bottom = plotBottom - 1;

		final MeteogramData meteogramData = data.getMeteogramData();
		final int arrowStep = arrowSize;
		arrowBasePoints = new Point[(plotWidth + 1) / arrowStep];
		arrowTipPoints = new Point[(plotWidth + 1) / arrowStep];
		arrowLeftPoints = new Point[(plotWidth + 1) / arrowStep];
		arrowRightPoints = new Point[(plotWidth + 1) / arrowStep];
		final float[] windDirections = meteogramData.getParameterValues().get(MeteogramParameter.WIND_DIRECTION);
		for (int i = 0; i <= plotWidth - arrowStep; i += arrowStep) {
			final int index = i / arrowStep;
			final int windIndex = (int) (i / stepWidth);
			final int x0 = i + arrowSize / 2, y0 = (margin + arrowsBottom) / 2;
			final double angle = windDirections[windIndex] * (Math.PI / 180);
			final int arrowLength = arrowSize / 3;
			// Degrees become radians with 0 pointing up (screen y grows downward) and 90 pointing
			// right; direction 90 with arrowLength 10 puts the tip at (x0 + 10, y0) and the base
			// at (x0 - 10, y0), centring the shaft in its cell.
			final int x1 = (int) (x0 + arrowLength * Math.sin(angle)), y1 = (int) (y0 - arrowLength * Math.cos(angle));
			arrowBasePoints[index] = new Point((int) (x0 - arrowLength * Math.sin(angle)), (int) (y0 + arrowLength * Math.cos(angle)));
			arrowTipPoints[index] = new Point(x1, y1);
			// The two head strokes point back from the tip at 180 degrees plus and minus 30 from
			// the shaft, each half the shaft's length.
			final double headAngle1 = angle + Math.PI + Math.PI / 6, headAngle2 = angle + Math.PI - Math.PI / 6;
			final int x2 = (int) (x1 + arrowLength * Math.sin(headAngle1)), y2 = (int) (y1 - arrowLength * Math.cos(headAngle1));
			final int x3 = (int) (x1 + arrowLength * Math.sin(headAngle2)), y3 = (int) (y1 - arrowLength * Math.cos(headAngle2));
			arrowLeftPoints[index] = new Point(x2, y2);
			arrowRightPoints[index] = new Point(x3, y3);
		}

		final float[] values = meteogramData.getParameterValues().get(MeteogramParameter.WIND_SPEED);
		final Point[] points = new Point[pointCount];
		final float maxima = meteogramData.max(MeteogramParameter.WIND_SPEED);
		// A 200 px area with maximum 25 gives scale 8, putting 12.5 at 100 px above bottom; maxima
		// under 10 scale as if they were 10.
		final float scale = (bottom - top + 1) / Math.max(1, maxima < 10 ? 10 : maxima);
		for (int i = 0; i < points.length; i++) {
			final int x = (int) (i * stepWidth + 0);
			final int y = (int) (bottom - values[i] * scale);
			points[i] = new Point(x, y);
		}

		this.speedLinePath = buildPath(bottom, points, true);
		this.linePath = buildPath(bottom, points, false);

		// The gradient runs from the curve area's midpoint down to bottom; CLAMP keeps startColor
		// above the midpoint.
		final Shader gradient = new LinearGradient(0, (top + bottom) / 2, 0, bottom, startColor, endColor, Shader.TileMode.CLAMP);
		this.fillPaint.setShader(gradient);
		this.gradientLabels = computeLabels(values, points, linePath, new io.reactivex.internal.functions.a(23, this));
	}

}
