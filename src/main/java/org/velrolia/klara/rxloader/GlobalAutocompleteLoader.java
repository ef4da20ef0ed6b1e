/*
 * Fetches place suggestions for a query by trying the configured autocomplete providers in order,
 * moving to the next one only when a request fails. getSuggestedPlaces reads the provider order
 * from Config. It puts that order, the query and the session id into a per-request Ctx and starts
 * the first Provider. Provider.provide runs the subclass load and, on error, advances the same Ctx
 * iterator and recurses. The chain therefore ends with the first successful result, or with an
 * empty list once no providers remain. Each load logs a tracker event, runs its connector call on
 * the io scheduler and maps the response to PlaceTO items.
 */
package org.velrolia.klara.rxloader;

import android.util.Pair;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velrolia.klara.common.Config;
import org.velrolia.klara.common.GATracker;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.SeznamMapyAutocompleteConfig;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;
import org.velrolia.klara.rxloader.connector.GoogleMapsConnector;
import org.velrolia.klara.rxloader.connector.SeznamMapyConnector;
import org.velrolia.klara.rxloader.mapper.VelroliaPeliasAutocompleteMapper;
import org.velrolia.klara.rxloader.mapper.GoogleSuggestedPlacesMapper;
import org.velrolia.klara.rxloader.mapper.SeznamSuggestedPlacesMapper;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class GlobalAutocompleteLoader {

    public static MLogger logger = MLog.getInstance(GlobalAutocompleteLoader.class);

    private Provider seznamMapyProvider;
    private Provider googleMapsProvider;
    private final VelroliaPeliasProvider velroliaPeliasProvider;

    public GlobalAutocompleteLoader(GoogleMapsConnector googleMapsConnector,
            SeznamMapyConnector seznamMapyConnector,
            VelroliaPeliasConnector velroliaPeliasConnector) {
        googleMapsProvider = new GoogleProvider(googleMapsConnector);
        seznamMapyProvider = new SeznamProvider(seznamMapyConnector);
        velroliaPeliasProvider = new VelroliaPeliasProvider(velroliaPeliasConnector);
    }

    /**
     * A new Ctx per call keeps concurrent queries from sharing an iterator, which is consumed as
     * providers fail. A successful but empty result from the first provider is returned as is and
     * does not trigger a fallback.
     */
    public Single<List<PlaceTO>> getSuggestedPlaces(final String query, final String autocompleteSessionId) {
        Ctx ctx = new Ctx();
        ctx.query = query;
        ctx.autocompleteSessionId = autocompleteSessionId;
        ctx.providerIterator = getProviders().iterator();
        if (ctx.providerIterator.hasNext()) {
            return ctx.providerIterator.next().provide(ctx);
        }
        // Reached when the config lists no names or only names the switch does not recognise.
        logger.error("No global geo providers configured!!!");
        return Single.just(Collections.<PlaceTO>emptyList());
    }

    /**
     * Config is read on every call, so a changed provider list applies from the next query. Names
     * match exactly and case-sensitively, unknown names are skipped, and a repeated name adds the
     * same provider twice, giving it a second attempt. For example ["SEZNAM", "GOOGLE"] tries
     * Seznam first and Google only if Seznam errors.
     */
    private List<Provider> getProviders() {
        List<Provider> list = new ArrayList<>();
        String[] globalAutocompleteProviders = Config.getInstance().getGlobalAutocompleteProviders();
        logger.debug("globalAutocompleteProviders: " + Arrays.toString(globalAutocompleteProviders));
        for (String providerName : globalAutocompleteProviders) {
            switch (providerName) {
                case "GOOGLE":
                    list.add(googleMapsProvider);
                    break;
                case "SEZNAM":
                    list.add(seznamMapyProvider);
                    break;
                case "VELROLIA_PELIAS":
                    list.add(velroliaPeliasProvider);
                    break;
            }
        }
        return list;
    }

    private static class VelroliaPeliasProvider extends Provider {

        private VelroliaPeliasConnector velroliaPeliasConnector;

        public VelroliaPeliasProvider(VelroliaPeliasConnector velroliaPeliasConnector) {
            this.velroliaPeliasConnector = velroliaPeliasConnector;
        }

        @Override
        Single<List<PlaceTO>> load(Ctx ctx) {
            GATracker.getInstance().logEvent(GATracker.Event.andropelias_autocomplete, new Pair<>(GATracker.Param.autocomplete_session, ctx.autocompleteSessionId));
            // The mapper is applied with flatMap, so it returns a Single rather than a plain list,
            // unlike the mappers of the other two providers.
            return velroliaPeliasConnector.suggest(ctx.query, Locale.getDefault().getLanguage())
                    .subscribeOn(Schedulers.io())
                    .flatMap(new VelroliaPeliasAutocompleteMapper());
        }
    }

    static class SeznamProvider extends Provider {

        private SeznamMapyConnector seznamMapyConnector;

        public SeznamProvider(SeznamMapyConnector seznamMapyConnector) {
            this.seznamMapyConnector = seznamMapyConnector;
        }

        @Override
        public Single<List<PlaceTO>> load(Ctx ctx) {
            // Each configured parameter value is a template in which ${phrase} becomes the query
            // and ${lang} the device language. With query "Brno", a value "${phrase}" is sent as
            // "Brno", and "${lang}" on a Czech-language device is sent as "cs". Keys pass through
            // unchanged, and a value without placeholders is sent as written.
            SeznamMapyAutocompleteConfig seznamMapyAutocompleteConfig = Config.getInstance().getSeznamMapyAutocompleteConfig();
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, String> entry : seznamMapyAutocompleteConfig.params.entrySet()) {
                String value = entry.getValue()
                        .replace("${phrase}", ctx.query)
                        .replace("${lang}", Locale.getDefault().getLanguage());
                map.put(entry.getKey(), value);
            }
            GATracker.getInstance().logEvent(GATracker.Event.seznam_autocomplete, new Pair<>(GATracker.Param.autocomplete_session, ctx.autocompleteSessionId));
            return seznamMapyConnector.suggest(seznamMapyAutocompleteConfig.url, map)
                    .subscribeOn(Schedulers.io())
                    .map(new SeznamSuggestedPlacesMapper(seznamMapyAutocompleteConfig));
        }
    }

    static class GoogleProvider extends Provider {

        private GoogleMapsConnector googleMapsConnector;

        public GoogleProvider(GoogleMapsConnector googleMapsConnector) {
            this.googleMapsConnector = googleMapsConnector;
        }

        @Override
        public Single<List<PlaceTO>> load(Ctx ctx) {
            GATracker.getInstance().logEvent(GATracker.Event.google_autocomplete, new Pair<>(GATracker.Param.autocomplete_session, ctx.autocompleteSessionId));
            // Besides the tracker event, the request itself also carries the autocomplete session
            // id.
            return googleMapsConnector.getSuggestedPlaces(ctx.query, Locale.getDefault().getLanguage(), ctx.autocompleteSessionId)
                    .subscribeOn(Schedulers.io())
                    .map(new GoogleSuggestedPlacesMapper());
        }
    }

    /**
     * Per-request state shared down the fallback chain. Each failing Provider advances
     * providerIterator, so its position marks which providers are still left to try.
     */
    private static class Ctx {
        String query;
        String autocompleteSessionId;
        Iterator<Provider> providerIterator;
    }

    abstract static class Provider {

        /**
         * The error handler sees only errors emitted by this provider's Single. The next
         * provider's Single is returned from inside the handler, so that provider's own failure is
         * handled by its own provide call.
         */
        public Single<List<PlaceTO>> provide(final Ctx ctx) {
            logger.debug("Provider " + getClass().getSimpleName() + ": start");
            return load(ctx)
                    .onErrorResumeNext(new Function<Throwable, SingleSource<? extends List<PlaceTO>>>() {
                        @Override
                        public SingleSource<? extends List<PlaceTO>> apply(Throwable e) throws Exception {
                            logger.error("Provider " + Provider.this.getClass().getSimpleName() + " failed on error " + e.getMessage(), e);
                            if (ctx.providerIterator.hasNext()) {
                                Provider provider = ctx.providerIterator.next();
                                logger.error("will try next provider: " + provider.getClass().getSimpleName());
                                return provider.provide(ctx);
                            } else {
                                logger.error("no other fallback provider available. stopping.");
                                return Single.just(Collections.<PlaceTO>emptyList());
                            }
                        }
                    });
        }

        /**
         * An exception thrown synchronously here escapes provide, because the error handler only
         * catches errors emitted by the returned Single.
         */
        abstract Single<List<PlaceTO>> load(Ctx ctx);
    }

}
