/*
 * Implements several callback interfaces in one class, with kind choosing what accept does. For
 * kinds other than 0 and 6, accept posts the received location as a foreground location event. The
 * task listener sets up and applies partners, the preference listener stores the diagnostics flag,
 * the insets listener turns system bar and cutout insets into view margins, and the tracking
 * listener logs an analytics event.
 */
package org.velrolia.klara;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.Preference;

import com.obrazo.sdk.workers.TrackingManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.functions.Consumer;

import java.io.Serializable;

import org.velrolia.events.CommonEvents;
import org.velrolia.events.EventsRegistry;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.PartnerManager;

public final class MultiListener
  implements Consumer,
  OnApplyWindowInsetsListener,
  Preference.OnPreferenceChangeListener,
  OnCompleteListener,
  TrackingManager.OnCompleteListener {

  public final int kind;

  public MultiListener(int kind) {
    this.kind = kind;
  }

  @Override
  public void accept(Object response) {
    switch (kind) {
      case 0: {
        int initialValue = GlobApplication.INITIAL_VALUE;
        return;
      }
      case 6: {
        Throwable ex = (Throwable) response;
        ex.getMessage();
        return;
      }
      default: {
        // The response must be a Location here; any other type throws ClassCastException.
        Location location = (Location) response;
        EventsRegistry.getCurrent().post(CommonEvents.LOCATION_FOREGROUND, location);
        return;
      }
    }
  }

  @Override
  public void onComplete(Task task) {
    try {
      // getResult throws for a failed task, and a null result fails unboxing; in either case the
      // catch skips partner setup.
      boolean success = (Boolean) task.getResult();
      int initialVal = GlobApplication.INITIAL_VALUE;
      GlobApplication.configurePartners();
      PartnerManager.instance.applyPartners();
    } catch (Throwable ignored) {
    }
  }

  @Override
  public boolean onPreferenceChange(Preference p, Object value) {
    // Boolean.TRUE.equals turns null or any non-Boolean value into false.
    boolean enabled = Boolean.TRUE.equals(value);
    com.google.firebase.a.diagnosticsPrefs.edit().putBoolean("diagnostics", enabled).apply();
    // Returning true lets the preference keep the new value as well.
    return true;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    int tipIndex = MainActivity.initialTipIndex;
    // system bars and display cutout
    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
    // The view's layout params must be margin params, or the cast throws. Left and right margins
    // stay unchanged. E.g. a 24 px status bar and a 48 px navigation bar give a top margin of 24
    // and a bottom margin of 48.
    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    mlp.topMargin = bars.top;
    mlp.bottomMargin = bars.bottom;
    view.setLayoutParams(mlp);
    // The insets are returned unconsumed, so child views still receive them.
    return insets;
  }

  @Override
  public void onCompleted(boolean success) {
    // The event is logged whatever success says.
    Analytics.trackEvent(CommonEventTypes.obrazo_ok, null);
  }

  public MultiListener(int kind, Object unused) {
    this.kind = kind;
  }
}
