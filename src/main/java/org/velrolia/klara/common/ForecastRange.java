/*
 * Declares two values: shortTerm and longTerm.
 */
package org.velrolia.klara.common;

public enum ForecastRange {
  shortTerm, longTerm;

  ForecastRange() {
  }
}
