/*
 * Sends log messages as compressed UDP datagrams to one host and port through a shared singleton.
 * The static log methods reach it via getInstance, and send hands each message to a new thread
 * that builds and sends the packet. Call initialize before any log call. Otherwise getInstance
 * creates a default instance, and later initialize calls return without changing it.
 */
package org.velrolia.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.zip.Deflater;

//udp logger class
//Activating udp logger:
//UDPLogger.initialize("instance-id", "udplogger.example", 2009);
//somewhere in main activity... best at application startup and then logging is done
public class UDPLogger {

    /**
     * Set by the first call to initialize or getInstance and never replaced after that.
     */
    private static UDPLogger INSTANCE;

    private String instance = "UDPLogger";
    private String url = "udplogger.example";
    private int port = 2009;

    private UDPLogger() {
    }

    private UDPLogger(String instance, String url, int port){
        this.instance = instance;
        this.url = url;
        this.port = port;
    }

    public static void initialize(String instance, String url, int port){
        if (INSTANCE != null) return;
        INSTANCE = new UDPLogger(instance, url, port);
    }

    public static UDPLogger getInstance(){
        if(INSTANCE == null){
            INSTANCE = new UDPLogger();
            Log.d("UDPLogger", "UDP logger not initialized! Use initialize() before using this!");
        }

        return INSTANCE;
    }

    public static void log(final String msg){
        log(msg, null);
    }
    public static void log(final String msg, Throwable error){
        getInstance().send(msg, error);
    }

    public void send(final String msg, final Throwable error) {
        // A new thread and socket are made for each message, so the caller never waits on the DNS
        // lookup or the send. Failures only reach the Android log.
        Thread t  = new Thread(new Runnable() {

            @Override
            public void run() {
                DatagramSocket udpSocket = null;
                try{
                    udpSocket = new DatagramSocket();

                    // packet layout: 4-byte length followed by the deflated UTF-8 message
                    String instanceMsg = instance + "::" + msg + (error!=null?"::" + getStackTrace(error):"");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    byte[] compressedData  = compress(instanceMsg.getBytes("UTF-8"));
                    // writeInt writes the length big-endian, so the receiver reads four bytes
                    // before the compressed body.
                    dos.writeInt(compressedData.length);
                    dos.write(compressedData);

                    byte[] data = bos.toByteArray();
                    InetAddress server = InetAddress.getByName(url);
                    DatagramPacket p = new DatagramPacket(data, data.length, server, port);
                    udpSocket.send(p);
                }catch (Throwable tt){
                    Log.d("UDPLogger", "Error sending UDP log message", tt);
                }finally{
                   if (udpSocket != null) try { udpSocket.close(); }catch (Throwable th){}
                }
            }
        });

        t.start();
    }

    /**
     * Deflates the whole input with default settings into zlib-format bytes. It takes up to 1024
     * bytes of output per pass until the deflater reports it is finished.
     */
    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        // Releases the deflater's native memory.
        deflater.end();
        outputStream.close();
        byte[] output = outputStream.toByteArray();
        return output;
    }

    private String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }
}
