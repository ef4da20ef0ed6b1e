/*
 * Handles dialog button presses in two roles chosen by the action code. For 0, 1 and 2 it treats
 * target as AdData and the activity as AdActivity, opens the positive, negative or neutral click
 * URL, closes the screen and reports the reaction. For any other code it treats target as a
 * package name and opens that package's store page from MainActivity.
 */
package org.velrolia.lib.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.velrolia.klara.MainActivity;
import org.velrolia.klara.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {

  public final int action;
  public final Activity activity;
  /**
   * Its type must match the action code: AdData for 0 to 2 and a String package name otherwise, or
   * the casts throw ClassCastException.
   */
  public final Object target;

  public DialogClickListener(Activity activity, Object target, int action) {
    this.action = action;
    this.activity = activity;
    this.target = target;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Object target = this.target;
    Activity activity = this.activity;
    // The which argument is ignored; the action code alone decides the outcome.
    switch (this.action) {
      case 0:
        AdData data = (AdData) target;
        String paramName = "positiveClick";
        String action = "positive";
        AdActivity adActivity = (AdActivity) activity;
        adActivity.handleClickUrl(data.getParams().get(paramName));
        adActivity.finish();
        adActivity.reportReaction(action);
        break;
      case 1:
        AdData data2 = (AdData) target;
        String paramName2 = "negativeClick";
        String action2 = "negative";
        AdActivity adActivity2 = (AdActivity) activity;
        adActivity2.handleClickUrl(data2.getParams().get(paramName2));
        adActivity2.finish();
        adActivity2.reportReaction(action2);
        break;
      case 2:
        AdData data3 = (AdData) target;
        String paramName3 = "neutralClick";
        String action3 = "neutral";
        AdActivity adActivity3 = (AdActivity) activity;
        adActivity3.handleClickUrl(data3.getParams().get(paramName3));
        adActivity3.finish();
        adActivity3.reportReaction(action3);
        break;
      default:
        String packageName = (String) target;

        var activity2 = (MainActivity) activity;

        Intent intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // If no app handles the market URI, startActivity throws and a short toast is shown
        // instead.
        try {
          activity2.startActivity(intent);
        } catch (Throwable e) {
          Toast.makeText(activity2, R.string.noplay, Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }
}
