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

    /**
     * GeoTruth's config blob (the gt_config string, JSON): its API host and keys.
     */
    public static de.pellatec.truth.PlaceName e(String data) {
        de.pellatec.truth.PlaceName blob = new Gson().fromJson(data, de.pellatec.truth.PlaceName.class);
        if (blob == null || blob.host == null || blob.apiKey == null || blob.publicKey == null) {
            throw new IllegalArgumentException("gt_config lacks host, apiKey or publicKey");
        }
        return blob;
    }
}
