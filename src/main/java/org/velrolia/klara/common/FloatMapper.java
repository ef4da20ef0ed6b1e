/*
 * Declares a single-method interface mapping one float to another, usable as a lambda.
 */
package org.velrolia.klara.common;

public interface FloatMapper {
  float apply2(float val);
}
