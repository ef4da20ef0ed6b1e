package com.obrazo.sdk.database.closestpingdetails;

import com.google.gson.JsonObject;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: one ping measurement,
 * a row of pingdetailsreport; the four objects are stored as JSON text by their converters.
 */
public class PingDetailsReport {
    public long id;
    public String measurementId;
    public String measurementType;
    public JsonObject app;
    public JsonObject config;
    public JsonObject device;
    public JsonObject serverSelectionResult;
}
