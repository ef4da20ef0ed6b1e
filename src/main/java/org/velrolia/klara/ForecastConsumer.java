/*
 * RxJava consumer for a place forecast request, where mode chooses which outcome it handles. Modes
 * 0 and 2 treat the value as a ForecastData success: they drop the request's subscription from
 * owner.subscriptions and then call PlaceDetailRepository.sendRequestDone. Mode 1 and any other
 * mode treat it as a Throwable and hand off to owner.finishRequest. Both paths report the request
 * key and the place id.
 */
package org.velrolia.klara;

import io.reactivex.functions.Consumer;

import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.PlaceTO;

public final class ForecastConsumer implements Consumer {

    /**
     * 0 or 2 for success and 1 or anything else for error. The value passed to accept must be of
     * the matching type, or the cast throws ClassCastException.
     */
    public final int mode;
    public final PlaceDetailRepository owner;
    public final String key;
    public final PlaceTO place;

    public ForecastConsumer(PlaceDetailRepository owner, String key, PlaceTO placeTO, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
        this.place = placeTO;
    }

    @Override
    public void accept(Object o) {
        switch (mode) {
            case 0:
                ForecastData result = (ForecastData) o;
                PlaceDetailRepository owner = this.owner;
                String key = this.key;
                PlaceTO place = this.place;
                // place must not be null. Its id is passed as is and may itself be null.
                Long placeId = place.id;
                // The subscription is removed before completion is announced, so the same key can
                // be requested again.
                owner.subscriptions.remove(key);
                PlaceDetailRepository.sendRequestDone(key, placeId);
                break;
            case 1:
                Throwable error = (Throwable) o;
                owner = this.owner;
                key = this.key;
                place = this.place;
                placeId = place.id;
                owner.finishRequest(key, placeId);
                break;
            case 2:
                ForecastData rs = (ForecastData) o;
                owner = this.owner;
                key = this.key;
                place = this.place;
                placeId = place.id;
                owner.subscriptions.remove(key);
                PlaceDetailRepository.sendRequestDone(key, placeId);
                break;
            default:
                Throwable ex = (Throwable) o;
                owner = this.owner;
                key = this.key;
                place = this.place;
                placeId = place.id;
                owner.finishRequest(key, placeId);
                break;
        }
    }
}
