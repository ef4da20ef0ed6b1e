package io.reactivex.internal.functions;

import android.content.Intent;
import android.location.Location;
import android.view.MenuItem;

import androidx.appcompat.app.V;
import androidx.appcompat.widget.m1;
import androidx.core.content.FileProvider;
import androidx.preference.Preference;
import androidx.preference.m;

import com.google.android.gms.tasks.l;

import io.reactivex.functions.n;
import io.reactivex.internal.observers.o;
import io.reactivex.internal.operators.observable.d1;
import io.reactivex.internal.operators.observable.u2;
import io.reactivex.internal.operators.observable.v;
import io.reactivex.w;
import io.reactivex.x;
import io.reactivex.y;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.velrolia.klara.AboutActivity;
import org.velrolia.klara.Marker;
import org.velrolia.klara.appwidget.WidgetSettingsActivity;
import org.velrolia.klara.appwidget.WidgetSettingsFragment;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.UnitConverter$Unit;
import org.velrolia.klara.common.UnitValueFormatter;
import org.velrolia.klara.common.ValueFormatter;
import org.velrolia.klara.sunrise.SolarZenith;
import org.velrolia.klara.topviews.BaseTopView;
import org.velrolia.klara.view.NewChartView;
import org.velrolia.klara.view.PressureChartView;
import org.velrolia.klara.view.WindChartView;
import org.velrolia.lib.ads.AdManager;
import org.velrolia.lib.ads.GetAdsResponse;

/**
 * One object serves many interfaces; a_3 picks the behaviour and b_3 holds the target, which each
 * branch casts to the type that kind expects.
 */
public final class a implements n, io.reactivex.functions.a, io.reactivex.functions.c, io.reactivex.functions.f,
        m1, m, com.google.android.gms.tasks.f, Marker, ValueFormatter, Callback {
    public final int a_3;
    public Object b_3;

    /**
     * The kind must match the interface the instance is used through, or the casts of b_3 fail at
     * run time.
     */
    public a(int kind, Object delegate) {
        this.a_3 = kind;
        this.b_3 = delegate;
    }

    /**
     * Any kind not listed here falls to the default branch, which takes the input as a list of
     * places.
     */
    @Override // io.reactivex.functions.n
    public Object apply(Object input) {
        switch (this.a_3) {
            case 0:
                Object[] pair = (Object[]) input;
                // Only arrays of exactly two elements are accepted; any other length throws.
                if (pair.length == 2) {
                    Object first = pair[0];
                    Object second = pair[1];
                    return ((io.reactivex.functions.c) this.b_3).a(first, second);
                }
                throw new IllegalArgumentException("Array of size 2 expected but got " + pair.length);
            case 1:
                Object[] triple = (Object[]) input;
                if (triple.length == 3) {
                    Object placeValue = triple[0];
                    Object timeZoneValue = triple[1];
                    Object altitudeValue = triple[2];
                    io.reactivex.functions.g coordinates = (io.reactivex.functions.g) this.b_3;
                    PlaceTO placeTO = (PlaceTO) placeValue;
                    // The incoming PlaceTO is changed in place and returned, not copied.
                    placeTO.timeZone = (String) timeZoneValue;
                    // Latitude and longitude come from the fields b and c of the held d1, and the
                    // altitude comes from the third element. All three must be Double.
                    placeTO.location = new GeoPoint(((Double) ((d1) coordinates).b).doubleValue(), ((Double) ((d1) coordinates).c).doubleValue(), ((Double) altitudeValue).doubleValue());
                    return placeTO;
                }
                throw new IllegalArgumentException("Array of size 3 expected but got " + triple.length);
            case 3:
                List items = (List) input;
                // Sorts the list in place and returns the same list.
                Collections.sort(items, (Comparator) this.b_3);
                return items;
            case 4:
                TimeUnit unit = (TimeUnit) this.b_3;
                return new io.reactivex.schedulers.f(input, w.b(unit), unit);
            case 7:
                v combiner = (v) this.b_3;
                // The combiner receives a one-element array holding the input. A null result
                // throws NullPointerException.
                Object combined = combiner.c_2.apply(new Object[]{input});
                i.b(combined, "The combiner returned a null value");
                return combined;
            case 8:
                io.reactivex.internal.operators.maybe.i zipper = (io.reactivex.internal.operators.maybe.i) this.b_3;
                Object zipped = ((n) zipper.c).apply(new Object[]{input});
                i.b(zipped, "The zipper returned a null value");
                return zipped;
            default:
                List list = (List) input;
                // Only the first place is used. An empty list throws instead of returning an empty
                // result.
                if (!list.isEmpty()) {
                    return x.d((PlaceTO) list.get(0));
                }
                throw new RuntimeException("no reverse got from pelias for geopoint: " + ((GeoPoint) ((V) this.b_3).c_2));
        }
    }

    /**
     * Passes the value and emitter to b_3.b, then returns the same value as the new state.
     */
    @Override // io.reactivex.functions.c
    public Object a(Object value, Object emitterValue) {
        io.reactivex.e emitter = (io.reactivex.e) emitterValue;
        ((io.reactivex.functions.b) this.b_3).b(value, emitter);
        return value;
    }

    @Override // io.reactivex.functions.f
    public void accept(Object value) {
        io.reactivex.disposables.b disposable = (io.reactivex.disposables.b) value;
        u2 observer = (u2) this.b_3;
        io.reactivex.internal.disposables.b.e(observer, disposable);
    }

    /**
     * Opens place selection for this widget id and closes the settings activity. Throws if the
     * fragment is detached, since there is no host to start from.
     */
    @Override // androidx.preference.m
    public void d(Preference preference) {
        WidgetSettingsFragment fragment = (WidgetSettingsFragment) this.b_3;
        Intent intent = new Intent(fragment.k(), fragment.widgetConfig.getWidgetType().placeSelectClass);
        intent.putExtra("appWidgetId", fragment.widgetId);
        androidx.fragment.app.v host = fragment.s;
        if (host != null) {
            host.i.startActivity(intent, null);
            ((WidgetSettingsActivity) fragment.k()).finish();
            return;
        }
        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
    }

    @Override // androidx.appcompat.widget.m1
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.a_3) {
            case 11:
                AboutActivity activity = (AboutActivity) this.b_3;
                File file = com.google.firebase.a.h_2.f;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "Klara feedback");
                intent.putExtra("android.intent.extra.TEXT", "");
                // Diagnostics are attached only when the preference is on and the file exists. Any
                // failure while attaching is swallowed, so the mail still opens, just without the
                // file.
                if (com.google.firebase.a.i_2.getBoolean("diagnostics", false) && file.exists()) {
                    try {
                        intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(activity, "org.velrolia.klara.fileprovider", activity.encryptFile(file, "PASSWORD_PLACEHOLDER".toCharArray())));
                        // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the mail app
                        // read the content URI.
                        intent.addFlags(1);
                    } catch (Exception ignored) {
                    }
                }
                activity.startActivity(Intent.createChooser(intent, "Send Email"));
                return true;
            default:
                return ((BaseTopView) this.b_3).handleMenuItem(menuItem);
        }
    }

    /**
     * A failed task and a null location both end in onError.
     */
    @Override // com.google.android.gms.tasks.f
    public void c(l task) {
        boolean successful = task.j();
        io.reactivex.internal.operators.single.a emitter = (io.reactivex.internal.operators.single.a) this.b_3;
        if (!successful) {
            emitter.onError(task.g());
            return;
        }
        Location location = (Location) task.h();
        if (location != null) {
            Object current = emitter.get();
            io.reactivex.internal.disposables.b disposed = io.reactivex.internal.disposables.b.DISPOSED;
            // Swapping in DISPOSED means the location is emitted at most once and never after
            // disposal. The previous disposable is released even if onSuccess throws.
            if (current != disposed) {
                io.reactivex.disposables.b previous = (io.reactivex.disposables.b) emitter.getAndSet(disposed);
                if (previous != disposed) {
                    try {
                        ((y) emitter.b_3).onSuccess(location);
                    } finally {
                        if (previous != null) {
                            previous.dispose();
                        }
                    }
                }
            }
            return;
        }
        emitter.onError(new Exception("No last fused location"));
    }

    /**
     * Returns true outside the sunrise-to-sunset span. Exactly at sunrise or sunset counts as
     * false.
     */
    public boolean e(Calendar calendar) {
        SolarZenith solarZenith = SolarZenith.OFFICIAL_ZENITH;
        Calendar sunrise = o.e(((o) this.b_3).a(solarZenith, calendar, true), calendar);
        // Sunset is computed only when sunrise exists.
        Calendar sunset = sunrise != null ? o.e(((o) this.b_3).a(solarZenith, calendar, false), calendar) : null;
        if (sunrise != null && sunset != null) {
            if (!calendar.after(sunset) && !calendar.before(sunrise)) {
                return false;
            }
        } else {
            o calculator = (o) this.b_3;
            // Changes the time zone of the caller's calendar.
            calendar.setTimeZone((TimeZone) calculator.b_3);
            BigDecimal time = calculator.f(calendar, Boolean.TRUE);
            double result = calculator.d(o.h(o.i(o.i(new BigDecimal("0.9856").multiply(time)).subtract(new BigDecimal("3.289")))), solarZenith).doubleValue();
            if (result > 1.0d) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Network failures are ignored, so the ad state stays as it was.
     */
    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException exception) {
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        // Non-success responses are skipped, and read, parse or apply errors are swallowed.
        if (response.isSuccessful()) {
            try {
                String body = response.body().string();
                GetAdsResponse adsResponse = _COROUTINE.a.l().fromJson(body, GetAdsResponse.class);
                AdManager.applyAdsResponse((AdManager) this.b_3, adsResponse);
            } catch (Exception ignored) {
            }
        }
    }

    @Override // io.reactivex.functions.a
    public void run() {
        try {
            ((com.google.common.util.concurrent.a) this.b_3).get();
        } catch (Throwable thrown) {
            // sneakyThrow always throws. The outer throw only tells the compiler the method ends
            // here.
            throw sneakyThrow(thrown);
        }
    }

    @Override // org.velrolia.klara.common.ValueFormatter
    public String b(float value) {
        switch (this.a_3) {
            case 21:
                AppState temperatureState = (AppState) ((NewChartView) this.b_3).data.state.value;
                UnitValueFormatter temperature = temperatureState.unitTemperature.getValue(value);
                // Rounds to the nearest whole number for axis labels.
                return String.valueOf(Math.round(temperature.value));
            case 22:
                String str;
                // Checks the global app state, not the chart's state. In hPa the value is rounded
                // to a whole number, e.g. 1013.6 gives "1014".
                if (AppContext.getInstance().appState.unitPressure == UnitConverter$Unit.HPA) {
                    str = String.valueOf(Math.round(value));
                } else {
                    AppState pressureState = (AppState) ((PressureChartView) this.b_3).data.state.value;
                    UnitValueFormatter unitValue = pressureState.unitPressure.getValue(value);
                    str = unitValue.unit.formatValue(unitValue.value);
                }
                return str;
            default:
                AppState windState = (AppState) ((WindChartView) this.b_3).data.state.value;
                UnitValueFormatter speed = windState.unitWindSpeed.getValue(value);
                return speed.unit.formatValue(speed.value);
        }
    }

    public a(TimeUnit timeUnit, w scheduler) {
        this.a_3 = 4;
        this.b_3 = timeUnit;
    }

    public a() {
        this.a_3 = 9;
        this.b_3 = new ArrayList();
    }

    /**
     * new BigDecimal(double) keeps the double's exact binary value, e.g. 0.1 becomes
     * 0.1000000000000000055511151231257827… The BigDecimal values for latitude and longitude are
     * built that way here.
     */
    public a(GeoPoint geoPoint, TimeZone timeZone) {
        this.a_3 = 18;
        double lat = geoPoint.getLat();
        double lon = geoPoint.getLon();
        d1 location = new d1(7);
        location.b = new BigDecimal(lat);
        location.c = new BigDecimal(lon);
        this.b_3 = new o(location, 9, timeZone);
    }

    // Rethrows checked exceptions from get() without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so any Throwable, checked or not, is thrown unchanged.
        throw (T) thrown;
    }
}
