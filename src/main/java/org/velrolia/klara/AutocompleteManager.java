/*
 * Keeps one shared autocomplete state and merges saved places with places from a search source
 * into a single result list. mergeAutocompleteResults puts saved places first, appends source
 * places not already present by xid, stores the list in results and broadcasts
 * INTENT_LOCATION_AUTOCOMPLETE_DONE locally.
 */
package org.velrolia.klara;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.PlaceTO;

public final class AutocompleteManager {

  public static AutocompleteManager instance = null;
  /**
   * Holds at most 50 entries and evicts the least recently used one.
   */
  public static final androidx.collection.LruCache placeCache = new androidx.collection.LruCache(50);
  public boolean loading;
  public String query;
  public io.reactivex.disposables.Disposable subscription;
  public List sourcePlaces;
  public List results;
  public List savedPlaces;

  public static AutocompleteManager getInstance() {
    if (instance == null) instance = new AutocompleteManager();
    return instance;
  }

  /**
   * Both savedPlaces and sourcePlaces must be non-null. A source place is skipped when an entry
   * already merged has an equal non-null xid, so repeats inside the source are skipped too, while
   * a place with a null xid is always added. E.g. saved [A:x1] and source [B:x1, C:x2, D:x2] give
   * [A, C].
   */
  public final void mergeAutocompleteResults() {
    List merged = new ArrayList();
    merged.addAll(savedPlaces);
    Iterator sourceIt = sourcePlaces.iterator();
    Iterator resIt;
    nextSource:
    while(sourceIt.hasNext()) {
      PlaceTO place = (PlaceTO)sourceIt.next();
      resIt = merged.iterator();

      PlaceTO res;
      do {
        if (!resIt.hasNext()) {
          merged.add(place);
          continue nextSource;
        }

        res = (PlaceTO)resIt.next();
      } while(res.xid == null || !res.xid.equals(place.xid));
    }

    results = merged;
    Intent broadcastIntent = new Intent("INTENT_LOCATION_AUTOCOMPLETE_DONE");
    LocalBroadcastManager.getInstance(AppContext.getInstance().context).sendBroadcast(broadcastIntent);
  }
}
