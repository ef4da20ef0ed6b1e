package org.velrolia.klara;

import android.view.View;

import androidx.recyclerview.widget.j0;

import org.velrolia.klara.common.PlaceTO;

/**
 * Base for result rows. Each row fills itself from one PlaceTO.
 */
public abstract class BaseViewHolder extends j0 {

    public BaseViewHolder(final View view) {
        super(view);
    }

    public abstract void bind(PlaceTO place);
}
