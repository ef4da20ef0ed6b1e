package org.velrolia.klara.rxloader.connector;

import androidx.annotation.Keep;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's own geo service: altitude, time zone, autocomplete, place detail and reverse
 * geocoding. Coordinates go as "lat,lon".
 */
public interface AndroGeoConnector {

    @Keep
    enum AutocompleteStatus {
        OK,
        NOT_FOUND,
        NOT_SUPPORTED,
        ERROR
    }

    @Keep
    class AltResult {
        public Double altitude;
    }

    @Keep
    class TimezoneResult {
        public String timezone;
    }

    @Keep
    class AutocompleteMatchedSubstring {
        public int offset;
        public int length;
    }

    @Keep
    class AutocompleteItem {
        public String id;
        public String title;
        public String subtitle;
        public Double lat;
        public Double lon;
        public Double alt;
        public List<AutocompleteMatchedSubstring> matched;
    }

    @Keep
    class AutocompleteResult {
        public AutocompleteStatus status;
        public List<AutocompleteItem> result;
    }

    @Keep
    class PlaceDetail {
        public String timezone;
    }

    @Keep
    class DetailResult {
        public AutocompleteStatus status;
        public PlaceDetail item;
    }

    @Keep
    class ReverseResult {
        public AutocompleteStatus status;
        public AutocompleteItem item;

        @Override
        public String toString() {
            return "ReverseResult{status=" + status + '}';
        }
    }

    @GET("altitude")
    Single<AltResult> altitude(@Query("ll") String latLon);

    @GET("timezone")
    Single<TimezoneResult> timezone(@Query("ll") String latLon);

    @GET("autocomplete")
    Single<AutocompleteResult> autocomplete(@Query("country") String country, @Query("q") String query, @Query("session") String sessionId);

    @GET("detail")
    Single<DetailResult> detail(@Query("id") String id, @Query("session") String sessionId);

    @GET("reverse")
    Single<ReverseResult> reverse(@Query("ll") String latLon, @Query("lang") String lang);
}
