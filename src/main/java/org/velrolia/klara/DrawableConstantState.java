package org.velrolia.klara;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shared constant state for rotated drawables: public fields hold the wrapped drawable, rotation
 * values and flags, and each newDrawable call builds a fresh RotatedDrawable from this same state
 * object.
 */
public final class DrawableConstantState extends Drawable.ConstantState {

    public Drawable drawable;
    public float rotX;
    public float rotY;
    public float endAngle;
    public boolean hasTint;
    public boolean hasMipMap;
    public boolean mutated;

    @Override
    public final int getChangingConfigurations() {
        return changingConfigurations;
    }

    public float angle;
    public boolean autoMirrored;
    public int changingConfigurations;

    @NonNull
    @Override
    public final Drawable newDrawable() {
        // Passes null resources, while the overload below passes the caller's; both share this
        // state and its stored drawable.
        return new RotatedDrawable(this, null, drawable);
    }

    @NonNull
    @Override
    public final Drawable newDrawable(@Nullable final Resources resources) {
        return new RotatedDrawable(this, resources, drawable);
    }
}
