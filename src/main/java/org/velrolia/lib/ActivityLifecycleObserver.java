package org.velrolia.lib;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityLifecycleObserver implements DefaultLifecycleObserver {

  /**
   * Must be set before registration, because onResume and onPause call it without a null check.
   */
  public ResumePauseCallback listener;

  @Override
  public final void onCreate(LifecycleOwner owner) {
  }

  @Override
  public final void onStart(LifecycleOwner owner) {
  }

  @Override
  public final void onStop(LifecycleOwner owner) {
  }

  @Override
  public final void onDestroy(LifecycleOwner owner) {
  }

  @Override
  public final void onResume(LifecycleOwner owner) {
    listener.onResumed();
  }

  @Override
  public final void onPause(LifecycleOwner owner) {
    listener.onPaused();
  }
}
