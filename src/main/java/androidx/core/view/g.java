package androidx.core.view;

import android.location.Location;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.Capitals;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;

/**
 * Steps of the PlaceDetailRepository chains; the kind picks the step.
 * Kind 26: the last fallback of the device position, the capital of the locale's country (CZ when
 * the country has no entry).
 * Kind 27: a Location to a GeoPoint, with the elevation when the fix has an altitude.
 * Kind 28: a resolved place is stored and selected.
 * Kind 29: the place found for the device position is selected.
 * Kind 30: a resolved place of a My Places card is stored; the selection stays.
 */
public final class g implements Function, Consumer {
    public final int kind;

    public g(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        switch (kind) {
            case 26: {
                Capitals capital;
                try {
                    capital = Capitals.valueOf(AppContext.getInstance().context.getResources().getConfiguration().locale.getCountry());
                } catch (IllegalArgumentException e) {
                    capital = Capitals.CZ;
                }
                return new GeoPoint(capital.lat, capital.lon);
            }
            default: {
                Location location = (Location) value;
                GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                if (location.hasAltitude()) {
                    geoPoint = geoPoint.setElv(location.getAltitude());
                }
                return geoPoint;
            }
        }
    }

    @Override
    public void accept(Object value) {
        PlaceTO place = (PlaceTO) value;
        AppContext appContext = AppContext.getInstance();
        switch (kind) {
            case 28:
                appContext.savePlace(place);
                appContext.refreshPlaces();
                appContext.state.setSelectedPlace(place);
                break;
            case 30:
                appContext.savePlace(place);
                appContext.refreshPlaces();
                break;
            default:
                appContext.state.setSelectedPlace(place);
                break;
        }
    }
}
