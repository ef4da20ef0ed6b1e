/*
 * Gives TipManager the layout and animation resources of one tip.
 */
package org.velrolia.klara;

public interface TipLayout {
  int getLayoutRes();
  int getAnimRes();
}
