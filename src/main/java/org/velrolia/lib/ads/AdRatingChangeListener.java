package org.velrolia.lib.ads;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.widget.Button;
import android.widget.RatingBar;

/**
 * Rating bar of a STARS ad. Without a positive button a user's rating ends the ad: the matching
 * toast runs after one second and the reaction is reported. With the button, a zero rating greys
 * it out when noStarsDisabledColor is set.
 */
public final class AdRatingChangeListener implements RatingBar.OnRatingBarChangeListener {

  public final AdActivity activity;
  public final boolean positiveExist;
  public final AdToast positiveToast;
  public final AdToast negativeToast;
  public final Float minRating;
  public final int noStarsDisabledColor;
  public final Button btn1;
  public final ColorStateList initColorList;
  public final Handler handler = new Handler();

  public AdRatingChangeListener(AdActivity activity, boolean positiveExist, AdToast positiveToast,
      AdToast negativeToast, Float minRating, int noStarsDisabledColor, Button btn1,
      ColorStateList initColorList) {
    this.activity = activity;
    this.positiveExist = positiveExist;
    this.positiveToast = positiveToast;
    this.negativeToast = negativeToast;
    this.minRating = minRating;
    this.noStarsDisabledColor = noStarsDisabledColor;
    this.btn1 = btn1;
    this.initColorList = initColorList;
  }

  @Override
  public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    if (fromUser && !positiveExist) {
      handler.removeCallbacks(positiveToast);
      handler.removeCallbacks(negativeToast);
      if (minRating != null && !(rating >= minRating)) {
        handler.postDelayed(negativeToast, 1000);
        activity.reportReaction("negative", rating);
      } else {
        handler.postDelayed(positiveToast, 1000);
        activity.reportReaction("positive", rating);
      }
    }
    if (positiveExist) {
      if (noStarsDisabledColor != 0 && rating == 0) {
        btn1.setEnabled(false);
        btn1.setTextColor(noStarsDisabledColor);
      } else {
        btn1.setEnabled(true);
        btn1.setTextColor(initColorList);
      }
    }
  }
}
