/*
 * Persists and reads PingDetailsReport rows in the pingdetailsreport table through Room's SQLite
 * helpers. The constructor builds two reusable statements against the shared database: an
 * insertion adapter that binds each entity field to a placeholder, and a shared DELETE statement.
 * insert and deleteAll each run inside their own transaction, while getAll runs a plain query and
 * maps every row back into a new entity. Four converter instances turn the app, config, device and
 * serverSelectionResult fields into text columns on write and back into objects on read, so both
 * directions must use the same converters.
 */
package com.obrazo.sdk.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obrazo.sdk.database.SDKRoomDatabase_Impl;
import com.obrazo.sdk.database.closestpingdetails.AppConverter;
import com.obrazo.sdk.database.closestpingdetails.ConfigConverter;
import com.obrazo.sdk.database.closestpingdetails.DeviceConverter;
import com.obrazo.sdk.database.closestpingdetails.PingDetailsReport;
import com.obrazo.sdk.database.closestpingdetails.ServerSelectionResultConverter;

import java.util.ArrayList;

public final class PingDetailsDAO_Impl implements PingDetailsDAO {
  /**
   * The converters are shared by the insertion binding and by getAll, so within this class a
   * stored string is read back by the same converter that wrote it.
   */
  public final AppConverter appConverter = new AppConverter();

  public final ConfigConverter configConverter = new ConfigConverter();

  public final DeviceConverter deviceConverter = new DeviceConverter();

  public final ServerSelectionResultConverter serverSelectionResultConverter = new ServerSelectionResultConverter();

  public final SDKRoomDatabase_Impl database;

  public final EntityInsertionAdapter<PingDetailsReport> insertionAdapter;

  public final SharedSQLiteStatement deleteAllAdapter;

  public PingDetailsDAO_Impl(@NonNull final SDKRoomDatabase_Impl database) {
    this.database = database;
    // Room compiles this statement once and reuses it for each insert call.
    this.insertionAdapter = new EntityInsertionAdapter<PingDetailsReport>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity whose id is 0 lets SQLite
        // assign the key, while a nonzero id is stored as given. OR ABORT makes a clashing row
        // fail the statement with an exception instead of replacing or skipping it.
        return "INSERT OR ABORT INTO `pingdetailsreport` (`id`,`measurementId`,`measurementType`,`app`,`config`,`device`,`serverSelectionResult`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @Nullable final PingDetailsReport entity) {
        // Placeholders are 1-based and follow the column list in createQuery, so reordering either
        // the columns or these binds would store values in the wrong columns.
        statement.bindLong(1, entity.id);
        if (entity.measurementId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.measurementId);
        }
        if (entity.measurementType == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.measurementType);
        }
        final String _tmp;
        // A converter result of null is written as SQL NULL rather than as text, and getAll hands
        // that NULL back to the same converter as null.
        _tmp = appConverter.convertToDatabaseColumn(entity.app);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = configConverter.convertToDatabaseColumn(entity.config);
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = deviceConverter.convertToDatabaseColumn(entity.device);
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = serverSelectionResultConverter.convertToDatabaseColumn(entity.serverSelectionResult);
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_3);
        }
      }
    };
    // The shared statement is compiled lazily and handed out by acquire; callers must release it
    // so later calls can reuse it.
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pingdetailsreport";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PingDetailsReport pingDetailsReport) {
    // Room's guard that throws if this blocking call is made inside a suspending transaction.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the transaction back.
      this.insertionAdapter.insert(pingDetailsReport);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released only after it ends, so the statement is
    // held for the whole delete.
    final SupportSQLiteStatement _stmt = this.deleteAllAdapter.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Without this release, the next acquire cannot reuse the compiled statement and builds a
      // new one.
      this.deleteAllAdapter.release(_stmt);
    }
  }

  @Override
  public ArrayList<PingDetailsReport> getAll() {
    final String _sql = "SELECT * from pingdetailsreport";
    // The second argument is the number of bind arguments; this query has none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // Runs outside any transaction; false asks Room not to copy the cursor into memory, and null
    // means no cancellation signal.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are looked up by name, so SELECT * works with any column order but throws
      // if a column is missing from the table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMeasurementId = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementId");
      final int _cursorIndexOfMeasurementType = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementType");
      final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
      final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfServerSelectionResult = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSelectionResult");
      // Presizing to the row count avoids regrowth; an empty table yields an empty list, not null.
      final ArrayList<PingDetailsReport> _result = new ArrayList<PingDetailsReport>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PingDetailsReport _item;
        _item = new PingDetailsReport();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // Each nullable text column is checked with isNull first so a NULL stays null instead of
        // being read as a string.
        if (_cursor.isNull(_cursorIndexOfMeasurementId)) {
          _item.measurementId = null;
        } else {
          _item.measurementId = _cursor.getString(_cursorIndexOfMeasurementId);
        }
        if (_cursor.isNull(_cursorIndexOfMeasurementType)) {
          _item.measurementType = null;
        } else {
          _item.measurementType = _cursor.getString(_cursorIndexOfMeasurementType);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfApp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfApp);
        }
        // Converters also receive null when the column is NULL, so they decide what an absent
        // value becomes.
        _item.app = appConverter.convertToEntityAttribute(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfConfig)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfConfig);
        }
        _item.config = configConverter.convertToEntityAttribute(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDevice)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDevice);
        }
        _item.device = deviceConverter.convertToEntityAttribute(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfServerSelectionResult)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfServerSelectionResult);
        }
        _item.serverSelectionResult = serverSelectionResultConverter.convertToEntityAttribute(_tmp_3);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
