/*
 * Chooses a distance filter value from the tracking mode stored in a PreferenceStore.
 * computeDistanceFilter pushes each speed into the static recentSpeeds list, which mirrors the
 * newest five entries of the static sampleHistory map. Once five are held, it passes their average
 * to distanceFilterFor's per-mode tables, and all callers share this one history. Two helpers turn
 * mode and motion-state codes into labels.
 */
package com.valnetia.sdk.models;

import android.location.Location;

import com.valnetia.sdk.persistence.PreferenceStore;

public abstract class DistanceFilters {
    /**
     * Keyed by the milliseconds of each add; LruMap caps it at 100 entries, and two samples in one
     * millisecond share a key.
     */
    public static final LruMap sampleHistory = new LruMap(101, 0.75f, true);
    public static final RecentSpeedList recentSpeeds = new RecentSpeedList();

    /**
     * ACTIVE values are half of BALANCED and PASSIVE values are double, e.g. mode 1 with 45 falls
     * in 31–50 and yields 200. A negative input or a mode outside 0–3 gives 50.
     */
    public static int distanceFilterFor(final PreferenceStore persistence, final long elapsedSeconds) {
        if(persistence.getType() == 2) {
            // ACTIVE
            if(elapsedSeconds >= 0 && elapsedSeconds <= 10) {
                return 25;
            } else if(elapsedSeconds >= 11 && elapsedSeconds <= 20) {
                return 50;
            } else if(elapsedSeconds >= 21 && elapsedSeconds <= 30) {
                return 75;
            } else if(elapsedSeconds >= 31 && elapsedSeconds <= 50) {
                return 100;
            } else if(elapsedSeconds >= 51 && elapsedSeconds <= 70) {
                return 125;
            } else if(elapsedSeconds >= 71 && elapsedSeconds <= 100) {
                return 175;
            } else if (elapsedSeconds >= 101) {
                    return 250;
            }
        } else if(persistence.getType() == 1) {
            // BALANCED
            if(elapsedSeconds >= 0 && elapsedSeconds <= 10) {
                return 50;
            } else if(elapsedSeconds >= 11 && elapsedSeconds <= 20) {
                return 100;
            } else if(elapsedSeconds >= 21 && elapsedSeconds <= 30) {
                return 150;
            } else if(elapsedSeconds >= 31 && elapsedSeconds <= 50) {
                return 200;
            } else if(elapsedSeconds >= 51 && elapsedSeconds <= 70) {
                return 250;
            } else if(elapsedSeconds >= 71 && elapsedSeconds <= 100) {
                return 350;
            } else if(elapsedSeconds >= 101){
                return 500;
            }
        } else if(persistence.getType() == 0){
            // PASSIVE
            if(elapsedSeconds >= 0 && elapsedSeconds <= 10) {
                return 100;
            } else if(elapsedSeconds >= 11 && elapsedSeconds <= 20) {
                return 200;
            } else if(elapsedSeconds >= 21 && elapsedSeconds <= 30) {
                return 300;
            } else if(elapsedSeconds >= 31 && elapsedSeconds <= 50) {
                return 400;
            } else if(elapsedSeconds >= 51 && elapsedSeconds <= 70) {
                return 500;
            } else if(elapsedSeconds >= 71 && elapsedSeconds <= 100) {
                return 700;
            } else if(elapsedSeconds >= 101) {
                return 1000;
            }
        }
        else if(persistence.getType() == 3) {
            // Custom mode returns the stored distanceFilter integer instead of a table value.
            return ((PreferenceStore) persistence.delegate).getInt2("distanceFilter");
        }
        return 50;
    }

    public static int computeDistanceFilter(final PreferenceStore persistence,
                                            final Location currentLocation,
                                            final int speed) {
        try {
            final Location lastLocation = persistence.getLastLocation();
            // A stored location of exactly 0,0 counts as none: the speed is not recorded and 50 is
            // returned.
            if(lastLocation.getLatitude() != 0 || lastLocation.getLongitude() != 0) {
                final long elapsedSeconds =
                        (currentLocation.getTime() - lastLocation.getTime()) / 1000;
                // A gap of exactly 60 seconds, or a negative one, matches neither branch and
                // leaves the list as it is.
                if(elapsedSeconds >= 0 && elapsedSeconds < 60) {
                    recentSpeeds.add(speed);
                    if(recentSpeeds.size() >= 5) {
                        final int avgSpeed;
                        if(recentSpeeds != null && !recentSpeeds.isEmpty()) {
                            final int count = recentSpeeds.size();
                            int sum = 0;
                            for(int i = 0; i < recentSpeeds.size(); i++) {
                                sum += recentSpeeds.get(i);
                            }
                            // Speeds 10, 12, 14, 11 and 13 sum to 60 and average 12, which in
                            // ACTIVE mode falls in 11–20 and gives 50.
                            avgSpeed = sum / Math.max(count, 1);
                        } else {
                            avgSpeed = 0;
                        }
                        if(avgSpeed > 0) {
                            // Only this list drops the entry; sampleHistory keeps it, so the next
                            // add rebuilds five from history.
                            recentSpeeds.remove(0); // remove oldest
                            return distanceFilterFor(persistence, avgSpeed);
                        }
                    }
                } else if(elapsedSeconds > 60) {
                    // A gap over a minute drops every sample, here and in sampleHistory, then
                    // starts afresh with this speed.
                    recentSpeeds.clear();
                    recentSpeeds.add(speed);
                }
            }
        } catch(Exception e) {
            return 50;
        }
        return 50;
    }

    /**
     * Uses the same codes as distanceFilterFor; any value outside 0–3 reads as manual.
     */
    public static String trackingModeName(int type) {
        switch(type) {
            case 0: return "passive";
            case 1: return "balanced";
            case 2: return "active";
            case 3: return "custom";
            default: return "manual";
        }
    }

    public static String motionStateName(int state) {
        switch (state) {
            case 2: return "Moving";
            case 3: return "Open";
            default: return "Stop";
        }
    }
}
