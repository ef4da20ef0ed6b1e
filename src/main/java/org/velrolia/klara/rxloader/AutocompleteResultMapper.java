/*
 * Maps a status-tagged autocomplete result from the Andro geo service to places, falling back to
 * the configured provider chain when that service does not support the query. The status is
 * written to the GeoDataLoader before branching, so the loader holds the last status seen.
 */
package org.velrolia.klara.rxloader;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.mapper.GeoAutocompleteMapper;

public final class AutocompleteResultMapper implements Function<AndroGeoConnector.AutocompleteResult, Single<List<PlaceTO>>> {
    public final GeoDataLoader repository;
    public final String query;

    public AutocompleteResultMapper(GeoDataLoader repository, String query) {
        this.repository = repository;
        this.query = query;
    }

    @Override
    public Single<List<PlaceTO>> apply(AndroGeoConnector.AutocompleteResult result) {
        repository.lastStatus = result.status;
        // OK maps every item, and NOT_SUPPORTED reruns the query through repository.autocomplete.
        // Any other status yields an empty list rather than an error.
        if (result.status == AndroGeoConnector.AutocompleteStatus.OK) {
            ArrayList<PlaceTO> places = new ArrayList<>();
            for (AndroGeoConnector.AutocompleteItem item : result.result) {
                places.add(GeoAutocompleteMapper.toPlace(item));
            }
            return Single.just(places);
        } else if (result.status == AndroGeoConnector.AutocompleteStatus.NOT_SUPPORTED) {
            return repository.autocomplete(query);
        } else {
            return Single.just(Collections.<PlaceTO>emptyList());
        }
    }
}
