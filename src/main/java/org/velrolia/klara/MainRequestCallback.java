/*
 * RxJava function and consumer for the main request, all keyed by "REQUEST_CODE_MAIN_ACTIVITY"
 * with a null place id. apply builds the upstream stream. accept ends the request: mode 0 treats
 * the value as an error and calls owner.finishRequest. Every other mode treats it as a
 * ForecastData success, drops the subscription and calls sendRequestDone.
 */
package org.velrolia.klara;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;

public final class MainRequestCallback implements Consumer, Function {

    /**
     * Chooses the branch in both apply and accept. The same mode value means different things in
     * each.
     */
    public final int mode;
    public final PlaceDetailRepository owner;

    public MainRequestCallback(PlaceDetailRepository owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        // mode 1 maps a GeoPoint to a reverse-geocode stream moved onto
        // Schedulers.io(). Any other mode maps a PlaceTO to its detail fetch.
        switch (mode) {
            case 1:
                GeoPoint location = (GeoPoint) o;
                PlaceDetailRepository owner = this.owner;
                return owner.reverseGeocode(
                        location.getLat(), location.getLon(), location.getElv())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
            default:
                PlaceTO place = (PlaceTO) o;
                // Returns the owner's detail stream for the place, with no scheduler set here.
                return this.owner.fetchPlaceDetail(place);
        }
    }

    @Override
    public void accept(Object o) {
        switch (mode) {
            case 0:
                Throwable th = (Throwable) o;
                // A null place id marks this as the main request, not one for a particular place.
                this.owner.finishRequest("REQUEST_CODE_MAIN_ACTIVITY", null);
                break;
            default:
                ForecastData result = (ForecastData) o;
                PlaceDetailRepository owner = this.owner;
                // The key must match the one used by finishRequest and by the registration in
                // owner.subscriptions.
                owner.subscriptions.remove("REQUEST_CODE_MAIN_ACTIVITY");
                PlaceDetailRepository.sendRequestDone("REQUEST_CODE_MAIN_ACTIVITY", null);
                break;
        }
    }
}
