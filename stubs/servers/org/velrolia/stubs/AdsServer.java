package org.velrolia.stubs;

import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A plain stand-in for the in-house ad service; no part of the app. ads.example: GET /ads?app&... lists four
 * ads of different types and rules, GET /zip/ID.zip gives an ad's content (ad.json, images, a page), made here
 * at run time. www.google-analytics.com: POST /collect takes the app's ad events; their ec:ea:el lines are kept
 * in a JVM property (read by {@link #collected}), as each Robolectric sandbox has its own copy of this class.
 */
public final class AdsServer implements Stubs.Server {
    /** The ad that the app skips while this sister app is installed. */
    public static final String SISTER_APP = "org.velrolia.meteor";
    private static final String COLLECTED = "org.velrolia.stubs.collected";
    private static final long DAY = 86_400_000L;

    @Override
    public MockResponse serve(HttpUrl url, RecordedRequest request) {
        if (url.host().equals("www.google-analytics.com") && url.encodedPath().equals("/collect")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : request.getBody().readUtf8().split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            synchronized (AdsServer.class) {
                System.setProperty(COLLECTED, collected() + form.get("ec") + ":" + form.get("ea") + ":" + form.get("el") + "\n");
            }
            return new MockResponse();
        }
        if (url.encodedPath().equals("/ads") && url.queryParameter("app") != null) {
            long now = System.currentTimeMillis();
            List<Map<String, Object>> ads = new ArrayList<>();
            ads.add(ad("sister-app", 10, now - DAY, 0, Collections.singletonList(SISTER_APP)));
            ads.add(ad("rate-us", 8, now - DAY, 5, null));
            ads.add(ad("new-year", 6, now + DAY, 0, null));
            ads.add(ad("radar", 1, now - DAY, 0, null));
            Map<String, Object> json = Collections.singletonMap("ads", ads);
            return json(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().toJson(json));
        }
        if (url.encodedPath().startsWith("/zip/") && url.encodedPath().endsWith(".zip")) {
            String id = url.encodedPath().substring(5, url.encodedPath().length() - 4);
            try {
                byte[] zip = zip(id);
                return zip == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(zip));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The ad events that the collect endpoint got, one "category:action:label" line each. */
    public static String collected() {
        return System.getProperty(COLLECTED, "");
    }

    private static Map<String, Object> ad(String id, int priority, long validFrom, int waitExecutions, List<String> dontShowIfAppsInstaled) {
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("id", id);
        ad.put("validFrom", new Date(validFrom));
        ad.put("validTo", new Date(validFrom + 30 * DAY));
        ad.put("zipUrl", "https://ads.example/zip/" + id + ".zip");
        ad.put("hash", Integer.toHexString(id.hashCode()));
        ad.put("waitExecutions", waitExecutions);
        ad.put("waitSeconds", 0);
        ad.put("dontShowIfAppsInstaled", dontShowIfAppsInstaled);
        ad.put("recurent", false);
        ad.put("priority", priority);
        return ad;
    }

    /** The content of an ad: ad.json (the AdData the app reads) and the files its params name. */
    private static byte[] zip(String id) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String type;
        switch (id) {
            case "sister-app":
                type = "DIALOG1";
                params.put("title", "Meteor");
                params.put("text1", "Weather radar in your pocket");
                params.put("img1", "icon.png");
                params.put("positiveTitle", "Install");
                params.put("positiveClick", "gotomarket://" + SISTER_APP);
                params.put("negativeTitle", "Later");
                files.put("icon.png", png(new Color(0x1565C0)));
                break;
            case "rate-us":
                type = "STARS";
                params.put("title", "Do you like Klara?");
                params.put("starBg", "star_bg.png");
                params.put("starHalf", "star_half.png");
                params.put("starFull", "star_full.png");
                params.put("positiveTitle", "Rate");
                params.put("minRating", "4");
                params.put("cancelTitle", "No, thanks");
                files.put("star_bg.png", png(Color.LIGHT_GRAY));
                files.put("star_half.png", png(new Color(0xFFE082)));
                files.put("star_full.png", png(new Color(0xFFB300)));
                break;
            case "new-year":
                type = "HTML";
                params.put("dataURL", "index.html");
                files.put("index.html", ("<html><body><p>Happy new year</p><button onclick=\"Android.jsDoClick("
                        + "'https://weather-app.example/')\">Open</button></body></html>").getBytes(StandardCharsets.UTF_8));
                break;
            case "radar":
                type = "IMAGE";
                params.put("img1", "radar.png");
                params.put("img2", "close.png");
                params.put("positiveClick", "https://weather-app.example/radar");
                files.put("radar.png", png(new Color(0x2E7D32)));
                files.put("close.png", png(Color.RED));
                break;
            default:
                return null;
        }
        Map<String, Object> adData = new LinkedHashMap<>();
        adData.put("type", type);
        adData.put("preventBackButton", false);
        adData.put("params", params);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("ad.json"));
            zip.write(new GsonBuilder().create().toJson(adData).getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
            }
        }
        return out.toByteArray();
    }

    /** A 48x48 image of one colour. */
    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
