package org.velrolia.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A stand-in for the geo services' data, no part of the app: the places of stubs/gazetteer.csv (name, country
 * code, lat, lon, elevation, IANA time zone), shared by the geo replacements.
 */
final class Gazetteer {
    static final class Place {
        final String name;
        final String countryCode;
        final double lat;
        final double lon;
        final double elevation;
        final String timeZone;

        Place(String[] f) {
            name = f[0];
            countryCode = f[1];
            lat = Double.parseDouble(f[2]);
            lon = Double.parseDouble(f[3]);
            elevation = Double.parseDouble(f[4]);
            timeZone = f[5];
        }

        String country() {
            return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
        }

        /** An id that stays the same across runs, for the providers' place ids. */
        String id() {
            return Integer.toString(Math.abs((name + countryCode).hashCode()));
        }

        /** Great-circle distance in km. */
        double distanceKm(double toLat, double toLon) {
            double dLat = Math.toRadians(toLat - lat);
            double dLon = Math.toRadians(toLon - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(toLat)) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(a));
        }
    }

    static final List<Place> PLACES = load();

    private Gazetteer() {
    }

    private static List<Place> load() {
        List<Place> places = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs", "gazetteer.csv"), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    places.add(new Place(line.split(",")));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return places;
    }

    static Place nearest(double lat, double lon) {
        Place best = null;
        for (Place place : PLACES) {
            if (best == null || place.distanceKm(lat, lon) < best.distanceKm(lat, lon)) {
                best = place;
            }
        }
        return best;
    }

    /** The places with a word of the name starting with the typed text (case and accents aside), in file order. */
    static List<Place> search(String text) {
        String typed = fold(text.trim());
        List<Place> found = new ArrayList<>();
        for (Place place : PLACES) {
            if (!typed.isEmpty() && (" " + fold(place.name)).contains(" " + typed)) {
                found.add(place);
            }
        }
        return found;
    }

    /** Where the typed text starts in the name (as search matched it). */
    static int matchOffset(Place place, String text) {
        return (" " + fold(place.name)).indexOf(" " + fold(text.trim()));
    }

    static Place byId(String id) {
        for (Place place : PLACES) {
            if (place.id().equals(id)) {
                return place;
            }
        }
        return null;
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * The place of an IP address: the entry at floorMod(ip.hashCode(), size). Every request reaches the stubs
     * through the loopback proxies, so the client is 127.0.0.1 (Auckland with the file as it stands) unless the
     * request names another address in X-Forwarded-For.
     */
    static Place forIp(String ip) {
        return PLACES.get(Math.floorMod(ip.hashCode(), PLACES.size()));
    }
}
