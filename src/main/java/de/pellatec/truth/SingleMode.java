/*
 * Mode subclass whose shared SINGLE instance has value 1, between DualMode's NONE 0 and DUAL 2.
 */
package de.pellatec.truth;

public final class SingleMode extends Mode {
    public static final SingleMode SINGLE = new SingleMode(1);

    public SingleMode(int value) {
        super(value);
    }
}
