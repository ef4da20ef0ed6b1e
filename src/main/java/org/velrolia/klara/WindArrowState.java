/*
 * Holds the arrow drawable that WindArrowDrawable currently shows and its rotation in degrees.
 */
package org.velrolia.klara;

import android.graphics.drawable.Drawable;

public final class WindArrowState {
    public Drawable drawable;
    public float rotation;

}
