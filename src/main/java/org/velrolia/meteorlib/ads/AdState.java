/*
 * Counters and timestamps about installs, app starts and past ad displays that
 * ShowtimeConfig.isTime checks against its intervals.
 */
package org.velrolia.meteorlib.ads;

import java.util.Date;
import java.util.Map;

import org.velrolia.lib.ads.Ad;

public class AdState {

    public Date installedTime;

    public long applicationStartsTotal;

    public Map<String, Ad> ads;

    public long applicationStartsSinceLastAd;

    public Date lastAdShowTime;

    public AdsConfig.ShowtimeConfig showtimeConfig;

}
