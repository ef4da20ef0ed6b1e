/*
 * Puts two third-party SDK integrations behind one Partner and chooses between them by the variant
 * fixed at construction: variant 0 drives an SDK set up through com.google.firebase.a and a
 * com.valnetia builder, and any other variant drives Bravovia. requiredPermissions supplies the
 * policy links to show, onApply forwards consent, activate starts the SDK and deactivate stops it.
 * The public flags are shared with BravoviaInitCallback: initializing blocks a second startup
 * while one is under way, and bravoviaStarted, used by both variants, lets later activate calls
 * skip setup. Failures in activate are logged to Analytics and then rethrown.
 */
package org.velrolia.klara.partners;

import androidx.appcompat.widget.w;

import com.google.firebase.installations.remote.e;

import io.bravovia.Bravovia;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velrolia.klara.GlobApplication;
import org.velrolia.klara.R;
import org.velrolia.klara.common.LoadPlacesTask;
import org.velrolia.lib.LinkItem;
import org.velrolia.lib.PermissionsActivity;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.Partner;

/**
 * Echo partner for variant 0, Bravovia partner otherwise.
 */
public final class EchoBravoviaPartner extends Partner {

    /**
     * Set when startup begins. For the Bravovia variant, BravoviaInitCallback clears it once
     * initialization reports back.
     */
    public boolean initializing;
    /**
     * True once setup has completed. Variant 0 sets it synchronously in activate, and other
     * variants set it through BravoviaInitCallback on success. deactivate never resets it, so a
     * later activate skips setup and only restarts.
     */
    public boolean bravoviaStarted;

    /**
     * 0 selects the Echo path and every other value selects Bravovia; only the value 1 forwards
     * consent in onApply.
     */
    public final int variant;

    public EchoBravoviaPartner(String name, int variant) {
        super(name);
        this.variant = variant;
    }

    @Override
    public final List<LinkItem> requiredPermissions(PermissionsActivity activity) {
        // Returns name and policy-URL pairs resolved from the activity's resources on each call:
        // one entry for variant 0, three for any other. Both returned lists are fixed-size, so
        // callers cannot add to them.
        switch (variant) {
            case 0: return Collections.singletonList(new LinkItem(
                    activity.getString(R.string.cp_partner_echo_name),
                    activity.getString(R.string.cp_partner_echo_policyUrl)));
            default: return Arrays.asList(
                    new LinkItem(
                            activity.getString(R.string.cp_partner_umlaut_name),
                            activity.getString(R.string.cp_partner_umlaut_policyUrl)),
                    new LinkItem(
                            activity.getString(R.string.cp_partner_pelmelix_name),
                            activity.getString(R.string.cp_partner_pelmelix_policyUrl)),
                    new LinkItem(
                            activity.getString(R.string.cp_partner_outlogic_name),
                            activity.getString(R.string.cp_partner_outlogic_policyUrl)));
        }
    }

    @Override
    public void onApply(GlobApplication application, boolean consent) {
        // Only variant 1 passes consent to Bravovia, and all other variants ignore it.
        switch (variant) {
            case 1:
                Bravovia.Consent.set(application, consent);
            default: break;
        }
    }

    @Override
    public final void activate(GlobApplication application) {
        switch (variant) {
            case 0:
                Analytics.trackEvent(CommonEventTypes.echo_init, null);
                try {
                    // Setup runs at most once per successful start. After it succeeds,
                    // bravoviaStarted is true, so the initializing check below is not reached
                    // again.
                    if(!bravoviaStarted) {
                        if(initializing) {
                            return;
                        }
                        initializing = true;

                        // The application call comes first, then a configuration is built and
                        // passed to b0. bravoviaStarted is set only after all of these return, so
                        // an exception here leaves it false.
                        com.google.firebase.a.K(application);
                        com.valnetia.sdk.builder.a builder = new com.valnetia.sdk.builder.a();
                        builder.b();
                        com.google.firebase.a.b0(builder.a());

                        bravoviaStarted = true;
                    }
                    // Runs on every activate call, including calls where setup was already done
                    // earlier.
                    com.google.firebase.a.h0(new LoadPlacesTask(5));
                } catch (Exception e) {
                    // The flag is reset so a later activate can retry setup. The message falls
                    // back to "-" because Map.of rejects null values.
                    initializing = false;
                    Analytics.trackEvent(CommonEventTypes.echo_error,
                            Map.of("message", e.getMessage() != null ? e.getMessage() : "-"));
                    throw e;
                }
                break;
            default:
                Analytics.trackEvent(CommonEventTypes.bravovia_init, null);
                try {
                    if (!bravoviaStarted) {
                        // While Bravovia.initialize is pending, further calls return early and
                        // BravoviaInitCallback decides the outcome.
                        if (initializing) {
                            return;
                        }

                        initializing = true;
                        Bravovia.enableBackgroundLocation(application, false);
                        Set<String> selectedPartners = e.h();
                        // Every adapter Bravovia finds is explicitly enabled or disabled: names in
                        // the set returned by e.h() get disable=false, and all others get
                        // disable=true. For example, found {A, B} with a set of {A} leaves A
                        // enabled and B disabled.
                        for (String partner : Bravovia.getFoundAdapters()) {
                            if (selectedPartners.contains(partner)) {
                                Bravovia.disableAdapter(application, partner, false);
                            } else {
                                Bravovia.disableAdapter(application, partner, true);
                            }
                        }
                        // Completion is asynchronous. BravoviaInitCallback starts Bravovia and
                        // sets both flags.
                        Bravovia.initialize(application,
                                "YOUR_BRAVOVIA_ASSET_KEY",
                                false,
                                new BravoviaInitCallback(this, application));

                    } else {
                        // Initialization already succeeded, so this only starts Bravovia again and
                        // reports success.
                        Bravovia.start(application);
                        Analytics.trackEvent(CommonEventTypes.bravovia_ok, null);
                    }
                } catch (Exception e) {
                    // Same recovery as variant 0: allows a retry and logs a non-null message.
                    initializing = false;
                    Analytics.trackEvent(CommonEventTypes.bravovia_error,
                            Map.of("message", e.getMessage() != null ? e.getMessage() : "-"));
                    throw e;
                }
        }
    }

    @Override
    public final void deactivate(GlobApplication application) {
        switch (variant) {
            case 0:
                // Acts only when setup ran on this instance and com.google.firebase.a.M() returns
                // true; otherwise deactivate does nothing for variant 0.
                if (bravoviaStarted && com.google.firebase.a.M()) {
                    final com.valnetia.sdk.SdkManager manager = com.google.firebase.a.D();
                    try {
                        // Turns off the sdk_tracking preference, clears the stored tracking
                        // settings and calls m() on the manager's cache. Any exception from these
                        // steps is logged through SdkManager.log instead of propagating.
                        com.valnetia.sdk.persistence.PreferenceStore store = (com.valnetia.sdk.persistence.PreferenceStore) manager.store;
                        ((com.valnetia.sdk.persistence.PreferenceStore) store.delegate).putBoolean("sdk_tracking", false);
                        store.clearTrackingSettings();
                        ((w) manager.cache).m();
                        com.valnetia.sdk.SdkManager.log(6, "Roam", "Success: Tracking stopped");
                    } catch (Exception e) {
                        com.valnetia.sdk.SdkManager.log(3, "TRACKING_STOP_ERROR", "Failed to stop tracking: " + e.getMessage());
                    }
                }
                break;
            default:
                // Called without checking either flag, and neither flag is changed, so the next
                // activate calls Bravovia.start again without re-initializing.
                Bravovia.stop(application);
        }
    }
}
