package de.pellatec.truth;

/**
 * Supplies a ConfigBlob to whoever holds an implementation.
 */
public interface PageDaoProvider {
    ConfigBlob getConfigBlob();
}
