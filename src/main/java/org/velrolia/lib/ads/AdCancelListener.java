package org.velrolia.lib.ads;

import android.content.DialogInterface;

/**
 * A cancelled DIALOG2 ad closes its activity.
 */
public final class AdCancelListener implements DialogInterface.OnCancelListener {

  public final AdActivity activity;

  public AdCancelListener(AdActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.finish();
  }
}
