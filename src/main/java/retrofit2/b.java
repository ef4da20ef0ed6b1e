/*
 * Removes a rectangle from the canvas clip so that later drawing skips that area.
 */
package retrofit2;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class b {
    public static void b(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }
}
