/*
 * Mutable holder for ad scheduling state: when the app last started, when an ad was last shown,
 * when the ad list was last refreshed, how many starts have passed since the last ad, and the set
 * of known ads. asdAsIdMap gives an id lookup over that set.
 */
package org.velrolia.lib.ads;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Advertisments configuration
 */
public class AdConfig {

    private long startedTimestamp;
    private long shownTimestamp;
    private long lastUpdateDate;
    /**
     * Only incStartsFromLastAd and resetStartsFromLastAd change this count, and neither bounds it.
     */
    private int startsFromLastAd = 0;

    private Set<Ad> ads = new HashSet<Ad>();


    public long getStartedTimestamp() {
        return startedTimestamp;
    }

    public void setNowAsStartedTimestamp() {
        this.startedTimestamp = System.currentTimeMillis();
    }

    public long getShownTimestamp() {
        return shownTimestamp;
    }

    public void setShownTimestamp(long shownTimestamp) {
        this.shownTimestamp = shownTimestamp;
    }

    public Set<Ad> getAds() {
        return ads;
    }

    public void setAds(Set<Ad> ads) {
        this.ads = ads;
    }


    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate() {
        this.lastUpdateDate = System.currentTimeMillis();
    }

    public int getStartsFromLastAd() {
        return startsFromLastAd;
    }

    public void incStartsFromLastAd() {
        this.startsFromLastAd++;
    }

    public void resetStartsFromLastAd() {
        this.startsFromLastAd = 0;
    }

    /**
     * Builds a new map from each ad's id to the same Ad object, so changes made through the map
     * reach the set; if two ads share an id, whichever the HashSet yields later wins.
     */
    public Map<String, Ad> asdAsIdMap() {
        Map<String, Ad> ret = new HashMap<String, Ad>();
        for (Ad ad : ads) {
            ret.put(ad.getId(), ad);
        }
        return ret;
    }

    @Override
    public String toString() {
        // startedTimestamp is left out, and the ads appear only as a count.
        return "AdConfig{" +
                "shownTimestamp=" + shownTimestamp +
                ", lastUpdateDate=" + lastUpdateDate +
                ", startsFromLastAd=" + startsFromLastAd +
                ", adsCount=" + ads.size() +
                '}';
    }
}
