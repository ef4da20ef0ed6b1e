/*
 * Enum with the single constant OPERATION; no other values exist.
 */
package org.velrolia.klara;

public enum OperationType {
    OPERATION;
}
