/*
 * Declares the Room database that stores TimedKey rows at schema version 4 without exporting the
 * schema, and fulfils the PageDaoProvider contract through Room's generated getPages.
 */
package de.pellatec.truth.components.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import de.pellatec.truth.LocationBatchSink;
import de.pellatec.truth.PageDaoProvider;
import de.pellatec.truth.TimedKey;

@Database(entities = {TimedKey.class}, version = 4, exportSchema=false)
abstract public class GtDatabase extends RoomDatabase implements PageDaoProvider {
	@Override
	public abstract LocationBatchSink getPages();
}
