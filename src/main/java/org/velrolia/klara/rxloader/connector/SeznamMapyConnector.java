package org.velrolia.klara.rxloader.connector;

import androidx.annotation.Keep;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Seznam Mapy suggest service; the URL and the parameters come from remote config.
 */
public interface SeznamMapyConnector {

    @Keep
    class SuggestResult {
        public List<Item> result;

        @Keep
        public static class Item {
            public String category;
            public UserData userData;
        }

        @Keep
        public static class UserData {
            public double latitude;
            public double longitude;
            public String suggestFirstRow;
            public String suggestSecondRow;
            public int[] highlight;
        }
    }

    @GET
    Single<SuggestResult> suggest(@Url String url, @QueryMap Map<String, String> params);
}
