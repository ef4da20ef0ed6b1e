package com.obrazo.sdk.database;

import androidx.room.RoomDatabase;

import com.obrazo.sdk.database.dao.PingDetailsDAO;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: the obrazo SDK's Room
 * database, holding the pingdetailsreport table.
 */
public abstract class SDKRoomDatabase extends RoomDatabase {

    public abstract PingDetailsDAO pingDetailsDAO();
}
