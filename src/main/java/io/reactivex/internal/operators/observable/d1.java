package io.reactivex.internal.operators.observable;

import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.GeoDataLoader;
import org.velrolia.lib.ads.Ad;
import org.velrolia.lib.ads.AdManager;

/**
 * App helper; the kind tells what b and c hold.
 * Kind 5: combines the reverse-geocoded place, its time zone and altitude (b latitude, c longitude,
 * both Double); the place is changed in place and returned.
 * Kind 7: a position for the sunrise calculator (b latitude, c longitude, both BigDecimal).
 * Kind 6: the autocomplete fallback of NewLocationActivity (b GeoDataLoader, c query).
 * Kind 8: the download of an ad's content zip (b AdManager, c Ad).
 */
public final class d1 implements Function3, Function, Callback {
    public final int kind;
    public Object b;
    public Object c;

    public d1(int kind) {
        this.kind = kind;
    }

    public d1(Double latitude, int kind, Double longitude) {
        this.kind = kind;
        this.b = latitude;
        this.c = longitude;
    }

    public d1(Object b, Object c, int kind, boolean unused) {
        this.kind = kind;
        this.b = b;
        this.c = c;
    }

    @Override
    public Object apply(Object value) throws Exception {
        switch (kind) {
            case 6:
                // NewLocationActivity: a failed country-limited autocomplete falls back to the
                // loader's own providers for the same query.
                return ((GeoDataLoader) b).autocomplete((String) c);
            default:
                throw new UnsupportedOperationException("d1 kind " + kind);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Kind 8: a failed download leaves the ad DIRTY, so a later refresh tries again.
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (kind) {
            case 8: {
                // AdManager: the ad's zip replaces the content folder cacheDir/<id>; the load is
                // counted and only a good one makes the ad ACTIVE.
                AdManager mgr = (AdManager) b;
                Ad ad = (Ad) c;
                if (!response.isSuccessful()) {
                    response.close();
                    mgr.onContentLoaded(ad.getId(), false);
                    return;
                }
                try {
                    mgr.removeAdContent(ad.getId());
                    File dir = new File(mgr.cacheDir, ad.getId());
                    dir.mkdirs();
                    AdManager.unzip(response.body().byteStream(), dir);
                    mgr.onContentLoaded(ad.getId(), true);
                } catch (Exception e) {
                    mgr.onContentLoaded(ad.getId(), false);
                } finally {
                    response.close();
                }
                return;
            }
            default:
        }
    }

    @Override
    public Object apply(Object placeValue, Object timeZoneValue, Object altitudeValue) {
        PlaceTO placeTO = (PlaceTO) placeValue;
        placeTO.timeZone = (String) timeZoneValue;
        // The location is the requested point with the altitude, not the found place's position.
        placeTO.location = new GeoPoint(((Double) b).doubleValue(), ((Double) c).doubleValue(), (Double) altitudeValue);
        return placeTO;
    }
}
