package org.velrolia.lib.ads;

import java.util.Date;
import java.util.Set;

/**
 * An ad as kept in the stored AdConfig: the server fields of its AdTo plus the local state of its
 * downloaded content.
 */
public class Ad {

  public enum AdState {
    /** The content is not (yet) downloaded. */
    DIRTY,
    /** The content is downloaded and the ad may be shown. */
    ACTIVE,
    /** A non-recurrent ad that was shown once; it is never eligible again. */
    SHOWN
  }

  private String id;
  private Date dateLoaded;
  private Date validFrom;
  private Date validTo;
  private String zipUrl;
  private String hash;
  private int waitExecutions;
  private long waitSeconds;
  private Set<String> dontShowIfAppsInstaled;
  private AdState state;
  private boolean recurent;
  private Integer priority;
  private int contentLoadCount;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setDateLoaded(Date dateLoaded) {
    this.dateLoaded = dateLoaded;
  }

  public Date getValidFrom() {
    return validFrom;
  }

  public void setValidFrom(Date validFrom) {
    this.validFrom = validFrom;
  }

  public Date getValidTo() {
    return validTo;
  }

  public void setValidTo(Date validTo) {
    this.validTo = validTo;
  }

  public String getZipUrl() {
    return zipUrl;
  }

  public void setZipUrl(String zipUrl) {
    this.zipUrl = zipUrl;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public int getWaitExecutions() {
    return waitExecutions;
  }

  public void setWaitExecutions(int waitExecutions) {
    this.waitExecutions = waitExecutions;
  }

  public long getWaitSeconds() {
    return waitSeconds;
  }

  public void setWaitSeconds(long waitSeconds) {
    this.waitSeconds = waitSeconds;
  }

  public Set<String> getDontShowIfAppsInstaled() {
    return dontShowIfAppsInstaled;
  }

  public void setDontShowIfAppsInstaled(Set<String> dontShowIfAppsInstaled) {
    this.dontShowIfAppsInstaled = dontShowIfAppsInstaled;
  }

  public AdState getState() {
    return state;
  }

  public void setState(AdState state) {
    this.state = state;
  }

  public boolean isRecurent() {
    return recurent;
  }

  public void setRecurent(boolean recurent) {
    this.recurent = recurent;
  }

  public Integer getPriority() {
    return priority;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public void incContentLoadCount() {
    contentLoadCount++;
  }

  /** An ad whose validTo has passed. */
  public boolean isExpired() {
    return validTo != null && validTo.before(new Date());
  }

  /** Content is downloaded only for an ad that has none yet. */
  public boolean shouldDownloadContent() {
    return state == AdState.DIRTY;
  }

  /**
   * A shown ad needs its content no more, so a changed hash on the server does not bring it back.
   */
  public boolean canDeleteContent() {
    return state == AdState.SHOWN;
  }
}
