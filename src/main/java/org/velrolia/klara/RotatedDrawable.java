/*
 * Wraps another Drawable and draws it rotated by state.angle around a pivot. Bounds, state, alpha,
 * color filter, visibility, padding, opacity and size are forwarded to the wrapped drawable. All
 * settings live in a DrawableConstantState. getConstantState hands that state out so the drawable
 * can be cloned, and the constructor can copy from an existing one.
 */
package org.velrolia.klara;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

@SuppressWarnings("NullableProblems")
public final class RotatedDrawable extends Drawable {

    public final DrawableConstantState state;
    /**
     * Lets mutate act only once per instance; separate from state.mutated, which controls the
     * pivot.
     */
    public boolean mutated;

    public RotatedDrawable(DrawableConstantState source, Resources res, Drawable d) {
        final DrawableConstantState state = new DrawableConstantState();
        state.mutated = true;
        // The pivot defaults to the center: with both flags on, rotX and rotY are fractions of the
        // size, here 0.5.
        state.rotX = 0.5f;
        state.autoMirrored = true;
        state.rotY = 0.5f;
        state.endAngle = 360.0f;
        state.angle = 0.0f;
        if (source != null) {
            // copy the source state with its own instance of the wrapped drawable
            state.changingConfigurations = source.changingConfigurations;
            if (res != null) {
                // newDrawable gives a separate instance, so the bounds and level set below don't
                // touch the source's drawable.
                state.drawable = source.drawable.getConstantState().newDrawable(res);
            } else {
                state.drawable = source.drawable.getConstantState().newDrawable();
            }
            state.drawable.setBounds(source.drawable.getBounds());
            state.drawable.setLevel(source.drawable.getLevel());
            state.mutated = source.mutated;
            state.rotX = source.rotX;
            state.autoMirrored = source.autoMirrored;
            state.rotY = source.rotY;
            state.endAngle = source.endAngle;
            state.angle = source.angle;
            // A copied state is marked as already checked and cloneable, so getConstantState
            // returns it without probing.
            state.hasMipMap = true;
            state.hasTint = true;
        }
        this.state = state;
        // From here on the wrapped drawable is d, whether or not a source was copied; every
        // delegating method below uses it.
        this.state.drawable = d;
    }

    @Override
    public void draw(final Canvas canvas) {
        final DrawableConstantState state = this.state;
        final Drawable d = state.drawable;
        Rect bounds = d.getBounds();
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        // state.mutated decides whether rotX is a fraction of the width or an absolute pixel
        // offset, and autoMirrored does the same for rotY. Example: bounds 10,10,50,30 with the
        // defaults give an offset of (20,10), so the pivot is (30,20).
        float pivX = state.mutated ? state.rotX * width : state.rotX;
        float pivY = state.autoMirrored ? state.rotY * height : state.rotY;
        // save and restoreToCount confine the rotation to this draw, leaving the canvas as the
        // caller passed it.
        final int saveCount = canvas.save();
        canvas.rotate(state.angle, pivX + bounds.left, pivY + bounds.top);
        d.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getChangingConfigurations() {
        // Combines this drawable's, the stored state's and the wrapped drawable's flags, so a
        // configuration change that affects any of them is reported.
        return super.getChangingConfigurations() | state.changingConfigurations
                | state.drawable.getChangingConfigurations();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return state.drawable.getPadding(padding);
    }

    @Override
    public void setAlpha(int alpha) {
        state.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return state.drawable.getOpacity();
    }

    @Override
    public boolean isStateful() {
        return state.drawable.isStateful();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        state.drawable.setVisible(visible, restart);
        // Forwarded first; super then records the visibility and returns whether it changed.
        return super.setVisible(visible, restart);
    }

    @Override
    public Drawable mutate() {
        // Only when super.mutate() returns this is the wrapped drawable mutated too, so this
        // instance stops sharing its state with others.
        if (!mutated && super.mutate() == this) {
            state.drawable.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return state.drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.drawable.getIntrinsicHeight();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        state.drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean result = this.state.drawable.setState(state);
        // Bounds are pushed again after a state change so the wrapped drawable keeps matching this
        // one's.
        onBoundsChange(getBounds());
        return result;
    }

    @Override
    public ConstantState getConstantState() {
        final DrawableConstantState state = this.state;
        // hasTint acts as a checked-once flag, and hasMipMap caches whether the wrapped drawable
        // has a constant state.
        if (!state.hasTint) {
            state.hasMipMap = state.drawable.getConstantState() != null;
            state.hasTint = true;
        }
        if (state.hasMipMap) {
            // Changing configurations are refreshed before the state is handed out.
            state.changingConfigurations = getChangingConfigurations();
            return state;
        }
        // Null means the drawable can't be cloned through a constant state.
        return null;
    }
}
