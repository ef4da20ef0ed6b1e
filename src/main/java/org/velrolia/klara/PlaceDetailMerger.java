/*
 * Merges looked-up details into one PlaceTO and stores its forecast. apply(a, b) writes elevation
 * and time zone into the held place and returns that same object. Mode 0 expects (PlaceDetail,
 * Double) and takes details.timezone. Other modes expect (Double, String). accept saves the
 * forecast under place.id and then resets the app state's selected index.
 */
package org.velrolia.klara;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;

public final class PlaceDetailMerger implements BiFunction, Consumer {

    public final PlaceTO place;
    public final int mode;

    public PlaceDetailMerger(PlaceTO place, int mode) {
        this.mode = mode;
        this.place = place;
    }

    @Override
    public Object apply(Object a, Object b) {
        switch (mode) {
            case 0:
                AndroGeoConnector.PlaceDetail details = (AndroGeoConnector.PlaceDetail) a;
                Double elv = (Double) b;
                PlaceTO p = place;
                // The location returned by setElv is assigned back. Callers see the change because
                // the held instance is returned.
                p.location = p.location.setElv(elv);
                p.timeZone = details.timezone;
                return p;
            default:
                Double elv1 = (Double) a;
                String timeZone = (String) b;
                PlaceTO p1 = place;
                p1.location = p1.location.setElv(elv1);
                p1.timeZone = timeZone;
                return p1;
        }
    }

    @Override
    public void accept(Object o) {
        ForecastData forecastData = (ForecastData) o;

        AppContext appContext = AppContext.getInstance();
        // The forecast is saved before the selected index is reset, so whatever reads the reset
        // index finds the new data.
        ForecastCache.getInstance().saveForecast(place.id, forecastData);
        appContext.state.resetSelectedIndex();
    }
}
