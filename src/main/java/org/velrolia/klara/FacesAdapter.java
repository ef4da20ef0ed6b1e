/*
 * List adapter for FacesActivity with one row per Faces constant, in enum order, using the
 * position as the row id. Each row shows the face's image and name. A check mark appears only on
 * the face stored in AppState, not on the DARTH face that BaseActivity may pick for night mode.
 */
package org.velrolia.klara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.Faces;

public final class FacesAdapter extends BaseAdapter {

    public final FacesActivity activity;

    public FacesAdapter(FacesActivity facesActivity) {
        this.activity = facesActivity;
    }

    @Override
    public int getCount() {
        // Re-read on every call. The count always matches getItem's indexes 0..length-1.
        return Faces.values().length;
    }

    @Override
    public Object getItem(int i) {
        return Faces.values()[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Faces face = (Faces) getItem(i);
        FacesActivity activity = this.activity;
        // A recycled row is reused. All three children are set again below, so no old state shows
        // through.
        if (view == null) {
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.faces_item, viewGroup, false);
        }
        ImageView itemImage = (ImageView) view.findViewById(R.id.faces_item_image);
        TextView textView = (TextView) view.findViewById(R.id.faces_item_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.faces_item_checked);

        AppContext appContext = AppContext.getInstance();
        AppState appState = appContext.state;
        // GONE rather than INVISIBLE, so rows that are not selected keep no space for the mark.
        if (face == appState.getFace()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        itemImage.setImageResource(face.getImgRes());
        textView.setText(face.getNameRes());
        return view;
    }
}
