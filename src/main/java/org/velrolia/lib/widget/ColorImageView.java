/*
 * An image view that tints its drawable with a color read from the first entry of
 * AttrIds.colorImageView in its XML attributes.
 */
package org.velrolia.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.velrolia.AttrIds;

public class ColorImageView extends AppCompatImageView {

    public ColorImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                AttrIds.colorImageView,
                0, 0
        );

        try {
            int limit = a.getColor(0, Color.BLACK);
            // MULTIPLY scales each source channel by the color, so with the black default every
            // visible pixel turns black.
            setColorFilter(limit, PorterDuff.Mode.MULTIPLY);
        } finally {
            // Recycling inside finally returns the TypedArray even if reading the color throws.
            a.recycle();
        }
    }
}
