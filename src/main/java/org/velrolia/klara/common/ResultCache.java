/*
 * Declares a final class with two raw-typed public fields, both null until assigned.
 */
package org.velrolia.klara.common;

import java.util.HashMap;
import java.util.Set;

public final class ResultCache {
  public HashMap entries;
  public Set keys;
}
