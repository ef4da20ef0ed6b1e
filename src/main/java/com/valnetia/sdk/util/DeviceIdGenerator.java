package com.valnetia.sdk.util;

import java.io.Serializable;
import java.net.NetworkInterface;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A 12-byte id: a 4-byte seconds timestamp, a 3-byte machine piece, two zero bytes and a 3-byte
 * counter. Ordering, equality and the hex string all follow these fields.
 */
public final class DeviceIdGenerator implements Comparable, Serializable {

    /**
     * The random seed makes it unlikely that separate processes started in the same second share a
     * counter run.
     */
    public static final java.util.concurrent.atomic.AtomicInteger ATOMIC_COUNTER = new AtomicInteger(new SecureRandom().nextInt());

    public static final int MACHINE_IDENTIFIER = computeMachineIdentifier();

    public final int timestamp;
    public final int machineID;
    public final int counter;

    /**
     * Hashes the interface descriptions and up to the first six bytes of each hardware address.
     * Any failure falls back to a random value.
     */
    public static int computeMachineIdentifier() {
        // build a string with hardware identifiers
        int machinePiece;
        try {
        StringBuilder sb = new StringBuilder();
        Enumeration<NetworkInterface> iterator = NetworkInterface.getNetworkInterfaces();
        while (iterator.hasMoreElements()) {
            NetworkInterface networkInterface = iterator.nextElement();
            sb.append(networkInterface.toString());
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac != null) {
            ByteBuffer bb = ByteBuffer.wrap(mac);
            // getChar reads two bytes, so a short address appends what fits and stops at the
            // underflow.
            try {
                sb.append(bb.getChar());
                sb.append(bb.getChar());
                sb.append(bb.getChar());
            } catch (BufferUnderflowException ignored) {
            }
        }

        }
        int hash = sb.toString().hashCode();
        machinePiece = hash;
        } catch (Throwable e) {
            machinePiece = (new SecureRandom()).nextInt();
        }
        // keep only the low three bytes
        machinePiece = machinePiece & 16777215;

        return machinePiece;
    }

    public DeviceIdGenerator() {
        timestamp = (int) (new Date().getTime() / 1000);
        int nextCounter = ATOMIC_COUNTER.getAndIncrement();
        machineID = MACHINE_IDENTIFIER;

        // MACHINE_IDENTIFIER is masked to 24 bits, so this check always passes for it.
        if ((machineID & 0xff000000) != 0) {
            throw new IllegalArgumentException("The machine identifier must be between 0 and 16777215 (it must fit in three bytes).");
        }
        // only the low three bytes of the counter are kept
        counter = nextCounter & 0x00ffffff;
    }

    public final byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(12);
        putToByteBuffer(buffer);
        return buffer.array();
    }

    private void putToByteBuffer(final ByteBuffer buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer can not be null");
        }
        // Callers must leave room for 12 more bytes; toBytes allocates exactly that.
        if (buffer.remaining() < 12) {
            throw new IllegalArgumentException("state should be: buffer.remaining() >=12");
        }

        buffer.put((byte) (timestamp >> 24));
        buffer.put((byte) (timestamp >> 16));
        buffer.put((byte) (timestamp >> 8));
        buffer.put((byte) timestamp);
        buffer.put((byte) (machineID >> 16));
        buffer.put((byte) (machineID >> 8));
        buffer.put((byte) machineID);
        // extra padding for the machine id to be a 5 bytes
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        buffer.put((byte) (counter >> 16));
        buffer.put((byte) (counter >> 8));
        buffer.put((byte) counter);
    }

    @Override
    public int compareTo(Object other) {
        DeviceIdGenerator deviceIdGenerator = (DeviceIdGenerator) other;

        byte[] byteArray = toBytes();
        byte[] otherByteArray = deviceIdGenerator.toBytes();
        for (int i = 0; i < 12; i++) {
            if (byteArray[i] != otherByteArray[i]) {
                // Bytes are compared unsigned, so 0x80 sorts after 0x7f. With the big-endian
                // layout, the timestamp decides first.
                return ((byteArray[i] & 0xff) < (otherByteArray[i] & 0xff)) ? -1 : 1;
            }
        }

        return 0;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        DeviceIdGenerator deviceID = (DeviceIdGenerator) other;

        return counter == deviceID.counter
                && machineID == deviceID.machineID
                && timestamp == deviceID.timestamp;

    }

    @Override
    public int hashCode() {
        int result = timestamp;
        result = 31 * result + machineID;
        // 961 is 31 squared.
        result = 961 * result + counter;
        return result;
    }

    @Override
    public String toString() {
        char[] chars = new char[24];
        int i = 0;
        for (byte b : toBytes()) {
            // b >> 4 sign-extends a negative byte, and & 0xF keeps only the high nibble, e.g. 0xA5
            // gives 'a' then '5'.
            chars[i++] = hexDigits[b >> 4 & 0xF];
            chars[i++] = hexDigits[b & 0xF];
        }
        return new String(chars);
    }

    public static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    };

}
