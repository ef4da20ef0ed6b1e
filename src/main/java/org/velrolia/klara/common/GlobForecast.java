/*
 * Holds a gridded forecast as parallel per-cell arrays of weather quantities and symbols, along
 * with the start time, the hours per cell and the number of cells.
 */
package org.velrolia.klara.common;

import java.util.Date;

public class GlobForecast {

    float[] temperature;

    float[] pressure;

    float[] humidity;

    float[] precipitation;

    float[] cloudsLow;

    float[] cloudsMiddle;

    float[] cloudsHigh;

    float[] windSpeed;

    float[] windDirection;

    float[] clouds;

    int[] symbols;

    Date startTime;

    int hoursInCell;

    int cellCount;
}
