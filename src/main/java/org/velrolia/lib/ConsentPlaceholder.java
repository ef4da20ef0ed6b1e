/*
 * An empty final class declaring no fields, constructors or methods.
 */
package org.velrolia.lib;

public final class ConsentPlaceholder {
}
