/*
 * Shows one tip at a time in MainActivity's overlay view. show() first clears the overlay, then
 * takes the tip at tipIndex from TipType when mode is 0 and from CompassTip otherwise, inflates
 * its layout and animates its hand view. hide() empties the overlay. visible records whether a tip
 * is on screen.
 */
package org.velrolia.klara;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class TipManager {
  public boolean visible;
  public final MainActivity activity;
  public boolean shown;
  public int tipIndex;
  public final int mode;

  public TipManager(MainActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.tipIndex = 0;
    this.shown = false;
    this.visible = false;
  }

  public final void show() {
    hide();
    TipLayout item;
    int i = tipIndex;
    switch(mode) {
      case 0:
        item = TipType.values()[i];
        break;
      default:
        // CompassTip has a single constant, so tipIndex must be 0 in this mode.
        item = CompassTip.values()[i];
    }
    MainActivity activity = this.activity;
    LayoutInflater inflater = activity.getLayoutInflater();
    View tipLayout = inflater.inflate(item.getLayoutRes(), null);
    activity.overlayView.addView(tipLayout);
    int animRes = item.getAnimRes();
    // A zero animation id skips the animation, so a tip layout needs an R.id.hand view only when
    // it has one.
    if (animRes != 0) {
      View hand = tipLayout.findViewById(R.id.hand);
      Animation anim = AnimationUtils.loadAnimation(activity, item.getAnimRes());
      hand.startAnimation(anim);
    }

    visible = true;
  }

  public final void hide() {
    MainActivity activity = this.activity;
    if (activity.overlayView.getChildCount() > 0) {
      activity.overlayView.removeAllViews();
    }

    visible = false;
  }
}
