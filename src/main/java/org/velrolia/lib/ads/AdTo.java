package org.velrolia.lib.ads;

import java.util.Date;
import java.util.Set;

/**
 * One ad of the server's GET /ads answer (GetAdsResponse), read with Gson.
 */
public class AdTo {

  private String id;
  private Date validFrom;
  private Date validTo;
  private String zipUrl;
  private String hash;
  private int waitExecutions;
  private long waitSeconds;
  private Set<String> dontShowIfAppsInstaled;
  private boolean recurent;
  private Integer priority;

  public String getId() {
    return id;
  }

  public Date getValidFrom() {
    return validFrom;
  }

  public Date getValidTo() {
    return validTo;
  }

  public String getZipUrl() {
    return zipUrl;
  }

  public String getHash() {
    return hash;
  }

  public int getWaitExecutions() {
    return waitExecutions;
  }

  public long getWaitSeconds() {
    return waitSeconds;
  }

  public Set<String> getDontShowIfAppsInstaled() {
    return dontShowIfAppsInstaled;
  }

  public boolean isRecurent() {
    return recurent;
  }

  public Integer getPriority() {
    return priority;
  }
}
