/*
 * Listens for shared-preference changes and acts only on the "diagnostics" key. It re-reads that
 * boolean, defaulting to false, into a static flag.
 */
package org.velrolia.klara.common;

import android.content.SharedPreferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public PreferenceChangeListener(){
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("diagnostics".equals(key)) {
            com.google.firebase.a.diagnosticsEnabled = com.google.firebase.a.diagnosticsPrefs.getBoolean("diagnostics", false);
        }
    }
}
