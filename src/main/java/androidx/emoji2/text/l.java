package androidx.emoji2.text;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import android.location.Location;
import android.net.NetworkInfo;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.velrolia.events.CommonEvents;
import org.velrolia.events.EventApiTracker;
import org.velrolia.events.UploadWorker;
import org.velrolia.events.model.out.Event;

/**
 * Kind 9: the STUN worker of SdkManager.detectPublicIpViaStun. Sends the binding request to the
 * server's STUN port and puts the public IPv4 address of the response (XOR-MAPPED-ADDRESS, else
 * MAPPED-ADDRESS) into result[0]. On any failure result[0] stays null.
 * Kind 10: run on the EventApiTracker's dispatch executor (tracker, event, location, the last
 * null for events without one). Queues the event in the tracker's pending list and enqueues the
 * unique work "events-upload", whose UploadWorker sends the pending batch once a network is there.
 */
public final class l implements Runnable {

    public final int kind;
    public final String server;
    public final byte[] request;
    public final String[] result;
    public EventApiTracker tracker;
    public CommonEvents event;
    public Location location;

    public l(String server, byte[] request, String[] result, int kind) {
        this.kind = kind;
        this.server = server;
        this.request = request;
        this.result = result;
    }

    public l(EventApiTracker tracker, CommonEvents event, Location location, int kind) {
        this.kind = kind;
        this.server = null;
        this.request = null;
        this.result = null;
        this.tracker = tracker;
        this.event = event;
        this.location = location;
    }

    @Override
    public void run() {
        if (kind == 10) {
            queueEvent();
            return;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            InetAddress address = InetAddress.getByName(server);
            socket.send(new DatagramPacket(request, request.length, address, 19302));
            byte[] buffer = new byte[512];
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            int length = response.getLength();
            // Attributes follow the 20-byte header: 2 type bytes, 2 length bytes, then the value,
            // padded to 4 bytes.
            int offset = 20;
            while (offset + 4 <= length) {
                int type = ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
                int size = ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
                int value = offset + 4;
                // Family 1 is IPv4: 1 reserved byte, 1 family byte, 2 port bytes, 4 address bytes.
                if ((type == 0x0020 || type == 0x0001) && value + 8 <= length && buffer[value + 1] == 1) {
                    byte[] ip = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        // XOR-MAPPED-ADDRESS is masked with the magic cookie at bytes 4..7.
                        ip[i] = type == 0x0020 ? (byte) (buffer[value + 4 + i] ^ request[4 + i]) : buffer[value + 4 + i];
                    }
                    result[0] = InetAddress.getByAddress(ip).getHostAddress();
                    if (type == 0x0020) {
                        return;
                    }
                }
                offset = value + ((size + 3) & ~3);
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    private void queueEvent() {
        NetworkInfo network = tracker.connectivityManager.getActiveNetworkInfo();
        Event queued = new Event(event.name(), System.currentTimeMillis(),
                location != null ? location.getLatitude() : null,
                location != null ? location.getLongitude() : null,
                location != null && location.hasAccuracy() ? location.getAccuracy() : null,
                network != null ? network.getTypeName() : null);
        synchronized (tracker) {
            tracker.pending.add(queued);
        }
        OneTimeWorkRequest upload = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(tracker.app).enqueueUniqueWork("events-upload", ExistingWorkPolicy.APPEND_OR_REPLACE, upload);
    }
}
