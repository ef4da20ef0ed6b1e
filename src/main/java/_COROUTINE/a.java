package _COROUTINE;

import com.google.gson.Gson;

/**
 * Static helpers of the app.
 */
public abstract class a {

    /**
     * The Gson used to read and write the ads data (AdConfig, AdData, GetAdsResponse).
     */
    public static Gson l() {
        return new Gson();
    }
}
