/*
 * Click handler for NewLocationActivity. A type of 0 acts as the back button, and any other type
 * clears the place input field.
 */
package org.velrolia.klara;

import android.view.View;

public final class NewLocationClickListener implements View.OnClickListener {

  public final NewLocationActivity activity;

  public NewLocationClickListener(NewLocationActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  public final int type;

  @Override
  public final void onClick(View v) {
    switch (type) {
      case 0:
        activity.onBackPressed();
        break;
      default:
        activity.placeInput.setText("");
        break;
    }
  }
}
