package com.obrazo.sdk.database.closestpingdetails;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: stores a report's
 * config object as JSON text and reads it back, as AppConverter does.
 */
public class ConfigConverter extends AppConverter {
}
