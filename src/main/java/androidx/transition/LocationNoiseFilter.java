package androidx.transition;

import android.content.Context;
import android.location.Location;

import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.core.gps.LocationFix;
import com.valnetia.sdk.core.gps.TimestampedLocation;
import com.valnetia.sdk.models.centroid.CentroidPoint;
import com.valnetia.sdk.persistence.database.LocationDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stateful: c() judges each reading against the last accepted one, so results depend on call order
 * and every earlier call. Rejected readings never replace lastAccepted, but those rejected after basic
 * validation still enter the history.
 */
public final class LocationNoiseFilter {
	// recent readings that passed basic validation (at most 10)
	public Object history;
	// last accepted location
	public Object lastAccepted;

	// number of consecutive rejected readings
	public int consecutiveRejects = 0;
	// whether the device is considered to be moving
	public boolean moving = false;
	// number of consecutive high-speed ground readings
	public int highSpeedCount = 0;
	// whether runway mode is active
	public boolean runwayMode = false;

	public LocationNoiseFilter(Context context) {
		LocationDatabase.getLogInstance(context);
		history = new ArrayList<TimestampedLocation>();
	}

	/**
	 * history stays null with this constructor, so c() needs history set before any reading passes basic
	 * validation.
	 */
	public LocationNoiseFilter() {
	}

	// great-circle distance in meters (haversine formula)
	public static double a(Location from, Location to) {
		double lat1Rad, lat2Rad;
		lat1Rad = Math.toRadians(from.getLatitude());
		lat2Rad = Math.toRadians(to.getLatitude());

		double deltaLat, deltaLon;
		deltaLat = Math.toRadians(to.getLatitude() - from.getLatitude());
		deltaLon = Math.toRadians(to.getLongitude() - from.getLongitude());

		double haversine = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2) +
				Math.cos(lat1Rad) * Math.cos(lat2Rad) *
						Math.sin(deltaLon / 2) * Math.sin(deltaLon / 2);

		double angle = 2 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine));

		// Earth radius of 6,371,000 m. Example: 0.001 degrees of latitude along a meridian is
		// about 111 m.
		return 6371000 * angle;
	}

	public List b(
			ArrayList<CentroidPoint> centroids) {
		// Null, or two or fewer centroids, come back unchanged and never reach c(), leaving the
		// filter state untouched.
		if (centroids == null || centroids.size() <= 2) {
			return centroids;
		}
		ArrayList<CentroidPoint> filtered =
				new ArrayList<>();
		Iterator<CentroidPoint>
				iterator = centroids.iterator();
		while (iterator.hasNext()) {
			CentroidPoint centroid =
					iterator.next();
			Location location = new Location("centroid");
			location.setLatitude(centroid.latitude);
			location.setLongitude(centroid.longitude);
			// Centroid timestamps meet the 30 s staleness check against the current clock.
			location.setTime(centroid.timestamp);
			location.setAccuracy(centroid.accuracy);
			// Each call updates history, lastAccepted and the counters, so the list order matters and later
			// live readings are judged against these centroids.
			LocationFix result = c(
					location);
			if (result.available) {
				filtered.add(centroid);
			} else {
				SdkManager.log(
						6,
						"LocationNoiseFilter",
						"Filtered centroid coordinate: " +
								result.provider);
			}
		}

		// make sure we keep at least some centroids
		if (filtered.isEmpty()) {
			// When every centroid is older than 30 s this is the outcome, since each fails the
			// staleness check.
			return centroids;
		}

		return filtered;
	}

	@SuppressWarnings("unchecked")
	public LocationFix c(Location location) {
		if (location == null) {
			return new LocationFix(
					false,
					null,
					0.0,
					"Null location");
		}

		// validate coordinates
		boolean isValidCoordinates = true;
		String invalidReason = "Invalid coordinate range";

		// Only exactly 0,0 is caught; a point merely near it passes.
		if (location.getLatitude() == 0 && location.getLongitude() == 0) {
			// Exactly at null island is extremely unlikely
			isValidCoordinates = false;
			invalidReason = "Null island coordinates";
		} else if (Math.abs(location.getLatitude()) > 90 ||
				Math.abs(location.getLongitude()) > 180) {
			// invalid coordinate values
			isValidCoordinates = false;
		}

		LocationFix result;

		// Inside, an accuracy of 0 or less counts as missing and is rejected.
		if (isValidCoordinates) {
			// only check accuracy if coordinates are valid
			if (location.hasAccuracy() && !(location.getAccuracy() <= 0)) {
				// get max acceptable accuracy
				float maxAccuracy = 200.0f;

				if (location.getAccuracy() > maxAccuracy) {
					// accuracy exceeds maximum threshold
					result = new LocationFix(
							false,
							null,
							0.0,
							"Accuracy exceeds maximum: " +
									location.getAccuracy() + "m (max: " +
									maxAccuracy + "m)"
					);
				} else {
					// define accuracy thresholds based on motion state
					float accuracyThreshold = moving ? 100 : 35;

					// Stationary readings above 35 m stop here, so later steps see at most 35 m
					// unless moving is set, when the limit is 100 m.
					if (location.getAccuracy() > accuracyThreshold) {
						// poor accuracy
						result = new LocationFix(
								false,
								null,
								0.0,
								"Accuracy too poor: " +
										location.getAccuracy() +
										"m (threshold: " +
										accuracyThreshold + "m, motion: " +
										moving + ")"
						);
					} else {
						// check for stale locations
						long locationAge =
								System.currentTimeMillis() - location.getTime();
						// Age uses the device clock; a timestamp in the future gives a negative
						// age and passes.
						if (locationAge > 30000) { // 30 seconds
							result = new LocationFix(
									false,
									null,
									0.0,
									"Stale location: " + locationAge + "ms old");
						} else {
							// Accuracy here lies in (0, 100]. Example: 20 m gives 0.8; 95 m gives
							// 0.05, raised to the 0.1 floor.
							double confidence =
									1.0 - (location.getAccuracy() / 100.0f);
							confidence = Math.max(
									0.1,
									Math.min(
											1.0,
											confidence
									)
							);

							// passed basic validation
							result = new LocationFix(
									true,
									location,
									confidence,
									"Basic validation passed"
							);
						}
					}
				}
			} else {
				// missing accuracy information
				result = new LocationFix(
						false,
						null,
						0.0,
						"No accuracy information"
				);
			}
		} else {
			// invalid coordinates
			result = new LocationFix(
					false,
					null,
					0.0,
					invalidReason
			);
		}

		if (!result.available) {
			return result;
		}

		// Appended before the remaining checks, so a reading rejected below still shapes later
		// jitter, cluster and high-speed checks. Beyond 10 entries the oldest is dropped.
		TimestampedLocation timestamped = new TimestampedLocation(location);
		List<TimestampedLocation> locationHistory =
				(List<TimestampedLocation>) this.history;
		locationHistory.add(timestamped);
		while (locationHistory.size() > 10) {
			locationHistory.remove(0);
		}

		// The first accepted reading returns at once with the basic confidence and skips every
		// later check.
		if (this.lastAccepted == null) {
			this.lastAccepted = location;
			System.currentTimeMillis();
			return new LocationFix(
					true, location,
					result.accuracy, "First location");
		}

		LocationFix accuracyResult;

		if (locationHistory.size() < 2) {
			accuracyResult = new LocationFix(
					true, location, 1.0,
					"Insufficient data for accuracy degradation check");
		} else {
			// The 50 m bar exceeds the 35 m stationary limit, so this can reject only while moving is
			// set. Example: last 4 m, now 60 m, with a 150 m jump, is rejected.
			float locationAccuracy = location.getAccuracy();
			float lastAccuracy =
					((Location) this.lastAccepted).getAccuracy();

			// check for sudden accuracy degradation
			if (locationAccuracy > lastAccuracy * 10 && locationAccuracy > 50) {
				// check if this is also a sudden position change
				double distance = a(
						(Location) this.lastAccepted, location);

				if (distance > 100) {
					SdkManager.log(
							6,
							"LocationNoiseFilter",
							"Accuracy degradation filter: " +
									"Accuracy degraded from " +
									lastAccuracy + "m to " + locationAccuracy +
									"m with " + distance + "m jump");
					accuracyResult = new LocationFix(
							false,
							null,
							0.0,
							"Sudden accuracy degradation with" +
									" location jump");
				} else {
					// accuracy degradation without jump
					accuracyResult = new LocationFix(
							true,
							location,
							1.0,
							"No accuracy degradation detected");
				}
			} else {
				// normal conditions
				accuracyResult = new LocationFix(
						true,
						location,
						1.0,
						"No accuracy degradation detected");
			}

		}

		if (!accuracyResult.available) {
			// lastAccepted is left unchanged, so the next reading is measured against an older point over a
			// longer gap.
			consecutiveRejects++;
			return accuracyResult;
		}

		// check motion state for filter parameter adjustment
		if (this.lastAccepted != null) {
			double distance;
			distance = a(
					(Location) this.lastAccepted, location);
			long timeDiff = location.getTime() -
					((Location) this.lastAccepted).getTime();
			// Hysteresis: moving above 2 m/s, stationary below 0.5 m/s, unchanged in between.
			// Example: 30 m in 10 s is 3 m/s and sets moving.
			if (timeDiff > 0) {
				// calculate speed in m/s
				double speed = distance / (timeDiff / 1000.0);

				// consider in motion with sustained speed > 2.0 m/s
				if (!moving && speed > 2.0) {
					// This runs before the checks below, so a reading rejected later can still set
					// moving; a 20 m jump in 5 s (4 m/s) therefore skips the stationary stability
					// filter.
					moving = true;

					SdkManager.log(
							6,
							"LocationNoiseFilter",
							"Motion state: Started moving (speed: " +
									speed + " m/s)");
				}
				// consider stationary if speed drops below 0.5 m/s
				else if (moving && speed < 0.5) {
					moving = false;

					SdkManager.log(
							6,
							"LocationNoiseFilter",
							"Motion state: Stopped moving (speed: " +
									speed + " m/s)");
				}
			}
		}

		// 4. enhanced speed filtering with runway consideration
		LocationFix speedResult;

		// check if we have a last location to calculate speed
		if (this.lastAccepted == null) {
			// no previous location, pass this one
			speedResult = new LocationFix(
					true,
					location,
					1.0,
					"No previous location for speed check");
		} else {
			// calculate speed between current and last location
			double distance = a(
					(Location) this.lastAccepted, location);

			long timeDiff = location.getTime() -
					((Location) this.lastAccepted).getTime();

			// Timestamps equal to or earlier than lastAccepted are rejected here; under 1 s apart the reading
			// passes whatever the distance.
			if (timeDiff <= 0) {
				// invalid time difference
				speedResult = new LocationFix(
						false,
						null,
						0.0,
						"Invalid time sequence");
			} else if (timeDiff < 1000) {
				// less than 1 second between points - too small to calculate reliable speed
				speedResult = new LocationFix(
						true,
						location,
						1.0,
						"Time delta too small for reliable speed calculation"
				);
			} else {
				// calculate speed in m/s
				double speedMps = (distance / (timeDiff / 1000.0));

				// factor accuracy into speed calculation
				float currentAccuracy = ((Location) this.lastAccepted).getAccuracy();
				float newAccuracy = location.getAccuracy();
				// Sum of both accuracies; below 20 m counts as good, otherwise the limit is
				// widened by 1.5 below.
				float combinedAccuracy = currentAccuracy + newAccuracy;

				// determine speed thresholds based on accuracy
				boolean goodAccuracy = combinedAccuracy < 20.0f;

				// define reasonable maximum speeds (in m/s)
				double defaultMaxSpeed = 15.0; // 54 km/h - standard limit
				double transportMaxSpeed = 50.0; // 180 km/h - for rail/highway
				double highSpeedGroundMaxSpeed = 150.0; // 540 km/h - high-speed ground transport
				double flightMaxSpeed = 300.0; // 1080 km/h - high altitude flight

				// runway/taxiing detection - aircraft moving on the ground at higher speeds
				boolean possibleRunway = false;
				// highSpeedCount counts consecutive readings at 60 m/s or more with altitude absent or at most
				// 500 m, and any other reading reaching here resets it. It changes before the
				// limit check, so rejected readings count too.
				double runwayMaxSpeed = 120.0; // 432 km/h - maximum ground speed

				// track sustained high-speed movement
				if (speedMps >= 60.0 &&
						(!location.hasAltitude() ||
								location.getAltitude() <= 500)) {
					// increment counter for sustained high-speed movement
					this.highSpeedCount++;

					// activate runway mode if we detect sustained high-speed ground movement
					if (this.highSpeedCount >= 3 && !this.runwayMode) {
						// Three such readings in a row enter runway mode; only a reading below 30
						// m/s clears it.
						this.runwayMode = true;

						SdkManager.log(
								6,
								"LocationNoiseFilter",
								"Runway detection: Entered runway mode " +
										"(speed: " + speedMps + " m/s, readings: " + this.highSpeedCount + ")");

					}
				} else {
					if (this.highSpeedCount > 0) {
						SdkManager.log(
								6,
								"LocationNoiseFilter",
								"Runway detection: Reset high-speed counter " +
										"(speed: " + speedMps + " m/s)");
					}
					// reset counter when speed drops below threshold
					this.highSpeedCount = 0;

					// deactivate runway mode when speed drops substantially
					if (this.runwayMode && speedMps < 30.0) {
						this.runwayMode = false;

						SdkManager.log(
								6,
								"LocationNoiseFilter",
								"Runway detection: Exited runway mode " +
										"(speed: " + speedMps + " m/s)");
					}
				}


				// select appropriate speed threshold
				double effectiveMaxSpeed;

				// decision criteria for speed threshold:
				// 1. standard vehicle speed range (5-50 m/s) - use transport speed
				// 2. in motion - use transport speed
				if (speedMps > 5.0 && speedMps <= 50.0 || moving) {
					// within normal vehicle speeds or already in motion
					effectiveMaxSpeed = transportMaxSpeed;
				} else {
					// default case - use standard max speed
					effectiveMaxSpeed = defaultMaxSpeed;
				}

				// Overrides the band choice above: over 2000 m altitude the limit is 300 m/s. In
				// that choice && binds before ||, so while moving the base is 50 m/s at any speed;
				// otherwise 50 only for 5-50 m/s, else 15.
				if (location.hasAltitude() && location.getAltitude() > 2000) {
					// reasonable flight speed is between 60-300 m/s depending on aircraft type
					// for simplicity, we'll use higher threshold if clearly in flight
					SdkManager.log(
							6,
							"LocationNoiseFilter",
							"High altitude flight detected: " +
									speedMps + " " +
									"m/s at " + location.getAltitude() +
									"m altitude");
					effectiveMaxSpeed = flightMaxSpeed;
				} else {
					// checking for a plausible runway at ground-level speeds of 60-120 m/s:
					// 1. already in runway mode (high counter) OR
					// 2. consistent bearing (in a straight line) with recent readings
					if (!(speedMps < 60.0) && !(speedMps > 120.0) &&
							(!location.hasAltitude() ||
									!(location.getAltitude() > 500))) {
						// Runway covers 60-120 m/s inclusive at unknown or at most 500 m altitude,
						// through highSpeedCount of 3 or more, or a bearing change under 30 degrees from lastAccepted with
						// three or more history entries.
						if (this.highSpeedCount >= 3) {
							possibleRunway = true;
						} else if (locationHistory.size() >= 3 &&
								((Location) this.lastAccepted).hasBearing() && location.hasBearing()) {
							// consistent bearing check if we have enough history
							double lastBearing = ((Location) this.lastAccepted).getBearing();
							double bearingDiff =
									Math.abs(
											location.getBearing() - lastBearing);

							// normalize to 0-180 range
							if (bearingDiff > 180) {
								// Example: bearings of 350 and 10 degrees differ by 340, folded to
								// 20.
								bearingDiff = 360 - bearingDiff;
							}

							// if bearing is consistent (within 30 degrees), likely a runway
							possibleRunway = (bearingDiff < 30);
						}
					}

					// Exactly 60 m/s without runway misses the next band and keeps the base limit
					// of 15 or 50.
					if (possibleRunway) {
						SdkManager.log(
								6,
								"LocationNoiseFilter",
								"Runway detection: Allowing high speed " +
										speedMps + " m/s (runway mode)");
						effectiveMaxSpeed = runwayMaxSpeed;
					} else if (speedMps > 60.0 && speedMps <= 150.0) {
						// check for sustained high-speed ground movement pattern
						// this could be a car on a fast highway or a train
						if (locationHistory.size() >= 2) {
							boolean consistentBearing = false;
							if (((Location) this.lastAccepted).hasBearing() && location.hasBearing()) {
								double bearingDiff = Math.abs(location.getBearing() -
										((Location) this.lastAccepted).getBearing());

								// normalize to 0-180 range
								if (bearingDiff > 180) {
									bearingDiff = 360 - bearingDiff;
								}
								consistentBearing = bearingDiff < 45;
							}

							boolean consistentHighSpeed = false;
							if (!consistentBearing) {
								// count recent segments showing high-speed movement
								int startIndex = Math.max(
										0,
										locationHistory.size() - 3);
								int highSpeedReadings = 0;

								// With more than three entries this checks three segments, the
								// newest ending at the current reading; with exactly three, only
								// two. Example: 100 m in 2 s is 50 m/s and counts.
								for (int i = startIndex; i < locationHistory.size(); i++) {
									TimestampedLocation loc = locationHistory.get(i);
									if (i > 0) {
										TimestampedLocation prevLoc =
												locationHistory.get(i - 1);
										double segmentDist = a(
												prevLoc.location, loc.location);
										long segmentTime =
												loc.timestamp - prevLoc.timestamp;

										// Segments with zero or negative time are skipped, not
										// counted.
										if (segmentTime > 0) {
											double segmentSpeed = segmentDist / (segmentTime / 1000.0);
											if (segmentSpeed > 30) { // > 108 km/h
												highSpeedReadings++;
											}
										}
									}
								}

								// need at least 2 high-speed segments
								consistentHighSpeed = highSpeedReadings >= 2;
							}

							// if we have good evidence of sustained high-speed movement
							if (consistentBearing || consistentHighSpeed) {
								// consistent bearing suggests not erratic movement (like taxiing)
								// it's more likely to be ground transport at high speed
								SdkManager.log(
										6,
										"LocationNoiseFilter",
										"High-speed ground transport detected: " +
												speedMps + " m/s");
								effectiveMaxSpeed = highSpeedGroundMaxSpeed;
							} else {
								// fallback to transport limit for unclear cases
								effectiveMaxSpeed = transportMaxSpeed;
							}
						} else {
							effectiveMaxSpeed = transportMaxSpeed;
						}
					}
				}

				// with poor accuracy, allow higher speeds before rejecting
				if (!goodAccuracy && speedMps <= effectiveMaxSpeed * 1.5) {
					// Checked before the plain limit. Example: a limit of 15 passes up to 22.5 m/s
					// when combined accuracy is 20 m or more.
					SdkManager.log(
							6,
							"LocationNoiseFilter",
							"Speed check: Allowing higher speed " +
									speedMps + " m/s due to poor accuracy (combined: " +
									combinedAccuracy + "m)");
					speedResult = new LocationFix(
							true,
							location,
							0.8,
							"Speed check passed with accuracy consideration"
					);
				} else if (speedMps > effectiveMaxSpeed) {
					// excessive speed - reject
					SdkManager.log(
							6,
							"LocationNoiseFilter",
							"Speed filter: " +
									"Rejecting location with speed " +
									speedMps + " m/s (max: " +
									effectiveMaxSpeed + ", accuracy: " +
									combinedAccuracy + "m)");
					speedResult = new LocationFix(
							false,
							null,
							0.0,
							"Excessive speed: " + speedMps + " m/s");
				} else {
					// acceptable speed
					speedResult = new LocationFix(
							true,
							location,
							1.0,
							"Speed check passed (mode adaptive)");
				}
			}
		}

		if (!speedResult.available) {
			// update consecutive rejects
			consecutiveRejects++;
			return speedResult;
		}

		// 5. jitter detection
		LocationFix jitterResult;

		// The history already ends with the current reading, so the last three are two earlier
		// entries and this one.
		if (locationHistory.size() < 3) {
			// need at least 3 readings to detect jitter
			jitterResult = new LocationFix(
					true,
					location,
					1.0,
					"Insufficient readings for jitter check");
		} else {
			// analyze last 3 readings for jitter pattern
			List<TimestampedLocation> lastFew = locationHistory.subList(
					Math.max(
							0,
							locationHistory.size() - 3),
					locationHistory.size());

			if (lastFew.size() < 3) {
				// not enough readings
				jitterResult = new LocationFix(
						true,
						location,
						1.0,
						"Not enough readings");
			} else {
				// calculate distance between first and second readings
				double d1 = a(
						lastFew.get(0).location, lastFew.get(1).location);

				// calculate distance between second and current readings
				double d2 = a(
						lastFew.get(1).location, location);

				// calculate direct distance between first and current readings
				double d3 = a(
						lastFew.get(0).location, location);

				// detect jitter pattern - points bouncing back and forth
				// if the triangle inequality is violated significantly
				if (d3 < d1 * 0.3 && d3 < d2 * 0.3 &&
						d1 > 10 && d2 > 10 && d3 < 15) {
					// jitter detected: d3 is much smaller than d1 and d2
					SdkManager.log(
							6,
							"LocationNoiseFilter",
							"Jitter filter: " +
									"Detected jitter pattern, distances: " +
									d1 + ", " + d2 + ", " + d3);
					// Example: 20 m out, 20 m back, ending 5 m from the start: 5 is under 6, both
					// legs exceed 10, 5 is under 15, so rejected.
					jitterResult = new LocationFix(
							false,
							null,
							0.0,
							"Jitter pattern detected");
				} else {
					// no jitter detected
					jitterResult = new LocationFix(
							true,
							location,
							1.0,
							"No jitter detected");
				}
			}
		}

		if (!jitterResult.available) {
			// update consecutive rejects
			consecutiveRejects++;
			return jitterResult;
		}

		// 6. noise cluster detection
		LocationFix clusterResult;

		// The window of five includes the current reading at distance 0, so it always counts
		// itself and pulls the average down.
		if (locationHistory.size() < 5) {
			// need sufficient history to detect clusters
			clusterResult = new LocationFix(
					true,
					location,
					1.0,
					"Insufficient readings " +
							"for cluster analysis");
		} else {
			// look for multiple readings clustered in a small area
			// but where the current position is significantly different
			double radius = 30.0;

			int clusterSize = 0;
			double totalDistance = 0;

			// check recent readings for clustering
			int startIndex = Math.max(0, locationHistory.size() - 5);

			for (int i = startIndex; i < locationHistory.size(); i++) {
				TimestampedLocation loc = locationHistory.get(i);
				double distance = a(loc.location, location);

				// if this reading is within the cluster radius
				if (distance < radius) {
					clusterSize++;
					totalDistance += distance;
				}
			}

			// if multiple readings are clustered together but the current reading
			// is significantly farther from the previous reading,
			// it's likely noise
			if (clusterSize >= 3) {
				// Rejects when at least three of the last five lie within 30 m of this reading,
				// averaging under 10 m, while lastAccepted is over 50 m away. Example: distances 0, 4 and 8
				// average 4.
				double avgDistance = totalDistance / clusterSize;
				double lastToCurrentDistance =
						a(
								(Location) this.lastAccepted,
								location);

				// if we have a cluster but a jump, it's suspicious
				if (lastToCurrentDistance > 50 && avgDistance < 10) {
					SdkManager.log(
							6,
							"LocationNoiseFilter",
							"Noise cluster detected: " +
									clusterSize + " readings within " +
									radius + "m, avg distance: " +
									avgDistance);
					clusterResult = new LocationFix(
							false, null, 0.0,
							"Part of noise cluster");
				} else {
					clusterResult = new LocationFix(true, location, 1.0, "Not part of noise cluster");
				}
			} else {
				clusterResult = new LocationFix(true, location, 1.0,
						"Not part of noise cluster");
			}
		}

		if (!clusterResult.available) {
			// Update consecutive rejects
			consecutiveRejects++;
			return clusterResult;
		}

		// 7. stability filter
		LocationFix stabilityResult;

		// Runs only while stationary; as stationary readings over 35 m were rejected earlier, the
		// second rule covers accuracy over 25 m up to 35 m.
		if (locationHistory.size() < 3) {
			// need sufficient history for stability check
			stabilityResult = new LocationFix(
					true,
					location,
					1.0,
					"Insufficient readings for stability check");
		} else if (!moving) {
			// if not in motion, check for stable point consistency
			double currentDistance = a((Location) this.lastAccepted, location);

			// check for significant jump while stationary
			if (currentDistance > 15 && location.getAccuracy() > 10) {
				// significant jump while stationary with mediocre accuracy
				SdkManager.log(
						6,
						"LocationNoiseFilter",
						"Stability filter: " +
								"Rejecting large jump while stationary: " +
								currentDistance + "m with accuracy " +
								location.getAccuracy());
				stabilityResult = new LocationFix(
						false,
						null,
						0.0,
						"Large jump while stationary");
			} else if (currentDistance < 3 && location.getAccuracy() > 25) {
				// Points are very close but with poor accuracy - we might be stuck in a stop
				SdkManager.log(
						6,
						"LocationNoiseFilter",
						"Stability filter: " +
								"Rejecting continuous stop point with poor accuracy: " +
								location.getAccuracy() + "m");
				stabilityResult = new LocationFix(false, null, 0.0,
						"Continuous stop point with poor accuracy");
			} else {
				// stable positioning behavior
				stabilityResult = new LocationFix(true, location, 1.0,
						"Stability check passed");
			}
		} else {
			// no stability check while in motion
			stabilityResult = new LocationFix(true, location, 1.0,
					"Stability check passed");
		}

		if (!stabilityResult.available) {
			// Update consecutive rejects
			consecutiveRejects++;
			return stabilityResult;
		}

		// all checks passed, update the last valid location and reset reject counter
		int priorRejects = consecutiveRejects;
		consecutiveRejects = 0;

		// 8. spatial smoothing
		// apply light spatial smoothing to the location when stationary
		Location smoothedLocation = location;

		// only apply smoothing if stationary
		if (this.lastAccepted != null && !moving) {
			// Weight on the new reading is 10/accuracy clamped to 0.3-0.7. Example: 5 m gives 0.7,
			// 20 m gives 0.5, 35 m gives 0.3.
			double distance = a((Location) this.lastAccepted, location);

			// only smooth if movement is small (likely random jitter)
			if (distance < 10) {
				// calculate smoothing factor based on accuracy
				// higher accuracy = less smoothing
				double smoothingFactor = Math.min(0.7,
						Math.max(0.3,
								1.0 / location.getAccuracy() * 10));

				// apply simple smoothing - weighted average between last and current
				double newLat = (((Location) this.lastAccepted).getLatitude() *
						(1 - smoothingFactor)) +
						(location.getLatitude() *
								smoothingFactor);

				double newLng = (((Location) this.lastAccepted).getLongitude() *
						(1 - smoothingFactor)) +
						(location.getLongitude() *
								smoothingFactor);

				// create smoothed location
				smoothedLocation = new Location(location.getProvider());
				// Only provider, position, time, accuracy, speed, bearing and altitude carry over;
				// other fields of the reading are dropped.
				smoothedLocation.setLatitude(newLat);
				smoothedLocation.setLongitude(newLng);
				smoothedLocation.setTime(location.getTime());
				smoothedLocation.setAccuracy(location.getAccuracy());

				// copy other attributes
				if (location.hasSpeed()) {
					smoothedLocation.setSpeed(location.getSpeed());
				}
				if (location.hasBearing()) {
					smoothedLocation.setBearing(location.getBearing());
				}
				if (location.hasAltitude()) {
					smoothedLocation.setAltitude(location.getAltitude());
				}

				SdkManager.log(
						6,
						"LocationNoiseFilter",
						"Applied smoothing: " +
								"distance=" + distance +
								"m, weight=" + smoothingFactor);
			}
		}

		// lastAccepted takes the smoothed point while the history holds the raw one, so later distance, speed
		// and degradation checks compare against the smoothed position.
		this.lastAccepted = smoothedLocation;
		System.currentTimeMillis();

		// calculate confidence with our additional factors
		double confidence = result.accuracy;

		// boost confidence if we've had a clean run of valid readings
		if (priorRejects == 0) {
			confidence = Math.min(1.0, confidence + 0.1);
		}

		// reduce confidence if we've had problematic readings
		if (priorRejects > 2) {
			confidence = Math.max(0.1, confidence - 0.2);
		}

		// adjust for special filtering cases
		if (smoothedLocation.getAccuracy() < 10.0f) {
			// Example: 5 m accuracy starts at 0.95 and ends capped at 1.0.
			confidence = Math.min(1.0, confidence + 0.15);
		}

		return new LocationFix(
				true,
				smoothedLocation,
				confidence,
				"Passed all filters"
		);
	}
}
