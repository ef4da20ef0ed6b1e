package com.google.android.gms.internal.appset;

import android.location.Location;

import de.pellatec.truth.InetAddressComparator;
import de.pellatec.truth.LocationForwarder;
import de.pellatec.truth.LocationProvider2;
import de.pellatec.truth.LocationRequestConfig;
import de.pellatec.truth.WorkerContinuation;
import de.pellatec.truth.external.LocationQueryCoroutine;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import okhttp3.Dns;

/**
 * The roles of the first commit's h.kt that the build holds; h.kt itself stays out of the build, as its other
 * roles need play-services internals that no served jar exposes. [a_3] selects the role:
 * 25: GeoTruth's DNS, which orders or filters the system's addresses by the preference [b_3] (de.pellatec.truth.g).
 * 28: GeoTruth's location provider when its config is missing or unreadable ([b_3] the default request config);
 * it does nothing.
 */
public final class h implements Dns, LocationProvider2 {

    public final int a_3;
    public final Object b_3;

    public h(int a_3, Object b_3) {
        this.a_3 = a_3;
        this.b_3 = b_3;
    }

    public h(String message) {
        this(28, new LocationRequestConfig(null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null));
    }

    /**
     * The IPv6-only and IPv4-only preferences can return an empty list for a host with just the other family.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<>(Dns.SYSTEM.lookup(hostname));
        Object preference = b_3;
        if (preference == de.pellatec.truth.g.e) {
            addresses.sort(new InetAddressComparator(0));
        } else if (preference == de.pellatec.truth.g.c) {
            addresses.sort(new InetAddressComparator(1));
        } else if (preference == de.pellatec.truth.g.f) {
            addresses.removeIf(address -> !(address instanceof Inet6Address));
        } else if (preference == de.pellatec.truth.g.d) {
            addresses.removeIf(address -> !(address instanceof Inet4Address));
        } else if (preference != de.pellatec.truth.g.g) {
            throw new NoWhenBranchMatchedException();
        }
        return addresses;
    }

    @Override
    public Object fetch(WorkerContinuation worker) {
        return Unit.INSTANCE;
    }

    @Override
    public LocationRequestConfig getConfig() {
        return (LocationRequestConfig) b_3;
    }

    @Override
    public Object handleEvent(LocationQueryCoroutine query) {
        return Unit.INSTANCE;
    }

    @Override
    public Object process(Location location, LocationForwarder forwarder) {
        return Unit.INSTANCE;
    }

    @Override
    public void reset() {
    }
}
