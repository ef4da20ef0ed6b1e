/*
 * A text view that loads its typeface from an asset path, given as the first entry of
 * AttrIds.customFontTextView in its XML attributes.
 */
package org.velrolia.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.velrolia.AttrIds;

public class CustomFontTextView extends AppCompatTextView {
    public CustomFontTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                AttrIds.customFontTextView,
                0, 0
        );

        try {
            String fontName = a.getString(0);

            // Without the attribute, the view keeps the typeface its superclass set up.
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
                if (myTypeface != null) {
                    setTypeface(myTypeface);
                }
            }
        } finally {
            // Recycling inside finally returns the TypedArray even if loading the font asset
            // throws.
            a.recycle();
        }
    }

}
