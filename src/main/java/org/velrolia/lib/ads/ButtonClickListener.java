/*
 * Handles taps on the ad screen's buttons: the action code chosen at construction selects which
 * click URL from the ad's params is opened and which reaction is reported. Each case opens that
 * URL, closes the activity, then reports the reaction, in that order.
 */
package org.velrolia.lib.ads;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {

  /**
   * Codes 0, 3 and 7 map to neutral, 1, 5 and 8 to positive, and 2, 4 and any other value to
   * negative; code 6 reads cancelClick but reports negative.
   */
  public final int action;
  public final AdActivity activity;
  public final AdData data;

  public ButtonClickListener(AdActivity activity, AdData data, int action) {
    this.action = action;
    this.activity = activity;
    this.data = data;
  }

  @Override
  public final void onClick(View view) {
    AdActivity activity = this.activity;
    AdData data = this.data;
    String paramName;
    String action;
    // Example: action 5 opens the positiveClick URL from the params and reports positive.
    switch (this.action) {
      case 0:
        paramName = "neutralClick";
        action = "neutral";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      case 1:
        paramName = "positiveClick";
        action = "positive";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      case 2:
        paramName = "negativeClick";
        action = "negative";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      case 3:
        paramName = "neutralClick";
        action = "neutral";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      case 4:
        paramName = "negativeClick";
        action = "negative";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      case 5:
        paramName = "positiveClick";
        action = "positive";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      case 6:
        // Only case reading cancelClick; its reaction is still reported as negative, so reports do
        // not tell a cancel apart from a negative click.
        paramName = "cancelClick";
        action = "negative";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      case 7:
        paramName = "neutralClick";
        action = "neutral";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      case 8:
        paramName = "positiveClick";
        action = "positive";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
      // Any code outside 0 to 8 falls back to negative.
      default:
        paramName = "negativeClick";
        action = "negative";
        activity.handleClickUrl(data.getParams().get(paramName));
        activity.finish();
        activity.reportReaction(action);
        break;
    }
  }
}
