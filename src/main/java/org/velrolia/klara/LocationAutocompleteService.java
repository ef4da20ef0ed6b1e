/*
 * Builds location suggestions for a query by merging places from the local repository with remote
 * suggestions from KlaraLoader, caching remote lists per query and search-abroad flag. Results
 * stay in fields and are announced by local broadcast; receivers read them through
 * getAutocompleteResult and getAutocompleteQuery. execute and clear dispose the previous remote
 * request before starting over, so only the latest one can deliver. clear resets the state and
 * starts a new loader autocomplete session.
 */
package org.velrolia.klara;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.LruCache;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.KlaraLoader;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class LocationAutocompleteService {
    public static final String INTENT_LOCATION_AUTOCOMPLETE_DONE = "INTENT_LOCATION_AUTOCOMPLETE_DONE";
    public static final String INTENT_LOCATION_AUTOCOMPLETE_ERROR = "INTENT_LOCATION_AUTOCOMPLETE_ERROR";
    private final static MLogger logger = MLog.getInstance(LocationAutocompleteService.class);

    private static LocationAutocompleteService INSTANCE;
    /**
     * Shared across calls and capped at 50 entries; keys include the abroad flag, so the same text
     * with and without it is cached separately.
     */
    private static LruCache<String, List<PlaceTO>> autocompleteCache = new LruCache<>(50);
    private List<PlaceTO> places;
    private List<PlaceTO> dbPlaces;
    private List<PlaceTO> googlePlaces;
    private String autocompleteQuery;
    private boolean forceSearchAbroad;
    Disposable requestDisposable;

    private LocationAutocompleteService() {

    }

    public static LocationAutocompleteService getInstance() {
        if (INSTANCE == null)
            INSTANCE = new LocationAutocompleteService();
        return INSTANCE;

    }

    /**
     * query must be non-null; an empty query shows repository places and broadcasts at once,
     * leaving autocompleteQuery unchanged.
     */
    public void execute(final String query) {
        logger.debug("Executing request for query: " + query);
        disposeRequest();
        if (query.isEmpty()) {
            places = (List<PlaceTO>) AppContext.getInstance().repository.execute(new ResultHandler(1));
            broadcatDoneEvent();
            return;
        }
        // Read on the caller's thread before any remote request, so the merge always has local
        // matches ready.
        dbPlaces = (List<PlaceTO>) AppContext.getInstance().repository.execute(new MeteogramAdapter(query));
        final String autoCompleteCacheKey = query + "-forceSearchAbroad=" + forceSearchAbroad;
        googlePlaces = autocompleteCache.get(autoCompleteCacheKey);
        if (googlePlaces == null) {
            requestDisposable = KlaraLoader
                    .getInstance()
                    .getSuggestedPlaces(query, forceSearchAbroad)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<PlaceTO>>() {
                        @Override
                        public void accept(List<PlaceTO> placeTOs) throws Exception {
                            googlePlaces = placeTOs;
                            // Updated together with the results it describes.
                            autocompleteQuery = query;
                            autocompleteCache.put(autoCompleteCacheKey, googlePlaces);
                            googlePlacesLoaded();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On error the previous places stay as they were and only the error
                            // broadcast is sent.
                            broadcartErrorEvent();
                        }
                    });
        } else {
            // A cache hit merges and broadcasts before execute returns.
            autocompleteQuery = query;
            googlePlacesLoaded();
        }


    }

    private void disposeRequest() {
        if (requestDisposable != null && !requestDisposable.isDisposed())
            requestDisposable.dispose();
    }

    /**
     * Local places come first; a remote place is appended unless an entry already listed has the
     * same non-null xid. E.g. local [A xid 1], remote [B xid 1, C xid 2, D xid 2] gives [A, C].
     * Remote places with null xid are always added.
     */
    private void googlePlacesLoaded() {


        List<PlaceTO> concat = new ArrayList<>();
        concat.addAll(dbPlaces);
        for (PlaceTO googlePlace : googlePlaces) {


            boolean exists = false;
            for (PlaceTO dbPlace : concat) {
                if (dbPlace.xid != null && dbPlace.xid.equals(googlePlace.xid)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                concat.add(googlePlace);
            }
        }
        places = concat;
        broadcatDoneEvent();
    }

    private void broadcatDoneEvent() {
        Intent intent = new Intent(INTENT_LOCATION_AUTOCOMPLETE_DONE);
        LocalBroadcastManager.getInstance(AppContext.getInstance().context).sendBroadcast(intent);

    }

    private void broadcartErrorEvent() {
        Intent intent = new Intent(INTENT_LOCATION_AUTOCOMPLETE_ERROR);
        LocalBroadcastManager.getInstance(AppContext.getInstance().context).sendBroadcast(intent);

    }

    public void clear() {
        disposeRequest();
        places = null;
        autocompleteQuery = null;
        // Also resets the abroad flag, so the next execute searches without it.
        forceSearchAbroad = false;
        KlaraLoader.getInstance().startAutocompleteSession();
    }

    public String getAutocompleteQuery() {
        return autocompleteQuery;
    }

    public List<PlaceTO> getAutocompleteResult() {
        return places;
    }

    public void setForceSearchAbroad(boolean forceSearchAbroad) {
        this.forceSearchAbroad = forceSearchAbroad;
    }

    public boolean isForceSearchAbroad() {
        return forceSearchAbroad;
    }

    /**
     * Shown only when the last status was NOT_FOUND or OK and abroad search is not already forced.
     */
    public boolean showSearchAbroadButton() {
        AndroGeoConnector.AutocompleteStatus status = KlaraLoader.getInstance().getLastAndroAutocompleteStatus();
        return status != null
                && EnumSet.of(AndroGeoConnector.AutocompleteStatus.NOT_FOUND, AndroGeoConnector.AutocompleteStatus.OK).contains(status)
                && !isForceSearchAbroad();
    }
}
