package org.velrolia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for GeoTruth's API (api.geotruth.example), no part of the app. It checks each request's API key and
 * signature (the AES key RSA-decrypted with the private key of the key pair made here, the HMAC-SHA256 over
 * MD5(body) for POST, "application/json", the timestamp and the path) and answers GET anon/gt-postalcodes?geohash=
 * with the postal code of the gazetteer place nearest the geohash's centre (stubs/postalcodes.csv), when one is
 * within 25 km. The key pair and API key are test data, made once per JVM; {@link #testConfig} is the gt_config
 * blob that matches them.
 */
public final class GeoTruthServer implements Stubs.Server {

    static final String HOST = "api.geotruth.example";
    /** The key pair and API key: a JVM property, as each test sandbox has its own stubs. */
    private static final String KEYS = "org.velrolia.stubs.geotruth.keys";
    private static final Map<String, String> POSTAL_CODES = loadPostalCodes();

    /** The RSA key pair and the API key, made on the first call. */
    private static Object[] keys() {
        synchronized (System.class) {
            Object[] keys = (Object[]) System.getProperties().get(KEYS);
            if (keys == null) {
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    keys = new Object[] {generator.generateKeyPair(), "test-" + UUID.randomUUID()};
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
                System.getProperties().put(KEYS, keys);
            }
            return keys;
        }
    }

    /** For tests: the gt_config blob whose host and keys this server accepts. */
    public static String testConfig() {
        KeyPair pair = (KeyPair) keys()[0];
        JsonObject config = new JsonObject();
        config.addProperty("host", HOST);
        config.addProperty("apiKey", (String) keys()[1]);
        config.addProperty("publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        return config.toString();
    }

    @Override
    public MockResponse serve(HttpUrl url, RecordedRequest request) {
        if (!keys()[1].equals(request.getHeader("x-api-key"))) {
            return new MockResponse().setResponseCode(403).setBody("bad API key");
        }
        byte[] body = request.getBody().readByteArray();
        if (!signed(request, url.encodedPath(), body)) {
            return new MockResponse().setResponseCode(401).setBody("bad signature");
        }
        if (!request.getMethod().equals("GET") || !url.encodedPath().equals("/anon/gt-postalcodes")
                || url.queryParameter("geohash") == null) {
            return new MockResponse().setResponseCode(404).setBody("not found: " + url.encodedPath());
        }
        String geohash = url.queryParameter("geohash");
        double[] centre = decodeGeohash(geohash);
        Gazetteer.Place place = Gazetteer.nearest(centre[0], centre[1]);
        JsonArray answer = new JsonArray();
        String postalCode = POSTAL_CODES.get(place.name + "," + place.countryCode);
        if (postalCode != null && place.distanceKm(centre[0], centre[1]) <= 25) {
            JsonObject codes = new JsonObject();
            codes.add(postalCode, new JsonArray());
            JsonArray pc = new JsonArray();
            pc.add(codes);
            JsonObject entry = new JsonObject();
            entry.addProperty("gh", geohash);
            entry.addProperty("cc", place.countryCode);
            entry.add("pc", pc);
            answer.add(entry);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    /** Whether the request's signature is the HMAC, under the AES key it carries, of what the client signs. */
    private static boolean signed(RecordedRequest request, String path, byte[] body) {
        String auth = request.getHeader("de-authorization");
        String timestamp = request.getHeader("de-timestamp");
        if (auth == null || timestamp == null || !auth.startsWith("DEApiV1Auth ") || !auth.contains(":")) {
            return false;
        }
        String[] parts = auth.substring("DEApiV1Auth ".length()).split(":", 2);
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, ((KeyPair) keys()[0]).getPrivate());
            byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(parts[0]));
            byte[] blob = ("application/json" + timestamp + path).getBytes(StandardCharsets.UTF_8);
            byte[] signedData = blob;
            if (request.getMethod().equals("POST")) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
                signedData = new byte[md5.length + blob.length];
                System.arraycopy(md5, 0, signedData, 0, md5.length);
                System.arraycopy(blob, 0, signedData, md5.length, blob.length);
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(aesKey, "HmacSHA256"));
            return MessageDigest.isEqual(mac.doFinal(signedData), Base64.getDecoder().decode(parts[1]));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** The centre of a geohash cell: lat, lon. */
    private static double[] decodeGeohash(String geohash) {
        String base32 = "0123456789bcdefghjkmnpqrstuvwxyz";
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        boolean even = true;
        for (char c : geohash.toCharArray()) {
            int value = base32.indexOf(c);
            for (int bit = 4; bit >= 0; bit--) {
                double[] range = even ? lon : lat;
                double mid = (range[0] + range[1]) / 2;
                if (((value >> bit) & 1) == 1) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        return new double[] {(lat[0] + lat[1]) / 2, (lon[0] + lon[1]) / 2};
    }

    private static Map<String, String> loadPostalCodes() {
        Map<String, String> codes = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs", "postalcodes.csv"), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] f = line.split(",");
                    codes.put(f[0] + "," + f[1], f[2]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return codes;
    }
}
