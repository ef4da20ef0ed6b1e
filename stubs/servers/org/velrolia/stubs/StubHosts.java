package org.velrolia.stubs;

/** The outside hosts that the app names, for the stubs' certificate (stubs/hosts maps the non-HTTP ones). */
final class StubHosts {
    static final String[] NAMES = {
            "geo.example", "1.pelias.example", "nominatim.openstreetmap.org", "maps.googleapis.com", "api.mapy.cz",
            "ip-api.com", "ads.example", "www.google-analytics.com", "tracking.example", "api.service.example",
            "api.telemetry-service.example", "api.ipify.org", "forecast1.example", "forecast2.example",
            "forecast3.example", "forecast4.example", "notification.example",
            "api.geotruth.example",
    };

    private StubHosts() {
    }
}
