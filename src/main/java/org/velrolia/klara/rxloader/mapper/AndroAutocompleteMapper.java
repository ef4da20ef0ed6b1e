/*
 * Converts AndroGeoConnector autocomplete items into PlaceTO objects tagged with the ANDROGEO
 * origin. apply maps every item of a result, in order, into a list wrapped in a Single, for use in
 * flatMap. map converts a single item and is also called directly by ReverseGeoLoader for reverse
 * results.
 */
package org.velrolia.klara.rxloader.mapper;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;

public class AndroAutocompleteMapper implements Function<AndroGeoConnector.AutocompleteResult, SingleSource<? extends List<PlaceTO>>> {
    @Override
    public SingleSource<? extends List<PlaceTO>> apply(AndroGeoConnector.AutocompleteResult autocompleteResult) throws Exception {
        List<PlaceTO> places = new ArrayList<>();
        for (AndroGeoConnector.AutocompleteItem item : autocompleteResult.result) {
            places.add(map(item));
        }
        return Single.just(places);
    }

    public PlaceTO map(AndroGeoConnector.AutocompleteItem item) {
        PlaceTO placeTO = new PlaceTO();
        placeTO.xid = item.id;
        placeTO.origin = PlaceTO.PlaceOrigin.ANDROGEO;
        placeTO.name = item.title;
        placeTO.areaName = item.subtitle;
        placeTO.location = new GeoPoint(item.lat, item.lon);
        // Altitude is optional, so the elevation is set only when the item carries one.
        if (item.alt != null) {
            placeTO.location.setElv(item.alt);
        }
        // matchedSubstrings is always a list, empty when the item has no matches. Each entry
        // copies one offset/length pair.
        placeTO.matchedSubstrings = new ArrayList<>();
        if (item.matched != null) {
            for (AndroGeoConnector.AutocompleteMatchedSubstring s : item.matched) {
                placeTO.matchedSubstrings.add(new PlaceTO.SubstringTO(s.offset, s.length));
            }
        }
        return placeTO;
    }
}
