package com.belrario.crowd.internal;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs as its own thread only to send keep-alive pings. Requests and pings share the socket under
 * the instance lock so their frames don't interleave.
 */
public class SocketConnection extends Thread implements AutoCloseable {
    private Socket socket;
    private String host;

    private int port;

    private int timeout;


    private FrameChannel frameChannel = new FrameChannel();

    private boolean connected = false;

    // The thread that runs the ping loop: this one on the first connect, a new one after a disconnect.
    private Thread pingThread = this;

    public SocketConnection(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * The unsynchronized connected check is a fast path. The socket is checked again under the
     * lock because disconnect nulls it there.
     */
    public SocketResponse sendRequest(SocketRequest request) throws SocketProtocolException, IOException {
        if (!this.connected)
            throw new IOException("Socket not connected");

        synchronized (this) {
            if (socket == null || !socket.isConnected())
                throw new IOException("Socket not connected");

            frameChannel.writeFrame(socket.getOutputStream(), request);
            return frameChannel.readFrame(socket.getInputStream());
        }
    }


    @Override
    public void close() throws InterruptedException {
        disconnect();
        // Waits for the ping thread to exit; disconnect interrupts its sleep and clears connected
        // so the loop ends.
        pingThread.join();
    }

    public boolean connect() {
        try {

            socket = new Socket();
            socket.setSoTimeout(timeout);
            socket.connect(new InetSocketAddress(host, port), timeout);

            if (!socket.isConnected()) {
                return (connected = false);
            }

        } catch (IOException e) {
            return false;
        }
        connected = true;
        // A Thread can be started only once, so a connect after a disconnect pings from a new one.
        if (pingThread.getState() != State.NEW)
            pingThread = new Thread(this);
        pingThread.start();
        return true;
    }

    public void disconnect() {
        connected = false;
        pingThread.interrupt();
        if (socket == null)
            return;
        try {
            socket.shutdownOutput();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        connected = false;
        synchronized (this) {
            socket = null;
        }
    }

    // Keeps the connection alive by sending a ping after each wait period
    @Override
    public void run() {

        PingRequest ping = new PingRequest();

        while (connected) {
            try {
                // Pinging at just over half the read timeout keeps an idle connection from hitting
                // the socket timeout, e.g. timeout 10000 pings about every 5001 ms.
                if (ThreadUtils.sleep(timeout / 2 + 1)) {
                    sendRequest(ping);
                }
            } catch(IOException | SocketProtocolException ignored) {
            }
        }
    }

    public void setPort(int port) {
        this.port = port;
    }
}
