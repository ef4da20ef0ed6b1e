/*
 * A mutable holder for one chart's placement: offsets, an index range, a value range, visibility,
 * a timestamp and a label.
 */
package org.velrolia.klara.topviews;

import java.util.Date;

public final class ChartLayoutParams {
    public float xOffset;
    public float yOffset;
    public int startIndex;
    public int endIndex;
    public float minValue;
    public float maxValue;
    public boolean visible;
    public Date timestamp;
    public String label;
}
