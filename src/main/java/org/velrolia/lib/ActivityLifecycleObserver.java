package org.velrolia.lib;

import androidx.lifecycle.t;

public final class ActivityLifecycleObserver implements androidx.lifecycle.e {

  /**
   * Must be set before registration, because h and i call it without a null check.
   */
  public ResumePauseCallback listener;

  @Override
  public final void a(t owner) {
  }

  @Override
  public final void b(t owner) {
  }

  @Override
  public final void d(t owner) {
  }

  @Override
  public final void g(t owner) {
  }

  @Override
  public final void h(t owner) {
    listener.onResumed();
  }

  @Override
  public final void i(t owner) {
    listener.onPaused();
  }
}
