/*
 * Turns a reverse-geocoding result into a PlaceTO, using the same item conversion as autocomplete.
 * Any status other than OK throws, so the Single fails. The message includes the whole result and
 * the query that was looked up.
 */
package org.velrolia.klara.rxloader;

import io.reactivex.functions.Function;

import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.mapper.GeoAutocompleteMapper;

public final class ReverseGeocodeMapper implements Function<AndroGeoConnector.ReverseResult, PlaceTO> {

    public final String query;

    public ReverseGeocodeMapper(String query) {
        this.query = query;
    }

    @Override
    public PlaceTO apply(AndroGeoConnector.ReverseResult reverseResult) {
        if (reverseResult.status == AndroGeoConnector.AutocompleteStatus.OK) {
            return GeoAutocompleteMapper.toPlace(reverseResult.item);
        } else {
            throw new RuntimeException("velrolia geo returned " + reverseResult + " for [" + query + "]");
        }
    }
}
