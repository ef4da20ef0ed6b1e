/*
 * Averages the last N angles, given in degrees, as a circular mean. Each angle is kept as its sine
 * and cosine in a ring buffer with running totals, and the mean is atan2 of the two totals. For
 * example, 350 and 10 average to 0, not 180.
 */
package org.velrolia.klara.common;

public class RollingEngle {
    private int size;
    private int index = 0;

    private double[] samplesSin;
    private double[] samplesCos;
    private double totalSin = 0, totalCos = 0;

    public RollingEngle(int number) {
        this.size = number;
        samplesSin = new double[number];
        samplesCos = new double[number];
        for (int i = 0; i < number; i++) {
            samplesSin[i] = 0;
            samplesCos[i] = 0;
        }
    }

    public void add(double eng) {
        eng = Math.toRadians(eng);
        totalSin = totalSin - samplesSin[index];
        totalCos = totalCos - samplesCos[index];
        double sin = Math.sin(eng);
        double cos = Math.cos(eng);
        samplesSin[index] = sin;
        samplesCos[index] = cos;
        totalSin = totalSin + sin;
        totalCos = totalCos + cos;
        index++;
        if (index == size) index = 0;
    }

    public double getAverage() {
        double avg = Math.toDegrees(Math.atan2(totalSin, totalCos));
        return avg;
    }
}
