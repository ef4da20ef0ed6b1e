package com.valnetia.sdk;

/**
 * Holds the reverse geocoders that PlaceDetailRepository picks from by the names in the remote
 * config key geo_reverse_providers: a_3 NOMINATIM, b VELROLIA_GEO, c GOOGLE, d_2 VELROLIA_PELIAS.
 */
public final class b {
    public Object a_3;
    public Object b;
    public Object c;
    public Object d_2;
}
