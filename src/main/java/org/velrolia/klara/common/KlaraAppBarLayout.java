/*
 * An AppBarLayout that keeps its XML top padding and installs a window-insets listener that
 * receives this view. It also listens to its own scroll offset and restores that padding when
 * fully expanded.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class KlaraAppBarLayout extends AppBarLayout implements AppBarLayout.OnOffsetChangedListener {

    /**
     * The top padding from the layout, captured before any insets listener has run.
     */
    public final int topPadding;
    public static final int INITIAL_INSET = 0;

    public KlaraAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        topPadding = getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.inputmethod.d(9, this));
        addOnOffsetChangedListener(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewCompat.requestApplyInsets(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports 0 when fully expanded and negative values while collapsing, so the
        // original padding is restored only when the bar is fully expanded.
        if (verticalOffset >= 0) {
            setPaddingRelative(getPaddingStart(), topPadding, getPaddingEnd(), getPaddingBottom());
        }
    }
}
