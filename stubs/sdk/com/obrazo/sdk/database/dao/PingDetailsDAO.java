package com.obrazo.sdk.database.dao;

import com.obrazo.sdk.database.closestpingdetails.PingDetailsReport;

import java.util.ArrayList;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: the DAO of the
 * pingdetailsreport table, as PingDetailsDAO_Impl implements it.
 */
public interface PingDetailsDAO {

    void insert(PingDetailsReport pingDetailsReport);

    void deleteAll();

    ArrayList<PingDetailsReport> getAll();
}
