/*
 * Provides a one-shot device location as an RxJava Single, through a process-wide instance that
 * initialize must create before getInstance is called. getDeviceLocation first tries the Google
 * fused provider and, on any error, falls back to LocationManager with the network and GPS
 * providers. Each path checks for fine or coarse permission, registers for updates, emits the
 * first fix and then unregisters. If no fix arrives within the given wait, a runnable posted on a
 * handler removes the updates and fails the Single.
 */
package org.velrolia.klara.rxlocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class LocationService {
    private static final MLogger logger = MLog.getInstance(LocationService.class);

    /**
     * Set once by initialize and never replaced, so later calls keep the first context.
     */
    private static LocationService INSTANCE = null;

    /**
     * Minimum time between LocationManager updates. Only the first fix is used, so this mainly
     * affects how soon it arrives.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000L;
    /**
     * Appcontext
     */
    Context appContext;

    /**
     * Bound to the looper of the thread that calls initialize, which must have one. Both timeout
     * runnables run on it.
     */
    Handler handler = new Handler();
    /**
     * Used to register LocationManager listeners on the main thread, whatever thread subscribes.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void initialize(Context appContext) {
        if (INSTANCE == null) {
            INSTANCE = new LocationService(appContext);
        }
    }

    public static LocationService getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("LocationService not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }

    private LocationService(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * The fallback Single is built right away but is subscribed only if the fused one fails,
     * whether from missing permission, an exception or a timeout. Each path waits up to
     * pWaitMilis, so the worst case is about twice that.
     */
    public Single<Location> getDeviceLocation(final long pWaitMilis) {
        return getDeviceLocationFused(pWaitMilis)
                .onErrorResumeNext(getDeviceLocationOldFashionedWay(pWaitMilis));
    }

    /**
     * The state of the request lives in the SingleOnSubscribe instance created for this call: the
     * done flag, the emitter and the client.
     */
    public Single<Location> getDeviceLocationFused(final long pWaitMilis) {
        return Single.create(new SingleOnSubscribe<Location>() {
            // Set by the callback after the first fix, so later callbacks and a late timeout do
            // nothing.
            private boolean done = false;
            private SingleEmitter<Location> emitter;
            private FusedLocationProviderClient fusedLocationClient;

            // Stops the updates and fails the Single when no fix arrived in time. The fallback in
            // getDeviceLocation relies on this error to start.
            private Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (done) return;
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    String msg = "Location request timed out after " + pWaitMilis + "ms";
                    logger.debug(msg);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Exception(msg));
                    }
                }
            };
            // The first result wins. It cancels the pending timeout and unregisters itself, so
            // only one value is ever emitted.
            private LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (done) return;
                    Location mLastLoc = locationResult.getLastLocation();
                    logger.debug("FUSED Location response: " + mLastLoc);

                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(mLastLoc);
                    }
                    done = true;
                    handler.removeCallbacks(timeoutRunnable);
                    fusedLocationClient.removeLocationUpdates(this);
                }
            };

            @Override
            public void subscribe(SingleEmitter<Location> singleEmitter) throws Exception {
                this.emitter = singleEmitter;
                LocationRequest locationRequest = new LocationRequest();

                // Balanced power priority trades accuracy for a quicker, cheaper fix.
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                try {
                    logger.debug("Starting FUSEd location provider");

                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext);

                    // Either fine or coarse permission is enough. Without both, the Single errors
                    // before requesting updates.
                    if (ActivityCompat.checkSelfPermission(appContext,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(appContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Exception("No location permission"));
                        }
                        return;
                    }
                    // Results are delivered on the main looper. The timeout is scheduled only
                    // after the request succeeds, so if the request throws, the catch reports the
                    // error without scheduling a timeout.
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                    // set timeout handler
                    handler.postDelayed(timeoutRunnable, pWaitMilis);
                } catch (Exception e) {
                    logger.error("Error requesting FUSED location updates", e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Exception("Error requesting FUSED location updates", e));
                    }
                }
            }
        });
    }

    /**
     * Fallback path. It registers one listener with every enabled provider, and whichever delivers
     * first wins.
     */
    public Single<Location> getDeviceLocationOldFashionedWay(final long pWaitMilis) {
        return Single.create(new SingleOnSubscribe<Location>() {
            SingleEmitter<Location> emitter;

            @Override
            public void subscribe(SingleEmitter<Location> singleEmitter) throws Exception {
                this.emitter = singleEmitter;
                try {
                    // check permissions
                    if (ActivityCompat.checkSelfPermission(appContext,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(appContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (!singleEmitter.isDisposed()) {
                            singleEmitter.onError(new Exception("No location permission"));
                        }
                        return;
                    }

                    // get location managers
                    locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
                    boolean anyServiceUsed = false;

                    // network provider - faster
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        logger.debug("Using network location provider");

                        // set new location request
                        anyServiceUsed = true;
                        // The registration is posted to the main handler, so the listener's
                        // callbacks run on the main looper.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                locationManager.requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER,
                                        UPDATE_INTERVAL_IN_MILLISECONDS,
                                        0,
                                        locationListener);
                            }
                        });
                    }

                    // GPS provider - slower
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        logger.debug("Using GPS location provider");

                        // set new location request
                        anyServiceUsed = true;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                locationManager.requestLocationUpdates(
                                        LocationManager.GPS_PROVIDER,
                                        UPDATE_INTERVAL_IN_MILLISECONDS,
                                        0,
                                        locationListener);
                            }
                        });
                    }

                    // Fails at once when neither provider is enabled. Otherwise it schedules the
                    // same kind of timeout as the fused path.
                    if (!anyServiceUsed) {
                        if (!singleEmitter.isDisposed()) {
                            singleEmitter.onError(new Exception("No location provider enabled"));
                        }
                    } else {
                        // set timeout handler
                        handler.postDelayed(timeoutRunnable, pWaitMilis);
                    }

                } catch (SecurityException se) {
                    // Permission failures get their own message so they can be told apart from
                    // other startup errors.
                    if (!singleEmitter.isDisposed()) {
                        singleEmitter.onError(new Exception("Security error old fashioned location provider", se));
                    }

                } catch (Exception e) {
                    if (!singleEmitter.isDisposed()) {
                        singleEmitter.onError(new Exception("Error starting old fashioned location provider", e));
                    }
                }
            }

            // Set by the listener and checked only by the timeout. This path does not remove the
            // timeout runnable on success, so the flag is what turns it into a no-op.
            private boolean done = false;

            private Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (done) return;
                    // Removing updates by listener drops both the network and the GPS
                    // registrations at once.
                    locationManager.removeUpdates(locationListener);
                    String msg = "Location request timed out after " + pWaitMilis + "ms";
                    logger.debug(msg);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Exception(msg));
                    }
                }
            };

            LocationManager locationManager;
            LocationListener locationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    logger.debug("Plain old location response: " + location);
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(location);
                    }
                    done = true;
                    // Unregisters from all providers after the first fix, so a slower GPS fix
                    // arriving after a network fix is not emitted.
                    locationManager.removeUpdates(this);
                }

                // The remaining callbacks are required by the LocationListener interface. Status
                // changes are only logged, and provider enable and disable events are ignored.
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    logger.debug("Status changed: " + provider + "/" + status);
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
        });
    }
}
