package org.velrolia.klara.common;

/**
 * Ring of the last bearings as sines and cosines with their running sums. WindSection fills and
 * reads the fields directly.
 */
public final class CircularMeanBuffer {
    public int index;
    public double sumSin;
    public double sumCos;
    public double[] sinValues;
    public double[] cosValues;
}
