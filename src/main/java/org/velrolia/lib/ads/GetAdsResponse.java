package org.velrolia.lib.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to GET {baseUrl}/ads, read with Gson.
 */
public class GetAdsResponse {

  private List<AdTo> ads = new ArrayList<>();

  public List<AdTo> getAds() {
    return ads;
  }
}
