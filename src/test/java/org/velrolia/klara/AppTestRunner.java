package org.velrolia.klara;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host: like Android, it installs the manifest's content providers (androidx.startup's
 * WorkManager and lifecycle initializers, the FileProvider) before the application's onCreate, which plain
 * Robolectric leaves out. And as each start of the app is a new process, the app's singletons, which a
 * sandbox keeps from one test to the next, start empty in each test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private static final String[][] SINGLETONS = {
            {"org.velrolia.klara.common.AppContext", "instance"}, {"org.velrolia.klara.common.ForecastCache", "instance"},
            {"org.velrolia.klara.common.MeteogramAdapter", "instance"}, {"org.velrolia.klara.common.Analytics", "instance"},
            {"org.velrolia.klara.rxloader.GeoDataLoader", "instance"}, {"org.velrolia.klara.PlaceDetailRepository", "instance"},
            {"org.velrolia.klara.AutocompleteManager", "instance"}, {"org.velrolia.lib.partnerproxy.PartnerManager", "instance"},
            {"org.velrolia.klara.appwidget.WidgetConfigStore", "instance"}, {"org.velrolia.klara.appwidget.WidgetManager", "instance"},
            {"org.velrolia.klara.appwidget.KlaraNotificationManager", "instance"}, {"androidx.appcompat.app.V", "f"},
            {"androidx.appcompat.app.V", "g_2"}, {"com.valnetia.sdk.SdkManager", "instance"},
            {"com.valnetia.sdk.persistence.PreferenceStore", "instance"}, {"com.valnetia.sdk.networking.NetworkClient", "instance"},
            {"com.valnetia.sdk.core.device.AppLifeCycleManager", "instance"}, {"com.valnetia.sdk.core.batch.BatchCsvExporter", "instance"},
            {"com.valnetia.sdk.persistence.database.LocationDatabase", "locationInstance"},
            {"com.valnetia.sdk.persistence.database.LocationDatabase", "logInstance"}, {"androidx.emoji2.text.ActivityRecognitionRequester", "instance"},
            {"com.valnetia.sdk.core.gps.CompassManager", "instance"},
            {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
            {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.startup.AppInitializer", "sInstance"},
            {"de.pellatec.truth.Keys", "database"}, {"io.bravovia.Bravovia", "config"},
            {"io.bravovia.Bravovia", "running"}, {"de.pellatec.truth.external.GeoTruth", "context"},
            {"de.pellatec.truth.external.GeoTruth", "job"}, {"de.pellatec.truth.external.GeoTruth", "provider"},
            {"androidx.work.impl.constraints.trackers.Trackers", "sInstance"}, {"androidx.appcompat.widget.C", "e"},
            {"com.obrazo.sdk.CRMeasurementSDK", "instance"},
    };

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0], false, sandbox.getRobolectricClassLoader()).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The search's result cache is a static final LruCache: emptied as a new process has it.
        Object placeCache = Class.forName("org.velrolia.klara.AutocompleteManager", true, sandbox.getRobolectricClassLoader())
                .getField("placeCache").get(null);
        placeCache.getClass().getMethod("evictAll").invoke(placeCache);
        // The event API's holder is a constant of an interface: its tracker and switch start empty.
        Object holder = Class.forName("org.velrolia.events.EventTracker", true, sandbox.getRobolectricClassLoader()).getField("holder").get(null);
        holder.getClass().getField("a").set(holder, false);
        holder.getClass().getField("b").set(holder, null);
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
