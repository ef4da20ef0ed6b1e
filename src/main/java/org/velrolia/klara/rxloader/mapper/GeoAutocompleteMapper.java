/*
 * Turns one AndroGeo autocomplete item into a PlaceTO through the static toPlace, copying id,
 * title and subtitle, building the location from latitude and longitude, and adding elevation only
 * when the item carries one.
 */
package org.velrolia.klara.rxloader.mapper;

import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;

public abstract class GeoAutocompleteMapper implements Function {
    /**
     * Converts an AndroGeo autocomplete item into a place.
     */
    public static PlaceTO toPlace(AndroGeoConnector.AutocompleteItem item) {
        PlaceTO place = new PlaceTO();
        place.xid = item.id;
        place.origin = PlaceTO.PlaceOrigin.ANDROGEO;
        place.name = item.title;
        place.areaName = item.subtitle;
        place.location = new GeoPoint(item.lat.doubleValue(), item.lon.doubleValue());
        if(null != item.alt) {
            place.location.setElv(item.alt);
        }
        // matchedSubstrings is set to a fresh list before the loop, so it is empty rather than
        // null when the item has no matched ranges.
        place.matchedSubstrings = new ArrayList<>();
        if(item.matched != null) {
            for (AndroGeoConnector.AutocompleteMatchedSubstring ms : item.matched) {
                place.matchedSubstrings.add(new PlaceTO.SubstringTO(ms.offset, ms.length));
            }
        }
        return place;
    }
}
