package org.velrolia.lib.ads;

import android.view.View;
import android.widget.RatingBar;

/**
 * Positive button of a STARS ad: a rating under minRating counts as negative, any other as
 * positive; the matching toast runs and the reaction is reported with the rating.
 */
public final class AdStarRatingListener implements View.OnClickListener {

  public final AdActivity activity;
  public final Float minRating;
  public final RatingBar ratingBar;
  public final AdToast positiveToast;
  public final AdToast negativeToast;

  public AdStarRatingListener(AdActivity activity, Float minRating, RatingBar ratingBar,
      AdToast positiveToast, AdToast negativeToast) {
    this.activity = activity;
    this.minRating = minRating;
    this.ratingBar = ratingBar;
    this.positiveToast = positiveToast;
    this.negativeToast = negativeToast;
  }

  @Override
  public final void onClick(View view) {
    if (minRating != null && !(ratingBar.getRating() >= minRating)) {
      negativeToast.run();
      activity.reportReaction("negative", ratingBar.getRating());
    } else {
      positiveToast.run();
      activity.reportReaction("positive", ratingBar.getRating());
    }
  }
}
