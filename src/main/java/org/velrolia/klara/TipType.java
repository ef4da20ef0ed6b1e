/*
 * Three tips, each pairing a layout with the animation for its hand. TipManager in mode 0 selects
 * one by ordinal, so tipIndex must stay between 0 and 2.
 */
package org.velrolia.klara;

public enum TipType implements TipLayout {
  SLIDER(R.layout.tip_slider, R.anim.tip_leftright),
  SWIPE(R.layout.tip_swipe, R.anim.tip_swipeout),
  SEARCH(R.layout.tip_search, R.anim.tip_toppointing);

  public final int layoutRes;
  public final int animRes;

  TipType(int layoutRes, int animRes) {
    this.layoutRes = layoutRes;
    this.animRes = animRes;
  }

  @Override
  public final int getLayoutRes() {
    return layoutRes;
  }

  @Override
  public final int getAnimRes() {
    return animRes;
  }
}
