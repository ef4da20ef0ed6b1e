/*
 * Immutable ConfigValue holding 22 location-request settings. The primitive constructor stores
 * values as given, while the boxed constructor replaces each null with a fixed default.
 * withStartTime copies a config with only startTimeMs changed. equals and hashCode cover every
 * field, so adding or removing a field must reach both constructors, withStartTime, equals and
 * hashCode in the same order. Because the default startTimeMs is the current clock, two configs
 * built from all nulls are equal only if created in the same millisecond.
 */
package de.pellatec.truth;

public final class LocationRequestConfig implements ConfigValue {
    /**
     * Defaults to 3600000 when the boxed constructor gets null; neither constructor checks ranges,
     * so zero or negative values are stored as given.
     */
    public final long sessionDurationMs;
    public final long maxAgeMs;
    public final long refreshIntervalMs;
    public final long idleIntervalMs;
    public final long timeoutMs;
    public final long retentionMs;
    public final long shortIntervalMs;
    /**
     * Defaults to 10950000, the same as intervalMs, but the two are separate fields and may differ
     * when given explicitly.
     */
    public final long backoffMs;
    /**
     * Defaults to 102; it is compared and hashed as a plain int.
     */
    public final int priority;
    /**
     * Defaults to 1000.0f like distanceMeters; float fields go through Float.compare, so NaN
     * equals NaN and 0.0f differs from -0.0f.
     */
    public final float minDistanceMeters;
    public final long expirationMs;
    /**
     * Defaults to System.currentTimeMillis() at construction; withStartTime varies only this
     * field.
     */
    public final long startTimeMs;
    /**
     * Defaults to true, while oneShot defaults to false.
     */
    public final boolean enabled;
    public final long waitTimeMs;
    public final boolean oneShot;
    /**
     * Defaults to 15552000000, the only fixed default beyond int range, so its Long.hashCode mixes
     * the high and low 32 bits.
     */
    public final long historyRetentionMs;
    public final long cacheDurationMs;
    public final float distanceMeters;
    /**
     * Defaults to 250.0f.
     */
    public final float accuracyMeters;
    public final long intervalMs;
    public final long maxDurationMs;
    /**
     * Defaults to 15.
     */
    public final int maxRetries;

    public LocationRequestConfig(long sessionDurationMs, long maxAgeMs, long refreshIntervalMs, long idleIntervalMs,
            long timeoutMs, long retentionMs, long shortIntervalMs, long backoffMs, int priority,
            float minDistanceMeters, long expirationMs, long startTimeMs, boolean enabled, long waitTimeMs,
            boolean oneShot, long historyRetentionMs, long cacheDurationMs, float distanceMeters,
            float accuracyMeters, long intervalMs, long maxDurationMs, int maxRetries) {
        this.sessionDurationMs = sessionDurationMs;
        this.maxAgeMs = maxAgeMs;
        this.refreshIntervalMs = refreshIntervalMs;
        this.idleIntervalMs = idleIntervalMs;
        this.timeoutMs = timeoutMs;
        this.retentionMs = retentionMs;
        this.shortIntervalMs = shortIntervalMs;
        this.backoffMs = backoffMs;
        this.priority = priority;
        this.minDistanceMeters = minDistanceMeters;
        this.expirationMs = expirationMs;
        this.startTimeMs = startTimeMs;
        this.enabled = enabled;
        this.waitTimeMs = waitTimeMs;
        this.oneShot = oneShot;
        this.historyRetentionMs = historyRetentionMs;
        this.cacheDurationMs = cacheDurationMs;
        this.distanceMeters = distanceMeters;
        this.accuracyMeters = accuracyMeters;
        this.intervalMs = intervalMs;
        this.maxDurationMs = maxDurationMs;
        this.maxRetries = maxRetries;
    }

    // Uses the default value for every null argument.
    public LocationRequestConfig(Long sessionDurationMs, Long maxAgeMs, Long refreshIntervalMs, Long idleIntervalMs,
            Long timeoutMs, Long retentionMs, Long shortIntervalMs, Long backoffMs, Integer priority,
            Float minDistanceMeters, Long expirationMs, Long startTimeMs, Boolean enabled, Long waitTimeMs,
            Boolean oneShot, Long historyRetentionMs, Long cacheDurationMs, Float distanceMeters,
            Float accuracyMeters, Long intervalMs, Long maxDurationMs, Integer maxRetries) {
        // Worked example: all nulls give sessionDurationMs 3600000, priority 102, enabled true,
        // oneShot false, maxRetries 15 and startTimeMs equal to the clock at this call; a non-null
        // argument is unboxed unchanged, even when it is 0 or negative.
        this(sessionDurationMs != null ? sessionDurationMs.longValue() : 3600000L,
                maxAgeMs != null ? maxAgeMs.longValue() : 259200000L,
                refreshIntervalMs != null ? refreshIntervalMs.longValue() : 1800000L,
                idleIntervalMs != null ? idleIntervalMs.longValue() : 10800000L,
                timeoutMs != null ? timeoutMs.longValue() : 3550000L,
                retentionMs != null ? retentionMs.longValue() : 61200000L,
                shortIntervalMs != null ? shortIntervalMs.longValue() : 180000L,
                backoffMs != null ? backoffMs.longValue() : 10950000L,
                priority != null ? priority.intValue() : 102,
                minDistanceMeters != null ? minDistanceMeters.floatValue() : 1000.0f,
                expirationMs != null ? expirationMs.longValue() : 10000L,
                startTimeMs != null ? startTimeMs.longValue() : System.currentTimeMillis(),
                enabled != null ? enabled.booleanValue() : true,
                waitTimeMs != null ? waitTimeMs.longValue() : 120000L,
                oneShot != null ? oneShot.booleanValue() : false,
                historyRetentionMs != null ? historyRetentionMs.longValue() : 15552000000L,
                cacheDurationMs != null ? cacheDurationMs.longValue() : 21600000L,
                distanceMeters != null ? distanceMeters.floatValue() : 1000.0f,
                accuracyMeters != null ? accuracyMeters.floatValue() : 250.0f,
                intervalMs != null ? intervalMs.longValue() : 10950000L,
                maxDurationMs != null ? maxDurationMs.longValue() : 50000000L,
                maxRetries != null ? maxRetries.intValue() : 15);
    }

    /**
     * Copies every field from config except startTimeMs, which takes the argument; a null config
     * throws NullPointerException on the first field read.
     */
    public static LocationRequestConfig withStartTime(LocationRequestConfig config, long startTimeMs) {
        return new LocationRequestConfig(config.sessionDurationMs, config.maxAgeMs, config.refreshIntervalMs,
                config.idleIntervalMs, config.timeoutMs, config.retentionMs, config.shortIntervalMs, config.backoffMs,
                config.priority, config.minDistanceMeters, config.expirationMs, startTimeMs, config.enabled,
                config.waitTimeMs, config.oneShot, config.historyRetentionMs, config.cacheDurationMs,
                config.distanceMeters, config.accuracyMeters, config.intervalMs, config.maxDurationMs,
                config.maxRetries);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocationRequestConfig)) {
            return false;
        }
        LocationRequestConfig locationRequestConfig = (LocationRequestConfig) other;
        // Exact comparison of all 22 fields; floats use Float.compare to stay consistent with the
        // floatToIntBits hashing below.
        if (this.sessionDurationMs != locationRequestConfig.sessionDurationMs || this.maxAgeMs != locationRequestConfig.maxAgeMs || this.refreshIntervalMs != locationRequestConfig.refreshIntervalMs || this.idleIntervalMs != locationRequestConfig.idleIntervalMs || this.timeoutMs != locationRequestConfig.timeoutMs || this.retentionMs != locationRequestConfig.retentionMs || this.shortIntervalMs != locationRequestConfig.shortIntervalMs || this.backoffMs != locationRequestConfig.backoffMs || this.priority != locationRequestConfig.priority || Float.compare(this.minDistanceMeters, locationRequestConfig.minDistanceMeters) != 0 || this.expirationMs != locationRequestConfig.expirationMs || this.startTimeMs != locationRequestConfig.startTimeMs || this.enabled != locationRequestConfig.enabled || this.waitTimeMs != locationRequestConfig.waitTimeMs || this.oneShot != locationRequestConfig.oneShot || this.historyRetentionMs != locationRequestConfig.historyRetentionMs || this.cacheDurationMs != locationRequestConfig.cacheDurationMs || Float.compare(this.distanceMeters, locationRequestConfig.distanceMeters) != 0 || Float.compare(this.accuracyMeters, locationRequestConfig.accuracyMeters) != 0 || this.intervalMs != locationRequestConfig.intervalMs || this.maxDurationMs != locationRequestConfig.maxDurationMs || this.maxRetries != locationRequestConfig.maxRetries) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31; Long.hashCode(v) is (int)(v ^
        // (v >>> 32)), so for 3600000, which fits in 32 bits, it is 3600000 itself.
        int result = Long.hashCode(this.sessionDurationMs);
        result = result * 31 + Long.hashCode(this.maxAgeMs);
        result = result * 31 + Long.hashCode(this.refreshIntervalMs);
        result = result * 31 + Long.hashCode(this.idleIntervalMs);
        result = result * 31 + Long.hashCode(this.timeoutMs);
        result = result * 31 + Long.hashCode(this.retentionMs);
        result = result * 31 + Long.hashCode(this.shortIntervalMs);
        result = result * 31 + Long.hashCode(this.backoffMs);
        result = result * 31 + this.priority;
        // floatToIntBits keeps hashCode consistent with Float.compare in equals: NaN values hash
        // alike, and 0.0f and -0.0f hash apart.
        result = result * 31 + Float.floatToIntBits(this.minDistanceMeters);
        result = result * 31 + Long.hashCode(this.expirationMs);
        result = result * 31 + Long.hashCode(this.startTimeMs);
        result = result * 31 + Boolean.hashCode(this.enabled);
        result = result * 31 + Long.hashCode(this.waitTimeMs);
        result = result * 31 + Boolean.hashCode(this.oneShot);
        result = result * 31 + Long.hashCode(this.historyRetentionMs);
        result = result * 31 + Long.hashCode(this.cacheDurationMs);
        result = result * 31 + Float.floatToIntBits(this.distanceMeters);
        result = result * 31 + Float.floatToIntBits(this.accuracyMeters);
        result = result * 31 + Long.hashCode(this.intervalMs);
        result = result * 31 + Long.hashCode(this.maxDurationMs);
        return result * 31 + this.maxRetries;
    }
}
