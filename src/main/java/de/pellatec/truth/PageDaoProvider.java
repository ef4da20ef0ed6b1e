package de.pellatec.truth;

/**
 * Supplies the ghd table's DAO to whoever holds an implementation.
 */
public interface PageDaoProvider {
    LocationBatchSink getPages();
}
