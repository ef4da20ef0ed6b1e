/*
 * Bundles forecast data, meteogram settings and a time zone with a mutable forecast range that
 * starts at ForecastRange.shortTerm. getMeteogramData asks the forecast data for the series of the
 * current range, so assigning forecastRange changes what later calls return.
 */
package org.velrolia.klara.view;

import java.util.TimeZone;

import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.MeteogramData;

public final class MeteogramInput {
	public final ForecastData forecastData;
	public final MeteogramAdapter settings;
	public final TimeZone timeZone;
	public ForecastRange forecastRange;

	public MeteogramInput(ForecastData forecastData, MeteogramAdapter settings, TimeZone timeZone) {
		this.forecastRange = ForecastRange.shortTerm;
		this.forecastData = forecastData;
		this.settings = settings;
		this.timeZone = timeZone;
	}

	public final MeteogramData getMeteogramData() {
		return forecastData.getForecastData(forecastRange);
	}
}
