/*
 * Unwraps a place-detail response: with OK status it returns the item, and any other status throws
 * with the requested id in the message, failing the surrounding Single.
 */
package org.velrolia.klara.rxloader;

import io.reactivex.functions.Function;

import org.velrolia.klara.rxloader.connector.AndroGeoConnector;

public final class PlaceDetailExtractor implements Function<AndroGeoConnector.DetailResult, Object> {
    public final String placeId;

    public PlaceDetailExtractor(String placeId) {
        this.placeId = placeId;
    }

    @Override
    public Object apply(AndroGeoConnector.DetailResult result) {
        if (result.status == AndroGeoConnector.AutocompleteStatus.OK) {
            return result.item;
        } else {
            throw new RuntimeException("place detail not found in andro geo for id=" + placeId);
        }
    }
}
