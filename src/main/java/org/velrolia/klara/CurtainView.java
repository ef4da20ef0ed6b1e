/*
 * Draws a vertical dashed line at a horizontal position given as a fraction of the view's width,
 * with optional small filled triangles at its top and bottom ends. Colors, stroke width, dash
 * length and which parts show come from XML attributes read once in the constructor. setCover
 * moves the line and setCurtainAlpha fades it, each asking for a redraw.
 */
package org.velrolia.klara;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import org.velrolia.klara.common.StyleUtil;

public class CurtainView extends View {

    /**
     * Whether a downward-pointing triangle is drawn at the top end; bottomEdge does the same,
     * pointing up, at the bottom.
     */
    public boolean topEdge;
    public boolean bottomEdge;
    /**
     * Line position as a fraction of width, 0 at the left and 1 at the right; onDraw clamps it
     * inside the view.
     */
    public float cover = 0.0f;
    public int strokeColor;
    public int fillColor;
    /**
     * Half the base width and the full height of each triangle.
     */
    public float edgeSize;
    public boolean showMiddleLine = true;
    public float strokeWidth = 1.0f;
    public final Paint fillPaint;
    public final Paint linePaint;
    public final Path topPath;
    public final Path bottomPath;
    public final Path linePath;

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint paint = new Paint();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: at density 2.0 each triangle is 14px tall and 28px wide.
        this.edgeSize = 7.0f * metrics.density;
        this.topPath = new Path();
        this.bottomPath = new Path();
        this.linePath = new Path();

        // Attributes are read by index into Styleables.curtainView; the TypedArray is recycled in
        // finally even if a read throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.curtainView, 0, 0);
        float dashLength;
        try {
            float f = 5.0f * metrics.density;
            this.cover = a.getFloat(0, 0.0f);
            this.strokeColor = a.getColor(2, 0);
            this.fillColor = a.getColor(3, 0);
            a.getDimension(4, 0.0f);
            this.strokeWidth = a.getDimension(5, 1.0f);
            this.topEdge = a.getBoolean(9, false);
            this.bottomEdge = a.getBoolean(7, false);
            this.showMiddleLine = a.getBoolean(8, true);
            // Dash and gap lengths default to 5dp.
            dashLength = a.getDimension(6, f);
        } finally {
            a.recycle();
        }

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(this.fillColor);
        // Rounds the triangles' corners by 2dp.
        this.fillPaint.setPathEffect(new CornerPathEffect(metrics.density * 2.0f));

        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dash and gap are equal: a 10px length alternates 10px drawn and 10px blank.
        this.linePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0f));
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeWidth(this.strokeWidth);
        this.linePaint.setColor(this.strokeColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float halfStroke = this.strokeWidth / 2.0f;
        // Clamping keeps the whole stroke inside the view. Example: width 200, strokeWidth 4 and
        // cover 1.0 give x 200, clamped to 198; cover 0.5 gives 100 unchanged.
        float x = getWidth() * this.cover;
        if (x < halfStroke) {
            x = halfStroke;
        } else if (x > getWidth() - halfStroke) {
            x = this.getWidth() - halfStroke;
        }

        // The line starts below the top padding but runs to the full height at the bottom, without
        // any bottom padding.
        float top = this.getPaddingTop();
        float bottom = this.getHeight();

        if (this.bottomEdge) {
            final Path path = this.bottomPath;
            // rewind reuses the same path object each frame instead of allocating a new one.
            path.rewind();
            path.moveTo(x - this.edgeSize, this.getHeight());
            path.rLineTo(this.edgeSize, -this.edgeSize);
            path.rLineTo(this.edgeSize, this.edgeSize);
            path.close();
            canvas.drawPath(path, this.fillPaint);
            // Ends the line at this triangle's tip instead of drawing through it.
            bottom -= this.edgeSize;
        }

        if (this.topEdge) {
            final Path path = this.topPath;
            path.rewind();
            path.moveTo(x - this.edgeSize, top);
            path.rLineTo(this.edgeSize, this.edgeSize);
            path.rLineTo(this.edgeSize, -this.edgeSize);
            path.close();
            // Moves the line's upper end down to this triangle's tip.
            top += this.edgeSize;
            canvas.drawPath(path, this.fillPaint);
        }

        if (this.showMiddleLine){
            Path path = linePath;
            path.rewind();
            path.moveTo(x, bottom);
            path.lineTo(x, top);
        }
        canvas.drawPath(linePath, this.linePaint);
    }

    public void setCover(float cover) {
        this.cover = cover;
        // invalidate schedules onDraw, which recomputes x from the new fraction.
        this.invalidate();
    }

    public void setCurtainAlpha(float alpha) {
        // Alpha is applied to the stored base colors on every call, so repeated calls don't
        // compound.
        this.linePaint.setColor(StyleUtil.addColorTransparencyRelative(this.strokeColor, alpha));
        this.fillPaint.setColor(StyleUtil.addColorTransparencyRelative(this.fillColor, alpha));
        this.invalidate();
    }
}
