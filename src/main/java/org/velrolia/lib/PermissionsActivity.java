/*
 * Shows a dialog that takes the user through location permission, background location for the
 * widget subclass, and partner consent, one step at a time. updatePermissionState rebuilds
 * consentState from the partner sets and picks permissionState; updateViewContent fills the icon,
 * header, message and buttons for that state, and ConsentButtonListener calls both again after
 * each click. onCreate reads the consent mode from the launch intent and closes at once when
 * nothing is left to ask. Results for request code 3 recompute the state, unless they arrive
 * within 500 ms of the last stamped click.
 */
package org.velrolia.lib;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.C;
import androidx.core.content.ContextCompat;

import com.google.android.gms.measurement.internal.ConsentState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.velrolia.klara.R;
import org.velrolia.klara.appwidget.WidgetPermissionsActivity;
import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.widget.UrlMovementMethod;

public class PermissionsActivity extends AppCompatActivity {

	public static final int RESULT_NONE = 0;

	// 1: nothing left to ask, 2: consent, 3: location permission, 4: background location,
	// 5: permission request answered at once, 6: consent in a forced mode
	public int permissionState = 1;
	/**
	 * Null until a button click stamps it; onRequestPermissionsResult measures the answer's delay
	 * against it.
	 */
	public Long lastRequestTime;

	public ConsentState consentState;
	public ConsentRequest launchConfig;

	public ImageView iconView;
	public TextView messageView, headerView;
	public Button primaryButton, secondaryButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras ConsentRequest() leaves mode 0, which is not 1, so updatePermissionState
		// goes straight to state 6 and consentRequired rests on manager.e() alone.
		if (extras == null) {
			this.launchConfig = new ConsentRequest();
			this.launchConfig.activityClass = PermissionsActivity.class;
		} else {
			final String modeName = extras.getString("consentMode", "NORMAL");
			if (modeName == null) {
				throw new NullPointerException("Name is null");
			}
			// consent modes: 1 = NORMAL, 2 = FORCE, 3 = FORCE_ALL_PARTNERS
			final int mode;
			if (modeName.equals("NORMAL")) {
				mode = 1;
			} else if (modeName.equals("FORCE")) {
				mode = 2;
			} else if (modeName.equals("FORCE_ALL_PARTNERS")) {
				mode = 3;
			} else {
				// Any other mode name throws here, so onCreate fails for unknown names.
				throw new IllegalArgumentException("No enum constant org.velrolia.lib.ConsentManager.ConsentMode.".concat(modeName));
			}
			this.launchConfig = new ConsentRequest(mode);
		}
		updatePermissionState();
		// Finishing before setContentView means no layout or listeners are built when nothing is
		// left to ask.
		if (this.permissionState == 1) {
			finish();
			return;
		}
		getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_permissions);
		setFinishOnTouchOutside(false);
		iconView = findViewById(R.id.icon);
		messageView = findViewById(R.id.message);
		final UrlMovementMethod movementMethod = new UrlMovementMethod();
		movementMethod.activityRef = new io.reactivex.internal.functions.a(0, this);
		messageView.setMovementMethod(movementMethod);
		headerView = findViewById(R.id.header);
		primaryButton = findViewById(R.id.go);
		secondaryButton = findViewById(R.id.close);
		// Action 0 drives the primary button and 1 the secondary; ConsentButtonListener treats any
		// non-zero action as secondary.
		primaryButton.setOnClickListener(new ConsentButtonListener(this, 0));
		secondaryButton.setOnClickListener(new ConsentButtonListener(this, 1));
		updateViewContent();
	}

	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// With a click stamped at 10000 ms and a result at 10300 ms the gap is 300, not over 500,
		// so the answer counts as immediate and state 5 is shown instead of recomputing.
		final boolean reliable = this.lastRequestTime == null || (System.currentTimeMillis() - this.lastRequestTime > 500);
		Arrays.toString(permissions);
		Arrays.toString(grantResults);
		switch (requestCode) {
			case 3:
				if (reliable) {
					updatePermissionState();
					// State 3 after recomputing means location is still not granted.
					if (permissionState == 3) {
						Toast.makeText(this, R.string.cp_toast_location_not_granted, Toast.LENGTH_LONG).show();
						finish();
					} else if (permissionState == 1) {
						finish();
					} else {
						updateViewContent();
					}
				} else {
					permissionState = 5;
					updateViewContent();
				}
				break;
			default:
		}
	}

	public final void updatePermissionState() {
		final C manager = C.d();
		final int mode = launchConfig.mode;
		final ArrayList<LinkItem> links = new ArrayList<>();
		final HashSet handledPartners = (HashSet) manager.d;
		// Links come only from partners whose name is not yet in manager.d, then are sorted by
		// comparator b(3).
		for (final Partner partner : (List<Partner>) manager.c_2) {
			if (!handledPartners.contains(partner.name)) {
				links.addAll(partner.requiredPermissions(this));
			}
		}
		Collections.sort(links, new androidx.core.provider.b(3));
		// Copying manager.c() into a new set keeps removeAll from altering the set it returned.
		final HashSet pendingPartners = new HashSet<>(manager.c());
		pendingPartners.removeAll(handledPartners);
		// FORCE_ALL_PARTNERS lists links from every partner, handled or not, and builds
		// consentState with fixed flags rather than ones derived from the sets.
		if (mode == 3) {
			final ArrayList<LinkItem> allLinks = new ArrayList<>();
			for (final Partner partner : (List<Partner>) manager.c_2) {
				allLinks.addAll(partner.requiredPermissions(this));
			}
			Collections.sort(allLinks, new androidx.core.provider.b(2));
			manager.c();
			this.consentState = new ConsentState(true, false, true, allLinks, pendingPartners);
		} else {
			// Consent is due when the mode is FORCE or when manager.e() returns true.
			final boolean consentRequired = mode == 2 || manager.e();
			this.consentState = new ConsentState(!pendingPartners.isEmpty(), !handledPartners.isEmpty(), consentRequired, links, pendingPartners);
		}
		final boolean widget = this instanceof WidgetPermissionsActivity;
		// Checks run in order and the first match wins: any mode other than NORMAL gives 6, then
		// missing location 3, missing background location 4 (widget only), pending due consent 2
		// (non-widget only), else 1; a NORMAL widget with foreground but not background location
		// on API 29+ gets 4.
		if (launchConfig.mode != 1) {
			permissionState = 6;
		} else if (!LocationPermissions.hasLocationPermission(this)) {
			permissionState = 3;
		} else if (widget && (LocationPermissions.belowApi29
				? !LocationPermissions.hasLocationPermission(this)
				: ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			permissionState = 4;
		} else if (!widget && consentState.anyPending && consentState.consentDue) {
			permissionState = 2;
		} else {
			permissionState = 1;
		}
	}

	public final void updateViewContent() {
		// Cases follow j.d(permissionState) as in ConsentButtonListener, so the texts shown match
		// what each button does.
		switch (androidx.constraintlayout.solver.j.d(permissionState)) {
			case 1:
			case 5:
				final SpannableStringBuilder browserLinks = new SpannableStringBuilder();
				browserLinks.append(getText(R.string.cp_consent_message));
				final ArrayList<LinkItem> externalLinks = (ArrayList<LinkItem>) consentState.links;
				final StringBuilder builder = new StringBuilder();
				for (final LinkItem linkItem : externalLinks) {
					// Anchors are joined with a br tag between them and none before the first,
					// then parsed and appended after the consent message.
					if (builder.length() > 0) builder.append("<br>");
					builder.append("<a href=\"");
					builder.append(linkItem.url);
					builder.append("\">");
					builder.append(linkItem.label);
					builder.append("</a>");
				}
				final String html = builder.toString();
				// The flagged fromHtml exists from API 24 (N); older devices use the one-argument
				// form.
				browserLinks.append(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html));
				messageView.setText(browserLinks);
				iconView.setImageResource(R.drawable.ic_baseline_verified_user_24);
				headerView.setText(R.string.cp_consent_header);
				primaryButton.setText(R.string.cp_consent_btn_agree);
				secondaryButton.setText(R.string.cp_consent_btn_reject);
				break;
			case 2:
				iconView.setImageResource(R.drawable.ic_location_on_black_24dp);
				messageView.setText(R.string.cp_permissions_text);
				headerView.setText(R.string.cp_permissions_title);
				primaryButton.setText(R.string.cp_permissions_ok);
				secondaryButton.setText(R.string.cp_permissions_nok);
				break;
			case 3:
				iconView.setImageResource(R.drawable.ic_location_on_black_24dp);
				messageView.setText(R.string.cp_permissions_text2);
				headerView.setText(R.string.cp_permissions_title2);
				primaryButton.setText(R.string.cp_permissions_ok2);
				secondaryButton.setText(R.string.cp_permissions_nok2);
				break;
			case 4:
				iconView.setImageResource(R.drawable.ic_location_on_black_24dp);
				headerView.setText(R.string.cp_permissions_to_settings_title);
				messageView.setText(R.string.cp_permissions_to_settings_text);
				primaryButton.setText(R.string.cp_permissions_to_settings_button_ok);
				secondaryButton.setText(R.string.cp_permissions_to_settings_close);
				break;
		}
	}
}
