package org.velrolia.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-ins for the valnetia SDK's outside services, no part of the app: its back end
 * api.telemetry-service.example (POST /init registers a device, POST /upload takes a CSV batch as
 * the multipart field "file"; both refuse a request without the X-Secret-Key header), api.ipify.org
 * (answers the caller's address) and the STUN server stun.l.google.com:19302 (a binding responder
 * that answers the sender's address; stubs/hosts maps the host to loopback). What the back end
 * accepts is stored under target/stubs/telemetry/ (init-N.json, upload-N.csv), where tests read it.
 */
public final class TelemetryServers {
    /** The STUN port that the SDK's STUN worker sends to. */
    public static final int STUN_PORT = 19302;
    public static final File RECEIVED = new File("target/stubs/telemetry");

    private TelemetryServers() {
    }

    private static MockResponse message(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** Stores what was received as the next numbered file of its kind. */
    private static synchronized void store(String kind, String suffix, String content) throws IOException {
        RECEIVED.mkdirs();
        int n = 1;
        while (new File(RECEIVED, kind + "-" + n + suffix).exists()) {
            n++;
        }
        Files.write(new File(RECEIVED, kind + "-" + n + suffix).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** api.telemetry-service.example: POST /init (JSON with device_id) and POST /upload (multipart "file"). */
    static MockResponse telemetry(HttpUrl url, RecordedRequest request) {
        String key = request.getHeader("X-Secret-Key");
        if (key == null || key.trim().isEmpty()) {
            return message(401, "missing secret key");
        }
        try {
            if ("POST".equals(request.getMethod()) && url.encodedPath().equals("/init")) {
                JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                if (!body.has("device_id") || body.get("device_id").getAsString().isEmpty()) {
                    return message(400, "device_id missing");
                }
                store("init", ".json", body.toString());
                return message(200, "device registered: " + body.get("device_id").getAsString());
            }
            if ("POST".equals(request.getMethod()) && url.encodedPath().equals("/upload")) {
                String type = request.getHeader("Content-Type");
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
                if (!boundary.find()) {
                    return message(400, "multipart body expected");
                }
                String body = request.getBody().readUtf8();
                for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
                    int start = part.indexOf("\r\n\r\n");
                    if (part.contains("name=\"file\"") && start >= 0) {
                        String content = part.substring(start + 4);
                        store("upload", ".csv", content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
                        return message(200, "file received");
                    }
                }
                return message(400, "file part missing");
            }
        } catch (IOException | RuntimeException e) {
            return message(400, "bad request: " + e.getMessage());
        }
        return message(404, "not found: " + url.encodedPath());
    }

    /** api.ipify.org: GET /, the caller's address as plain text. */
    static MockResponse ipify(HttpUrl url, RecordedRequest request) {
        String ip = request.getHeader("X-Forwarded-For") != null ? request.getHeader("X-Forwarded-For") : "127.0.0.1";
        return new MockResponse().setHeader("Content-Type", "text/plain").setBody(ip);
    }

    /** Answers each STUN binding request with a binding response carrying the sender's XOR-MAPPED-ADDRESS. */
    static void startStun() throws IOException {
        DatagramSocket socket = new DatagramSocket(STUN_PORT, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1500];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    // A binding request: type 0x0001 and the magic cookie 0x2112A442.
                    if (packet.getLength() < 20 || buffer[0] != 0 || buffer[1] != 1 || buffer[4] != 0x21
                            || buffer[5] != 0x12 || buffer[6] != (byte) 0xA4 || buffer[7] != 0x42) {
                        continue;
                    }
                    byte[] address = packet.getAddress().getAddress();
                    if (address.length != 4) {
                        continue;
                    }
                    byte[] answer = new byte[32];
                    answer[0] = 0x01;
                    answer[1] = 0x01;
                    answer[3] = 12;
                    System.arraycopy(buffer, 4, answer, 4, 16);
                    answer[20] = 0x00;
                    answer[21] = 0x20;
                    answer[23] = 8;
                    answer[25] = 1;
                    int port = packet.getPort() ^ 0x2112;
                    answer[26] = (byte) (port >> 8);
                    answer[27] = (byte) port;
                    for (int i = 0; i < 4; i++) {
                        answer[28 + i] = (byte) (address[i] ^ buffer[4 + i]);
                    }
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-stun");
        thread.setDaemon(true);
        thread.start();
    }
}
