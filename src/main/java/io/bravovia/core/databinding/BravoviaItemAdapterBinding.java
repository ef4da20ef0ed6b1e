/*
 * Binds the adapter list-item layout and holds its name and status text views. inflate creates the
 * view tree, and bind checks that both text views exist, failing with a NullPointerException that
 * names the first missing ID.
 */
package io.bravovia.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.bravovia.core.R;

public final class BravoviaItemAdapterBinding {
  private final LinearLayout rootView;

  public final TextView textName;

  public final TextView textStatus;

  private BravoviaItemAdapterBinding(LinearLayout rootView, TextView textName,
      TextView textStatus) {
    this.rootView = rootView;
    this.textName = textName;
    this.textStatus = textStatus;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public View getRoot() {
    return rootView;
  }

  public static BravoviaItemAdapterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false with a non-null parent lets the inflater take layout params from the parent
    // without attaching. Attaching then happens explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bravovia_item_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BravoviaItemAdapterBinding bind(View rootView) {
    int id;
    // id is reassigned before every lookup so that after a break it still holds the ID that
    // failed. For example, if textName is found but textStatus is not, the error names textStatus.
    missingId: {
      id = R.id.textName;
      TextView textName = (TextView) com.google.firebase.a.y(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.textStatus;
      TextView textStatus = (TextView) com.google.firebase.a.y(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      // The cast assumes the layout's top-level element is a LinearLayout.
      return new BravoviaItemAdapterBinding((LinearLayout) rootView, textName, textStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
