package org.velrolia.klara;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.g0;

public final class SingleSpanLayoutManager extends LinearLayoutManager {

  public final int type;

  public SingleSpanLayoutManager(int orientation, int type) {
    super(orientation);
    this.type = type;
  }

  /**
   * Both branches return 1, so type has no effect on the result.
   */
  @Override
  public final int X0(g0 state) {
    switch(type) {
      case 0: return 1;
      default: return 1;
    }
  }
}
