/*
 * Keeps home-screen widgets in sync with the forecast. Each widget's settings live as JSON in a
 * private shared-preferences file keyed by widget id, and every other step reads or rewrites that
 * record. A full refresh is one RxJava chain: it settles the place (current location, a completed
 * suggestion or the stored place), fetches that place's forecast into ForecastCache, then renders.
 * Rendering inflates the style's content layout off screen, sizes it from a preferred size, the
 * launcher's reported dp bounds or a default 16:9 dimension, draws it into a bitmap and pushes it
 * through RemoteViews with three tap targets. Location updates and orientation changes only
 * schedule refreshes through WidgetSyncJob instead of rendering here.
 */
package org.velrolia.klara.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.concurrent.Callable;

import org.velrolia.klara.ForecastService;
import org.velrolia.klara.R;
import org.velrolia.klara.WidgetSettingsActivity2x1;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.JsonDeserializer;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.TermType;
import org.velrolia.klara.common.UnitConverter;
import org.velrolia.klara.common.YrNoIconComposer;
import org.velrolia.klara.view.NewChartView;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

/**
 * Holds only static members; the nested types carry widget settings and sizes between the steps.
 */
public class KlaraAppWidgetService {

    private static final MLogger logger = MLog.getInstance(KlaraAppWidgetService.class);

    public static final int LOC_KOEF = 10000;

    public static final float DEFAULT_WIDGET_ASPECT_RATIO = 16 / 9f;

    public static final boolean DIRECT_BITMAP_MODE = true;

    /**
     * Broadcast actions handled by WidgetReceiver: one opens the app on the widget's place, the
     * other switches the widget to the chart type passed in EXTRA_CHART_TYPE as a string.
     */
    public static final String ACTION_SHOW_KLARA = "org.velrolia.klara.KLARA_SHOW_KLARA";
    public static final String ACTION_WIDGET_TYPE_UPDATE = "org.velrolia.klara.ACTION_WIDGET_TYPE_UPDATE";
    public static final String EXTRA_CHART_TYPE = "org.velrolia.klara.EXTRA_CHART_TYPE";
    public static final String EXTRA_WIDGET_ID = "org.velrolia.klara.EXTRA_WIDGET_ID";

    public static final String EXTRA_WIDGET_TYPE = "EXTRA_WIDGET_TYPE";

    public static final String WG_FILE = "widget";
    public static final String WG_FILE_LAND = "widgetLand";

    /**
     * A follow-me widget is refreshed only when the device has moved strictly farther than this
     * from the stored place, so exactly 3000 m does not trigger a refresh.
     */
    public static final float MIN_LOCATION_DISTANCE_REFRESH = 3000;//meters

    /**
     * Full refresh of one widget: resolve place, load forecast, render. Nothing runs until the
     * returned Completable is subscribed, and locationHint is used only when the stored place
     * follows the device.
     */
    public static Completable updateWidgetPlaceAndLoadForecast(final Context ctx, final int wgId, final boolean loadingScreen, final GeoPoint locationHint) {

        // Deferred so the stored configuration is read at subscription time rather than when the
        // chain is built, which picks up any settings saved in between.
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public Completable call() throws Exception {
                final KlaraWidgetConfig config = getWidgetConfiguration(ctx, wgId);
                // A widget with no stored configuration completes at once without drawing
                // anything, including the loading screen.
                if (config == null)
                    return Completable.complete();

                final PlaceTO currentPlace = config.getPlace();

                //update ui
                if (loadingScreen)
                    updateWidgetServiceUI(ctx, wgId);

                // Each later step reads the configuration back from preferences, so this step must
                // finish first: it writes the resolved place that the forecast and render steps
                // depend on.
                Completable job = resolvePlace(ctx, wgId, currentPlace, locationHint);
                //update forecast
                job = job.andThen(updateWidgetForecast(ctx, wgId));
                //render widget, on error render it with what is available
                job = job.andThen(renderAndStoreWidget(ctx, wgId)).onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Throwable throwable) throws Exception {
                        // The fallback renders whatever ForecastCache already holds for the stored
                        // place. Because onErrorResumeNext wraps the whole chain, a failing first
                        // render also gets this one retry; a second failure reaches the
                        // subscriber.
                        return renderAndStoreWidget(ctx, wgId);
                    }
                });

                return job;
            }
        });

    }

    /**
     * Picks one of three ways to settle the widget's place and, in each, saves the result into the
     * widget configuration so later steps read the settled place.
     */
    private static Completable resolvePlace(final Context ctx, final int wgId, final PlaceTO to, final GeoPoint point) {

        if (to.isFollowMe()) {
            //resolve current place when follow me
            if (point != null) {
                logger.debug("WIDGET: Resolving current place");
                // With a location hint the nearest place is looked up with latitude, longitude and
                // elevation; marking the result follow-me keeps later refreshes tracking the
                // device instead of freezing on this place.
                return Completable.fromSingle(ForecastService.getInstance().getCompleteNearestPlace(point.getLat(), point.getLon(), point.getElv()).doOnSuccess(new Consumer<PlaceTO>() {
                    @Override
                    public void accept(PlaceTO place) throws Exception {
                        place.setFollowMe();
                        updateWidgetSettings(ctx, wgId, null, place, null);
                    }
                }));
            } else {
                logger.debug("WIDGET: Loading current place");
                // Without a hint the service determines the current location itself; the result is
                // marked follow-me for the same reason as above.
                return Completable.fromSingle(ForecastService.getInstance().getPlaceForCurrentLocation().doOnSuccess(new Consumer<PlaceTO>() {
                    @Override
                    public void accept(PlaceTO place) throws Exception {
                        place.setFollowMe();
                        updateWidgetSettings(ctx, wgId, null, place, null);
                    }
                }));
            }
        } else if (to.id <= 0) {
            // A place with no positive id is treated as a suggestion holding only a few
            // attributes; the completed place is saved app-wide and into this widget's settings.
            logger.debug("WIDGET: Compleating selected place");
            //completing suggested place (json contains few attributes)
            return ForecastService.getInstance().completeSuggestedPlace(to).doOnSuccess(new Consumer<PlaceTO>() {
                @Override
                public void accept(PlaceTO place) throws Exception {
                    AppContext.getInstance().savePlace(place);
                    updateWidgetSettings(ctx, wgId, null, place, null);
                }
            }).toCompletable();
        } else {
            // An already stored place is written back unchanged, so this branch does no network
            // work and completes immediately.
            logger.debug("WIDGET: Existing place");
            //only update existing place
            updateWidgetSettings(ctx, wgId, null, to, null);
            return Completable.complete();
        }
    }

    /**
     * Deferred so the place is read after resolvePlace has saved it; it relies on the
     * configuration existing, which the outer method has already checked.
     */
    private static Completable updateWidgetForecast(final Context ctx, final int widgetId) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                final KlaraWidgetConfig newConfig = getWidgetConfiguration(ctx, widgetId);
                final PlaceTO place = newConfig.getPlace();
                return ForecastService.getInstance().getForecastData(place).doOnSuccess(new Consumer<ForecastData>() {
                    @Override
                    public void accept(ForecastData forecastData) throws Exception {
                        // Keyed by place id, which renderWidgetBitmap uses to look the data up
                        // again; a place with id 0 is never read back from the cache there.
                        ForecastCache.getInstance().put(place.id, forecastData);
                    }
                }).toCompletable();
            }
        });
    }

    /**
     * Callback invoked once per installed widget with the type whose provider reported that id.
     */
    interface WidgetManagerCallback {
        void doJob(WidgetType type, int widgetId);
    }

    /**
     * Re-renders every widget from cached forecasts without fetching anything; each render runs on
     * the io scheduler and failures are only logged.
     */
    public static void refreshAllWidgets(final Context context) {
        forAllWidgets(context, new WidgetManagerCallback() {
            @Override
            public void doJob(WidgetType type, int widgetId) {
                renderAndStoreWidget(context, widgetId).subscribeOn(Schedulers.io()).subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error("Error rendering widget");
                    }
                });
            }
        });
    }

    /**
     * Queries installed ids separately for each widget type's provider class, so the same id is
     * not visited twice as long as providers differ.
     */
    public static void forAllWidgets(Context context, WidgetManagerCallback callback) {
        for (WidgetType type : WidgetType.values()) {
            ComponentName provider = new ComponentName(context, type.getProviderClass());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
            for (int widgetId : appWidgetIds)
                callback.doJob(type, widgetId);
        }
    }

    /**
     * Called with a fresh location fix; a null fix does nothing. Only follow-me widgets are
     * considered, and only those whose stored place is far enough away get a refresh scheduled.
     */
    public static void refreshAllStickyWidgets(final Context context, final Location loc) {
        if (loc == null)
            return;
        forAllWidgets(context, new WidgetManagerCallback() {
            @Override
            public void doJob(WidgetType type, int widgetId) {
                KlaraWidgetConfig newConfig = getWidgetConfiguration(context, widgetId);
                // Widgets without configuration or place are skipped silently.
                if (newConfig != null && newConfig.getPlace() != null && newConfig.getPlace().isFollowMe()) {
                    if (isMyLocationFarEnough(newConfig.getPlace(), loc))
                        WidgetSyncJob.scheduleRefreshNow(widgetId, true, null, false);
                    else
                        logger.debug("Distance between last and current place is close. No refresh needed.");
                }
            }
        });
    }

    /**
     * Measures the device location against the stored place's coordinates. Example: a fix 2500 m
     * away returns false, one 3200 m away returns true.
     */
    public static boolean isMyLocationFarEnough(PlaceTO lastPlace, Location loc) {
        Float distance = null;
        // A place without coordinates leaves distance null, which yields false, so such a widget
        // never refreshes on movement.
        if (lastPlace.location != null) {
            Location locationA = new Location("");
            locationA.setLatitude(lastPlace.location.getLat());
            locationA.setLongitude(lastPlace.location.getLon());
            if (lastPlace.location.getElv() != null)
                locationA.setAltitude(lastPlace.location.getElv());
            distance = loc.distanceTo(locationA);
            logger.debug("Distance is: " + distance);
        }
        // The comparison is strict, matching the threshold rule.
        if (distance != null && distance > MIN_LOCATION_DISTANCE_REFRESH)
            return true;
        else
            return false;
    }

    /**
     * True only when a configuration is stored and the launcher still lists this id under the
     * provider of the configured widget type.
     */
    public static boolean widgetExists(Context context, int widgetId) {
        KlaraWidgetConfig config = getWidgetConfiguration(context, widgetId);
        if (config == null)
            return false;

        // Throws if the stored configuration has no widget type, since the enum's provider field
        // is read directly.
        ComponentName provider = new ComponentName(context, config.widgetType.providerClass);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        for (int appWidgetId : appWidgetIds) {
            if (widgetId == appWidgetId)
                return true;
        }
        return false;
    }

    /**
     * Convenience overload for place and orientation changes; because it passes false as the last
     * flag, the stored preferred size is left untouched.
     */
    public static void updateWidgetSettings(Context context, int appWidgetId, ChartType newChartType, PlaceTO place, Integer newOrientation) {
        updateWidgetSettings(context, null, appWidgetId, newChartType, place, newOrientation, null, null, null, null, false);
    }

    /**
     * Overload used for settings-screen changes; it passes true, so the preferred size is always
     * overwritten, and a null size clears it.
     */
    public static void updateWidgetSettings(Context context, int appWidgetId, ChartType newChartType, Float newWidgetTransparency, Integer newWidgetZoom, WidgetStyle newWidgetStyle, KlaraWidgetConfig.Size size) {
        updateWidgetSettings(context, null, appWidgetId, newChartType, null, null, newWidgetTransparency, newWidgetZoom, newWidgetStyle, size, true);
    }

    /**
     * Read-modify-write of the stored configuration: every non-null argument replaces the matching
     * field and null arguments keep the stored value. The preferred size is the exception and
     * follows the last flag instead.
     */
    public static void updateWidgetSettings(Context context, WidgetType widgetType, int appWidgetId, ChartType chartType, PlaceTO place,
                                            Integer orientation, Float widgetTransparency, Integer widgetZoom,
                                            WidgetStyle widgetStyle, KlaraWidgetConfig.Size size, boolean _settingsUpdatedOnly) {
        long widgetId = appWidgetId;
        KlaraWidgetConfig newConfig = getWidgetConfiguration(context, widgetId);
        // A missing record starts from the defaults declared in KlaraWidgetConfig, so a new widget
        // can be created through this method.
        if (newConfig == null)
            newConfig = new KlaraWidgetConfig();

        if (widgetType != null)
            newConfig.setWidgetType(widgetType);
        if (chartType != null)
            newConfig.setChartType(chartType);
        if (place != null)
            newConfig.setPlace(place);
        if (orientation != null)
            newConfig.setOrientation(orientation);

        if (widgetTransparency != null)
            newConfig.setWidgetTransparency(widgetTransparency);
        if (widgetZoom != null)
            newConfig.setWidgetZoom(widgetZoom);
        if (widgetStyle != null)
            newConfig.setWidgetStyle(widgetStyle);
        // Unlike the other fields, size is not null-checked here: with the flag set, a null size
        // removes any preferred size.
        if (_settingsUpdatedOnly)
            newConfig.setPreferedSize(size);

        // The whole configuration is reserialized and replaces the previous JSON under this
        // widget's key.
        saveWidgetConfiguration(context, widgetId, newConfig);
    }

    /**
     * Pushes a rendered bitmap and tap handlers to the launcher. A widget with no stored
     * configuration is left as it is.
     */
    private static void updateWidgetUI(Context context, int appWidgetId, Bitmap bitmap, boolean fixedLayout) {

        KlaraWidgetConfig newConfig = getWidgetConfiguration(context, appWidgetId);
        if (newConfig == null)
            return;

        logger.debug("Rendering widget ID=" + appWidgetId + " with config=" + newConfig);

        // The fixed layout is chosen when the launcher reported no usable dimensions; otherwise
        // the measured layout is used.
        int layoutRes = fixedLayout ? R.layout.klara_widget_root_fixed : R.layout.klara_widget_root_measured;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutRes);

        // With no bitmap the image is loaded by the launcher from the content provider URI for
        // this widget instead.
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.widgetImageView, bitmap);
        } else {
            Uri wgUri = WidgetContentProvider.getWidgetUri(appWidgetId);
            logger.debug("setting widget image url: " + wgUri);
            views.setImageViewUri(R.id.widgetImageView, wgUri);
        }

        // The second image view always points at the content provider URI, whether or not a bitmap
        // was set.
        Uri wgUri = WidgetContentProvider.getWidgetUri(appWidgetId);
        logger.debug("setting widget image url: " + wgUri);
        views.setImageViewUri(R.id.widgetFakeImage, wgUri);


        final PlaceTO place = newConfig.getPlace();

        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.setAction(ACTION_SHOW_KLARA);
        // Reads the place id directly, so the stored configuration must hold a place by the time
        // the widget is drawn.
        intent.putExtra("klaraPlaceId", place.id);
        intent.putExtra(EXTRA_CHART_TYPE, newConfig.getChartType() + "");
        // The widget id is the request code so each widget keeps its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when the place or chart type changes.
        PendingIntent pendingIntentOpen = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widgetTapOpen, pendingIntentOpen);

        // The settings entry point builds its own PendingIntent for this widget.
        PendingIntent pendingIntentSelect = WidgetSettingsActivity.start(context, appWidgetId);
        views.setOnClickPendingIntent(R.id.widgetTapPlace, pendingIntentSelect);

        //switch to next chart type
        PendingIntent pi = PendingIntent.getBroadcast
                (
                        context,
                        appWidgetId,
                        getUpdateWidgetChartTypeIntent(context, appWidgetId, ChartType.values()[(newConfig.getChartType().ordinal() + 1) % ChartType.values().length]),
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // The chart-type tap carries the next type in enum order and wraps around: with three
        // types, ordinal 2 leads to (2 + 1) % 3 = 0. It shares the request code with the open
        // intent, but its different action keeps the two PendingIntents apart.
        views.setOnClickPendingIntent(R.id.widgetTapChartType, pi);


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Replaces the widget's entire RemoteViews, including any loading screen shown earlier.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        logger.debug("WG UPDATED");
    }

    //Intents

    private static Intent getUpdateWidgetChartTypeIntent(Context context, int widgetid, ChartType chartType) {
        // The chart type is sent as its string form, and a null type leaves the extra out.
        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.setAction(ACTION_WIDGET_TYPE_UPDATE);
        intent.putExtra(EXTRA_WIDGET_ID, widgetid);
        if (chartType != null)
            intent.putExtra(EXTRA_CHART_TYPE, chartType + "");
        return intent;
    }

    public static Intent getPlaceSelectActivityIntent(Context context, int widgetid, boolean latest) {
        KlaraWidgetConfig newConfig = getWidgetConfiguration(context, widgetid);
        // The activity class comes from the widget type, so each size has its own settings screen.
        Intent intent = new Intent(context, newConfig.widgetType.placeSelectClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetid);
        intent.putExtra("EXTRA_WIDGET_UPDATE", latest);
        return intent;
    }

    /**
     * Shows the loading layout, which carries no tap handlers, until updateWidgetUI replaces it.
     */
    private static void updateWidgetServiceUI(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.klara_widget_loading);
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
        logger.debug("WG UPDATED");
    }


    /**
     * Runs its action again on every subscription. It records the current screen orientation in
     * the configuration before rendering, which is what checkWidgetUpToDate later compares
     * against.
     */
    public static Completable renderAndStoreWidget(final Context ctx, final int wgId) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {


                WidgetDimensions wd = getWidgetDimensions(ctx, wgId);

                Configuration configuration = ctx.getResources().getConfiguration();
                int orientation = configuration.orientation;
                // Saved first so the stored orientation matches the bitmap about to be drawn.
                updateWidgetSettings(ctx, wgId, null, null, orientation);
                boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

                Bitmap bmp = renderWidgetBitmap(ctx, wgId, wd, isLandscape);

                // A null dimensions object selects the fixed layout, matching the default size the
                // renderer falls back to.
                updateWidgetUI(ctx, wgId, bmp, wd == null);
            }
        });
    }

    private static void writeWidgetToExternalStorage(Context context, int wgId, byte[] data) {
        FileOutputStream outStream = null;
        try {
            boolean externalMediaAvailable = checkExternalMedia();
            if (!externalMediaAvailable)
                return;
            File exteralRoot = Environment.getExternalStorageDirectory();
            String rootPath = exteralRoot.getAbsolutePath();
            File dir = new File(rootPath);
            dir.mkdirs();
            File file = new File(dir, WG_FILE + wgId + ".png");

            outStream = new FileOutputStream(file);
            outStream.write(data);
            outStream.close();
            logger.debug("Putting widget bytes to external media " + wgId + " (" + (data != null ? data.length : null) + ")");
        } catch (Exception e) {
            logger.error("Error writing widget to external media");
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports true only for fully mounted storage; a read-only mount or any other state counts as
     * unavailable.
     */
    private static boolean checkExternalMedia() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    public static WidgetDimensions getWidgetDimensions(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle bundle = null;
        // Widget options exist only from API 16; on older devices the bundle stays null and the
        // caller gets no dimensions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
        return extractWidgetDimensions(bundle);
    }

    private static synchronized void putWidgetToCache(Context context, final int wgId, byte[] data, String fileNamePrefix) {
        FileOutputStream outStream = null;
        try {
            outStream = context.openFileOutput(fileNamePrefix + wgId, Context.MODE_PRIVATE);
            outStream.write(data);
            outStream.close();
            logger.debug("Putting widget bytes to cache " + wgId + " (" + (data != null ? data.length : null) + ")");
        } catch (Exception e) {
            logger.error("Error writing widget to cache");
        } finally {
            if (outStream != null)
                try {
                    outStream.close();
                } catch (Exception c) {
                }
        }
    }

    /**
     * Name of the preferences file that holds every widget's configuration, one key per widget id.
     */
    private static final String KLARA_WIDGET_CONFIG = "KlaraWidgetConfig";

    private static void saveWidgetConfiguration(Context context, long wgId, KlaraWidgetConfig widgetState) {

        SharedPreferences preferences = context.getSharedPreferences(KLARA_WIDGET_CONFIG, Context.MODE_PRIVATE);
        JsonDeserializer deserializer = new JsonDeserializer();
        // commit writes synchronously, so a following getWidgetConfiguration on this thread sees
        // the new value.
        preferences.edit().putString(getPrefKey(wgId), deserializer.serialize(widgetState)).commit();
    }

    private static void removeWidgetConfiguration(Context context, long wgId) {
        SharedPreferences preferences = context.getSharedPreferences(KLARA_WIDGET_CONFIG, Context.MODE_PRIVATE);
        preferences.edit().remove(getPrefKey(wgId)).commit();
    }

    /**
     * Removes only the stored configuration; any forecast cached for its place stays in
     * ForecastCache.
     */
    public static void deleteWidget(Context context, int wgId) {
        removeWidgetConfiguration(context, wgId);
    }

    /**
     * Returns a fresh deserialized copy on each call, or null when nothing is stored for the id,
     * so changes to the result persist only through saveWidgetConfiguration.
     */
    public static KlaraWidgetConfig getWidgetConfiguration(Context context, long wgId) {
        SharedPreferences preferences = context.getSharedPreferences(KLARA_WIDGET_CONFIG, Context.MODE_PRIVATE);
        JsonDeserializer deserializer = new JsonDeserializer();
        String serialized = preferences.getString(getPrefKey(wgId), null);
        if (serialized != null)
            return deserializer.deserialize(serialized, KlaraWidgetConfig.class);
        else
            return null;
    }

    /**
     * Example: widget id 42 is stored under the key widget_42.
     */
    private static String getPrefKey(long wgId) {
        return "widget_" + wgId;
    }

    /**
     * False when there is no configuration or no place yet.
     */
    public static boolean isLocationTrackingWidget(Context context, int widgetId) {
        KlaraWidgetConfig config = getWidgetConfiguration(context, widgetId);
        if (config != null && config.getPlace() != null)
            return config.getPlace().isFollowMe();
        else
            return false;
    }

    /**
     * Schedules a refresh when the screen orientation differs from the one recorded at the last
     * render; it expects a stored configuration for the id.
     */
    public static void checkWidgetUpToDate(Context context, long wgId) {

        KlaraWidgetConfig config = getWidgetConfiguration(context, wgId);

        Integer wdgOrientation = config.getOrientation();
        int curOrientation = context.getResources().getConfiguration().orientation;
        // The Integer is unboxed for the comparison. A widget never rendered has a null
        // orientation and is not outdated; a stored 1 (portrait) against a current 2 (landscape)
        // is.
        boolean outdated = wdgOrientation != null && wdgOrientation != curOrientation;
        if (outdated) {
            logger.debug("Orientation changed");
            WidgetSyncJob.scheduleRefreshNow((int) wgId, false, null, false);
        }
    }

    public static void sendCreateWidget(Context context, int newId, PlaceTO placeTO, WidgetType widgetType, boolean keepZoom) {
        // Ids of 0 or below are ignored. Without keepZoom the type's default zoom is written (for
        // example 75 for W2x1); with it, null keeps the stored zoom.
        if (newId > 0) {
            //widget added
            //update id + place
            updateWidgetSettings(context, widgetType, newId, null, placeTO, null, null, keepZoom ? null : widgetType.getDefaultZoom(), null, null, false);
            WidgetSyncJob.scheduleRefreshNow(newId, true, null, true);
        }
    }

    //Utils

    public static byte[] getWidgetBytes(Bitmap bitmap) {
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] data = os.toByteArray();
        return data;
    }


    /**
     * Binds each widget size to its provider, its settings activity and the zoom given to a newly
     * created widget.
     */
    public static enum WidgetType {
        W4x2(KlaraAppWidgetProvider.class, org.velrolia.klara.WidgetSettingsActivity.class, 100),
        W2x1(KlaraAppWidgetProvider2x1.class, WidgetSettingsActivity2x1.class, 75);

        private Class providerClass;
        private Class placeSelectClass;
        private int defaultZoom;

        WidgetType(Class providerClass, Class placeSelectClass, int defaultZoom) {
            this.providerClass = providerClass;
            this.placeSelectClass = placeSelectClass;
            this.defaultZoom = defaultZoom;
        }

        public Class getProviderClass() {
            return providerClass;
        }

        public int getDefaultZoom() {
            return defaultZoom;
        }
    }

    /**
     * Persisted as JSON through JsonDeserializer; a new instance starts with the temperature
     * chart, 0.4 transparency, zoom 100 and the dark style.
     */
    public static class KlaraWidgetConfig implements Serializable {

        private PlaceTO place;
        private ChartType chartType = ChartType.TEMP;
        private WidgetType widgetType;
        /**
         * Null until the first render records the screen orientation.
         */
        private Integer orientation;
        private float widgetTransparency = 0.4f;//0..1
        private int widgetZoom = 100;//0..100
        private WidgetStyle widgetStyle = WidgetStyle.dark;
        /**
         * Width and height in dp; when set, it overrides both the launcher dimensions and zoom
         * during rendering.
         */
        private Size preferedSize;

        public WidgetType getWidgetType() {
            return widgetType;
        }

        public void setWidgetType(WidgetType widgetType) {
            this.widgetType = widgetType;
        }

        public Size getPreferedSize() {
            return preferedSize;
        }

        public void setPreferedSize(Size preferedSize) {
            this.preferedSize = preferedSize;
        }

        public float getWidgetTransparency() {
            return widgetTransparency;
        }

        public void setWidgetTransparency(float widgetTransparency) {
            this.widgetTransparency = widgetTransparency;
        }

        public int getWidgetZoom() {
            return widgetZoom;
        }

        public void setWidgetZoom(int widgetZoom) {
            this.widgetZoom = widgetZoom;
        }

        public WidgetStyle getWidgetStyle() {
            return widgetStyle;
        }

        public void setWidgetStyle(WidgetStyle widgetStyle) {
            this.widgetStyle = widgetStyle;
        }


        public PlaceTO getPlace() {
            return place;
        }

        public void setPlace(PlaceTO place) {
            this.place = place;
        }

        public ChartType getChartType() {
            return chartType;
        }

        public void setChartType(ChartType chartType) {
            this.chartType = chartType;
        }

        public Integer getOrientation() {
            return orientation;
        }

        public void setOrientation(Integer orientation) {
            this.orientation = orientation;
        }

        /**
         * A width and height pair in dp with a text form of width, separator, height, such as
         * "320x180".
         */
        static class Size implements Serializable {
            public static final String SPILTTER = "x";
            public int w;
            public int h;

            public Size(int w, int h) {
                this.w = w;
                this.h = h;
            }

            public String sizeToString() {
                return w + SPILTTER + h;
            }

            /**
             * Example: "320x180" gives Size(320, 180); null, "320", "1x2x3" or "ax5" give null.
             * Number format errors are caught and also give null.
             */
            public static Size parseString(String str) {
                if (str == null)
                    return null;
                String[] split = str.split(SPILTTER);
                if (split.length != 2)
                    return null;
                else
                    try {
                        return new Size(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                    } catch (Exception e) {
                        return null;
                    }
            }
        }
    }

    /**
     * Builds the widget bitmap from the stored configuration and cached forecast. Size priority is
     * the preferred size, then the launcher's dp bounds scaled by zoom, then a default width with
     * a 16:9 height.
     */
    private static Bitmap renderWidgetBitmap(Context ctx, int wgId, WidgetDimensions dms, boolean isLandscape) {

        KlaraWidgetConfig config = getWidgetConfiguration(ctx, wgId);


        ForecastData forecastData = null;
        // Forecast is looked up only for a place with a non-zero id; without it the widget is
        // drawn without a chart.
        if (config.getPlace() != null && config.getPlace().id != 0)
            forecastData = ForecastCache.getInstance().get(config.getPlace().id);

        logger.debug("Rendering widget");


        Resources resources = ctx.getResources();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);


        // Called before any view is inflated.
        YrNoIconComposer.initialize(ctx);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int w;
        int h;
        getDisplaySize(ctx);

        final float ASPECT_RATIO = 16f / 9;


        // The dimension resource holds ten times the width, so a resolved 3200 px gives widthX 320
        // and heightX 320 / (16 / 9) = 180.
        int widthX = (int) ((ctx.getResources().getDimension(R.dimen.widget_width_x10) / 10));
        int heightX = (int) (widthX / ASPECT_RATIO);

        w = widthX;
        h = heightX;

        // Lower zoom draws a larger bitmap in dp: zoom 100 gives 1.0, 75 gives 1.5 and 0 gives
        // 3.0.
        float zoom = 1 + (100 - config.getWidgetZoom()) / 50.0f;

        // The preferred size is converted from dp to pixels as is; zoom is not applied on this
        // path.
        if (config.getPreferedSize() != null) {

            KlaraWidgetConfig.Size prefSize = config.getPreferedSize();
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, prefSize.w, resources.getDisplayMetrics());
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, prefSize.h, resources.getDisplayMetrics());
        } else if (dms != null) {

            int xdp;
            int ydp;

            // Landscape uses the launcher's landscape bounds. Example: 250 dp at zoom 1.5 gives
            // 375 dp before conversion to pixels.
            if (isLandscape) {
                xdp = (int) (dms.widthLandDp * zoom);
                ydp = (int) (dms.heightLandDp * zoom);
            } else {
                xdp = (int) (dms.widthDp * zoom);
                ydp = (int) (dms.heightDp * zoom);
            }

            int xpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xdp, resources.getDisplayMetrics());
            int ypx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ydp, resources.getDisplayMetrics());

            w = xpx;
            h = ypx;
        }

        PlaceTO place = config.getPlace();

        // The content layout depends on the chosen style.
        View widgetView = inflater.inflate(config.getWidgetStyle().getLayoutWidgetContent(), null);

        // Transparency runs from 0 to 1 and becomes background alpha: 0.4 gives 255 - 102 = 153, 0
        // gives fully opaque 255 and 1 gives 0.
        int alpha = 255 - (int) (config.getWidgetTransparency() * 255);
        widgetView.getBackground().setAlpha(alpha);

        //hide header when the widget is too low
        View header = widgetView.findViewById(R.id.widgetHeader);
        // Uses the portrait height even in landscape. Example: 80 dp at zoom 1.0 is 80, so the
        // header is hidden; at zoom 1.5 it is 120 and stays visible.
        if (dms != null && dms.heightDp * zoom <= 110)
            header.setVisibility(View.GONE);

        //place name
        TextView placeName = (TextView) widgetView.findViewById(R.id.widgetText);
        // A follow-me place shows a fixed label instead of the place name, and a missing place
        // shows an empty name.
        String name = "";
        if (place != null && place.isFollowMe())
            name = ctx.getString(R.string.place_dialog_actualLocation);
        else if (place != null)
            name = place.name;
        placeName.setText(name);

        //chart type icon
        int chartType = config.getChartType() != null ? config.getChartType().getDrawableRes() : R.drawable.tab_temp;
        // A null chart type falls back to the temperature tab icon.
        ImageView typeView = (ImageView) widgetView.findViewById(R.id.typeView);
        typeView.setImageResource(chartType);

        // The chart stub is inflated only when both forecast and place exist, with a layout chosen
        // by chart type and style.
        if (forecastData != null && place != null) {
            int chartLayout = config.getChartType() != null ? config.getChartType().getWidgetLayout(config.getWidgetStyle()) : R.layout.klara_widget_chart_temp;
            ViewStub stub = (ViewStub) widgetView.findViewById(R.id.stubChart);
            stub.setLayoutResource(chartLayout);
            stub.inflate();
            NewChartView chart = (NewChartView) widgetView.findViewById(R.id.chart);
            // Short-term data is drawn in the place's own timezone, with units taken from the
            // current app state.
            chart.setChartData(new NewChartView.ChartData(forecastData, new UnitConverter(AppContext.getInstance().getAppState()), place.getTimezone(), null, TermType.shortTerm));
        }


        // The view is never attached to a window, so it is sized and drawn here at the computed
        // pixel size.
        Bitmap bmp = generateBitmapFromView(widgetView, w, h);
        logger.debug("Rendering full widget done");
        return bmp;
    }


    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Measuring with EXACTLY and laying out are needed because a detached view has no size and
     * would otherwise draw nothing. A zero width or height makes Bitmap.createBitmap throw.
     */
    private static Bitmap generateBitmapFromView(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);

        // Create a bitmap backed Canvas to draw the view into
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // ARGB_8888 uses 4 bytes per pixel, so 640 x 360 costs 921,600 bytes.
        final Canvas c = new Canvas(bitmap);
        view.draw(c);
        return bitmap;

    }

    /**
     * Widget bounds in dp as reported by the launcher, one pair for portrait and one for
     * landscape.
     */
    public static class WidgetDimensions {
        int widthDp;
        int heightDp;
        int widthLandDp;
        int heightLandDp;

        public WidgetDimensions(int widthDp, int heightDp, int widthLandDp, int heightLandDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.widthLandDp = widthLandDp;
            this.heightLandDp = heightLandDp;
        }

        @Override
        public String toString() {
            return "WidgetDimensions{" +
                    "widthDp=" + widthDp +
                    ", heightDp=" + heightDp +
                    ", widthLandDp=" + widthLandDp +
                    ", heightLandDp=" + heightLandDp +
                    '}';
        }
    }

    /**
     * Follows the launcher convention: portrait uses minimum width by maximum height, and
     * landscape uses maximum width by minimum height.
     */
    public static WidgetDimensions extractWidgetDimensions(Bundle bundle) {
        if (bundle == null)
            return null;
        int minW = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
        int maxH = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
        int maxW = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
        int minH = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
        // Returns null when the portrait values are missing or zero; landscape values are not
        // checked and may be 0.
        if (minW <= 0 || maxH <= 0)
            return null;
        else
            return new WidgetDimensions(minW, maxH, maxW, minH);
    }

}
