/*
 * Fills a rectangle from the top of the view down to an adjustable depth, with rounded corners
 * showing only on the right. Fill color, depth fraction, top inset, corner radius and a maximum
 * alpha come from XML attributes. setDecorHeight changes the depth and setDecorAlpha fades the
 * fill, both asking for a redraw.
 */
package org.velrolia.klara;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DecorView extends View {

    public final Paint paint;
    public float heightFraction = 0.0f;
    public float cornerRadius = 0.0f;
    public float topInset = 0.0f;
    public int maxAlpha = 255;

    public DecorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.decorView, 0, 0);
        int fillColor;
        try {
            this.heightFraction = a.getFloat(2, 1.0f);
            fillColor = a.getColor(1, 0);
            this.cornerRadius = a.getDimension(4, 0.0f);
            this.topInset = a.getDimension(3, 0.0f);
            this.maxAlpha = a.getInteger(0, 255);
        } finally {
            a.recycle();
        }
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(fillColor);

        // Replaces the color's own alpha with maxAlpha, which defaults to 255, fully opaque.
        this.paint.setAlpha(this.maxAlpha);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Depth is measured below topInset. Example: height 100, topInset 20 and heightFraction
        // 0.5 give 20 + 80 × 0.5 = 60.
        final float top = topInset + (this.getHeight() - topInset) * this.heightFraction;
        // Starting the rectangle at minus cornerRadius pushes the left rounded corners outside the
        // view, so only the right ones show.
        canvas.drawRoundRect(new RectF(-cornerRadius, 0, this.getWidth(), top), cornerRadius, cornerRadius, this.paint);
    }

    public void setDecorHeight(float decorHeight) {
        this.heightFraction = decorHeight;
        this.invalidate();
    }

    public void setDecorAlpha(float alpha) {
        // Scales relative to maxAlpha: maxAlpha 200 and alpha 0.5 give 100, and the cast truncates
        // any fraction.
        this.paint.setAlpha((int) (this.maxAlpha * alpha));
        this.invalidate();
    }
}
