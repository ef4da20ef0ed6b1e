package org.velrolia.klara.rxloader;

import io.reactivex.functions.Function;
import io.reactivex.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.mapper.GeoAutocompleteMapper;

public final class AutocompleteResultMapper implements Function<AndroGeoConnector.AutocompleteResult, x<List<PlaceTO>>> {
    public final GeoDataLoader repository;
    public final String query;

    public AutocompleteResultMapper(GeoDataLoader repository, String query) {
        this.repository = repository;
        this.query = query;
    }

    @Override
    public x<List<PlaceTO>> apply(AndroGeoConnector.AutocompleteResult result) {
        // The status is recorded before branching, so the loader sees the last status even when no
        // places are returned.
        repository.lastStatus = result.status;
        if (result.status == AndroGeoConnector.AutocompleteStatus.OK) {
            ArrayList<PlaceTO> places = new ArrayList<>();
            for (AndroGeoConnector.AutocompleteItem item : result.result) {
                places.add(GeoAutocompleteMapper.toPlace(item));
            }
            return x.d(places);
        } else if (result.status == AndroGeoConnector.AutocompleteStatus.NOT_SUPPORTED) {
            return repository.autocomplete(query);
        } else {
            return x.d(Collections.<PlaceTO>emptyList());
        }
    }
}
