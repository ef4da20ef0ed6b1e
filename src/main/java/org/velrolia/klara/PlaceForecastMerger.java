/*
 * Forecast helper bound to one PlaceTO. apply(a, b) takes (time zone, elevation), stores both in
 * the place and returns it. apply(o) turns a ForecastDataJson into ForecastData and computes its
 * sunrise info from that place.
 */
package org.velrolia.klara;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastDataJson;
import org.velrolia.klara.common.PlaceTO;

public final class PlaceForecastMerger implements BiFunction, Function {

    public final PlaceTO place;

    public PlaceForecastMerger(PlaceTO place) {
        this.place = place;
    }

    @Override
    public Object apply(Object o) {
        ForecastDataJson json = (ForecastDataJson) o;
        ForecastData fc = ForecastData.loadFromTOJson(json);
        // Sunrise info reads the place, so apply(a, b) should already have set its location and time zone.
        fc.initSunRiseInfo(place);
        return fc;
    }

    @Override
    public Object apply(Object a, Object b) {
        // The argument order is (String, Double), the reverse of PlaceDetailMerger's non-zero
        // mode.
        String timeZone = (String) a;
        Double elv = (Double) b;
        PlaceTO p = place;
        p.location = p.location.setElv(elv);
        p.timeZone = timeZone;
        return p;
    }
}
