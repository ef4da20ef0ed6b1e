/*
 * Abstract RecyclerView holder whose subclasses each fill their row's views from one PlaceTO
 * through bind.
 */
package org.velrolia.klara;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.velrolia.klara.common.PlaceTO;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(final View view) {
        super(view);
    }

    public abstract void bind(PlaceTO place);
}
