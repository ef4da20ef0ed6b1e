package org.velrolia.klara.topviews;

import java.util.ArrayList;
import java.util.Date;

public final class ForecastTimeState {
    public Date lastUpdated;
    /**
     * Raw list, so the element type is not fixed and readers must cast.
     */
    public ArrayList entries = new ArrayList<>();
}
