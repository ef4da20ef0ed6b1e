package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;

/**
 * The app's click listeners, merged into one class; kind selects the behaviour and owner is the
 * screen or view that set the listener.
 */
public final class a implements View.OnClickListener {

    public final int kind;
    public final Object owner;

    public a(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 7:
                // FacesActivity: the toolbar's back arrow goes back like the back key.
                ((Activity) owner).onBackPressed();
                return;
            case 9:
                // SettingsActivity: the toolbar's back arrow goes back like the back key.
                ((Activity) owner).onBackPressed();
                return;
            case 10:
                // WidgetSettingsActivity: the toolbar's back arrow closes the widget settings.
                ((Activity) owner).finish();
                return;
            case 8:
                // SearchAbroadViewHolder: the "search abroad" row repeats the search without the
                // country limit.
                org.velrolia.klara.AutocompleteManager.getInstance().loading = true;
                ((org.velrolia.klara.SearchAbroadViewHolder) owner).activity.performSearch();
                return;
            case 12: {
                // WindSection: a tap on the compass starts the device heading (accelerometer and
                // magnetometer); each heading then turns the rose and the wind arrow. A second tap
                // reuses the running collector, which only swaps the callback.
                org.velrolia.klara.sectionviews.WindSection section = (org.velrolia.klara.sectionviews.WindSection) owner;
                com.valnetia.sdk.networking.DeviceHealthCollector collector = section.roamClient;
                if (collector == null) {
                    collector = new com.valnetia.sdk.networking.DeviceHealthCollector();
                    collector.context = section.getContext();
                }
                try {
                    collector.startOrientationUpdates(new io.reactivex.internal.functions.a(12, section));
                    section.roamClient = collector;
                } catch (org.velrolia.klara.sensor.SensorDataException e) {
                    // Without an accelerometer or a magnetometer the compass stays off.
                }
                return;
            }
            case 13:
                // DetailedForecastTopView: a tap on the title opens the place search.
                ((org.velrolia.klara.topviews.DetailedForecastTopView) owner).mainActivity.openNewLocation();
                return;
            case 14: {
                // LoadingErrorTopView: the retry button hands the toolbar's refresh item to its
                // retry listener.
                org.velrolia.klara.topviews.LoadingErrorTopView errorView = (org.velrolia.klara.topviews.LoadingErrorTopView) owner;
                errorView.retryListener.onMenuItemClick(new androidx.appcompat.view.menu.ActionMenuItem(errorView.getContext(), 0, org.velrolia.klara.R.id.toolbar_refresh_forecst, 0, 0, null));
                return;
            }
            case 15:
                // PlaceToolbarView: a tap on the toolbar opens the place search.
                ((org.velrolia.klara.MainActivity) ((org.velrolia.klara.topviews.BaseTopView) owner).listener).openNewLocation();
                return;
            case 16: {
                // BaseTopView: the toolbar's navigation icon opens the drawer.
                Object host = ((org.velrolia.klara.topviews.BaseTopView) owner).listener;
                if (host != null) {
                    ((org.velrolia.klara.MainActivity) host).drawerLayout.openDrawer(android.view.Gravity.START);
                }
                return;
            }
            default:
        }
    }
}
