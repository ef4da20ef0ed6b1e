/*
 * Acts on clicks in PermissionsActivity, where action 0 is the primary button and any other value
 * the secondary. Each click switches on j.d(activity.permissionState): cases 1 and 5 pass a
 * partner id set to C.d().g, with true for primary and false for secondary, then recompute the
 * activity's state and either apply partners and finish or redraw. The primary button asks for
 * location permissions in cases 2 and 3 and opens the app's settings in case 4, while the
 * secondary shows a toast and finishes.
 */
package org.velrolia.lib;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.C;
import androidx.core.app.ActivityCompat;

import java.util.Date;
import java.util.HashSet;

import org.velrolia.klara.R;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.PartnerManager;

public final class ConsentButtonListener implements View.OnClickListener {

	public final PermissionsActivity activity;
	public final int action;

	public ConsentButtonListener(PermissionsActivity permissionsActivity, int action) {
		this.action = action;
		this.activity = permissionsActivity;
	}

	@Override
	public final void onClick(final View view) {
		switch (this.action) {
			case 0:
				switch (androidx.constraintlayout.solver.j.d(activity.permissionState)) {
					default:
						activity.lastRequestTime = System.currentTimeMillis();
						break;
					case 1:
					case 5:
						// Which partner set is accepted depends on consentState.anyGranted.
						if (activity.consentState.anyGranted) {
							C.d().g((HashSet) activity.consentState.pendingIds, true);
						} else {
							final C manager = C.d();
							manager.g(manager.c(), true);
						}
						activity.updatePermissionState();
						// Only states 1 and 6 end the dialog here; any other state redraws it for
						// the next step.
						if (activity.permissionState == 1 || activity.permissionState == 6) {
							PartnerManager.instance.applyPartners();
							activity.finish();
						} else {
							activity.updateViewContent();
						}
						activity.lastRequestTime = System.currentTimeMillis();
						break;
					case 2:
						// Request code 3 is the one onRequestPermissionsResult handles; the
						// timestamp set after it lets that handler treat an answer within 500 ms
						// as immediate.
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
						activity.lastRequestTime = System.currentTimeMillis();
						break;
					case 3:
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 3);
						activity.lastRequestTime = System.currentTimeMillis();
						break;
					case 4:
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivity(intent);
						activity.finish();
						break;
				}
				break;
			default:
				switch (androidx.constraintlayout.solver.j.d(activity.permissionState)) {
					default:
						// Covers every case other than 1 and 5, including the location steps, so
						// declining closes the dialog.
						Toast.makeText(activity, R.string.cp_toast_location_not_granted, Toast.LENGTH_LONG).show();
						activity.finish();
						break;
					case 1:
					case 5:
						final C manager = C.d();
						if (activity.consentState.anyGranted) {
							final HashSet pendingPartners = (HashSet) activity.consentState.pendingIds;
							manager.g(pendingPartners, false);
						} else {
							final HashSet defaultPartners = manager.c();
							manager.g(defaultPartners, false);
						}
						((SharedPreferences) manager.b).edit().putLong("consentFormLastDisplayed", new Date().getTime()).apply();
						Analytics.trackEvent(CommonEventTypes.consent_dialog_displayed, null);
						activity.updatePermissionState();
						if (activity.permissionState == 1 || activity.permissionState == 6) {
							PartnerManager.instance.applyPartners();
							activity.finish();
						} else {
							activity.updateViewContent();
						}
						break;
				}
				break;
		}

	}
}
