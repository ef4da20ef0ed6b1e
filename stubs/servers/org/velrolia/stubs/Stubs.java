package org.velrolia.stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-ins for the outside servers that the app calls, on this machine's loopback. This is no part of the app.
 * The JVM settings in pom.xml (surefire's systemPropertyVariables, also used by the start command) point the
 * app's hosts here without a code change: http.proxyHost/https.proxyHost send every HTTP(S) request to the two
 * proxies below, which answer CONNECT with a certificate of their own (trusted through javax.net.ssl.trustStore)
 * and hand each request to the replacement registered for its host; jdk.net.hosts.file maps the host names of
 * what is not HTTP (the UDP logger) to loopback.
 */
public final class Stubs {
    public static final int HTTP_PROXY_PORT = 18080;
    public static final int HTTPS_PROXY_PORT = 18443;
    /** The port that the app's UDP logger sends to (androidx.core.content.res.d, host udplogger.example). */
    public static final int UDP_LOGGER_PORT = 2010;

    /** A replacement server: answers one request, given with the URL that the app asked for. */
    public interface Server {
        MockResponse serve(HttpUrl url, RecordedRequest request);
    }

    /** Replacement servers by host name. */
    private static final Map<String, Server> HOSTS = new HashMap<>();
    /** The hosts that tests have stopped, comma-separated: a JVM property, as each sandbox has its own Stubs. */
    private static final String STOPPED = "org.velrolia.stubs.stopped";

    /** For tests only: the host's replacement answers 503 until {@link #restart}. */
    public static void stop(String host) {
        System.setProperty(STOPPED, System.getProperty(STOPPED, "") + "," + host + ",");
    }

    /** For tests only: all stopped hosts answer again. */
    public static void restart() {
        System.clearProperty(STOPPED);
    }

    /** Set once per JVM: each Robolectric sandbox loads this class anew, but the ports are the JVM's. */
    private static final String STARTED = "org.velrolia.stubs.started";

    private Stubs() {
    }

    /** Starts the proxies and the UDP logger once per JVM; later calls do nothing. */
    public static void start() throws IOException {
        synchronized (System.class) {
            if (System.getProperty(STARTED) == null) {
                startServers();
                System.setProperty(STARTED, "true");
            }
        }
    }

    private static void startServers() throws IOException {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).commonName("stubs").build();
        HeldCertificate.Builder server = new HeldCertificate.Builder().signedBy(root).commonName("stubs");
        for (String host : StubHosts.NAMES) {
            server.addSubjectAlternativeName(host);
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(server.build(), root.certificate()).build();
        writeTrustStore(root);

        MockWebServer http = new MockWebServer();
        http.setDispatcher(new HostDispatcher(false));
        http.start(InetAddress.getLoopbackAddress(), HTTP_PROXY_PORT);
        MockWebServer https = new MockWebServer();
        // TLS 1.2: the app's own TLS setup (TlsConfigurator: Conscrypt with the JVM's trust manager) cannot check
        // a TLS 1.3 server, whose auth type the JVM's trust manager does not know.
        https.useHttps(new Tls12SocketFactory(serverCertificates.sslSocketFactory()), true);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        https.setDispatcher(new HostDispatcher(true));
        https.start(InetAddress.getLoopbackAddress(), HTTPS_PROXY_PORT);
        HOSTS.put("forecast1.example", new ForecastServer());
        HOSTS.put("forecast2.example", new ForecastServer());
        HOSTS.put("forecast3.example", new ForecastServer());
        HOSTS.put("forecast4.example", new ForecastServer());
        HOSTS.put("ip-api.com", GeoServers::ipApi);
        HOSTS.put("nominatim.openstreetmap.org", GeoServers::nominatim);
        HOSTS.put("geo.example", GeoServers::geo);
        HOSTS.put("1.pelias.example", GeoServers::pelias);
        HOSTS.put("maps.googleapis.com", GeoServers::google);
        HOSTS.put("notification.example", new NotificationServer());
        HOSTS.put("ads.example", new AdsServer());
        HOSTS.put("www.google-analytics.com", new AdsServer());
        HOSTS.put("api.telemetry-service.example", TelemetryServers::telemetry);
        HOSTS.put("api.ipify.org", TelemetryServers::ipify);
        TelemetryServers.startStun();
        HOSTS.put("api.service.example", new BravoviaServer());
        HOSTS.put(GeoTruthServer.HOST, new GeoTruthServer());
        HOSTS.put("api.mapy.cz", GeoServers::mapy);
        HOSTS.put("tracking.example", new EventServer());
        HOSTS.put("measurement.obrazo.example", new ObrazoServer());
        HOSTS.put("api.obrazo.example", new ObrazoServer());
        startUdpLogger();
    }

    /** Writes the stubs' root certificate where javax.net.ssl.trustStore points, before anything opens TLS. */
    private static void writeTrustStore(HeldCertificate root) throws IOException {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            return;
        }
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("stubs", root.certificate());
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray());
            }
        } catch (Exception e) {
            throw new IOException("cannot write the trust store " + path, e);
        }
    }

    /** Receives the app's UDP log lines and prints them. */
    private static void startUdpLogger() throws IOException {
        DatagramSocket socket = new DatagramSocket(UDP_LOGGER_PORT, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[65536];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                byte[] text;
                try {
                    socket.receive(packet);
                    // As lib/UDPLogger sends it: a 4-byte length, then the zlib-deflated text.
                    int length = ByteBuffer.wrap(packet.getData(), 0, 4).getInt();
                    text = new InflaterInputStream(new ByteArrayInputStream(packet.getData(), 4, length)).readAllBytes();
                } catch (IOException e) {
                    return;
                }
                System.out.println("[udplogger] " + new String(text, StandardCharsets.UTF_8).trim());
            }
        }, "stub-udplogger");
        thread.setDaemon(true);
        thread.start();
    }

    /** Server sockets that speak TLS 1.2 only. */
    private static final class Tls12SocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory delegate;

        Tls12SocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private Socket tls12(Socket socket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.2"});
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return tls12(delegate.createSocket(socket, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return tls12(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return tls12(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return tls12(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return tls12(delegate.createSocket(address, port, localAddress, localPort));
        }
    }

    /** Hands each proxied request to the replacement registered for its host. */
    private static final class HostDispatcher extends Dispatcher {
        private final boolean tunnel;

        HostDispatcher(boolean tunnel) {
            this.tunnel = tunnel;
        }

        @Override
        public MockResponse peek() {
            // The HTTPS proxy first answers the client's CONNECT, then speaks TLS on the same socket.
            return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            // A plain HTTP proxy request names the whole URL; one in the TLS tunnel names the path, with a Host header.
            String target = request.getRequestLine().split(" ")[1];
            HttpUrl url = HttpUrl.parse(tunnel ? "https://" + request.getHeader("Host") + target : target);
            Server server = url == null ? null : HOSTS.get(url.host());
            if (url != null && System.getProperty(STOPPED, "").contains("," + url.host() + ",")) {
                return new MockResponse().setResponseCode(503).setBody("stopped: " + url.host());
            }
            if (server == null) {
                return new MockResponse().setResponseCode(502).setBody("no replacement for " + url);
            }
            return server.serve(url, request);
        }
    }
}
