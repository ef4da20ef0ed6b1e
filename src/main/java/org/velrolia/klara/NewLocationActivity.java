/*
 * Lets the user pick a place for the caller. performSearch runs on every resume and fills the
 * shared AutocompleteManager with one of two things: stored places for an empty query, or saved
 * places plus online autocomplete results for a typed one. Completion is signalled by local
 * broadcasts, and the activity's receiver is registered for them from onCreate until onDestroy.
 * updateResults rebuilds the adapter list from a result list and the query, adding a follow-me
 * entry or a search-abroad entry where the rules allow. A chosen place goes back to the caller as
 * RESULT_USERLOCATION.
 */
package org.velrolia.klara;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.V;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.observable.d1;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.CommandQueue;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.AutocompleteResultMapper;
import org.velrolia.klara.rxloader.GeoDataLoader;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.topviews.PlaceListAdapter;
import org.velrolia.lib.LocationPermissions;

public class NewLocationActivity extends BaseActivity {

    /**
     * Place to return once onPermissionsResult finds location permission granted; without the
     * permission nothing is returned.
     */
    public PlaceTO pendingResult;
    /**
     * When true, an empty query puts the follow-me entry at the top of the results. It is read
     * from the launch extras or saved state under EXTRA_OFFER_ACTUAL_LOCATION.
     */
    public boolean offerActualLocation;
    public EditText placeInput;
    public PlaceListAdapter resultsAdapter;
    public ImageView clearButton;
    public androidx.appcompat.app.h dialog;
    /**
     * Registered in onCreate for the DONE and ERROR autocomplete actions and unregistered in
     * onDestroy.
     */
    public final androidx.appcompat.app.H broadcastReceiver = new androidx.appcompat.app.H(4, this);
    public PlaceTO actualLocation;
    /**
     * Entry carrying only a name. updateResults appends it after the results when the last
     * autocomplete finished with OK or NOT_FOUND.
     */
    public PlaceTO forceSearchAbroad;
    /**
     * String resource for the follow-me entry's area text. It is read once in onCreate, so
     * changing it later does not update the entry.
     */
    public int actualLocationDetails = R.string.place_dialog_actualLocation_details_app;

    @Override
    public final int getLayoutRes() {
        return R.layout.new_location;
    }

    @Override
    public final void onPermissionsResult() {
        if (LocationPermissions.hasLocationPermission(this)) {
            returnLocation(this.pendingResult);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyNavBarLight(true);
        // With an intent, the shared search state is reset before anything else. A running
        // subscription is disposed, the cached results and query are cleared, and the geo loader's
        // session and last status are dropped, so a new screen does not start from an earlier
        // search. The offer flag is then read from the intent extras; savedInstanceState is
        // consulted only when there is no intent.
        if (getIntent() != null) {
            AutocompleteManager autocompleteManager = AutocompleteManager.getInstance();
            Disposable subscription = autocompleteManager.subscription;
            if (subscription != null && !subscription.isDisposed()) {
                Disposable current = autocompleteManager.subscription;
                current.getClass();
                current.dispose();
            }
            autocompleteManager.results = null;
            autocompleteManager.query = null;
            // With loading false, the next performSearch uses the country-restricted autocomplete
            // and a cache key ending in false.
            autocompleteManager.loading = false;
            GeoDataLoader geoDataLoader = GeoDataLoader.instance;
            // GeoDataLoader must be initialised before this screen opens, otherwise onCreate
            // throws.
            if (geoDataLoader == null) {
                throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
            }
            geoDataLoader.sessionId = null;
            // A null lastStatus keeps updateResults from offering the search-abroad entry until a
            // new autocomplete finishes.
            geoDataLoader.lastStatus = null;

            restoreState(getIntent().getExtras());
            getIntent();
        } else {
            restoreState(savedInstanceState);
        }

        AppContext.getInstance();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.title_new_location);
        toolbar.setNavigationOnClickListener(new NewLocationClickListener(this, 0));
        // The receiver listens for both completion and error. performSearch sends DONE itself when
        // the query is empty.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INTENT_LOCATION_AUTOCOMPLETE_DONE");
        intentFilter.addAction("INTENT_LOCATION_AUTOCOMPLETE_ERROR");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, intentFilter);

        androidx.appcompat.app.h activityDialog = new androidx.appcompat.app.h(1);
        // The helper holds the activity only through a WeakReference, so it does not keep a
        // finished activity in memory.
        activityDialog.b = new WeakReference<>(this);
        this.dialog = activityDialog;
        this.placeInput = (EditText) findViewById(R.id.placeInput);
        this.placeInput.addTextChangedListener(new SearchTextWatcher(this));
        ImageView imageView = (ImageView) findViewById(R.id.search_clear);
        this.clearButton = imageView;
        imageView.setOnClickListener(new NewLocationClickListener(this, 1));
        findViewById(R.id.loadingOverlay);
        this.resultsAdapter = new PlaceListAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.results);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager singleSpanLayoutManager = new SingleSpanLayoutManager(1, 0);
        singleSpanLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(singleSpanLayoutManager);
        recyclerView.setAdapter(this.resultsAdapter);
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this);
        new ItemTouchHelper(swipeToDeleteCallback).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(this.resultsAdapter);

        // Both synthetic entries are built from string resources. updateResults adds these same
        // objects by reference, so they must exist before onResume triggers the first search.
        PlaceTO placeTO = new PlaceTO();
        this.actualLocation = placeTO;
        placeTO.setFollowMe();
        this.actualLocation.name = getString(R.string.place_dialog_actualLocation);
        this.actualLocation.areaName = getString(this.actualLocationDetails);
        PlaceTO placeTO3 = new PlaceTO();
        this.forceSearchAbroad = placeTO3;
        placeTO3.name = getString(R.string.forceSearchAbroad);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume repeats the search for the current input text, so the list is rebuilt
        // whenever the screen returns.
        performSearch();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("EXTRA_OFFER_ACTUAL_LOCATION", this.offerActualLocation);
    }

    public void restoreState(final Bundle bundle) {
        // A null bundle leaves offerActualLocation as it was, which is false on a fresh instance.
        if (bundle != null) {
            this.offerActualLocation = bundle.getBoolean("EXTRA_OFFER_ACTUAL_LOCATION");
        }
    }

    /**
     * Rebuilds the adapter's list in place in three steps. First comes the follow-me entry, only
     * when it is offered and the query is null or empty. Next come the given places, where a null
     * list adds none. Last comes the search-abroad entry, only for a non-empty query whose loader
     * status is OK or NOT_FOUND while the manager's loading flag is false. For example, query
     * "Ber" with status OK and loading false gives the places followed by the search-abroad entry.
     * The same query with loading true gives only the places.
     */
    public final void updateResults(List<PlaceTO> list, String str) {
        ((ArrayList) this.resultsAdapter.items).clear();
        if (this.offerActualLocation && (str == null || str.isEmpty())) {
            ((ArrayList) this.resultsAdapter.items).add(this.actualLocation);
        }
        if (list != null) {
            ((ArrayList) this.resultsAdapter.items).addAll(list);
        }
        if (str != null && !str.isEmpty()) {
            AutocompleteManager autocompleteManager = AutocompleteManager.getInstance();
            autocompleteManager.getClass();
            GeoDataLoader geoDataLoader = GeoDataLoader.instance;
            if (geoDataLoader == null) {
                throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
            }
            AndroGeoConnector.AutocompleteStatus autocompleteStatus = geoDataLoader.lastStatus;
            if (autocompleteStatus != null && EnumSet.of(AndroGeoConnector.AutocompleteStatus.NOT_FOUND, AndroGeoConnector.AutocompleteStatus.OK).contains(autocompleteStatus) && !autocompleteManager.loading) {
                ((ArrayList) this.resultsAdapter.items).add(this.forceSearchAbroad);
            }
        }
        this.resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the place back under RESULT_USERLOCATION with RESULT_OK and closes the screen. PlaceTO
     * must be storable as an Intent extra for putExtra to accept it.
     */
    public void returnLocation(PlaceTO searchResultTO) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_USERLOCATION", searchResultTO);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void performSearch() {
        String query = this.placeInput.getText().toString();
        AutocompleteManager autocompleteManager = AutocompleteManager.getInstance();
        Disposable subscription = autocompleteManager.subscription;
        // Any running autocomplete is disposed first, so only the newest query can deliver results
        // to the manager.
        if (subscription != null && !subscription.isDisposed()) {
            Disposable current = autocompleteManager.subscription;
            current.getClass();
            current.dispose();
        }
        // An empty query makes no network request. The manager gets the stored places, which
        // ResultHandler's loadPlaces returns non-deleted and most recently used first, and the
        // DONE broadcast announces them at once.
        if (query.isEmpty()) {
            autocompleteManager.results = (List) AppContext.getInstance().repository.execute(new ResultHandler(1));
            Intent intent = new Intent("INTENT_LOCATION_AUTOCOMPLETE_DONE");
            LocalBroadcastManager.getInstance(AppContext.getInstance().context).sendBroadcast(intent);
            return;
        }
        CommandQueue repository = AppContext.getInstance().repository;
        repository.getClass();
        // Saved places matching the query are looked up on every non-empty search, whether or not
        // the cache holds online results.
        autocompleteManager.savedPlaces = (List) repository.execute(new MeteogramAdapter(query));
        // The key pairs the query with the manager's loading flag. For example, "Ber" with loading
        // false gives "Ber-forceSearchAbroad=false", so restricted and unrestricted results are
        // cached apart.
        String cacheKey = query + "-forceSearchAbroad=" + autocompleteManager.loading;
        autocompleteManager.sourcePlaces = (List) AutocompleteManager.placeCache.get(cacheKey);
        // Only a cache miss goes to the network. A hit goes straight to mergeAutocompleteResults
        // with the cached and saved places.
        if (autocompleteManager.sourcePlaces == null) {
            GeoDataLoader geoDataLoader = GeoDataLoader.instance;
            if (geoDataLoader == null) {
                throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
            }
            // With the flag set, the unrestricted loader autocomplete is used. Otherwise the
            // request is limited to the default locale's country code and tied to the loader's
            // session id.
            boolean searchAbroad = autocompleteManager.loading;
            Single single;
            if (query.isEmpty()) {
                single = Single.just(Collections.EMPTY_LIST);
            } else if (searchAbroad) {
                single = geoDataLoader.autocomplete(query);
            } else {
                Single<AndroGeoConnector.AutocompleteResult> autocompleteSingle = geoDataLoader.andGeoConnector.autocomplete(Locale.getDefault().getCountry(), query, geoDataLoader.getSessionId());
                AutocompleteResultMapper autocompleteResultMapper = new AutocompleteResultMapper(geoDataLoader, query);
                autocompleteSingle.getClass();
                // map the autocomplete result, then fall back on error
                Single mapped = autocompleteSingle.flatMap(autocompleteResultMapper);
                d1 fallback = new d1(geoDataLoader, query, 6, false);
                single = mapped.onErrorResumeNext(fallback);
            }
            // The request runs on the IO scheduler. The success handler receives the manager, the
            // query and the cache key, and the error handler receives the manager.
            Single subscribedSingle = single.subscribeOn(Schedulers.io());
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            if (mainScheduler == null) {
                throw new NullPointerException("scheduler == null");
            }
            V successHandler = new V(autocompleteManager, query, cacheKey, 24, false);
            com.google.firebase.heartbeatinfo.e errorHandler = new com.google.firebase.heartbeatinfo.e(autocompleteManager);
            ConsumerSingleObserver observer = new ConsumerSingleObserver(successHandler, errorHandler);
            // results are delivered on the main thread
            try {
                // NullPointerExceptions pass through unchanged, and throwIfFatal rethrows fatal
                // errors. Any other throwable becomes the cause of a new NullPointerException.
                subscribedSingle.observeOn(mainScheduler).subscribe(observer);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                NullPointerException npe = new NullPointerException("subscribeActual failed");
                npe.initCause(e);
                throw npe;
            }
            // The observer is kept as the subscription, so the next performSearch or a new screen
            // can dispose it.
            autocompleteManager.subscription = observer;
            return;
        }
        autocompleteManager.mergeAutocompleteResults();
    }
}
