/*
 * Abstract base holding a fixed int value for SingleMode and DualMode.
 */
package de.pellatec.truth;

public abstract class Mode {
    public final int value;

    public Mode(int value) {
        this.value = value;
    }
}
