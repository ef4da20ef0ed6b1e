package de.pellatec.truth;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import de.pellatec.truth.components.room.GtDatabase_Impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room callable: kind 0 maps the query's rows to {@link TimedKey}s, any other kind inserts
 * the given list in a transaction and returns the new row ids.
 */
public final class DaoCallable implements Callable {

    public final int kind;

    public final GtDaoImpl dao;

    public final Object argument;

    public DaoCallable(GtDaoImpl dao, Object argument, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                GtDatabase_Impl database = this.dao.database;
                RoomSQLiteQuery query = (RoomSQLiteQuery) this.argument;
                // The cursor is closed and the query released in finally, even when a column is
                // missing.
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the result set
                    // lacks a column.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "cc");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "gh");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "pc");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "ca");
                    int count = cursor.getCount();
                    ArrayList arrayList = new ArrayList(count);
                    while (cursor.moveToNext()) {
                        long value = cursor.getLong(columnIndexOrThrow);
                        // Text columns may be null and stay null. id and ca are read with getLong,
                        // so a null there becomes 0.
                        String string = cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2);
                        String typedGeoLocation = cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3);
                        String string2 = cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4);
                        long value2 = cursor.getLong(columnIndexOrThrow5);
                        arrayList.add(new TimedKey(value, string, typedGeoLocation, string2, value2));
                    }

                    return arrayList;
                } finally {
                    cursor.close();
                    query.release();
                }
            default:
                GtDaoImpl value = this.dao;
                RoomDatabase __db = value.database;
                // All inserts run in one transaction. If any fails, endTransaction without
                // setTransactionSuccessful rolls back every insert.
                __db.beginTransaction();
                try {
                    // The argument must be an ArrayList of entities; the ids come back in list
                    // order.
                    List list = value.insertionAdapter.insertAndReturnIdsList((ArrayList) this.argument);
                    __db.setTransactionSuccessful();

                    return list;
                } finally {
                    __db.endTransaction();
                }
        }
    }
}
