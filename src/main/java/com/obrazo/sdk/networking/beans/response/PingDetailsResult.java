/*
 * Holds a response's guid and status text, and renders both fields in toString.
 */
package com.obrazo.sdk.networking.beans.response;

public class PingDetailsResult {
  public String guid;
  public String status;
  @Override
  public String toString() {
    return "PingDetailsResult{"
            + "guid='" + guid + '\'' +
            ", status='" + status + '\'' +
            '}';
  }
}
