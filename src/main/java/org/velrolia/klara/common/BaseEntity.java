/*
 * Declares an empty abstract class that can serve only as a common supertype.
 */
package org.velrolia.klara.common;

public abstract class BaseEntity {
}
