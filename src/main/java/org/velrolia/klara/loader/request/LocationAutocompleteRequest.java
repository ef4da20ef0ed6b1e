/*
 * Builds the location suggestions for a typed query, stores them in the app context and announces
 * them with a local broadcast. An empty query returns the most popular places at once. Otherwise,
 * local search results are merged with remote results, which come from a shared cache keyed by
 * query or from the autocomplete loader. A loader failure sets the error flag, sends the broadcast
 * and then cancels the request.
 */
package org.velrolia.klara.loader.request;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.List;

import org.velrolia.MLog;
import org.velrolia.MLogger;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.loader.NewAutocompleteLoader;

public class LocationAutocompleteRequest {

    public static final String INTENT_LOCATION_AUTOCOMPLETE_DONE = "INTENT_LOCATION_AUTOCOMPLETE_DONE";
    private static final MLogger logger = MLog.getInstance(LocationAutocompleteRequest.class);

    private List<PlaceTO> places;
    private String id;
    private String query;
    boolean error = false;
    boolean canceled = false;
    private List<PlaceTO> dbPlaces;
    private List<PlaceTO> googlePlaces;
    private AppContext appContext;

    /**
     * Shared by all requests; with the default entry size of one, it keeps the remote results of
     * up to 50 queries.
     */
    private static LruCache<String, List<PlaceTO>> autocompleteCache = new LruCache<>(50);


    public LocationAutocompleteRequest(AppContext appContext, String id, String query) {
        this.id = id;
        this.query = query;
        this.appContext = appContext;
    }

    public boolean isError() {
        return error;
    }

    public String getId() {
        return id;
    }

    public void execute() {
        logger.debug("Executing request");
        if (query.isEmpty()) {
            places = appContext.getPlacesSearchService().getMostPopularPlaces();
            notifyLoaderDone();
        } else {
            // The local search runs synchronously and must finish before the merge, which reads
            // dbPlaces.
            dbPlaces = appContext.getPlacesSearchService().searchPlaces(query);
            googlePlaces = autocompleteCache.get(query);
            if (googlePlaces == null) {
                NewAutocompleteLoader.getInstance().startLaod(new NewAutocompleteLoader.LocationAutocompleteLoaderRequest(id, query) {
                    @Override
                    public void onSuccess(List<PlaceTO> places) {
                        googlePlaces = places;
                        // Only successful results are cached, so a failed query is retried next
                        // time.
                        autocompleteCache.put(query, googlePlaces);
                        googlePlacesLoaded();
                    }

                    @Override
                    public void onFail() {
                        notifyLoaderError();
                    }
                });
            } else {
                googlePlacesLoaded();
            }
        }
    }

    /**
     * Local places come first, then each remote place whose xid is not already present. For
     * example, local [A(xid 1)] and remote [B(xid 1), C(xid 2)] give [A, C]. A remote place with a
     * null xid never matches and is always added.
     */
    private void googlePlacesLoaded() {
        List<PlaceTO> combined = new ArrayList<>(); // kombinace
        combined.addAll(dbPlaces);
        for (PlaceTO googlePlace : googlePlaces) {
            boolean found = false;
            for (PlaceTO p : combined) {
                if (p.xid != null && p.xid.equals(googlePlace.xid)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                combined.add(googlePlace);
            }
        }
        places = combined;
        notifyLoaderDone();
    }

    public boolean isDone() {
        return places != null;
    }

    private void notifyLoaderDone() {
        if (!canceled && isDone()) {
            // The result is stored before the broadcast, so receivers can read it from the app
            // context.
            appContext.setAutocompleteResult(places);
            appContext.setAutocompleteQuery(query);
            broadcatDoneEvent();
        }
    }

    private void broadcatDoneEvent() {
        if (!canceled) {
            // fire local broadcast
            Intent intent = new Intent(INTENT_LOCATION_AUTOCOMPLETE_DONE);
            LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    private void notifyLoaderError() {
        this.error = true;
        // The broadcast is sent before cancel, because broadcatDoneEvent skips sending once
        // canceled is set.
        broadcatDoneEvent();
        cancel();
    }

    public void cancel() {
        this.canceled = true;
        NewAutocompleteLoader.getInstance().cancel(id);
    }
}
