package com.raltatia.sdk.framework;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The raltatia SDK's configuration, the argument of AnalyticsSDK.setConfig; the app reads none of it.
 */
public class SDKConfig {
}
