/*
 * Declares no methods, so implementing it asks nothing of a class.
 */
package org.velrolia.klara;

public interface Marker {
}
