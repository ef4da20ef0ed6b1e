/*
 * Converts one suggestion response from the Seznam map connector into a list of PlaceTO entries,
 * for use as an RxJava mapping function. Items are dropped when their category is in the
 * configured exclude list or missing from a configured include list, and items without userData
 * are skipped. Each kept item becomes a place with a coordinate-based id, two display rows and at
 * most one highlighted range.
 */
package org.velrolia.klara.rxloader.mapper;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.SeznamMapyAutocompleteConfig;
import org.velrolia.klara.rxloader.connector.SeznamMapyConnector;

public class SeznamSuggestedPlacesMapper implements Function<SeznamMapyConnector.SuggestResult, List<PlaceTO>> {
    /**
     * Filter settings; either category list may be null, and a null list disables that check.
     */
    private SeznamMapyAutocompleteConfig cfg;

    public SeznamSuggestedPlacesMapper(SeznamMapyAutocompleteConfig cfg) {
        this.cfg = cfg;
    }

    @Override
    public List<PlaceTO> apply(SeznamMapyConnector.SuggestResult suggestResult) throws Exception {
        List<PlaceTO> result = new ArrayList<>();

        // A null result list gives an empty list, never null.
        if (suggestResult.result != null) {
            for (SeznamMapyConnector.SuggestResult.Item item : suggestResult.result) {
                // filter out places
                if (item.category != null && (
                        (cfg.excludeCategories != null && cfg.excludeCategories.contains(item.category) )||
                        (cfg.includeCategories != null && !cfg.includeCategories.contains(item.category)))) {
                    // An item with a null category is never filtered out. When both lists are set,
                    // it must pass both: not excluded and also included.
                    continue;
                }

                // fill in stuff
                if (item.userData != null) {
                    PlaceTO placeTO = new PlaceTO();
                    placeTO.origin = PlaceTO.PlaceOrigin.SEZNAM;
                    placeTO.location = new GeoPoint(item.userData.latitude, item.userData.longitude);
                    // The id is built only from the coordinates, so two suggestions at the same
                    // point get the same xid, e.g. "seznam-50.08;14.42".
                    placeTO.xid = "seznam-" + placeTO.location.getLat() + ";" + placeTO.location.getLon();
                    placeTO.name = item.userData.suggestFirstRow;
                    placeTO.areaName = item.userData.suggestSecondRow;
                    if (item.userData.highlight != null && item.userData.highlight.length >= 2) {
                        // Only the first two highlight values are used, as start and end. The
                        // length is end minus start plus one, so [2, 5] gives offset 2 and length
                        // 4.
                        placeTO.matchedSubstrings = Collections.singletonList(new PlaceTO.SubstringTO(item.userData.highlight[0], item.userData.highlight[1] - item.userData.highlight[0] + 1));
                    } else {
                        placeTO.matchedSubstrings = Collections.emptyList();
                    }
                    result.add(placeTO);
                }
            }
        }
        return result;
    }
}
