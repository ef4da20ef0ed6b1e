/*
 * The only tip TipManager picks for non-zero modes, with its layout and pointing animation.
 */
package org.velrolia.klara;

public enum CompassTip implements TipLayout {
  COMPASS;

  @Override
  public final int getLayoutRes() {
    return R.layout.tip_compas;
  }

  @Override
  public final int getAnimRes() {
    return R.anim.tip_rightpointing;
  }
}
