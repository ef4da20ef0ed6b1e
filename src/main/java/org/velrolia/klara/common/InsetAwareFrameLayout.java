/*
 * A FrameLayout that reads an inset mode from its styled attributes and installs a window-insets
 * listener that receives this view. The listener is set in the constructor, and the view asks for
 * insets again each time it is attached.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import org.velrolia.klara.AttrIdGroups;

public class InsetAwareFrameLayout extends FrameLayout {

    /**
     * Stays 1 when the attribute is missing, matches no mode or cannot be read, because the catch
     * below ignores the error.
     */
    public int insetMode = 1;
    public Integer insetValue = null;

    public InsetAwareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIdGroups.insetAwareFrameLayout, 0, 0);
        try {
            int v = a.getInt(0, 0);
            // pick the inset mode whose attribute value matches the styled value
            for (int av : androidx.constraintlayout.solver.j.e(2)) {
                if (androidx.constraintlayout.solver.j.d(av) == v) {
                    insetMode = av;
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            // The TypedArray is recycled in finally, so it is returned even when reading the
            // attribute throws.
            a.recycle();
        }
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.inputmethod.d(8, this));
    }

    public static final int DEFAULT_INSET = 0;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a new insets dispatch, so the listener runs again once the view is in a window.
        ViewCompat.requestApplyInsets(this);
    }

}
