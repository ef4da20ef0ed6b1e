/*
 * Maps a Seznam Mapy suggest result into PlaceTO entries for the SEZNAM origin. The filter field
 * must be set before apply, since its excluded categories drop items. Items without userData are
 * also dropped, because coordinates, text rows and highlight all come from it.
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

public final class SeznamSuggestMapper implements Function<SeznamMapyConnector.SuggestResult, List<PlaceTO>> {
    /**
     * filter must be set before apply; a null excludeCategories in it filters nothing out.
     */
    public SeznamMapyAutocompleteConfig filter;

    @Override
    public List<PlaceTO> apply(SeznamMapyConnector.SuggestResult suggestResult) {
        ArrayList<PlaceTO> places = new ArrayList<>();
        // A null result list yields an empty list rather than an error.
        if (suggestResult.result != null) {
            for (SeznamMapyConnector.SuggestResult.Item item : suggestResult.result) {
                // Items whose category is in filter.excludeCategories are skipped, while items without a
                // category are never filtered.
                if (null != item.category && this.filter.excludeCategories != null && this.filter.excludeCategories.contains(item.category)) {
                    continue;
                }

                if (item.userData == null) {
                    continue;
                }

                PlaceTO place = new PlaceTO();
                place.origin = PlaceTO.PlaceOrigin.SEZNAM;

                place.location = new GeoPoint(item.userData.latitude, item.userData.longitude);
                // The id is derived only from the coordinates, so two items at the same point get
                // the same xid.
                place.xid = "seznam-" + place.location.getLat() + ";" + place.location.getLon();
                place.name = item.userData.suggestFirstRow;
                place.areaName = item.userData.suggestSecondRow;

                if (null != item.userData.highlight && item.userData.highlight.length >= 2) {
                    // highlight holds inclusive start and end indexes
                    int hStart = item.userData.highlight[0];
                    // Example: highlight [3, 7] gives start 3 and length 7 - 3 + 1 = 5.
                    int hLength = item.userData.highlight[1] - hStart + 1;
                    place.matchedSubstrings = Collections.singletonList(new PlaceTO.SubstringTO(hStart, hLength));
                } else {
                    // When highlight is missing or has fewer than two entries, matchedSubstrings
                    // is an empty list, never null.
                    place.matchedSubstrings = Collections.<PlaceTO.SubstringTO>emptyList();
                }

                places.add(place);
            }
        }
        return places;
    }
}
