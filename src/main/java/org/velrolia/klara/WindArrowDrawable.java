/*
 * Wraps one of several arrow drawables loaded from the wind_arrows array and draws the selected
 * one rotated about its centre. Each arrow is tinted by multiplying it with a theme colour. The
 * selected arrow and the angle live in a WindArrowState. setArrowIndex swaps the arrow and
 * setRotation sets the angle, and both re-apply this drawable's bounds and invalidate. Size,
 * opacity, padding, state, alpha, colour filter and visibility are forwarded to the selected arrow
 * only.
 */
package org.velrolia.klara;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class WindArrowDrawable extends Drawable {
    /**
     * Maps arrow i to the attribute index in AttrIdGroups.attrIdsL that supplies its tint, so
     * arrow 2 uses attribute 5. The loop reads it for every array entry, so wind_arrows must not
     * have more than 13 entries.
     */
    public static final int[] ATTR_INDICES = {0, 1, 5, 6, 7, 8, 9, 10, 11, 12, 2, 3, 4};
    /**
     * Ensures mutate does its work once; later calls just return this.
     */
    public boolean mutated;
    public final Drawable[] drawables;
    public final WindArrowState state;

    public final void setRotation(int i) {
        WindArrowState windArrowState = this.state;
        windArrowState.getClass();
        onBoundsChange(getBounds());
        // The angle is in degrees, so 90 gives a rotation of 90.
        windArrowState.rotation = (i / 360.0f) * 360.0f + 0.0f;
        invalidateSelf();
    }

    public final void setArrowIndex(int i) {
        Drawable drawable = this.drawables[i];
        // Re-selecting the current arrow does nothing, and the outgoing arrow's callback is
        // cleared. An index outside the array throws ArrayIndexOutOfBoundsException.
        if (this.state.drawable != drawable) {
            Drawable drawable2 = this.state.drawable;
            if (drawable2 != null) {
                drawable2.setCallback(null);
            }
            this.state.drawable = drawable;
            onBoundsChange(getBounds());
            invalidateSelf();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        WindArrowState windArrowState = this.state;
        Drawable drawable = windArrowState.drawable;
        Rect bounds = drawable.getBounds();
        int i = bounds.right - bounds.left;
        int i2 = bounds.bottom - bounds.top;
        int save = canvas.save();
        // Rotation pivots on the centre of the arrow's bounds, so bounds 10,10–50,50 turn about
        // 30,30. save and restoreToCount keep the rotation from affecting later drawing on the
        // same canvas.
        canvas.rotate(windArrowState.rotation, (i * 0.5f) + bounds.left, (i2 * 0.5f) + bounds.top);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public final int getChangingConfigurations() {
        int changingConfigurations = super.getChangingConfigurations();
        WindArrowState windArrowState = this.state;
        windArrowState.getClass();
        return changingConfigurations | windArrowState.drawable.getChangingConfigurations();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.state.drawable.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.state.drawable.getIntrinsicWidth();
    }

    @Override
    public final int getOpacity() {
        return this.state.drawable.getOpacity();
    }

    @Override
    public final boolean getPadding(Rect rect) {
        return this.state.drawable.getPadding(rect);
    }

    @Override
    public final boolean isStateful() {
        return this.state.drawable.isStateful();
    }

    @Override
    public final Drawable mutate() {
        // The selected arrow is mutated only when super.mutate returns this drawable. The other
        // arrows in the array stay unmutated.
        if (!this.mutated && super.mutate() == this) {
            this.state.drawable.mutate();
            this.mutated = true;
        }
        return this;
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        this.state.drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public final boolean onStateChange(int[] iArr) {
        // Returns whether the arrow's appearance changed for the new state. Bounds are re-applied
        // afterwards.
        boolean state = this.state.drawable.setState(iArr);
        onBoundsChange(getBounds());
        return state;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        this.state.drawable.setAlpha(i);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.state.drawable.setColorFilter(colorFilter);
    }

    @Override // android.graphics.drawable.Drawable
    public final boolean setVisible(boolean z, boolean z2) {
        this.state.drawable.setVisible(z, z2);
        // The result reports whether this wrapper's own visibility changed, not the arrow's.
        return super.setVisible(z, z2);
    }

    public WindArrowDrawable(Resources resources, Resources.Theme theme) {
        WindArrowState windArrowState = new WindArrowState();
        windArrowState.rotation = 0.0f;
        this.state = windArrowState;
        TypedArray obtainTypedArray = resources.obtainTypedArray(R.array.wind_arrows);
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(AttrIdGroups.attrIdsL);
        this.drawables = new Drawable[obtainTypedArray.length()];
        for (int i = 0; i < obtainTypedArray.length(); i++) {
            this.drawables[i] = obtainTypedArray.getDrawable(i);
            // A missing theme colour falls back to black, and MULTIPLY then turns the arrow's
            // opaque pixels black.
            int color = obtainStyledAttributes.getColor(ATTR_INDICES[i], Color.BLACK);
            this.drawables[i].setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        // Arrow 0 is shown until setArrowIndex picks another. Both typed arrays are recycled only
        // after every drawable and colour has been read.
        this.state.drawable = this.drawables[0];
        obtainTypedArray.recycle();
        obtainStyledAttributes.recycle();
    }
}
