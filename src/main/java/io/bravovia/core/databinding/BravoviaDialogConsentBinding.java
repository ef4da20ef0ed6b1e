/*
 * Binds the consent dialog layout. inflate or inflateWithParent creates the view tree, and bind
 * checks that the allow button, the deny button and the message text are present before wrapping
 * them with the root. Both getters return the same root, one typed as LinearLayout and one as a
 * plain View.
 */
package io.bravovia.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.bravovia.core.R;

public final class BravoviaDialogConsentBinding {
  private final LinearLayout rootView;

  public final Button buttonAllow;

  public final Button buttonDeny;

  public final TextView textMessage;

  private BravoviaDialogConsentBinding(LinearLayout rootView,
      Button buttonAllow, Button buttonDeny, TextView textMessage) {
    this.rootView = rootView;
    this.buttonAllow = buttonAllow;
    this.buttonDeny = buttonDeny;
    this.textMessage = textMessage;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller must place the returned root itself.
   */
  public static BravoviaDialogConsentBinding inflate(LayoutInflater inflater) {
    return inflateWithParent(inflater, null, false);
  }

  public static BravoviaDialogConsentBinding inflateWithParent(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching is done below with addView. parent must therefore be
    // non-null whenever attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.bravovia_dialog_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BravoviaDialogConsentBinding bind(View rootView) {
    int id;
    // Each step stores its ID in id before checking the lookup, so a break out of this block
    // leaves id naming the first missing view, which the message below reports.
    missingId: {
      id = R.id.buttonAllow;
      Button buttonAllow = (Button) com.google.firebase.a.y(rootView, id);
      if (buttonAllow == null) {
        break missingId;
      }

      id = R.id.buttonDeny;
      Button buttonDeny = (Button) com.google.firebase.a.y(rootView, id);
      if (buttonDeny == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = (TextView) com.google.firebase.a.y(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new BravoviaDialogConsentBinding((LinearLayout) rootView, buttonAllow, buttonDeny,
          textMessage);
    }
    // getResourceName turns the numeric ID into a readable package:id/name form for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
