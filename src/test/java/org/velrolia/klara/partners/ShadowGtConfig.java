package org.velrolia.klara.partners;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.velrolia.klara.R;

/**
 * The app's resources with a test's gt_config blob in place of the placeholder one (GeoTruth's host and keys are
 * test data, made at run time: GeoTruthServer.testConfig()).
 */
@Implements(Resources.class)
public class ShadowGtConfig extends ShadowResources {

    /** The gt_config blob the test gives, or null for the app's own. */
    static String config;

    @RealObject
    private Resources resources;

    @Implementation
    protected String getString(int id) {
        if (id == R.string.gt_config && config != null) {
            return config;
        }
        return reflector(ResourcesReflector.class, resources).getString(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String getString(int id);
    }
}
