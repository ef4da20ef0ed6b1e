/*
 * Bundles several small callbacks into one class. The constructor stores a kind number a_3 and a
 * target b_3, and each interface method casts b_3 to the object that callback serves, so a kind
 * paired with the wrong target fails with ClassCastException. formatValue and onMenuItemClick
 * branch on a_3, while the other methods assume one target type whatever the kind. The GeoPoint
 * constructor instead builds an o from the coordinates and a time zone, and e reads that o to test
 * a Calendar.
 */
package io.reactivex.internal.functions;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.V;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.Preference;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.observers.o;
import io.reactivex.internal.operators.observable.d1;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.velrolia.klara.AboutActivity;
import org.velrolia.klara.TrackTouchLayout;
import org.velrolia.klara.appwidget.WidgetSettingsActivity;
import org.velrolia.klara.appwidget.WidgetSettingsFragment;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.UnitConverter;
import org.velrolia.klara.common.UnitValueFormatter;
import org.velrolia.klara.common.ValueFormatter;
import org.velrolia.klara.sunrise.SolarZenith;
import org.velrolia.klara.topviews.BaseTopView;
import org.velrolia.klara.topviews.DetailedForecastTopView;
import org.velrolia.klara.view.NewChartView;
import org.velrolia.klara.view.PressureChartView;
import org.velrolia.klara.view.WindChartView;
import org.velrolia.lib.ads.AdManager;
import org.velrolia.lib.ads.GetAdsResponse;

public final class a implements Function, Toolbar.OnMenuItemClickListener, Preference.OnPreferenceClickListener,
        ValueFormatter, Callback, TrackTouchLayout.OnProgressChangeListener {
    /**
     * Read only by formatValue and onMenuItemClick to pick a branch.
     */
    public final int a_3;
    /**
     * Its expected type depends on a_3 and on which callback is invoked.
     */
    public Object b_3;

    public a(int kind, Object delegate) {
        this.a_3 = kind;
        this.b_3 = delegate;
    }

    /**
     * Takes the input as a list of places (kind 2: Pelias reverse geocoding, b_3 the kind-27
     * lookup V).
     */
    @Override // io.reactivex.functions.Function
    public Object apply(Object input) {
        List list = (List) input;
        // Only the first place is used and later ones are ignored; an empty list throws, naming
        // the GeoPoint read from the target's c_2 field.
        if (!list.isEmpty()) {
            return Single.just((PlaceTO) list.get(0));
        }
        throw new RuntimeException("no reverse got from pelias for geopoint: " + ((GeoPoint) ((V) this.b_3).c_2));
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        WidgetSettingsFragment fragment = (WidgetSettingsFragment) this.b_3;
        // The activity class comes from the widget type's placeSelectClass, and the widget id is
        // passed as the appWidgetId extra.
        Intent intent = new Intent(fragment.requireContext(), fragment.widgetConfig.getWidgetType().placeSelectClass);
        intent.putExtra("appWidgetId", fragment.widgetId);
        // The place screen is started before the settings activity finishes; requireContext must
        // be a WidgetSettingsActivity or the cast throws.
        fragment.startActivity(intent);
        ((WidgetSettingsActivity) fragment.requireContext()).finish();
        return true;
    }

    @Override // androidx.appcompat.widget.Toolbar.OnMenuItemClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.a_3) {
            case 11:
                AboutActivity activity = (AboutActivity) this.b_3;
                File file = com.google.firebase.a.diagnosticLog.logFile;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "Klara feedback");
                intent.putExtra("android.intent.extra.TEXT", "");
                // The log is attached only when the diagnostics preference is on (default false)
                // and the file exists; it goes through encryptFile and is shared as a FileProvider
                // content URI.
                if (com.google.firebase.a.diagnosticsPrefs.getBoolean("diagnostics", false) && file.exists()) {
                    // A failure while encrypting or resolving the URI only drops the attachment;
                    // the chooser still opens.
                    try {
                        intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(activity, "org.velrolia.klara.fileprovider", activity.encryptFile(file, "PASSWORD_PLACEHOLDER".toCharArray())));
                        intent.addFlags(1);
                    } catch (Exception ignored) {
                    }
                }
                activity.startActivity(Intent.createChooser(intent, "Send Email"));
                return true;
            default:
                // Every kind other than 11 forwards the item to the target BaseTopView, whose
                // result is returned.
                return ((BaseTopView) this.b_3).handleMenuItem(menuItem);
        }
    }

    /**
     * Asks the o target for two times, with flag true and then false. When both exist, a calendar
     * within them, endpoints included, gives false and one outside gives true; if either is null,
     * a fallback value decides.
     */
    public boolean e(Calendar calendar) {
        SolarZenith solarZenith = SolarZenith.OFFICIAL;
        Calendar sunrise = o.e(((o) this.b_3).a(solarZenith, calendar, true), calendar);
        // The second time is computed only when the first exists.
        Calendar sunset = sunrise != null ? o.e(((o) this.b_3).a(solarZenith, calendar, false), calendar) : null;
        if (sunrise != null && sunset != null) {
            if (!calendar.after(sunset) && !calendar.before(sunrise)) {
                return false;
            }
        } else {
            o calculator = (o) this.b_3;
            // Side effect: the caller's Calendar keeps the o's b_3 time zone after returning.
            calendar.setTimeZone((TimeZone) calculator.b_3);
            BigDecimal time = calculator.f(calendar, Boolean.TRUE);
            double result = calculator.d(o.h(o.i(o.i(new BigDecimal("0.9856").multiply(time)).subtract(new BigDecimal("3.289")))), solarZenith).doubleValue();
            // The fallback gives true only above 1.0; exactly 1.0 gives false.
            if (result > 1.0d) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException exception) {
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            try {
                String body = response.body().string();
                // The body is parsed into GetAdsResponse and applied to the target AdManager;
                // parse or apply failures are swallowed.
                GetAdsResponse adsResponse = _COROUTINE.a.l().fromJson(body, GetAdsResponse.class);
                AdManager.applyAdsResponse((AdManager) this.b_3, adsResponse);
            } catch (Exception ignored) {
            }
        }
        // Closing sits outside the try, so the response is released whether parsing succeeded,
        // failed or was skipped.
        response.close();
    }

    /**
     * Kind 19: the time slider of DetailedForecastTopView (b_3). Moving the finger moves the
     * curtains; a new step becomes the selected index when the user set it.
     */
    @Override // org.velrolia.klara.TrackTouchLayout.OnProgressChangeListener
    public void onRelativeProgressChanged(float progress, boolean fromUser) {
        DetailedForecastTopView.updateCover((DetailedForecastTopView) this.b_3, progress);
    }

    /**
     * Kind 19: while the slider is held, the big time replaces the place title.
     */
    @Override // org.velrolia.klara.TrackTouchLayout.OnProgressChangeListener
    public void onTouch(boolean isTouched) {
        DetailedForecastTopView view = (DetailedForecastTopView) this.b_3;
        // INVISIBLE rather than GONE keeps each view's space in the layout, so swapping them does
        // not shift neighbours.
        view.titleHolder.setVisibility(isTouched ? View.INVISIBLE : View.VISIBLE);
        view.bigTimeView.setVisibility(isTouched ? View.VISIBLE : View.INVISIBLE);
    }

    @Override // org.velrolia.klara.TrackTouchLayout.OnProgressChangeListener
    public void onProgressChanged(int progress, boolean fromUser) {
        // Progress set from code is ignored, so it never overwrites the selected index in the app
        // state.
        if (fromUser) {
            DetailedForecastTopView view = (DetailedForecastTopView) this.b_3;
            view.getAppContext().state.setSelectedIndex(progress);
            view.updateTimeDisplay();
        }
    }

    @Override // org.velrolia.klara.common.ValueFormatter
    public String formatValue(float value) {
        switch (this.a_3) {
            case 21:
                // Kind 21 converts to the chosen temperature unit and rounds to a whole number,
                // e.g. 21.6 after conversion gives "22".
                AppState temperatureState = (AppState) ((NewChartView) this.b_3).data.settings.delegate;
                UnitValueFormatter temperature = temperatureState.unitTemperature.getValue(value);
                return String.valueOf(Math.round(temperature.value));
            case 22:
                String str;
                // Kind 22: for hPa the raw value is only rounded (1013.4 gives "1013"), and this
                // test reads the global AppContext state while the other units read the chart's
                // own settings.
                if (AppContext.getInstance().state.unitPressure == UnitConverter.Unit.HPA) {
                    str = String.valueOf(Math.round(value));
                } else {
                    AppState pressureState = (AppState) ((PressureChartView) this.b_3).data.settings.delegate;
                    UnitValueFormatter unitValue = pressureState.unitPressure.getValue(value);
                    str = unitValue.unit.formatValue(unitValue.value);
                }
                return str;
            default:
                // Any other kind treats the target as a WindChartView and formats the converted
                // speed with its unit's formatter.
                AppState windState = (AppState) ((WindChartView) this.b_3).data.settings.delegate;
                UnitValueFormatter speed = windState.unitWindSpeed.getValue(value);
                return speed.unit.formatValue(speed.value);
        }
    }

    public a(GeoPoint geoPoint, TimeZone timeZone) {
        // Kind 18; b_3 is always an o here, which is what e casts it to.
        this.a_3 = 18;
        double lat = geoPoint.getLat();
        double lon = geoPoint.getLon();
        // Latitude and longitude go into fields b and c; new BigDecimal(double) keeps each
        // double's exact binary value, not its shortest decimal form.
        d1 location = new d1(7);
        location.b = new BigDecimal(lat);
        location.c = new BigDecimal(lon);
        this.b_3 = new o(location, 9, timeZone);
    }
}
