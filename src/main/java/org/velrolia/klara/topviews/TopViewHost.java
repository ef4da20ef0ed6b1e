/*
 * A marker interface with no methods, used as the parent type the top view constructors take.
 */
package org.velrolia.klara.topviews;

public interface TopViewHost {
}
