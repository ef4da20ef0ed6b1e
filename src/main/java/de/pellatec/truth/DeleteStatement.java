package de.pellatec.truth;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Delete statements on the ghd table: kind 0 keeps only the newest rows, any other kind clears it.
 */
public final class DeleteStatement extends SharedSQLiteStatement {

    public final int kind;

    public DeleteStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                // The bound argument is how many of the newest rows, by ca, to keep, e.g. 50
                // deletes all but the 50 most recent.
                return "DELETE FROM ghd WHERE id NOT IN (SELECT id FROM ghd ORDER BY ca DESC LIMIT ?)";
            default:
                return "DELETE FROM ghd";
        }
    }
}
