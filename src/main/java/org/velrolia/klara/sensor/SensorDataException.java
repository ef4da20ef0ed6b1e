/*
 * A checked exception that carries only a message.
 */
package org.velrolia.klara.sensor;

public final class SensorDataException extends Exception {
    public SensorDataException(String msg) {
        super(msg);
    }
}
