/*
 * Mode subclass with shared DUAL (2) and NONE (0) instances; SingleMode holds value 1.
 */
package de.pellatec.truth;

public final class DualMode extends Mode {
    public static final DualMode DUAL = new DualMode(2);
    public static final DualMode NONE = new DualMode(0);

    public DualMode(int value) {
        super(value);
    }
}
