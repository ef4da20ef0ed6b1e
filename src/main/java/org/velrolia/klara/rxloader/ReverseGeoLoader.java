/*
 * Looks up a place name for a coordinate by trying reverse-geocoding providers in the order the
 * config lists them. getPlaceByGeo builds a Ctx holding the point, the Android context and one
 * iterator over the providers, and calls the first provider. Each Provider.provide wraps its own
 * load so that any error pulls the next provider from that shared iterator and delegates to it.
 * When the iterator is exhausted, or no provider is configured, the result is a placeholder place
 * with an "unknown" name, so the returned Single does not fail because a provider failed.
 */
package org.velrolia.klara.rxloader;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.velrolia.klara.common.Config;
import org.velrolia.klara.common.GATracker;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;
import org.velrolia.klara.rxloader.connector.GoogleMapsConnector;
import org.velrolia.klara.rxloader.connector.NominatimConnector;
import org.velrolia.klara.rxloader.mapper.AndroAutocompleteMapper;
import org.velrolia.klara.rxloader.mapper.VelroliaPeliasAutocompleteMapper;
import org.velrolia.klara.rxloader.mapper.GoogleNearestPlaceMapper;
import org.velrolia.klara.rxloader.mapper.NominatimPlaceMapper;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class ReverseGeoLoader {
    public static MLogger logger = MLog.getInstance(ReverseGeoLoader.class);

    /**
     * Asks the Pelias connector for a reverse lookup in the device language and keeps only the
     * first mapped place.
     */
    private class VelroliaPeliasProvider extends Provider {
        private VelroliaPeliasConnector velroliaPeliasConnector;

        public VelroliaPeliasProvider(VelroliaPeliasConnector velroliaPeliasConnector) {
            this.velroliaPeliasConnector = velroliaPeliasConnector;
        }

        @Override
        Single<PlaceTO> load(final Ctx ctx) {
            GATracker.getInstance().logEvent(GATracker.Event.andropelias_reverse);
            String lang = Locale.getDefault().getLanguage();
            return velroliaPeliasConnector
                .reverse(ctx.geoPoint.getLat(), ctx.geoPoint.getLon(), 35, 1, lang)
                .subscribeOn(Schedulers.io())
                .flatMap(new VelroliaPeliasAutocompleteMapper())
                .flatMap(new Function<List<PlaceTO>, SingleSource<? extends PlaceTO>>() {
                    @Override
                    public SingleSource<? extends PlaceTO> apply(List<PlaceTO> places) throws Exception {
                        // An empty result is turned into an error rather than emitted, so provide
                        // moves on to the next provider.
                        if (places.isEmpty()) {
                            throw new RuntimeException("no reverse got from pelias for geopoint: " + ctx.geoPoint);
                        }
                        return Single.just(places.get(0));
                    }
                });
        }
    }

    /**
     * Reverse lookup through AndroGeoConnector. A reply whose status is anything other than OK
     * becomes an error, which triggers the fallback.
     */
    private class AndroGeoProvider extends Provider {
        private AndroGeoConnector androGeoConnector;

        private AndroGeoProvider(AndroGeoConnector androGeoConnector) {
            this.androGeoConnector = androGeoConnector;
        }

        @Override
        Single<PlaceTO> load(final Ctx ctx) {
            // Coordinates are joined as "lat,lon", for example "48.1,11.5".
            final String latlon = ctx.geoPoint.getLat() + "," + ctx.geoPoint.getLon();
            String lang = Locale.getDefault().getLanguage();
            GATracker.getInstance().logEvent(GATracker.Event.androgeo_reverse);
            return androGeoConnector.reverse(latlon, lang)
                .subscribeOn(Schedulers.io())
                .map(new Function<AndroGeoConnector.ReverseResult, PlaceTO>() {
                    @Override
                    public PlaceTO apply(AndroGeoConnector.ReverseResult reverseResult) throws Exception {
                        if (reverseResult.status == AndroGeoConnector.AutocompleteStatus.OK) {
                            AndroAutocompleteMapper mapper = new AndroAutocompleteMapper();
                            return mapper.map(reverseResult.item);
                        }
                        throw new RuntimeException("velrolia geo returned " + reverseResult + " for [" + latlon + "]");
                    }
                });
        }
    }

    abstract class Provider {
        /**
         * The fallback recurses: the next provider's provide installs its own error handler, so a
         * chain of failures walks the iterator provider by provider. Each provider is therefore
         * tried at most once per call for each time it is listed.
         */
        public Single<PlaceTO> provide(final Ctx ctx) {
            return load(ctx)
                    .onErrorResumeNext(new Function<Throwable, SingleSource<PlaceTO>>() {
                        @Override
                        public SingleSource<PlaceTO> apply(Throwable throwable) throws Exception {
                            logger.error("Provider " + Provider.this.getClass().getSimpleName() + " failed on error " + throwable.getMessage(), throwable);
                            if (ctx.providerIterator.hasNext()) {
                                final Provider fallbackProvider = ctx.providerIterator.next();
                                logger.error("will try next provider: " + fallbackProvider.getClass().getSimpleName());
                                return fallbackProvider.provide(ctx);
                            } else {
                                logger.error("no other fallback provider available. stopping.");
                                // This is reached once every provider has failed, and it ends the
                                // chain with a placeholder place instead of an error.
                                return Single.just(getUnknownPlace(ctx));
                            }
                        }
                    });
        }

        abstract Single<PlaceTO> load(Ctx ctx);
    }

    /**
     * Nominatim lookup. NominatimPlaceMapper throws when it finds no name, which sends the call to
     * the next provider.
     */
    class NominatimProvider extends Provider {
        private NominatimConnector nominatimConnector;

        public NominatimProvider(NominatimConnector nominatimConnector) {
            this.nominatimConnector = nominatimConnector;
        }

        @Override
        public Single<PlaceTO> load(final Ctx ctx) {
            GATracker.getInstance().logEvent(GATracker.Event.nominatim_reverse);
            return nominatimConnector.getNearestPlace(ctx.geoPoint.getLat(), ctx.geoPoint.getLon(), Locale.getDefault().getLanguage())
                .map(new NominatimPlaceMapper(ctx.geoPoint));
        }
    }

    /**
     * Google lookup with the same "lat,lon" string. GoogleNearestPlaceMapper throws when no name
     * can be derived.
     */
    class GoogleProvider extends Provider {
        private GoogleMapsConnector googleMapsConnector;

        public GoogleProvider(final GoogleMapsConnector googleMapsConnector) {
            this.googleMapsConnector = googleMapsConnector;
        }

        @Override
        public Single<PlaceTO> load(final Ctx ctx) {
            GATracker.getInstance().logEvent(GATracker.Event.google_reverse);
            final String latlon = ctx.geoPoint.getLat() + "," + ctx.geoPoint.getLon();
            return googleMapsConnector.getNearestPlace(latlon,
                    Locale.getDefault().getLanguage())
                    .map(new GoogleNearestPlaceMapper(ctx.geoPoint));
        }
    }

    /**
     * Per-call state shared by every provider in one fallback chain. The iterator is consumed as
     * providers fail, so it must not be reused across calls.
     */
    private static class Ctx {
        Context androidContext;
        GeoPoint geoPoint;
        Iterator<Provider> providerIterator;
    }

    private GoogleProvider googleMapsProvider;
    private final NominatimProvider nominatimProvider;
    private final AndroGeoProvider androGeoProvider;
    private final VelroliaPeliasProvider velroliaPeliasProvider;

    /**
     * Each connector gets one provider instance that is reused for every lookup. Which of them
     * run, and in what order, is decided per call by getProviders.
     */
    public ReverseGeoLoader(GoogleMapsConnector googleMapsConnector, NominatimConnector nominatimProvider, AndroGeoConnector androGeoConnector, VelroliaPeliasConnector velroliaPeliasConnector) {
        this.googleMapsProvider = new GoogleProvider(googleMapsConnector);
        this.nominatimProvider = new NominatimProvider(nominatimProvider);
        this.androGeoProvider = new AndroGeoProvider(androGeoConnector);
        this.velroliaPeliasProvider = new VelroliaPeliasProvider(velroliaPeliasConnector);
    }

    public Single<PlaceTO> getPlaceByGeo(final Context androidContext, final GeoPoint geoPoint) {
        final Ctx ctx = new Ctx();
        ctx.androidContext = androidContext;
        ctx.geoPoint = geoPoint;
        // A fresh iterator is created for each call, so concurrent lookups do not share progress.
        ctx.providerIterator = getProviders().iterator();
        if (ctx.providerIterator.hasNext()) {
            return ctx.providerIterator.next().provide(ctx);
        }
        return Single.just(getUnknownPlace(ctx));
    }

    /**
     * Fallback result: the requested point with the locale-specific unknown name taken from
     * PlaceTO.
     */
    private PlaceTO getUnknownPlace(Ctx ctx) {
        final PlaceTO place = new PlaceTO();
        place.location = ctx.geoPoint;
        place.name = place.getUnknownName(ctx.androidContext);
        return place;
    }

    private List<Provider> getProviders() {
        List<Provider> providers = new ArrayList<>();
        // The provider list is read from Config on every call rather than kept here. Names must
        // match exactly, including case; unrecognised names are skipped and duplicates are added
        // again. For example, ["GOOGLE", "NOMINATIM"] tries Google, then Nominatim, then returns
        // the unknown place.
        for (String providerName: Config.getInstance().getReverseGeoProviders()) {
            switch (providerName) {
                case "NOMINATIM":
                    providers.add(nominatimProvider);
                    break;
                case "GOOGLE":
                    providers.add(googleMapsProvider);
                    break;
                case "VELROLIA_PELIAS":
                    providers.add(velroliaPeliasProvider);
                    break;
                case "VELROLIA_GEO":
                    providers.add(androGeoProvider);
                    break;
            }
        }
        return providers;
    }
}
