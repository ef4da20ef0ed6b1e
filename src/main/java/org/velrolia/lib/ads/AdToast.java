package org.velrolia.lib.ads;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Ends a STARS ad after a rating. The first run shows the toast (text and image from the
 * "<prefix>Toast..." parameters) in place of the dialog and runs again after the wait; a run with
 * no toast to show opens the "<prefix>Click" URL and finishes the activity.
 */
public final class AdToast implements Runnable {

  public final AdActivity activity;
  public final boolean show;
  public final View toast;
  public final String text;
  public final TextView toastText;
  public final BitmapDrawable image;
  public final ImageView toastImg;
  public final View dialogLayout;
  public final int wait;
  public final AdData adData;
  public final String toastPrefix;

  public AdToast(AdActivity activity, boolean show, View toast, String text, TextView toastText,
      BitmapDrawable image, ImageView toastImg, View dialogLayout, int wait, AdData adData,
      String toastPrefix) {
    this.activity = activity;
    this.show = show;
    this.toast = toast;
    this.text = text;
    this.toastText = toastText;
    this.image = image;
    this.toastImg = toastImg;
    this.dialogLayout = dialogLayout;
    this.wait = wait;
    this.adData = adData;
    this.toastPrefix = toastPrefix;
  }

  @Override
  public final void run() {
    if (show && toast.getVisibility() == View.GONE) {
      if (text != null) {
        toastText.setVisibility(View.VISIBLE);
        toastText.setText(Html.fromHtml(text));
      }
      if (image != null) {
        toastImg.setVisibility(View.VISIBLE);
        toastImg.setImageDrawable(image);
      }
      dialogLayout.setVisibility(View.GONE);
      toast.setVisibility(View.VISIBLE);
      new Handler().postDelayed(this, wait);
    } else {
      activity.handleClickUrl(adData.getParams().get(toastPrefix + "Click"));
      activity.finish();
    }
  }
}
