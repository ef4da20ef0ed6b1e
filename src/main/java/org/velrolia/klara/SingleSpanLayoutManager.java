/*
 * Linear layout manager with the given orientation that reports one column to accessibility
 * services whatever type holds. The parent is built with a null context and no reversed layout.
 */
package org.velrolia.klara;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class SingleSpanLayoutManager extends LinearLayoutManager {

  public final int type;

  public SingleSpanLayoutManager(int orientation, int type) {
    super(null, orientation, false);
    this.type = type;
  }

  @Override
  public final int getColumnCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
    switch(type) {
      case 0: return 1;
      default: return 1;
    }
  }
}
