/*
 * Runs the forecast app's main screen: a drawer, a main ViewAnimator that shows one top view at a
 * time (places list, detailed forecast, long-term chart or long-term list), and a secondary
 * ViewAnimator behind a ViewSwitcher that holds a loading or error screen. Navigation is kept as a
 * stack of TopViewEntry objects in the shared AppContext state. navigateTo pushes entries,
 * onBackPressed pops them, and showTopView builds a new view for the entry on top. Forecast
 * fetches go through PlaceDetailRepository under the key "REQUEST_CODE_MAIN_ACTIVITY", and
 * updateSecondaryContent reads that request's state to pick loading screen, error screen or main
 * content. Launcher and widget intents pick a place and view once per widget intent id, and
 * onStart also keeps ad session counters before loading the forecast.
 */
package org.velrolia.klara;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.V;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.internal.operators.observable.i0;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.WeakHashMap;

import org.velrolia.klara.appwidget.KlaraNotificationManager;
import org.velrolia.klara.appwidget.RefreshWidgetsWorker;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.Analytics;
import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.LoadPlaceTask;
import org.velrolia.klara.common.MainViewTypeParam;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PlaceList;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.TopViewEntry;
import org.velrolia.klara.topviews.BaseTopView;
import org.velrolia.klara.topviews.DetailedForecastTopView;
import org.velrolia.klara.topviews.LoadingErrorTopView;
import org.velrolia.klara.topviews.LoadingTopView;
import org.velrolia.klara.topviews.LongTermForecastTopView;
import org.velrolia.klara.topviews.LongTermListView;
import org.velrolia.klara.topviews.MyPlacesView;
import org.velrolia.klara.topviews.PlaceListAdapter;
import org.velrolia.klara.topviews.PlaceListObserver;
import org.velrolia.klara.topviews.PlaceSwipeCallback;
import org.velrolia.klara.topviews.TopViewHost;
import org.velrolia.lib.LocationPermissions;
import org.velrolia.lib.ads.AdConfig;
import org.velrolia.lib.ads.AdManager;
import org.velrolia.lib.ads.DialogClickListener;

/**
 * Acts as the drawer listener so that drawer item actions run in onDrawerClosed. It also acts as
 * the TopViewHost that each top view is built with.
 */
public class MainActivity extends BaseActivity implements DrawerLayout.DrawerListener, TopViewHost {
    public static final int initialTipIndex = 0;
    /**
     * Its first child is mainContentView and its second is secondaryContentView. showNext and
     * showPrevious across this class rely on that order to move between main content and the
     * loading or error screen.
     */
    public ViewSwitcher contentSwitcher;
    public ViewAnimator mainContentView;
    public ViewAnimator secondaryContentView;
    public DrawerLayout drawerLayout;
    public TipManager tipsController;
    public FrameLayout overlayView;
    /**
     * Read and cleared in onDrawerClosed, so the chosen drawer item's action starts only after the
     * drawer has finished closing.
     */
    public Integer pendingDrawerItemId;
    /**
     * Gives the weekday abbreviation and 24-hour time in the device locale, for example "Tue
     * 7:05". onDrawerOpened upper-cases its first letter.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE H:mm", Locale.getDefault());
    /**
     * The view most recently built by showTopView. onResume and initLocationFlow refresh it.
     */
    public BaseTopView currentTopView;

    /**
     * onActivityResult sets this and onStart reads and clears it, so coming back from a child
     * activity skips onStart's forecast load and ad.
     */
    public boolean returnedFromResult = false;

    /**
     * onCreate registers it for local "INTENT_REQUEST_DONE" broadcasts and onDestroy unregisters
     * it, so it only receives while the activity exists.
     */
    public final androidx.appcompat.app.H broadcastReceiver = new androidx.appcompat.app.H(3, this);

    /**
     * The stack lives in shared app state rather than in the activity, so a recreated activity
     * finds the same history. Its last entry is the view on screen.
     */
    public static LinkedList<TopViewEntry> getTopViewStack() {
        return AppContext.getInstance().state.topViewStack;
    }

    /**
     * On the first call it only marks the location decision and asks for permissions. On later
     * calls, unseen tips take precedence. After that, a selected place with an id below 1 may
     * still trigger a permission request, and otherwise an eligible ad is shown.
     */
    public static void initLocationFlow(MainActivity activity) {
        activity.updateSecondaryContent();
        BaseTopView topView = activity.currentTopView;
        if (topView != null) {
            topView.refresh();
        }

        if (AppContext.getInstance().state.locationDecisionMade) {
            if (activity.showTips()) {
                return;
            }
            PlaceTO selectedPlace = AppContext.getInstance().state.getSelectedPlace();
            // Only a selected place with an id below 1 goes through the permission check. A null
            // selection or an id of 1 or more goes straight to the ad.
            if (selectedPlace != null && selectedPlace.id < 1L) {
                androidx.appcompat.widget.C permissionState = androidx.appcompat.widget.C.d();
                // permissions that are still missing
                HashSet missing = new HashSet<>(permissionState.c());
                missing.removeAll((HashSet) permissionState.d);
                // Permissions are requested only when at least one is still missing and e() also
                // returns true. In every other case the flow falls through to the ad.
                if (!missing.isEmpty() && permissionState.e()) {
                    activity.requestPermissions();
                    return;
                }
            }
            AdManager.INSTANCE.showEligibleAd();
            return;
        }
        // Setting the flag before the request makes every later call take the branch above instead
        // of asking again.
        AppContext.getInstance().state.locationDecisionMade = true;
        activity.requestPermissions();
    }

    /**
     * Seeds an empty stack with the startup view's navigation id. Without this, the getLast call
     * in onCreate would throw NoSuchElementException on an empty list.
     */
    public static void ensureStartupView() {
        if (getTopViewStack().isEmpty()) {
            getTopViewStack().addLast(new TopViewEntry(AppContext.getInstance().state.startupView.getNavigationId(), true, null));
        }

    }

    /**
     * Applies a launcher or widget intent: it may change the selected place, reload the forecast,
     * reset navigation to a requested view and pick a chart tab. Afterwards it makes sure the
     * stack is not empty.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            long placeId = intent.getLongExtra("klaraPlaceId", -1L);
            long intentId = intent.getLongExtra("widgetIntentId", 0L);
            String mainViewId;
            // Each widget intent id is handled only once, so redelivering an intent with the same
            // id changes nothing. A launcher intent without the extra reads 0, so it is handled
            // only while the stored id differs from 0.
            if (AppContext.getInstance().state.usedLocationIntent != intentId) {
                AppContext.getInstance().state.usedLocationIntent = intentId;
                // The id -8000 clears the selection. Positive ids load the place synchronously
                // through the repository. The default -1, and any other value, keeps the current
                // selection.
                if (placeId == -8000L) {
                    AppContext.getInstance().state.setSelectedPlace(null);
                } else if (placeId > 0L) {
                    PlaceTO place = (PlaceTO) AppContext.getInstance().repository.execute(new LoadPlaceTask(placeId, 0));
                    AppContext.getInstance().state.setSelectedPlace(place);
                }

                // With force false this fetches only when no cached forecast exists or it is old.
                // Otherwise it just refreshes the place's row.
                this.loadForecast(false);
                mainViewId = intent.getStringExtra("klaraMainView");
                String chartTypeId = intent.getStringExtra("klaraChartType");
                MainViewTypeParam mainView = null;

                // valueOf throws IllegalArgumentException for names that match no constant. The
                // catch turns an unknown extra into null, which leads to the default handling
                // below.
                try {
                    if (mainViewId != null) {
                        mainView = MainViewTypeParam.valueOf(mainViewId);
                    }
                } catch (Exception e) {
                    mainView = null;
                }

                ChartType chartType = null;

                try {
                    if (chartTypeId != null) {
                        chartType = ChartType.valueOf(chartTypeId);
                    }
                } catch (Exception e) {
                    chartType = null;
                }

                int navigationId;
                if (mainView != null) {
                    // Clearing the stack before navigating means back from the requested view
                    // leaves the activity rather than returning to earlier screens.
                    getTopViewStack().clear();
                    AppState.MainView mv;
                    // defaultOne resolves to the configured startup view, with the places list or
                    // a missing setting replaced by the detailed view. For example, startup
                    // myplaces opens detail.
                    if (mainView == MainViewTypeParam.defaultOne) {
                        mv = AppContext.getInstance().state.startupView;
                        if (mv == null || mv == AppState.MainView.myplaces) {
                            mv = AppState.MainView.detail;
                        }
                    } else {
                        mv = mainView.getMainView();
                    }

                    navigationId = mv.getNavigationId();
                    this.navigateTo(navigationId, false, null, false);
                } else {
                    // Without a view extra, the detailed forecast is pushed on top of the existing
                    // history. navigateTo does nothing if it is already the top entry.
                    this.navigateTo(R.id.ni_detailed_fc, false, null, false);
                }

                // The chart tab is applied only when the detailed view is what is showing. The
                // ChartType ordinal is used as the pager index, so the enum order must match the
                // tab order.
                if (chartType != null && DetailedForecastTopView.class.isAssignableFrom(this.mainContentView.getCurrentView().getClass())) {
                    DetailedForecastTopView detailedForecastTopView = (DetailedForecastTopView) this.mainContentView.getCurrentView();
                    detailedForecastTopView.setViewPagerTab(chartType.ordinal());
                }
            }
        }

        // This runs even when the intent id was already handled, so the stack is never left empty.
        ensureStartupView();
        // A launcher start also queues an immediate widget refresh.
        boolean isAppStart = "android.intent.action.MAIN".equals(intent.getAction());
        if (isAppStart) {
            RefreshWidgetsWorker.enqueueRefreshNow(this, -1, true, false);
        }

    }

    /**
     * Rebinds only the selected place's row, and only while the places list is on screen.
     * indexOfPlace gives null when the place is not in the list, and then nothing is redrawn.
     */
    public final void selectPlaceInList(long placeId) {
        if (this.mainContentView.getCurrentView() instanceof MyPlacesView) {
            MyPlacesView view = (MyPlacesView) this.mainContentView.getCurrentView();
            PlaceListAdapter adapter = view.adapter;
            Integer position = adapter.placeList.indexOfPlace(placeId);
            if (position != null) {
                adapter.notifyItemRangeChanged(position, 1, null);
            }
        }

    }

    /**
     * Request code 1 is handled in onActivityResult, which selects or fetches the returned place.
     */
    public final void openNewLocation() {
        Intent newLocationIntent = new Intent(this, NewLocationActivity.class);
        newLocationIntent.putExtra("EXTRA_OFFER_ACTUAL_LOCATION", true);
        this.startActivityForResult(newLocationIntent, 1);
    }

    /**
     * Does nothing when the requested view is already on top. Otherwise it removes the first
     * stored entry equal to a fresh entry for this id (by TopViewEntry.equals), appends the new
     * entry and builds the view. A drawer call passes slideLeft true, so showTopView gets
     * useSlideAnimation false and uses the vertical animations.
     */
    public final void navigateTo(int navigationId, boolean slideLeft, HashMap parameters, boolean animate) {
        TopViewEntry lastEntry = getTopViewStack().peekLast();
        if (lastEntry == null || lastEntry.navigationId != navigationId) {
            getTopViewStack().remove(new TopViewEntry(navigationId, true, null));
            getTopViewStack().add(new TopViewEntry(navigationId, slideLeft, parameters));
            this.showTopView(navigationId, false, !slideLeft, parameters, animate);
        }
    }

    /**
     * Returns true only when a new request was started. Fresh cached data without force returns
     * false. With no connection but cached data, the old data is kept and false is returned. With
     * no cached data, a request starts even offline, so the loading and then error screen can
     * appear.
     */
    public final boolean loadForecast(boolean force) {
        PlaceTO place = AppContext.getInstance().state.getSelectedPlace();
        ForecastData forecastData = AppContext.getInstance().state.getCurrentPlaceForecastData();
        if (!force && forecastData != null && !forecastData.isForecastDataOld()) {
            this.selectPlaceInList(place.id);
            return false;
        } else {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService("connectivity");
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if ((netInfo != null && netInfo.isConnectedOrConnecting()) || forecastData == null) {
                // A place with an id of 1 or more is fetched under the main-activity key. A null
                // place or an id below 1 requests the main location instead.
                if (place != null && place.id >= 1L) {
                    PlaceDetailRepository.getInstance().requestPlace("REQUEST_CODE_MAIN_ACTIVITY", place);
                } else {
                    PlaceDetailRepository.getInstance().requestMainLocation();
                }

                // The request is registered by now, so this switches to the loading screen.
                this.updateSecondaryContent();
                return true;
            } else {
                this.selectPlaceInList(place.id);
                return false;
            }
        }
    }

    /**
     * Builds a fresh view for each call; none are reused. topViewLocked stays true for the places
     * list and the long-term list, so the drawer is locked closed there. It is false for the
     * detailed and long-term chart views, where the drawer can be opened.
     */
    public final void showTopView(int navigationId, boolean forward, boolean useSlideAnimation, HashMap extras, boolean animate) {
        BaseTopView topView = null;
        boolean topViewLocked = true;
        if (navigationId == R.id.ni_my_places) {
            AppContext context = AppContext.getInstance();
            PlaceList model = AppContext.getInstance().getModel();
            MyPlacesView placesView = new MyPlacesView(this, context, this, null);
            topView = placesView;
            placesView.activity = this;
            // The adapter is built over the shared place list model, so the list shows the same
            // data the rest of the app changes.
            PlaceListAdapter listAdapter = placesView.adapter = new PlaceListAdapter(placesView, model);
            placesView.chartConfig = new MeteogramAdapter(context.state);
            topView.setupToolbar();
            topView.toolbar.setTitle(R.string.ni_my_places);

            LinearLayoutManager layoutManager;
            PlaceSwipeCallback swipeCallback;
            RecyclerView mRecyclerView = (RecyclerView) topView.findViewById(R.id.cardList);
            placesView.recyclerView = mRecyclerView;

            mRecyclerView.setHasFixedSize(true);
            topView.getContext();
            // The layout manager is set to vertical, so places stack as a single column of cards.
            layoutManager = new SingleSpanLayoutManager(1, 1);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(listAdapter);

            swipeCallback = new PlaceSwipeCallback(placesView);
            // Attaching the swipe callback lets rows be swiped, with the outcome handled by
            // PlaceSwipeCallback for this view.
            new ItemTouchHelper(swipeCallback).attachToRecyclerView(mRecyclerView);

            placesView.emptyView = topView.findViewById(R.id.nodata);
            ((ImageView) topView.findViewById(R.id.heart)).setOnClickListener(new MainClickListener(this, 1));

            // Called once the empty view is set, so the "no data" view reflects the model's state
            // as it is now.
            placesView.updateEmptyState();
            // Registers the new view as an observer of the model, so later list changes reach this
            // view.
            model.addListener(new PlaceListObserver(0, topView));
            Analytics.getInstance().logScreen("favorites");
        } else if (navigationId == R.id.ni_detailed_fc) {
            // Called before the view is built, so the detailed view starts from a current index
            // checked against the short-term range.
            AppContext.getInstance().state.checkOrResetCurrentIndex(ForecastRange.shortTerm);
            AppContext state = AppContext.getInstance();
            topView = new DetailedForecastTopView(this, state, this, extras);
            Analytics.getInstance().logScreen("detailed");
            topViewLocked = false;
        } else if (navigationId != R.id.ni_detailed_chart_fc) {
            if (navigationId == R.id.ni_long_term_fc) {
                AppContext state = AppContext.getInstance();
                LongTermListView longTermView = new LongTermListView(this, state, this, null);
                topView = longTermView;
                // The density starts at 1.0 and is replaced by the display density only when that
                // value is positive.
                longTermView.density = 1.0F;
                longTermView.chartConfig = new MeteogramAdapter(state.state);
                float screenDensity = getResources().getDisplayMetrics().density;
                if (screenDensity > 0.0F) {
                    longTermView.density = screenDensity;
                }
                Analytics.getInstance().logScreen("longterm_list");
            }
        } else {
            // Same check as for the detailed view, against the long-term range, before the chart
            // view is built.
            AppContext.getInstance().state.checkOrResetCurrentIndex(ForecastRange.longTerm);
            topView = new LongTermForecastTopView(this, AppContext.getInstance(), this, extras);
            Analytics.getInstance().logScreen("longterm_chart");
            topViewLocked = false;
        }

        if (topView == null) {
            return;
        }
        // useSlideAnimation picks horizontal or vertical motion and forward picks the direction.
        // For example, back from a drawer-opened view passes forward true with useSlideAnimation
        // false, giving slide_in_down and slide_out_down.
        if (animate) {
            if (useSlideAnimation) {
                if (forward) {
                    mainContentView.setInAnimation(this, R.anim.slide_in_left);
                    mainContentView.setOutAnimation(this, R.anim.slide_out_right);
                } else {
                    mainContentView.setInAnimation(this, R.anim.slide_in_right);
                    mainContentView.setOutAnimation(this, R.anim.slide_out_left);
                }
            } else if (forward) {
                mainContentView.setInAnimation(this, R.anim.slide_in_down);
                mainContentView.setOutAnimation(this, R.anim.slide_out_down);
            } else {
                mainContentView.setInAnimation(this, R.anim.slide_in_up);
                mainContentView.setOutAnimation(this, R.anim.slide_out_up);
            }
            addTopView(topView);
        } else {
            addTopView(topView);
        }

        // The lock and currentTopView change only after the view has been added, since an unknown
        // id returns earlier and leaves both as they were.
        this.setDrawerLocked(topViewLocked);
        currentTopView = topView;
    }

    /**
     * Appends the view, shows it and drops the first child. For example, [A] becomes [A, B],
     * showNext displays B, then A is removed, leaving [B].
     */
    public final void addTopView(BaseTopView topView) {
        mainContentView.addView(topView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainContentView.showNext();
        if (mainContentView.getChildCount() > 1) {
            mainContentView.removeViewAt(0);
        }
    }

    /**
     * Has three outcomes. An active request for the main-activity key shows a loading screen. A
     * key in cancelledRequests shows an error screen. Otherwise the main content returns and the
     * secondary views are cleared. A request counts as active when its subscription exists and is
     * not disposed.
     */
    public final void updateSecondaryContent() {
        io.reactivex.disposables.Disposable request = PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY");
        boolean isLoading = request == null ? false : !request.isDisposed();
        if (isLoading) {
            this.secondaryContentView.removeAllViews();
            this.secondaryContentView.addView(new LoadingTopView(this, null, this, null));
            // The switcher moves forward only from the main content, so repeated calls while
            // loading don't flip it back and forth.
            if (this.contentSwitcher.getCurrentView() == this.mainContentView) {
                this.contentSwitcher.showNext();
            }
        } else if (PlaceDetailRepository.getInstance().cancelledRequests.contains("REQUEST_CODE_MAIN_ACTIVITY")) {
            // The request ended in an error (finishRequest marks it until the next request): the
            // error screen, whose retry does what the toolbar's refresh does.
            LoadingErrorTopView errorView = new LoadingErrorTopView(this, null, this, null);
            errorView.retryListener = new io.reactivex.internal.functions.a(20, errorView);
            this.secondaryContentView.removeAllViews();
            this.secondaryContentView.addView(errorView);
            if (this.contentSwitcher.getCurrentView() == this.mainContentView) {
                this.contentSwitcher.showNext();
            }
        } else {
            // Moves back to the main content only if the secondary screen is showing, then clears
            // it so no stale loading view stays behind.
            if (this.contentSwitcher.getCurrentView() == this.secondaryContentView) {
                this.contentSwitcher.showPrevious();
            }

            this.secondaryContentView.removeAllViews();
        }

    }

    /**
     * Starts the tips at most once, when they are unseen and none are open. It returns true when
     * they start, so that initLocationFlow stops there.
     */
    public final boolean showTips() {
        if (!AppContext.getInstance().state.tipsSeen && this.tipsController == null) {
            AppContext.getInstance().state.tipsSeen = true;
            this.tipsController = new TipManager(this, 0);
            this.tipsController.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        TipManager tips = this.tipsController;
        if (tips != null) {
            try {
                // The down event arms the tip, and a move while it is visible hides it.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // a completed tap advances to the next tip; after the last one the tips close
                        if (tips.shown) {
                            // Mode 0 steps through the TipType values and any other mode through
                            // the CompassTip values. With n tips the index runs from 0 to n-1, and
                            // a tap at n-1 hides the tips and drops the controller.
                            int tipCount = tips.mode == 0 ? TipType.values().length : CompassTip.values().length;
                            if (tips.tipIndex < tipCount - 1) {
                                tips.tipIndex++;
                                tips.show();
                            } else {
                                tips.hide();
                                tips.activity.tipsController = null;
                            }
                        }

                        // Cleared on every up or cancel, so the next tap needs a fresh down event
                        // before it can advance.
                        tips.shown = false;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        tips.shown = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (tips.shown && tips.visible) {
                            tips.hide();
                        }
                        break;
                    default:
                }

            } catch (Exception ignored) {

            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before handling any result, so onStart skips its forecast load and ad after every
        // return.
        this.returnedFromResult = true;
        PlaceTO selectedPlace;
        // Request 1 comes from openNewLocation. A place with id 0 is fetched
        // under the main-activity key so the loading view appears. Other places are selected
        // directly.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectedPlace = (PlaceTO) data.getSerializableExtra("RESULT_USERLOCATION");
            // A follow-me place makes the app fetch the main location instead of selecting a
            // stored place.
            if (selectedPlace.isFollowMe()) {
                PlaceDetailRepository.getInstance().requestMainLocation();
                this.updateSecondaryContent();
            } else {
                if (selectedPlace.id == 0L) {
                    PlaceDetailRepository.getInstance().requestPlace("REQUEST_CODE_MAIN_ACTIVITY", selectedPlace);
                } else {
                    this.selectPlace(selectedPlace);
                }

                this.updateSecondaryContent();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The place from request 2 is handed on after a delay of R.integer.default_anim_delay
            // milliseconds, posted on a Handler for this thread's looper.
            selectedPlace = (PlaceTO) data.getSerializableExtra("RESULT_USERLOCATION");
            (new Handler()).postDelayed(new i0(this, 9, selectedPlace), (long) this.getResources().getInteger(R.integer.default_anim_delay));
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Request 3 comes from the faces screen. An OK result restarts this activity, any
            // other non-cancelled result reloads the main location, and a cancellation does
            // nothing.
            this.finish();
            this.startActivity(new Intent(this, MainActivity.class));
        } else if (requestCode == 3 && resultCode != RESULT_CANCELED) {
            PlaceDetailRepository.getInstance().requestMainLocation();
            this.updateSecondaryContent();
        }

    }

    @Override
    public final void onBackPressed() {
        // Back does nothing while the loading view is shown and no forecast exists. Otherwise the
        // order is: close tips, close the open start drawer, leave the
        // loading view, then pop the navigation stack.
        if (this.contentSwitcher.getCurrentView() != this.secondaryContentView || AppContext.getInstance().state.getCurrentPlaceForecastData() != null) {
            TipManager tips = this.tipsController;
            if (tips != null) {
                tips.hide();
                tips.activity.tipsController = null;
            } else {
                if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
                    this.drawerLayout.closeDrawer(Gravity.START);
                } else if (this.contentSwitcher.getCurrentView() == this.secondaryContentView) {
                    if (this.contentSwitcher.getCurrentView() == this.secondaryContentView) {
                        this.contentSwitcher.showPrevious();
                    }

                } else {
                    // Pops the current entry and rebuilds the one below it, with the slide
                    // direction reversed from how the popped one entered. For example, [places,
                    // detail] becomes [places] and shows places, while [detail] becomes empty and
                    // the activity closes.
                    if (!getTopViewStack().isEmpty()) {
                        TopViewEntry oldEntry = getTopViewStack().removeLast();
                        if (!getTopViewStack().isEmpty()) {
                            TopViewEntry entry = getTopViewStack().getLast();
                            this.showTopView(entry.navigationId, true, !oldEntry.forward, entry.extras, true);
                            return;
                        }
                    }

                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The lookups below assume the content layout is already set by the time super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INTENT_REQUEST_DONE");
        // Registered before the first fetch can start, so a finished request is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, intentFilter);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        this.drawerLayout.setScrimColor(this.getResources().getColor(R.color.drawer_dimm));
        this.drawerLayout.setDrawerListener(this);
        this.contentSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
        this.mainContentView = (ViewAnimator) findViewById(R.id.mainContent);
        this.secondaryContentView = (ViewAnimator) findViewById(R.id.secondaryContent);
        LinearLayout drawerContent = (LinearLayout) findViewById(R.id.drawerContent);

        // Gives each child of the drawer content a click listener in mode 0. getChildAt returns
        // null for an index with no child, and those entries are skipped.
        for (int i = 0; i <= drawerContent.getChildCount(); ++i) {
            View object = drawerContent.getChildAt(i);
            if (object != null) {
                object.setOnClickListener(new MainClickListener(this, 0));
            }
        }

        this.overlayView = (FrameLayout) findViewById(R.id.mainOverlay);
        // The stack must be seeded before showTopView reads getLast.
        ensureStartupView();
        this.showTopView(getTopViewStack().getLast().navigationId, false, false, null, false);
        this.updateSecondaryContent();

        // Resets the selected index after the first view is built.
        AppContext.getInstance().state.resetSelectedIndex();

        V.C().S();
        // Handled after the startup view is shown, so a view requested by the intent replaces it.
        this.handleIntent(this.getIntent());

        View drawerMenu = findViewById(R.id.drawerMenu);
        MultiListener listener = new MultiListener(2);
        ViewCompat.setOnApplyWindowInsetsListener(drawerMenu, listener);
    }

    @Override
    public final void onDestroy() {
        // unregister the broadcast receiver from the local broadcast manager
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View view) {
        // Items that open other screens, pages or toggles are handled by id. Any other id is
        // treated as a top-view navigation id, and the selected index is reset before navigating.
        if (this.pendingDrawerItemId != null) {
            int pendingItem = this.pendingDrawerItemId;
            if (pendingItem == R.id.ni_faces) {
                // Started with request code 3, so onActivityResult can restart this activity or
                // reload the main location depending on the result.
                this.startActivityForResult(new Intent(this, FacesActivity.class), 3);
                Analytics.getInstance().logScreen("faces");
            } else if (pendingItem == R.id.ni_settings) {
                this.startActivity(new Intent(this, SettingsActivity.class));
                Analytics.getInstance().logScreen("settings");
            } else if (pendingItem == R.id.ni_about) {
                this.startActivity(new Intent(this, AboutActivity.class));
                Analytics.getInstance().logScreen("about");
            } else if (pendingItem == R.id.ni_privacy) {
                this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://weather-app.example/privacy-policy.html")));
                Analytics.getInstance().logScreen("privacy");
            } else if (pendingItem == R.id.ni_meteor) {
                this.openMarketOrApp("org.velrolia.meteor");
                Analytics.getInstance().logScreen("meteor");
            } else if (pendingItem == R.id.ni_aladin) {
                this.openMarketOrApp("org.velrolia.meteorgram");
                Analytics.getInstance().logScreen("aladin");
            } else if (pendingItem == R.id.ni_rain) {
                // Toggles the rain notifications. onDrawerOpened updates the switch on its next
                // opening.
                KlaraNotificationManager.instance.toggle();
            } else {
                AppContext.getInstance().state.resetSelectedIndex();
                this.navigateTo(pendingItem, true, null, true);
            }
        }

        // Cleared in every case, so a later close without a new selection does nothing.
        this.pendingDrawerItemId = null;
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * A locked drawer stays closed and cannot be swiped open.
     */
    public final void setDrawerLocked(boolean locked) {
        this.drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerOpened(View view) {
        // The switch shows rain warnings as enabled when the stored suppression time is already
        // past. The default of -1 means it was never suppressed.
        SwitchCompat rainSwitch = (SwitchCompat) this.findViewById(R.id.ni_rain_switch);
        TextView rainSubTitle = (TextView) this.findViewById(R.id.ni_rain_subtitle);

        KlaraNotificationManager notificationManager = KlaraNotificationManager.instance;
        if (notificationManager == null) {
            // KlaraNotificationManager must be initialized before the drawer can open; otherwise
            // this throws.
            throw new RuntimeException("KlaraNotificationManager not initialized! Call initialize() before using it!");
        }
        if (notificationManager.preferences.getLong("PREF_SUPPRESS", -1L) < System.currentTimeMillis()) {
            rainSwitch.setChecked(true);
            rainSubTitle.setText(R.string.rain_warning_enabled);
        } else {
            rainSwitch.setChecked(false);
            // The preference and clock are read again here. A time of Long.MAX_VALUE means
            // suppression has no end, so no date is shown. If the time passes between the two
            // reads, the date is null and the plain disabled text appears.
            long suppressedUntil = notificationManager.preferences.getLong("PREF_SUPPRESS", -1L);
            Date date = suppressedUntil >= System.currentTimeMillis() && Long.MAX_VALUE != suppressedUntil ? new Date(suppressedUntil) : null;
            if (date == null) {
                rainSubTitle.setText(R.string.rain_warning_disabled);
            } else {
                String dateStr = dateFormat.format(date);
                // Upper-cases only the first character, since some locales give lowercase weekday
                // abbreviations. For example, "mar. 7:05" becomes "Mar. 7:05".
                dateStr = dateStr.substring(0, 1).toUpperCase() + dateStr.substring(1);
                rainSubTitle.setText(this.getString(R.string.rain_warning_disabled_to, new Object[]{dateStr}));
            }
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-runs the intent handling. The widget intent id check keeps an intent that was already
        // handled from changing anything.
        this.handleIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saves the shared AppContext state, including the navigation stack, whenever the activity
        // leaves the foreground.
        AppContext.getInstance().saveState();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes only when forecast data exists for the current place.
        if (this.currentTopView != null && AppContext.getInstance().state.getCurrentPlaceForecastData() != null) {
            this.currentTopView.refresh();
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reads and clears the flag in one step, so only the first start after a result skips the
        // load.
        boolean rfr = this.returnedFromResult;
        this.returnedFromResult = false;
        View modules = this.drawerLayout.findViewById(R.id.sep_modules);
        View aladin = this.drawerLayout.findViewById(R.id.ni_aladin);
        View meteor = this.drawerLayout.findViewById(R.id.ni_meteor);
        // The modules separator and its two entries are shown or hidden together according to the
        // setting.
        if (AppContext.getInstance().state.settingsShowModules) {
            modules.setVisibility(View.VISIBLE);
            meteor.setVisibility(View.VISIBLE);
            aladin.setVisibility(View.VISIBLE);
        } else {
            modules.setVisibility(View.GONE);
            meteor.setVisibility(View.GONE);
            aladin.setVisibility(View.GONE);
        }

        AdManager adManager = AdManager.INSTANCE;
        // Locks the shared AdManager instance while its config is read and updated.
        synchronized (adManager) {
            if (adManager.enabled) {
                try {
                    AdConfig adConfig = adManager.config;
                    long startedTimestamp = adConfig.getStartedTimestamp();
                    adConfig.setNowAsStartedTimestamp();
                    // a new session counts only after 30 minutes since the previous start
                    if (startedTimestamp + 1800000L < adConfig.getStartedTimestamp()) {
                        adConfig.incStartsFromLastAd();
                        adConfig.getStartsFromLastAd();
                        // Ads are fetched again only if the last update is more than 86,400,000 ms
                        // (24 hours) old.
                        if (adConfig.getLastUpdateDate() + 86400000L < System.currentTimeMillis()) {
                            adManager.fetchAds();
                        }
                        adManager.saveConfig();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // With a returned result, the flag short-circuits the check so no load is attempted.
        // Otherwise an ad is shown only when no new request started, that is, when no loading
        // screen was put up.
        if (!rfr && !this.loadForecast(false)) {
            AdManager.INSTANCE.showEligibleAd();
        }

    }

    @Override
    public final int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    public final void onPermissionsResult() {
        // With location permission, the main location is fetched and the loading screen shown.
        // Without it, tips are offered instead, and they start only if not yet seen.
        if (LocationPermissions.hasLocationPermission(this)) {
            PlaceDetailRepository.getInstance().requestMainLocation();
            this.updateSecondaryContent();
            return;
        }
        this.showTips();

    }

    /**
     * Does nothing for null or a place equal to the current one. Otherwise it selects the place
     * and fetches its forecast unless a fresh one is cached.
     */
    public final void selectPlace(PlaceTO place) {
        if (place != null) {
            PlaceTO selectedPlace = AppContext.getInstance().state.getSelectedPlace();
            if (selectedPlace == null || !selectedPlace.equals(place)) {
                AppContext.getInstance().state.setSelectedPlace(place);
                this.loadForecast(false);
            }
        }
    }

    /**
     * Ignores the app's own package. An app that is not installed gets a preview dialog with a
     * download button. An installed app is launched with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public final void openMarketOrApp(final String packageName) {
        final String myPackageName = this.getApplicationContext().getPackageName();
        if (myPackageName != null && !myPackageName.equalsIgnoreCase(packageName)) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, which leads to the dialog branch.
                this.getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View content = inflater.inflate(R.layout.market_preview, null);
                AlertDialog dlg = (new AlertDialog.Builder(this)).setTitle(R.string.market_preview_title).setView(content).setNeutralButton(R.string.mp_btn_download, new DialogClickListener(this, packageName, 3)).create();
                dlg.show();
                return;
            }

            Intent meteorLauncherIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);
            meteorLauncherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(meteorLauncherIntent);
        }
    }
}
