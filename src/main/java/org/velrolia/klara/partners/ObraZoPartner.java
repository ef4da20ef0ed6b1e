/*
 * Runs the CRMeasurementSDK: activate initializes it once per instance and then starts measuring
 * with a MultiListener, and deactivate stops measuring. sdkInitialized is what keeps init from
 * repeating across activate calls. Failures are reported to Analytics and rethrown.
 */
package org.velrolia.klara.partners;

import com.obrazo.sdk.CRMeasurementSDK;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.velrolia.klara.GlobApplication;
import org.velrolia.klara.MultiListener;
import org.velrolia.klara.R;
import org.velrolia.lib.LinkItem;
import org.velrolia.lib.PermissionsActivity;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.Partner;

/**
 * In-app monitoring of mobile network quality
 */
public final class ObraZoPartner extends Partner {

    /**
     * Set only after init returns without throwing, so a failed init is retried on the next
     * activate. deactivate leaves it set.
     */
    public boolean sdkInitialized;

    public ObraZoPartner(String name) {
        super(name);
    }

    @Override
    public final List<LinkItem> requiredPermissions(PermissionsActivity activity) {
        return Collections.singletonList(new LinkItem(
                activity.getString(R.string.cp_partner_obrazo_name),
                activity.getString(R.string.cp_partner_obrazo_policyUrl)));
    }

    @Override
    public final void activate(GlobApplication application) {
        Analytics.trackEvent(CommonEventTypes.obrazo_init, null);
        try {
            if(!sdkInitialized) {
                CRMeasurementSDK.init(application, "YOUR_OBRAZO_CLIENT_KEY");
                sdkInitialized = true;
            }
            // Called on every activate, after init on the first one.
            CRMeasurementSDK.startMeasuring(application, new MultiListener(5));
        } catch (Exception e) {
            // Map.of rejects null values, so a missing message becomes "-".
            Analytics.trackEvent(CommonEventTypes.obrazo_error, Map.of("message", e.getMessage() != null ? e.getMessage() : "-"));
            throw e;
        }
    }

    @Override
    public final void deactivate(GlobApplication application) {
        CRMeasurementSDK.stopMeasuring(application);
    }
}
