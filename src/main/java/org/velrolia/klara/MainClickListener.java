/*
 * Click handler for MainActivity. An action of 0 records the clicked view's id as the pending
 * drawer item and closes the drawers; any other action opens NewLocationActivity for a result with
 * request code 2.
 */
package org.velrolia.klara;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class MainClickListener implements View.OnClickListener {

  public final int action;
  public final MainActivity activity;

  public MainClickListener(MainActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch(action) {
      case 0:
        int itemId = view.getId();
        MainActivity mainActivity = activity;
        // Views without an id report View.NO_ID (-1), so they neither set a pending item nor close
        // the drawers.
        if (itemId >= 0) {
          mainActivity.pendingDrawerItemId = itemId;
          mainActivity.drawerLayout.closeDrawers();
        }
        break;
      default:
        Activity host = activity;
        host.startActivityForResult(new Intent(host, NewLocationActivity.class), 2);
        break;
    }
  }
}
