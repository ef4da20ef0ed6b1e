/*
 * Shows a row of max equally weighted image slots, all tinted with one color. The first progress
 * slots show the progress drawable and the rest the empty one. The slots are created once in the
 * constructor from the XML attributes; setProgress swaps drawables and setColor retints every
 * slot.
 */
package org.velrolia.klara;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DropBar extends LinearLayout {

    public int color;
    public int max;
    public int progress;
    public final Drawable progressDrawable;
    public final Drawable emptyDrawable;

    public DropBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.dropBar);
        // Defaults are 5 slots, 2 of them filled, and a black tint.
        max = array.getInteger(3, 5);
        // This progress is applied to the slots once they are created below.
        progress = array.getInteger(4, 2);
        setMax(max);
        progressDrawable = array.getDrawable(2);
        emptyDrawable = array.getDrawable(1);
        color = array.getColor(0, Color.BLACK);
        array.recycle();
        for (int i = 0; i < max; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            imageView.setImageDrawable(emptyDrawable);
            // Weight 1 on every slot gives each an equal share of the bar's length.
            LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            addView(imageView, lp);
        }
        setProgress(progress);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setColor(int color) {
        this.color = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setMax(int max) {
        // Only stores the value; slots are created in the constructor, so no children are added or
        // removed here.
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;

        for (int i = 0; i < this.max; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // Example: max 5 and progress 2 fill slots 0 and 1 and empty 2 to 4; progress 0 or
            // less empties all, and max or more fills all.
            if (progress > i) {
                imageView.setImageDrawable(progressDrawable);
            } else {
                imageView.setImageDrawable(emptyDrawable);
            }
        }
    }
}
