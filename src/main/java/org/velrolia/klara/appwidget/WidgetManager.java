/*
 * Keeps home-screen widgets current. refreshWidget loads a widget's stored config, resolves its
 * place and forecast with blocking repository calls, renders one PNG per chart type into the cache
 * directory, and points the widget at a stack view backed by StackWidgetService. buildRemoteViews
 * builds one chart page, showing the matching PNG through a FileProvider URI, and adds click
 * fill-in intents that merge with the template set in refreshWidget. widgetImageFile is the naming
 * rule shared by writer and reader. refreshAllWidgets and refreshFollowMeWidgets walk the ids of
 * every WidgetType provider.
 */
package org.velrolia.klara.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.velrolia.klara.MainActivity;
import org.velrolia.klara.PlaceDetailRepository;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.view.MeteogramInput;
import org.velrolia.klara.view.NewChartView;
import org.velrolia.lib.widget.WidgetDimensions;

public final class WidgetManager {
    /**
     * get() sets this to the application context, so the shared instance does not keep an activity
     * alive.
     */
    public Context context;
    public AppContext settingsStore;
    public WidgetConfigStore configStore;
    public PlaceDetailRepository repository;
    public ForecastCache forecastCache;

    public static WidgetManager instance;

    public WidgetManager() {
    }

    /**
     * Builds the shared instance lazily on the first call; the context passed on later calls is
     * ignored.
     */
    public static WidgetManager get(Context context) {
        if (instance == null) {
            WidgetManager manager = new WidgetManager();
            manager.context = context.getApplicationContext();
            manager.configStore = new WidgetConfigStore(manager.context);
            manager.forecastCache = ForecastCache.getInstance();
            manager.repository = PlaceDetailRepository.getInstance();
            manager.settingsStore = AppContext.getInstance();
            instance = manager;
        }
        return instance;
    }

    /**
     * Queues an immediate refresh for each placed widget whose stored place follows the device.
     * Configs are read through the WidgetManager held by the argument, not through this instance's
     * store.
     */
    public final void refreshFollowMeWidgets(io.reactivex.internal.functions.a adapter) {
        Context ctx = context;
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        for (WidgetType wt : WidgetType.values()) {
            ComponentName cn = new ComponentName(ctx, wt.providerClass);
            int[] ids = awm.getAppWidgetIds(cn);
            for (int id : ids) {
                WidgetManager wm = (WidgetManager) adapter.b_3;
                WidgetConfig config = wm.configStore.load(id);
                // Widgets with no stored config or no place are skipped.
                if (config != null && config.getPlace() != null && config.getPlace().isFollowMe()) {
                    RefreshWidgetsWorker.enqueueRefreshNow(wm.context, id, true, false);
                }
            }
        }
    }

    /**
     * Returns the cache file of one rendered chart; for example, widget 7 gives wg_7_ plus the
     * chart type's enum name plus .png inside cache/widget. Only the directory is created here, so
     * buildRemoteViews checks exists() itself.
     */
    public final File widgetImageFile(int widgetId, ChartType ic) {
        File dir = new File(context.getCacheDir(), "widget");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("wg_");
        nameBuilder.append(widgetId);
        nameBuilder.append("_");
        nameBuilder.append(ic.name());
        nameBuilder.append(".png");
        File widgetImageFile = new File(dir, nameBuilder.toString());
        return widgetImageFile;
    }

    /**
     * Method creates RemoteViews for widget
     *
     * @param config    - configuration to draw for
     */
    public final RemoteViews buildRemoteViews(int widgetId, WidgetConfig config, ChartType chartType) {
        // A null config is replaced by the stored one, so a config must already be stored for
        // widgetId.
        config = config != null ? config : configStore.load(widgetId);
        PlaceTO place = config.getPlace();
        ForecastCache cache = forecastCache;
        ForecastData fd = cache.getForecast(place.id);
        int rootWidgetLayout;
        // A fixed preferred size selects the fixed root layout, and otherwise the measured one is
        // used.
        if (config.getPreferedSize() != null) {
            rootWidgetLayout = R.layout.klara_widget_root_fixed;
        } else {
            rootWidgetLayout = R.layout.klara_widget_root_measured;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), rootWidgetLayout);

        File widgetFile = widgetImageFile(widgetId, chartType);
        com.google.firebase.a.J("Widget file %s exists=%s size=%d", widgetFile.getAbsolutePath(), widgetFile.exists(), widgetFile.exists() ? widgetFile.length() : -1L);
        // Without a rendered file, the image view keeps whatever its layout defines.
        if (widgetFile.exists()) {
            // The authority is the package name plus .fileprovider. Read access goes to every home
            // app so that the app displaying the widget can open the URI.
            Uri widgetUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", widgetFile);
            grantHomeAccess(widgetUri);
            // The v parameter gives each build a distinct URI, so the host sees a changed URI even
            // when the file path is the same. Permission grants are per URI, so the new URI is
            // granted again.
            widgetUri = widgetUri.buildUpon().appendQueryParameter("v", String.valueOf(System.currentTimeMillis())).build();
            grantHomeAccess(widgetUri);
            views.setImageViewUri(R.id.widgetImageView, widgetUri);
            com.google.firebase.a.J("set %s to remote view's bitmap", widgetUri.toString());
        }

        // These fill-in intents only add extras (plus an action and data for the chart tap) to the
        // template pending intent that refreshWidget sets on the stack view. The click type extra
        // tells them apart.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("org.velrolia.klara.EXTRA_WIDGET_ID", widgetId);
        fillInIntent.putExtra("org.velrolia.klara.EXTRA_CLICK_TYPE", "GO_TO_APP");
        views.setOnClickFillInIntent(R.id.widgetTapOpen, fillInIntent);

        Intent fillInIntent2 = new Intent();
        fillInIntent2.putExtra("org.velrolia.klara.EXTRA_WIDGET_ID", widgetId);
        fillInIntent2.putExtra("org.velrolia.klara.EXTRA_CLICK_TYPE", "GO_TO_SETTINGS");
        views.setOnClickFillInIntent(R.id.widgetTapPlace, fillInIntent2);

        Intent fillInIntent3 = new Intent();
        fillInIntent3.setAction("org.velrolia.klara.ACTION_WIDGET_CLICK");

        // URI to identify that event
        Uri ichart = Uri.parse("klara://widget/" + widgetId + "/tap/CHANGE_CHART_TYPE/" + SystemClock.elapsedRealtime());
        // elapsedRealtime makes the data differ on every build, and the path also carries the
        // widget id and click type.
        fillInIntent3.setData(ichart);

        // assign extra parameters
        fillInIntent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        fillInIntent3.putExtra("org.velrolia.klara.EXTRA_WIDGET_ID", widgetId);
        fillInIntent3.putExtra("org.velrolia.klara.EXTRA_WIDGET_TYPE", config.getWidgetType().name());
        fillInIntent3.putExtra("org.velrolia.klara.EXTRA_CLICK_TYPE", "CHANGE_CHART_TYPE");
        views.setOnClickFillInIntent(R.id.widgetTapChartType, fillInIntent3);
        com.google.firebase.a.J("WidgetBuilder.getWidgetUIUpdate DONE, ichart.data=%s", fillInIntent3.getData());
        return views;
    }

    /**
     * Finds every activity that handles MAIN with category HOME and grants read permission on uri
     * to its package. With no match, nothing is granted.
     */
    public final void grantHomeAccess(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        Context ctx = context;

        for (ResolveInfo resolveInfo : ctx.getPackageManager().queryIntentActivities(intent, 0)) {
            ctx.grantUriPermission(resolveInfo.activityInfo.packageName,
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Refreshes every placed widget of every type one after another on the calling thread with the
     * same force flag, so the total time is the sum of all refreshWidget calls.
     */
    public final void refreshAllWidgets(boolean force) {
        com.google.firebase.a.J("Refresh all widgets");
        Context ctx = context;
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        for (WidgetType wt : WidgetType.values()) {
            ComponentName cn = new ComponentName(ctx, wt.providerClass);
            int[] ids = awm.getAppWidgetIds(cn);
            for (int id : ids) {
                refreshWidget(id, force);
            }
        }
    }

    /**
     * Refresh widget with given id
     *
     * @param force    - if true, resolve place and forecast only when missing
     */
    public final void refreshWidget(int widgetId, boolean force) {
        WidgetConfigStore cs = configStore;
        // A widget without a stored config gets no rendering and no view update.
        WidgetConfig config = cs.load(widgetId);
        if (config != null) {

            //1. Get all required data
            ForecastCache cache = forecastCache;
            // Any Throwable from the blocking repository calls is reported here, and rendering
            // still runs with whatever the config and the cache hold.
            try {
                // Captured once, and stored as the forecast timestamp when the non-force path
                // downloads.
                long ts = System.currentTimeMillis();
                PlaceTO place = config.getPlace();
                AppContext cs2 = settingsStore;
                PlaceDetailRepository repository = this.repository;
                // Marks a config change that has to be saved.
                boolean dirty = false;
                // With force, a follow-me place is located only when it has no location yet, and a
                // fixed place is resolved only when its id is not positive. The forecast is
                // downloaded only on a cache miss.
                if (force) {
                    if (place.isFollowMe()) {
                        if (place.location == null) {
                            // blockingGet blocks the calling thread until the location and the
                            // reverse geocoding finish.
                            GeoPoint newLoc = (GeoPoint) repository.locateDevice(true).blockingGet();
                            place = (PlaceTO) repository.reverseGeocode(newLoc.getLat(), newLoc.getLon(), newLoc.getElv()).blockingGet();
                            place.setFollowMe();
                            config.setPlace(place);

                            dirty = true;
                            com.google.firebase.a.J("Resolved new place");
                        }
                    } else {
                        if (place.id <= 0) {
                            place = (PlaceTO) repository.resolvePlace(place).blockingGet();
                            // The resolved place is saved through AppContext as well as written
                            // into the config.
                            cs2.savePlace(place);
                            config.setPlace(place);

                            dirty = true;

                            com.google.firebase.a.J("Resolved incomplete place");
                        }
                    }
                    //Fetch forecast if it is not cached
                    ForecastData fetched;
                    fetched = cache.getForecast(place.id);
                    if (fetched == null) {
                        fetched = (ForecastData) repository.loader.getForecast(place).blockingGet();
                        // Only the non-force path records the forecast timestamp.
                        ForecastCache.getInstance().saveForecast(place.id, fetched);
                    }
                    if (dirty) {
                        cs.save(widgetId, config);

                        com.google.firebase.a.J("Saving widget config");
                    }
                } else {
                    if (place.isFollowMe()) {
                        // Without force, a follow-me widget always asks for the device location,
                        // passing true only when no location is stored yet. It geocodes again when
                        // there was no location or equals2d reports a different position.
                        GeoPoint newLoc = (GeoPoint) repository.locateDevice(place.location == null).blockingGet();
                        if (place.location == null || !place.location.equals2d(newLoc)) {
                            place = (PlaceTO) repository.reverseGeocode(newLoc.getLat(), newLoc.getLon(), newLoc.getElv()).blockingGet();
                            place.setFollowMe();
                            config.setPlace(place);

                            dirty = true;
                            com.google.firebase.a.J("Resolved new place");
                        } else {
                            com.google.firebase.a.J("Seems place does not changed");
                        }
                    } else {
                        if (place.id <= 0) {
                            place = (PlaceTO) repository.resolvePlace(place).blockingGet();
                            cs2.savePlace(place);
                            config.setPlace(place);

                            dirty = true;
                            com.google.firebase.a.J("Resolved incomplete place");
                        } else {
                            com.google.firebase.a.J("Just fixed place");
                        }
                    }
                    //Load forecast if it is old, the config changed or nothing is cached
                    ForecastData fetched;
                    // The cached forecast is kept only if nothing changed and it is less than an
                    // hour old: stored at time T, a run at T+30 min reuses it and a run at T+61
                    // min downloads. A cache miss despite a fresh timestamp also downloads,
                    // because fetched stays null.
                    if (!dirty && (config.getForecastTimestamp() + 3600000L) > ts) {
                        fetched = cache.getForecast(place.id);
                        com.google.firebase.a.J("Using cached forecast");
                    } else {
                        fetched = null;
                    }
                    if (fetched == null) {
                        com.google.firebase.a.J("Loading forecast");
                        fetched = (ForecastData) repository.loader.getForecast(place).blockingGet();
                        ForecastCache.getInstance().saveForecast(place.id, fetched);
                        // The new timestamp marks the config dirty, so it is saved along with the
                        // new time.
                        config.setForecastTimestamp(ts);
                        com.google.firebase.a.J("Saving forecast");
                        dirty = true;
                    }
                    if (dirty) {
                        cs.save(widgetId, config);
                        com.google.firebase.a.J("Saving widget config");
                    }
                }
            } catch (Throwable e) {
                // A failure ends only this step; the config may keep its old place and the cache
                // may lack a forecast.
                com.google.firebase.a.x(e, "Error building current widget");
            }

            //2. Render to png

            Context context = this.context;

            // May be null, which selects the default size below.
            WidgetDimensions widgetDimensions = WidgetDimensions.fromAppWidget(context, widgetId);
            com.google.firebase.a.J("Rendering for dimensions %s", widgetDimensions);
            // Read after step 1, so it includes any download; it can be null when no forecast is
            // cached.
            ForecastData fd = cache.getForecast(config.getPlace().id);

            // Each chart type gets its own PNG, so buildRemoteViews finds a file for whichever
            // type it is asked to show.
            for (ChartType chartType : ChartType.values()) {
                int widthPx;
                int heightPx;
                // Inflating through a context themed with AppTheme lets the widget layouts resolve
                // theme attributes.
                ContextThemeWrapper ctx = new ContextThemeWrapper(context, R.style.AppTheme);

                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                Resources resourcesMod = ctx.getResources();

                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                ForecastCache.init(ctx);

                LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Zoom 100 gives a factor of 1, 75 gives 1.5 and 50 gives 2, so a lower zoom
                // renders into a larger dp area. The factor scales only the measured size, never a
                // preferred or default size.
                float factor = 1f + (100 - config.getWidgetZoom()) / 50f;
                if (config.getPreferedSize() != null) {
                    WidgetConfig.Size ps = config.getPreferedSize();
                    // A preferred size is in dp and is converted with the current density; for
                    // example, 200 dp at density 2 gives 400 px.
                    widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ps.w, resourcesMod.getDisplayMetrics());
                    heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ps.h, resourcesMod.getDisplayMetrics());
                    com.google.firebase.a.J("Widget dimensions resolved to fixed size %dx%d", widthPx, heightPx);
                } else if (widgetDimensions != null) {
                    WidgetConfig.LauncherOrientation lo = config.getLauncherOrientation();
                    int widthDp;
                    int heightDp;
                    // LANDSCAPE uses the launcher's landscape pair and every other orientation
                    // uses the portrait pair; for example, 250x110 dp with factor 1.5 becomes
                    // 375x165 dp before the pixel conversion.
                    switch (lo) {
                        case LANDSCAPE:
                            widthDp = (int) (widgetDimensions.widthLandDp * factor);
                            heightDp = (int) (widgetDimensions.heightLandDp * factor);
                            break;
                        default:
                            widthDp = (int) (widgetDimensions.widthDp * factor);
                            heightDp = (int) (widgetDimensions.heightDp * factor);
                            break;
                    }
                    widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, resourcesMod.getDisplayMetrics());
                    heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, resourcesMod.getDisplayMetrics());
                    com.google.firebase.a.J("Widget dimensions resolved to automatic size %dx%d", widthPx, heightPx);
                } else {
                    // Used when nothing is known. The dimension resource holds ten times the
                    // width, and the height is derived from the width; for example, 320 px gives
                    // 179 px after truncation.
                    int wp = (int) (ctx.getResources().getDimension(R.dimen.widget_width_x10) / 10f);
                    widthPx = wp;
                    heightPx = (int) (wp / 1.7777778f);
                    com.google.firebase.a.J("Widget dimensions resolved to default size %dx%d", widthPx, heightPx);
                }

                PlaceTO place = config.getPlace();
                View widgetRoot = li.inflate(config.getWidgetStyle().getLayoutWidgetContent(), null);

                //Override background transparency
                int alpha = 255 - ((int) (255f * config.getWidgetTransparency()));
                widgetRoot.getBackground().setAlpha(alpha);
                // don't need to show header (so small too..)
                if (heightPx <= 110) {
                    View widgetHeader = widgetRoot.findViewById(R.id.widgetHeader);
                    widgetHeader.setVisibility(View.GONE);
                }

                // Make text view for widget title
                TextView tv = widgetRoot.findViewById(R.id.widgetText);
                // A null place shows an empty title.
                tv.setText(place != null ? place.name : "");

                int typeDrawableId = chartType.getDrawableRes();

                ImageView typeView = widgetRoot.findViewById(R.id.typeView);
                typeView.setImageResource(typeDrawableId);

                // The chart layout depends on both the chart type and the widget style, and it
                // takes the stub's place when inflated.
                int chartLayoutId = chartType.getWidgetLayout(config.getWidgetStyle());
                ViewStub stub = widgetRoot.findViewById(R.id.stubChart);
                stub.setLayoutResource(chartLayoutId);
                stub.inflate();

                // Feed forecast data to the chart
                NewChartView chartView = widgetRoot.findViewById(R.id.chart);
                chartView.setChartData(new MeteogramInput(fd, new MeteogramAdapter(AppContext.getInstance().state), place.getTimezone()));

                com.google.firebase.a.J("generateBitmapFromView: %dx%d", widthPx, heightPx);

                // The view is never attached to a window, so it has to be measured and laid out at
                // the exact pixel size before draw() can paint it.
                widgetRoot.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY));
                widgetRoot.layout(0, 0, widthPx, heightPx);

                // ARGB_4444 keeps an alpha channel, so the background transparency survives into
                // the PNG.
                Bitmap bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                widgetRoot.draw(canvas);

                com.google.firebase.a.J("Widget rendered to bitmap");

                // FileOutputStream overwrites the previous image for this widget and chart type.
                // PNG is lossless, so the quality of 100 has no effect. A failed write is reported
                // and the loop goes on with the next type.
                try (FileOutputStream ofs = new FileOutputStream(widgetImageFile(widgetId, chartType))) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, ofs);
                } catch (IOException e) {
                    com.google.firebase.a.x(e, "Error writing widget image");
                }
            }

            //3. Refresh view
            WidgetType wt = config.getWidgetType();
            com.google.firebase.a.J("updateWidgetRoot widgetId=%d, widgetType=%s", widgetId, wt);

            //Intent redirecting to widget view
            Intent wssi = new Intent(context, StackWidgetService.class);
            wssi.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            wssi.putExtra("org.velrolia.klara.EXTRA_WIDGET_TYPE", wt.name());
            // Intents that differ only in extras compare as equal, so the intent's own URI form is
            // set as its data to keep each widget's remote adapter distinct.
            wssi.setData(Uri.parse(wssi.toUri(Intent.URI_INTENT_SCHEME)));

            // The stack layout comes from the widget type.
            RemoteViews mViews = new RemoteViews(context.getPackageName(), wt.stackLayout);

            mViews.setRemoteAdapter(R.id.stack_view, wssi);
            mViews.setEmptyView(R.id.stack_view, R.id.empty_view);

            //Template for click on a widget perform
            Intent itemIntent = new Intent(context, WidgetReceiver.class);
            itemIntent.setAction("org.velrolia.klara.ACTION_WIDGET_CLICK");
            itemIntent.setPackage(context.getPackageName());
            itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using widgetId as the request code gives each widget its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes its extras, and the requested FLAG_MUTABLE lets the
            // fill-in intents from buildRemoteViews be merged in.
            PendingIntent singlePendingIntent = PendingIntent.getBroadcast(context, widgetId, itemIntent, com.google.android.gms.dynamite.h.F(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            mViews.setPendingIntentTemplate(R.id.stack_view, singlePendingIntent);
            //Resolve click over the widget root if stack view is empty
            Intent openAppIntent = new Intent(context, MainActivity.class);
            // Taps on the empty view, which shows while the stack has no items, open MainActivity.
            mViews.setOnClickPendingIntent(R.id.empty_view, PendingIntent.getActivity(context, widgetId, openAppIntent, com.google.android.gms.dynamite.h.F(PendingIntent.FLAG_IMMUTABLE)));
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, mViews);

            com.google.firebase.a.J("Widget view root updated for %s", widgetId);
            com.google.firebase.a.J("Refresh widget %s", widgetId);
            // updateAppWidget does not reload the collection's items by itself; this call tells
            // the stack's remote adapter to fetch them again.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.stack_view);

        }
    }
}
