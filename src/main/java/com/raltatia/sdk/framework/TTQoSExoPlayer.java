/*
 * Runs a video playback quality test on ExoPlayer against a DASH manifest and turns the player's
 * load, format, buffering and error callbacks into per-track and per-period records. The
 * constructor probes which ExoPlayer API generation is on the classpath and stores it in
 * exoVersionIndex. startTest uses that value to build the player, media source and analytics
 * listener, then starts playback. The listener forwards every callback to static handlers that
 * change the shared fields: load starts and completions build TrackRecords, downstream format
 * changes open PeriodRecords, and the idle or ended state folds completed tracks into periods
 * before shutdownPlayer hands errorCode to the callback. StallDetector polls the position every
 * 500 ms once the player is ready, and for live runs it stops playback after thresholdMs.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.a1;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.b2;
import com.google.android.exoplayer2.l1;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.p;
import com.google.android.exoplayer2.source.s;
import com.google.android.exoplayer2.source.v;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.r;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x;
import com.raltatia.NetworkConfig;
import com.raltatia.NetworkType;
import com.raltatia.LogLevel;
import com.raltatia.Logger;
import com.raltatia.MediaSourceBuilder;
import com.raltatia.PeriodRecord;
import com.raltatia.PlaybackError;
import com.raltatia.TrackRecord;
import com.raltatia.TestConfig;
import com.raltatia.TimeUtils;
import com.raltatia.EventLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.velrolia.klara.common.Preconditions;

/**
 * Fields used here but not declared here, such as errorCode, handler, running, durationMs,
 * thresholdMs, playStartMs and bufferingEvents, come from BaseVideoTest, so their starting values
 * and any other writers live there.
 */
public final class TTQoSExoPlayer extends BaseVideoTest {
    /**
     * Holds either inline DASH XML text or a URI string; startTest checks for the substring xml
     * version=" to decide which one it is.
     */
    public final String manifest;
    /**
     * True only for test types 7, 8, 9 and 12. It switches the position arithmetic in
     * adjustPosition, the source of durationMs on first ready, and the stop rule in StallDetector.
     */
    public final boolean isLive;
    /**
     * When set, startTest builds the source through MediaSourceBuilder, and the load and format
     * handlers also accept data whose track type is not 2, as long as format.W is positive.
     */
    public final boolean useAltLoader;
    /**
     * Upper bound checked against cancelCount. Events are recorded while cancelCount <=
     * maxCancels, so a limit of 2 allows three entries, at counts 0, 1 and 2.
     */
    public final int maxCancels;
    /**
     * Media start time of the first accepted load. It is set only while currentTrack is null and
     * then passed into every TrackRecord created afterwards.
     */
    public long firstMediaTimeMs;
    /**
     * Null before startTest and after shutdownPlayer; StallDetector and shutdownPlayer both check
     * for null before touching it.
     */
    public SimpleExoPlayer player;
    /**
     * First bitrate estimate received after a qualifying load completes, divided by 1000; for
     * example 2500000 becomes 2500.0. It stays negative until then, and handleLoadCompleted keeps
     * requesting an estimate while it is negative.
     */
    public double bandwidthEstimate;
    /**
     * Starts negative and is reset to 0 just before the first increment, so it reads 1 after the
     * first qualifying completed load.
     */
    public int loadedChunkCount;
    /**
     * Recomputed from zero by the idle or ended handler; it counts periods whose bitrate is lower
     * than the bitrate of the period before them.
     */
    public int qualityChangeCount;
    /**
     * Set by handleLoadCompleted while no estimate exists yet, and cleared by onBandwidthEstimate
     * when it takes that single estimate.
     */
    public boolean awaitingBandwidth;
    /**
     * Position at which StallDetector stopped a live run; the idle handler uses it as the end of
     * the last period when isLive is set.
     */
    public long lastPositionMs;
    /**
     * For live runs this is set on the first ready state to the window-adjusted position, and
     * later non-live-mode adjustPosition calls subtract it. While it is negative those calls
     * return 0.
     */
    public long startPositionMs;
    /**
     * Shared by handleCancel and handleIoError, so cancellations and IO errors use up the same
     * maxCancels budget.
     */
    public int cancelCount;
    public ArrayList<BufferingEvent> loadEvents;
    /**
     * Holds CANCELLED and IO_ERROR entries, each stamped with TimeUtils.toSeconds of the wall
     * clock.
     */
    public ArrayList<ErrorEvent> errorEvents;
    /**
     * Tracks closed by a format change in handleLoadStarted or by the idle or ended state; the
     * idle handler merges them into periods.
     */
    public ArrayList<TrackRecord> completedTracks;
    /**
     * One PeriodRecord for each accepted downstream format change, in order. Each record's gapMs
     * is filled in when the next period starts, and the last one's when the player goes idle or
     * ends.
     */
    public ArrayList<PeriodRecord> periods;
    /**
     * Open track for the current format. It collects bandwidth samples, load counts, media
     * duration and bytes until a load with a different format, or the idle state, moves it to
     * completedTracks.
     */
    public TrackRecord currentTrack;
    /**
     * Created in the constructor and started on the first ready state; stopAbruptly sets it to
     * null after stopping it.
     */
    public StallDetector stallDetector;
    /**
     * A single instance passed to timeline.i on every adjustPosition call, so the lookup reuses it
     * instead of allocating a new one each time.
     */
    public b2.b period;
    /**
     * Built in startTest to match the detected generation; shutdownPlayer removes it from the
     * player before stopping it.
     */
    public AnalyticsListener analyticsListener;
    public String exoVersionName;
    /**
     * Holds one of the ExoVersion values 1 to 4, chosen by the probes in the constructor; every
     * generation-specific branch in this class compares against it.
     */
    public int exoVersionIndex;

    /**
     * This enum class matches version_number to exo_class_version
     */
    public enum ExoVersion {
        exoV211(1), exoV212(2), exoV214(3), exoV215(4);

        private int value;

        ExoVersion(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Sets counters to negative starting values, copies settings from config, then runs the
     * classpath probes in a fixed order. Each later probe may overwrite the index chosen by an
     * earlier one.
     */
    public TTQoSExoPlayer(final Context context, String manifest,
                   TestConfig config, TestCallback callback) {
        super(context, config, callback);
        firstMediaTimeMs = 0;
        // The negative starting values mark figures not yet measured: the handlers test for < 0
        // and reset to 0 before the first addition or increment.
        this.bandwidthEstimate = -32768;
        this.loadedChunkCount = -32768;
        this.qualityChangeCount = -32768;
        this.awaitingBandwidth = false;
        this.lastPositionMs = 0;
        this.startPositionMs = -32768;
        this.cancelCount = 0;
        this.loadEvents = new ArrayList<>();
        this.errorEvents = new ArrayList<>();
        this.completedTracks = new ArrayList<>();
        this.periods = new ArrayList<>();
        this.currentTrack = null;
        this.stallDetector = null;
        this.period = new b2.b();
        this.analyticsListener = null;
        this.exoVersionName = null;

        this.manifest = manifest;
        int testType = config.testType;
        // Any other testType, for example 5, leaves isLive false. adjustPosition then returns
        // positions unchanged, and StallDetector never stops the run itself.
        this.isLive = testType == 7 || testType == 8 || testType == 9 || testType == 12;
        this.useAltLoader = config.usesAltLoader();
        this.maxCancels = config.maxCancels;
        this.stallDetector = new StallDetector();
        this.exoVersionName = TimeUtils.getExoVersionName();
        // Reading the static field p.f forces the class and field to link. If either is missing,
        // the resulting LinkageError or exception lands in the catch and the index becomes
        // exoV211; otherwise it becomes exoV212.
        try {
            AtomicLong exoCheck = p.f;
            this.exoVersionIndex = ExoVersion.exoV212.getValue();
        } catch (Exception | LinkageError ex) {
            this.exoVersionIndex = ExoVersion.exoV211.getValue();
        }

        // If ExoPlayerFactory cannot be loaded by name, ClassNotFoundException raises the index to
        // exoV214, overwriting the result of the previous probe.
        try {
            Class exo2145Class = Class.forName("com.google.android.exoplayer2.ExoPlayerFactory");
        } catch (Exception e) {
            this.exoVersionIndex = ExoVersion.exoV214.getValue();
        }

        // An exact match on this version name also forces exoV214, even when the factory class is
        // still present.
        if ("2.13.3".equals(this.exoVersionName)) {
            this.exoVersionIndex = ExoVersion.exoV214.getValue();
        }

        // moves to exoV215 if its class exists
        try {
            // Runs last, so it overrides every earlier probe. For example, when p.f links,
            // ExoPlayerFactory is missing and l1 exists, the index ends at 4, not 3.
            Class exo2155Class = Class.forName("com.google.android.exoplayer2.l1");
            this.exoVersionIndex = ExoVersion.exoV215.getValue();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the player for the detected generation, picks the media source, installs the listener
     * and prepares playback. Any Error or Exception is logged, sets UNKNOWN_STATUS and goes
     * through shutdownPlayer, so the callback still receives a result.
     */
    @Override
    public final void startTest() {
        try {
            // Stored so the idle or ended handler can take a second measurement and compute
            // timingExcessMs when this value is positive.
            this.timing = Timing.measure(true, this.timingStart, this.timingEnd);
            // Generations 3 and 4 build through the ExoPlayer.c builder; generations 1 and 2 use
            // ExoPlayerFactory.newSimpleInstance.
            if (this.exoVersionIndex >= ExoVersion.exoV214.getValue()) {
                if (this.config == null) {
                    ExoPlayer.c exoPlayer = new ExoPlayer.c(this.context);
                    // Each checkState requires exoPlayer.s to still be false before the next
                    // builder field is written. Setting it true comes last, just before the
                    // builder goes to SimpleExoPlayer, so reordering these lines would trip the
                    // check.
                    Preconditions.checkState(!exoPlayer.s);
                    exoPlayer.s = true;
                    this.player = new SimpleExoPlayer(exoPlayer);
                } else {
                    // The bounds come from config, and the selector is built by reflection. A
                    // failure there throws into the catch below and ends the test with
                    // UNKNOWN_STATUS.
                    com.google.android.exoplayer2.trackselection.a.b trackSelectionParams = this.buildTrackSelectionParams(this.config);
                    final DefaultTrackSelector trackSelector = this.createTrackSelector(this.context, trackSelectionParams);
                    com.google.android.exoplayer2.upstream.e dataSourceFactory = this.createDataSourceFactory();
                    // createDataSourceFactory returns null for any config.mode other than 1, 2 or
                    // 3. In that case the plain builder is used, and the trackSelector built above
                    // is never installed.
                    if (dataSourceFactory != null) {
                        ExoPlayer.c exoPlayer = new ExoPlayer.c(this.context);
                        Preconditions.checkState(!exoPlayer.s);
                        exoPlayer.e_3 = new w(trackSelector, 0);
                        Preconditions.checkState(!exoPlayer.s);
                        exoPlayer.g = new x(dataSourceFactory, 0);
                        Preconditions.checkState(!exoPlayer.s);
                        exoPlayer.s = true;
                        this.player = new SimpleExoPlayer(exoPlayer);
                    } else {
                        ExoPlayer.c exoPlayer = new ExoPlayer.c(this.context);
                        Preconditions.checkState(!exoPlayer.s);
                        exoPlayer.s = true;
                        this.player = new SimpleExoPlayer(exoPlayer);
                    }
                }
            } else {
                this.player = ExoPlayerFactory.newSimpleInstance(this.context);
            }

            // Volume 0 keeps the test silent without changing how the stream is loaded or decoded.
            this.player.setVolume(0);
            v mediaSource;
            String MPD_PREFIX_STRING = "xml version=\"";
            // Text containing the XML declaration prefix, such as a full MPD document, is parsed
            // in memory; anything else, such as a path ending in .mpd, is parsed as a URI.
            if (this.manifest.contains(MPD_PREFIX_STRING)) {
                mediaSource = this.createDashSourceFromManifest(this.context, this.manifest);
            } else {

                if (!this.useAltLoader) {
                    // The boolean is true from generation 2 onward, which sends createDashSource
                    // down its factory.a(a1.c(uri)) path.
                    mediaSource = this.createDashSource(this.context,
                            Uri.parse(this.manifest), this.exoVersionIndex >= ExoVersion.exoV212.getValue());
                } else {
                    mediaSource = MediaSourceBuilder.build(this.context, Uri.parse(this.manifest),
                            this.exoVersionIndex >= ExoVersion.exoV212.getValue());
                }
            }
            EventLog.log(LogLevel.DEBUG.low, "TTQoSVideoPlayer", "MANIFEST: " + this.manifest, null);
            // Null comes from createDashSourceFromManifest when parsing throws IOException, or
            // from the alternate builder. The test ends with MEDIA_INVALID_STATE, and
            // shutdownPlayer still reports it to the callback.
            if (mediaSource == null) {
                this.errorCode = PlaybackError.MEDIA_INVALID_STATE.getValue();
                this.shutdownPlayer();
                this.player = null;
                return;
            }

            // Generation 1 and generations 2 to 3 install the same body, which records
            // RENDERER_ERROR for any player error. Generation 4 receives an l1 error and maps its
            // integer a_4 to a PlaybackError.
            if (this.exoVersionIndex == ExoVersion.exoV211.getValue()) {
                this.analyticsListener = new TTExoAnalyticsListener() {
                    public void onPlayerError(AnalyticsListener.a eventTime, com.google.android.exoplayer2.p error) {
                        TTQoSExoPlayer.this.errorCode = PlaybackError.RENDERER_ERROR.getValue();
                    }
                };
            } else if (this.exoVersionIndex >= ExoVersion.exoV212.getValue() &&
                    this.exoVersionIndex < ExoVersion.exoV215.getValue()) {
                this.analyticsListener = new TTExoAnalyticsListener() {
                    public void onPlayerError(AnalyticsListener.a eventTime, com.google.android.exoplayer2.p error) {
                        TTQoSExoPlayer.this.errorCode = PlaybackError.RENDERER_ERROR.getValue();
                    }
                };
            } else if (this.exoVersionIndex >= ExoVersion.exoV215.getValue()) {
                this.analyticsListener = new TTExoAnalyticsListener() {
                    @Override
                    public void onPlayerError(AnalyticsListener.a eventTime, l1 error) {
                        // Listed codes fall into groups, and every unlisted code falls through to
                        // ERROR. For example, 2001 gives REMOTE_CONNECTION_FAILURE, 6003 gives
                        // EXOPLAYER_DRM_ERROR and 1001 gives ERROR.
                        switch (error.a_4) {
                            case 1002:
                                errorCode = PlaybackError.EXOPLAYER_BEHIND_WINDOW.getValue();
                                break;
                            case 1003:
                                errorCode = PlaybackError.EXOPLAYER_TIMEOUT.getValue();
                                break;
                            case 1004:
                                errorCode = PlaybackError.API_RUNTIME_ERROR.getValue();
                                break;
                            case 2005:
                            case 2004:
                            case 2000:
                            case 2003:
                            case 2007:
                            case 2008:
                                errorCode = PlaybackError.READ_EXCEPTION.getValue();
                                break;
                            case 2001:
                            case 2002:
                                errorCode = PlaybackError.REMOTE_CONNECTION_FAILURE.getValue();
                                break;
                            case 3001:
                            case 3002:
                            case 3003:
                            case 3004:
                            case 4001:
                            case 4003:
                            case 4004:
                            case 4005:
                                errorCode = PlaybackError.RENDERER_ERROR.getValue();
                                break;
                            case 5001:
                            case 5002:
                                errorCode = PlaybackError.EXOPLAYER_AUDIO_ERROR.getValue();
                                break;
                            case 6000:
                            case 6001:
                            case 6002:
                            case 6003:
                            case 6004:
                            case 6005:
                            case 6006:
                            case 6007:
                            case 6008:
                                errorCode = PlaybackError.EXOPLAYER_DRM_ERROR.getValue();
                                break;
                            default:
                                errorCode = PlaybackError.ERROR.getValue();
                        }
                    }
                };
            }
            // The listener is attached before prepare, so callbacks triggered by preparation
            // already reach the handlers; playWhenReady makes playback start as soon as the player
            // is ready.
            this.player.setPlayWhenReady(true);
            this.player.addAnalyticsListener(this.analyticsListener);
            this.player.prepare(mediaSource);
        } catch (Error | Exception e) {
            Logger.error("TTQoSVideoPlayer", "Video ABR Test Init Error - "
                    + e.getLocalizedMessage(), e);
            this.errorCode = PlaybackError.UNKNOWN_STATUS.getValue();
            this.shutdownPlayer();
        }
    }

    /**
     * Wraps the URI in a DASH source over a data source created with the user-agent string
     * exoplayer. When playFast is false it uses createMediaSource(uri); otherwise it goes through
     * factory.a(a1.c(uri)).
     */
    public final v createDashSource(Context context, Uri uri, boolean playFast) {
        r dataSourceFactory = new r(context, "exoplayer", null);
        DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
        if (!playFast) {
            return factory.createMediaSource(uri);
        }
        return factory.a(a1.c(uri));
    }

    /**
     * Parses the whole manifest text in memory and builds the source from the parsed result, so no
     * manifest request goes over the network. getBytes() uses the platform default charset, and an
     * IOException from parsing returns null.
     */
    public final v createDashSourceFromManifest(Context context, String manifestStr) {
        r dataSourceFactory = new r(context, "exoplayer", null);
        DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
        DashManifestParser manifestParser = new DashManifestParser();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(manifestStr.getBytes());
        Uri uri = Uri.parse("");

        try {
            return factory.e(manifestParser.parse(uri, byteArrayInputStream));
        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * Looks up the public (Context, ExoTrackSelection.Factory) constructor by reflection.
     * trackSelectionParams must be an instance of that factory type at run time, or newInstance
     * throws. The checked exceptions propagate to startTest's catch.
     */
    public final DefaultTrackSelector createTrackSelector(Context context, com.google.android.exoplayer2.trackselection.a.b trackSelectionParams)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Constructor<DefaultTrackSelector> trackSelectorConstructor = DefaultTrackSelector.class
                .getConstructor(new Class[]{Context.class,
                        ExoTrackSelection.Factory.class});
        return trackSelectorConstructor.newInstance(new Object[]{context, trackSelectionParams});
    }

    /**
     * All four bounds must differ from -16384 to use the four-argument constructor. For example,
     * 640, 360, 1920 and -16384 falls back to the no-argument one, because the last bound is
     * unset.
     */
    public final com.google.android.exoplayer2.trackselection.a.b buildTrackSelectionParams(NetworkConfig config) {
        return config.minWidth != -16384
                && config.minHeight != -16384 &&
                config.maxWidth != -16384
                && config.maxHeight != -16384 ?
                new com.google.android.exoplayer2.trackselection.a.b(config.minWidth, config.minHeight,
                        config.maxWidth, config.maxHeight) : new com.google.android.exoplayer2.trackselection.a.b();
    }

    /**
     * Formats [durationMs,tag,seq,label]. A tag or label containing a square bracket or comma
     * would be ambiguous in this format, so it is replaced with -32768. A null tag also gives
     * -32768, but a null label gives -16384; for example, [5000,run1,3,-16384].
     */
    @Override
    public final String toSummary() {
        Object tag;
        // matches needs the whole string to fit, and the leading and trailing .* let a single '[',
        // ',' or ']' anywhere in it count.
        if (this.tag != null && !this.tag.matches(".*[\\[,\\]].*")) {
            tag = this.tag;
        } else {
            tag = "-32768";
        }

        Object label;
        if (this.label != null) {
            if (!this.label.matches(".*[\\[,\\]].*")) {
                label = this.label;
            } else {
                label = "-32768";
            }
        } else {
            label = "-16384";
        }

        return String.format(Locale.ENGLISH, "[%d,%s,%d,%s]",
                new Object[]{this.durationMs, tag, this.seq, label});
    }

    /**
     * Stops and drops the stall detector before shutdownPlayer, so no further ticks read the
     * player while it is released. shutdownPlayer then reports errorCode to the callback.
     */
    @Override
    public final void stopAbruptly() {
        EventLog.log(LogLevel.DEBUG.low, "TTQoSVideoPlayer", "stopVideoTestAbruptly", null);
        this.stopStallDetector(this.stallDetector);
        this.stallDetector = null;
        this.shutdownPlayer();
    }

    /**
     * The order matters here: the detector is stopped, then the listener is removed before stop
     * and release. That way state changes caused by stop are not delivered back to
     * handlePlaybackState, which itself calls shutdownPlayer.
     */
    public final void shutdownPlayer() {
        try {
            EventLog.log(LogLevel.DEBUG.low, "TTQoSVideoPlayer", "Video test shut down - " + this.errorCode, null);
            if (this.player != null) {
                this.stopStallDetector(this.stallDetector);
                this.player.removeAnalyticsListener(this.analyticsListener);
                this.player.stop();
                this.player.release();
                this.player = null;
            }
        } catch (Exception exception) {
            EventLog.log(LogLevel.ERROR.low, "TTQoSVideoPlayer",
                    "Error shutting down player: " + this.errorCode, null);
        }

        // Runs even when the player was already null, so every call with a callback set reports
        // once; calling shutdownPlayer twice reports twice.
        if (this.callback != null) {
            this.callback.onResult(this.errorCode);
        }
    }

    /**
     * Copies bitrate settings from config into the builder and skips any value equal to -16384.
     * initialBitrate goes through the c(...) method, and minBitrate is written directly to the c
     * field.
     */
    public final void applyNetworkConfig(com.google.android.exoplayer2.upstream.p.a factory, int mode) {
        if (-16384 != this.config.initialBitrate) {
            factory.c(this.config.initialBitrate);
        }

        if (-16384 != this.config.minBitrate) {
            factory.c = this.config.minBitrate;
        }

        // Per-network values are applied only in mode 2. In mode 1 a wifiBitrate of 3000000 is
        // ignored, and only the initial and minimum settings reach the builder.
        if (mode == 2) {
            if (-16384 != this.config.wifiBitrate) {
                factory.b(NetworkType.TYPE_WIFI.getValue(), this.config.wifiBitrate);
            }

            if (-16384 != this.config.bitrate2g) {
                factory.b(NetworkType.TYPE_2G.getValue(), this.config.bitrate2g);
            }

            if (-16384 != this.config.bitrate3g) {
                factory.b(NetworkType.TYPE_3G.getValue(), this.config.bitrate3g);
            }

            if (-16384 != this.config.bitrate4g) {
                factory.b(NetworkType.TYPE_4G.getValue(), this.config.bitrate4g);
            }

            if (-16384 != this.config.bitrate5g) {
                factory.b(NetworkType.TYPE_5G.getValue(), this.config.bitrate5g);
            }

            if (-16384 != this.config.bitrate5gNsa) {
                factory.b(NetworkType.TYPE_5G_NSA.getValue(), this.config.bitrate5gNsa);
            }

            if (-16384 != this.config.bitrate5gSa) {
                factory.b(NetworkType.TYPE_5G_SA.getValue(), this.config.bitrate5gSa);
            }

            if (-16384 != this.config.bitrate5gMmwave) {
                factory.b(NetworkType.TYPE_5G_MMWAVE.getValue(), this.config.bitrate5gMmwave);
            }
        }

    }

    /**
     * Modes 1 and 2 build through the p.a builder and differ only in the mode passed to
     * applyNetworkConfig. Mode 3 assembles a BandwidthMeters.Selection directly, and any other
     * mode returns null, which startTest treats as having no factory.
     */
    public final com.google.android.exoplayer2.upstream.e createDataSourceFactory() {
        com.google.android.exoplayer2.upstream.p.a builder;

        if (this.config.mode == 1) {
            builder = new com.google.android.exoplayer2.upstream.p.a(this.context);
            this.applyNetworkConfig(builder, this.config.mode);
            return builder.a();
        } else if (this.config.mode == 2) {
            builder = new com.google.android.exoplayer2.upstream.p.a(this.context);
            this.applyNetworkConfig(builder, this.config.mode);
            return builder.a();
        } else if (this.config.mode != 3) {
            return null;
        } else {
            BandwidthMeters.Selection.SelectionBuilder builder2 = new BandwidthMeters.Selection.SelectionBuilder();
            if (-16384 != this.config.initialBitrate) {
                long initialBitrate = this.config.initialBitrate;
                // Only keys already in overrides at this point receive initialBitrate. The
                // per-network puts below run afterwards, so an explicit network value such as
                // bitrate4g replaces the initial value for that key.
                Iterator selection = builder2.overrides.keySet().iterator();

                while (selection.hasNext()) {
                    int i = (Integer) selection.next();
                    builder2.put(i, initialBitrate);
                }
            }

            if (-16384 != this.config.minBitrate) {
                // config.minBitrate is written to builder2.maxBitrate, which becomes the second
                // argument of the Selection constructor.
                builder2.maxBitrate = this.config.minBitrate;
            }

            if (-16384 != this.config.wifiBitrate) {
                builder2.put(NetworkType.TYPE_WIFI.getValue(), this.config.wifiBitrate);
            }

            if (-16384 != this.config.bitrate2g) {
                builder2.put(NetworkType.TYPE_2G.getValue(), this.config.bitrate2g);
            }

            if (-16384 != this.config.bitrate3g) {
                builder2.put(NetworkType.TYPE_3G.getValue(), this.config.bitrate3g);
            }

            if (-16384 != this.config.bitrate4g) {
                builder2.put(NetworkType.TYPE_4G.getValue(), this.config.bitrate4g);
            }

            if (-16384 != this.config.bitrate5g) {
                builder2.put(NetworkType.TYPE_5G.getValue(), this.config.bitrate5g);
            }

            if (-16384 != this.config.bitrate5gNsa) {
                builder2.put(NetworkType.TYPE_5G_NSA.getValue(), this.config.bitrate5gNsa);
            }

            if (-16384 != this.config.bitrate5gSa) {
                builder2.put(NetworkType.TYPE_5G_SA.getValue(), this.config.bitrate5gSa);
            }

            if (-16384 != this.config.bitrate5gMmwave) {
                builder2.put(NetworkType.TYPE_5G_MMWAVE.getValue(), this.config.bitrate5gMmwave);
            }

            // This method never assigns minWidth and minHeight, so they carry whatever values the
            // builder was created with.
            return new BandwidthMeters.Selection(builder2.overrides, builder2.maxBitrate,
                    builder2.minWidth, builder2.minHeight);
        }
    }

    /**
     * Reads the track type according to the detected generation. A wrong object type throws
     * ClassCastException, and the -1 default is returned only when exoVersionIndex is below 1.
     */
    public final int getTrackType(Object mediaLoadData) {
        int trackType = ((-1));
        if (this.exoVersionIndex == ExoVersion.exoV211.getValue()) {
            trackType = ((MediaSourceEventListener.MediaLoadData) mediaLoadData).trackType;

        } else if (this.exoVersionIndex >= ExoVersion.exoV212.getValue()) {
            trackType = ((s) mediaLoadData).b;
        }
        return trackType;
    }

    /**
     * The first test uses the isLive field, not the live parameter, so non-live tests get
     * bufferedPosition back unchanged. For live tests, for example buffered 50000 and h() 20000
     * give 30000; with live false and startPosition 12000 the result is 18000, and a negative
     * startPosition gives 0.
     */
    public final long adjustPosition(boolean live, long startPosition,
                                long bufferedPosition, AnalyticsListener.a eventTime) {
        if (!this.isLive) {
            return bufferedPosition;
        } else {
            b2 timeline;
            int currentWindowIndex;
            // Calls from an event that carries d look up the index through
            // timeline.d(eventTime.d.a) on eventTime.b. StallDetector passes null, so it reads the
            // player's current timeline and period index instead.
            if (eventTime != null && eventTime.d != null) {
                timeline = eventTime.b;
                currentWindowIndex = timeline.d(eventTime.d.a);
            } else {
                timeline = this.player.getCurrentTimeline();
                currentWindowIndex = this.player.getCurrentPeriodIndex();
            }

            // When timeline.s() is true, nothing is subtracted and bufferedPosition passes through
            // unchanged.
            if (!timeline.s()) {
                bufferedPosition -= timeline.i(currentWindowIndex, this.period, false).h();
            }

            // The non-live-mode result is clamped at zero, so a position before the recorded start
            // gives 0 rather than a negative value.
            return live ? bufferedPosition : (startPosition < 0 ? 0 : Math.max(bufferedPosition - startPosition, 0));
        }
    }

    //Sample
    public final class Sample {
        public final long timestampMs;
        public final String label;
        public final String detail;

        public Sample(long timestampMs, String label, String detail) {
            this.timestampMs = timestampMs;
            this.label = label;
            this.detail = detail;
        }

        /**
         * Renders [timestampMs,label,detail]. A null label or detail, or one containing a square
         * bracket or comma, becomes -32768, so a label of a,b prints as [10,-32768,x].
         */
        @Override
        public String toString() {
            Object label;
            if (this.label != null && !this.label.matches(".*[\\[,\\]].*")) {
                label = this.label;
            } else {
                label = "-32768";
            }

            Object detail;
            if (this.detail != null && !this.detail.matches(".*[\\[,\\]].*")) {
                detail = this.detail;
            } else {
                detail = "-32768";
            }

            return String.format(Locale.ENGLISH, "[%d,%s,%s]",
                    this.timestampMs, label, detail);
        }
    }

    //Error event
    public final class ErrorEvent {
        public final long timestampMs;
        public final String reason;

        public ErrorEvent(long timestampMs, String reason) {
            this.timestampMs = timestampMs;
            this.reason = reason;
        }

        /**
         * Renders [timestampMs,reason]. A null reason, or one containing a square bracket or
         * comma, becomes -32768; for example, [120,CANCELLED].
         */
        @Override
        public String toString() {
            Object reason;
            if (this.reason != null && !this.reason.matches(".*[\\[,\\]].*")) {
                reason = this.reason;
            } else {
                reason = "-32768";
            }

            return String.format(Locale.ENGLISH, "[%d,%s]", this.timestampMs, reason);
        }
    }

    //Buffering event
    public static final class BufferingEvent {
        public final long timestampMs;
        public final int durationMs;
        public final long positionMs;

        /**
         * Built by the ready-state handler from the stall's start stamp, its length in event-clock
         * milliseconds and the adjusted playback position at which the stall began.
         */
        public BufferingEvent(long timestampMs, int durationMs, long positionMs) {
            this.timestampMs = timestampMs;
            this.durationMs = durationMs;
            this.positionMs = positionMs;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "[%d,%d,%d]",
                    this.timestampMs, this.durationMs, this.positionMs);
        }
    }

    //ExoAnalyticsListener
    public class TTExoAnalyticsListener implements AnalyticsListener {
        /**
         * The constructor is private, so only code inside TTQoSExoPlayer can create one; startTest
         * creates anonymous subclasses that add onPlayerError.
         */
        private TTExoAnalyticsListener() {
        }

        /**
         * Only the first estimate after awaitingBandwidth is set reaches bandwidthEstimate. Every
         * estimate is still appended to the open track's bandwidths, which the idle handler later
         * merges into period.samples.
         */
        @Override
        public void onBandwidthEstimate(AnalyticsListener.a eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            if (TTQoSExoPlayer.this.awaitingBandwidth) {
                TTQoSExoPlayer.this.awaitingBandwidth = false;
                TTQoSExoPlayer.this.bandwidthEstimate = ((double) bitrateEstimate / 1000.0D);
            }

            if (TTQoSExoPlayer.this.currentTrack != null) {
                TTQoSExoPlayer.this.currentTrack.bandwidths.add(bitrateEstimate);
            }

        }

        public void onDownstreamFormatChanged(AnalyticsListener.a eventTime,
                                              MediaSourceEventListener.MediaLoadData mediaLoadData) {
            TTQoSExoPlayer.handleDownstreamFormat(TTQoSExoPlayer.this, eventTime, mediaLoadData);
        }

        @Override
        public void onDownstreamFormatChanged(AnalyticsListener.a eventTime, s mediaLoadData) {
            TTQoSExoPlayer.handleDownstreamFormat(TTQoSExoPlayer.this, eventTime, mediaLoadData);
        }

        /**
         * Cancellations and load errors share one counter in the outer object, so a burst of
         * cancellations can use up the slots before any IO error is recorded.
         */
        public void onLoadCanceled(AnalyticsListener.a eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                   MediaSourceEventListener.MediaLoadData mediaLoadData) {
            TTQoSExoPlayer.handleCancel(TTQoSExoPlayer.this, mediaLoadData);
        }

        @Override
        public void onLoadCanceled(AnalyticsListener.a eventTime, p loadEventInfo, s mediaLoadData) {
            TTQoSExoPlayer.handleCancel(TTQoSExoPlayer.this, mediaLoadData);
        }

        public void onLoadCompleted(AnalyticsListener.a eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                    MediaSourceEventListener.MediaLoadData mediaLoadData) {
            TTQoSExoPlayer.handleLoadCompleted(TTQoSExoPlayer.this, loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadCompleted(AnalyticsListener.a eventTime, p loadEventInfo, s mediaLoadData) {
            TTQoSExoPlayer.handleLoadCompleted(TTQoSExoPlayer.this, loadEventInfo, mediaLoadData);
        }

        public void onLoadError(AnalyticsListener.a eventTime,
                                MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                MediaSourceEventListener.MediaLoadData mediaLoadData,
                                IOException error, boolean wasCanceled) {
            TTQoSExoPlayer.handleIoError(TTQoSExoPlayer.this, mediaLoadData);
        }

        @Override
        public void onLoadError(AnalyticsListener.a eventTime, p loadEventInfo,
                                s mediaLoadData, IOException error, boolean wasCanceled) {
            TTQoSExoPlayer.handleIoError(TTQoSExoPlayer.this, mediaLoadData);
        }

        public void onLoadStarted(AnalyticsListener.a eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                  MediaSourceEventListener.MediaLoadData mediaLoadData) {
            TTQoSExoPlayer.handleLoadStarted(TTQoSExoPlayer.this, mediaLoadData);
        }

        @Override
        public void onLoadStarted(AnalyticsListener.a eventTime, p loadEventInfo, s mediaLoadData) {
            TTQoSExoPlayer.handleLoadStarted(TTQoSExoPlayer.this, mediaLoadData);
        }

        /**
         * Both the playback-state callback and the older player-state callback go to
         * handlePlaybackState; playWhenReady is ignored.
         */
        @Override
        public void onPlaybackStateChanged(AnalyticsListener.a eventTime, int state) {
            TTQoSExoPlayer.handlePlaybackState(TTQoSExoPlayer.this, eventTime, state);
        }

        @Override
        public void onPlayerStateChanged(AnalyticsListener.a eventTime, boolean playWhenReady, int state) {
            TTQoSExoPlayer.handlePlaybackState(TTQoSExoPlayer.this, eventTime, state);
        }
    }

    //StallDetector
    public final class StallDetector implements Runnable {
        /**
         * The private constructor means only the outer class creates instances; the constructor
         * builds exactly one and reuses it for every tick.
         */
        private StallDetector() {
        }

        /**
         * Each tick runs only while the player exists and running is true. It takes the position
         * relative to the start, stores it through updatePosition and positionMs, and either stops
         * a live run or schedules the next tick 500 ms later.
         */
        @Override
        public void run() {
            if (TTQoSExoPlayer.this.player != null && TTQoSExoPlayer.this.running) {
                try {
                    long position = TTQoSExoPlayer.this.adjustPosition(false,
                            TTQoSExoPlayer.this.startPositionMs,
                            TTQoSExoPlayer.this.player.getCurrentPosition(), null);
                    TTQoSExoPlayer.this.updatePosition(position);

                    TTQoSExoPlayer.this.positionMs = position;
                    boolean finished = false;
                    // A live run stops once the position exceeds thresholdMs and, from generation
                    // 2 onward, thresholdMs has also passed since playStartMs. For example,
                    // threshold 30000, position 31000 and elapsed 29000 on generation 4 give
                    // another tick; elapsed 30500 stops the run.
                    if (TTQoSExoPlayer.this.isLive && position > 0L && position > (long) TTQoSExoPlayer.this.thresholdMs && TTQoSExoPlayer.this.player != null && (TTQoSExoPlayer.this.exoVersionIndex < ExoVersion.exoV212.getValue() || SystemClock.elapsedRealtime() - TTQoSExoPlayer.this.playStartMs >= (long) TTQoSExoPlayer.this.thresholdMs)) {
                        finished = true;
                        TTQoSExoPlayer.this.running = false;
                        TTQoSExoPlayer.this.lastPositionMs = position;
                        // lastPositionMs is set before stopping because stopping moves the player
                        // to idle, and handlePlaybackState reads that field there to close the
                        // last period.
                        TTQoSExoPlayer.this.player.stop(true);
                    }

                    if (!finished) {
                        // A run that has stopped does not schedule another tick, so the polling
                        // loop ends at the same point as playback.
                        TTQoSExoPlayer.this.handler.postDelayed(this, 500L);
                    }
                } catch (Exception e) {
                    // Any exception cancels pending ticks and logs a warning, so the detector
                    // stays off for the rest of the run.
                    TTQoSExoPlayer.this.handler.removeCallbacks(this);
                    EventLog.log(LogLevel.WARNING.low, "TTQoSVideoPlayer", "Ex in stall detector.", e);
                }
            }

        }
    }

    //PlaybackState handler
    public static void handlePlaybackState(TTQoSExoPlayer TTQoSExoPlayerObject,
                                            AnalyticsListener.a eventTime, int state) {
        // States 1 and 4 finish the run and aggregate the results, state 2 opens a stall or
        // records the initial buffering time, and state 3 starts measuring or closes an open
        // stall. Any other value does nothing.
        switch (state) {
            case 1:     // idle
            case 4: {   // ended
                EventLog.log(LogLevel.INFO.low, "TTQoSVideoPlayer", "PLAYER IDLE", null);
                TTQoSExoPlayerObject.stopStallDetector(TTQoSExoPlayerObject.stallDetector);
                if (TTQoSExoPlayerObject.playStartMs > 0) {
                    // Computed only after playback has started; both times come from eventTime.a,
                    // so they share one clock.
                    TTQoSExoPlayerObject.readyDelayMs = (int) (eventTime.a - TTQoSExoPlayerObject.playStartMs);
                }

                // The open track is added here so the merge below includes it; currentTrack itself
                // is not cleared.
                if (TTQoSExoPlayerObject.currentTrack != null) {
                    TTQoSExoPlayerObject.completedTracks.add(TTQoSExoPlayerObject.currentTrack);
                }

                // The last period has no later format change to close it. Live runs use
                // lastPositionMs, so a position of 45000 with startMs 30000 gives gapMs 15000;
                // other runs use eventTime.e_3.
                if (TTQoSExoPlayerObject.periods.size() > 0) {
                    PeriodRecord lastPeriod = TTQoSExoPlayerObject.periods.get(
                            TTQoSExoPlayerObject.periods.size() - 1);
                    long gapyMs = (TTQoSExoPlayerObject.isLive ?
                            TTQoSExoPlayerObject.lastPositionMs : eventTime.e_3) - lastPeriod.startMs;
                    lastPeriod.gapMs = (int) gapyMs;
                }

                TTQoSExoPlayerObject.qualityChangeCount = 0;
                // For live runs, position starts at durationMs and each earlier period's
                // bufferedMs is subtracted from it; the final period is capped at what remains.
                // For example, 30000 with periods of 12000, 10000 and 15000 caps the last period
                // at 8000.
                int position = TTQoSExoPlayerObject.durationMs;
                int index = 0;
                int previousAdaptiveBitrate = 0;
                boolean trackSkipped = false;

                for (PeriodRecord period : TTQoSExoPlayerObject.periods) {
                    ++index;
                    boolean matchSpanPeriod = index == TTQoSExoPlayerObject.periods.size();
                    long readyTimeMs = TTQoSExoPlayerObject.readyTimeMs;

                    for (TrackRecord track : TTQoSExoPlayerObject.completedTracks) {
                        // For a period starting at 10000 with gapMs 8000 the limit is 18500: a
                        // track ending at 18400 can merge, and one ending at 19000 is skipped
                        // unless this is the final period. Tracks starting before period.startMs
                        // are always skipped.
                        long periodSpanEnd = period.gapMs + period.startMs + 500L;
                        // only tracks of this period's format that fall inside its span are merged
                        if (!matchSpanPeriod && track.endMs > periodSpanEnd || track.startMs < period.startMs
                                || !track.matches(period.bitrate, period.width, period.height,
                                period.frameRate, period.codec)) {
                            continue;
                        }

                        // The first merged track fixes firstStartMs and clears skipped; a period
                        // that matches no track keeps the skipped value it was constructed with.
                        if (period.firstStartMs < 0L) {
                            period.firstStartMs = track.startMs;
                            period.skipped = false;
                        }

                        period.samples.addAll(track.bandwidths);
                        // Each sum starts from zero only if it is still negative, so a period's
                        // first merged track replaces the starting value instead of being added to
                        // it.
                        if (period.bytesLoaded < 0) {
                            period.bytesLoaded = 0;
                        }

                        period.bytesLoaded += track.bytesLoaded;
                        if (period.durationMs < 0) {
                            period.durationMs = 0;
                        }

                        period.durationMs += track.durationMs;
                        if (period.loadCount < 0) {
                            period.loadCount = 0;
                        }

                        period.loadCount += track.loadCount;
                        if (period.firstTimestampMs < 0L) {
                            period.firstTimestampMs = track.timestampMs;
                        }
                    }

                    // readyTimeMs and period.timestampMs both come from TimeUtils.toSeconds of the
                    // wall clock. A period stamped no later than the first ready time ends there;
                    // others take an end only when unset and derived from the media offset.
                    if (readyTimeMs >= period.timestampMs) {
                        period.endMs = readyTimeMs;
                    } else {
                        // The media offset is divided by 1000 before it is added to the stamp. For
                        // example, firstStartMs 14000 and startMs 10000 give 4, and a stamp of 500
                        // then gives endMs 504; a negative result leaves endMs unchanged.
                        long spanEndMs = (period.firstStartMs - period.startMs) / 1000L;
                        if (spanEndMs >= 0L && period.endMs < 0L) {
                            period.endMs = period.timestampMs + spanEndMs;
                        }
                    }

                    period.bufferedMs = period.durationMs;
                    if (TTQoSExoPlayerObject.isLive && period.bufferedMs > 0) {
                        if (index != TTQoSExoPlayerObject.periods.size()) {
                            position -= period.bufferedMs;
                        } else {
                            period.bufferedMs = Math.min(period.bufferedMs, position);
                            position = period.bufferedMs;
                        }
                    }

                    if (period.skipped) {
                        trackSkipped = true;
                    }

                    // trackSkipped never resets, so once one period is skipped, that period and
                    // every later one get bufferedMs -32768. Periods A fine, B skipped, C fine
                    // leaves only A with a value.
                    if (trackSkipped) {
                        period.bufferedMs = -32768;
                    }

                    // Only drops count. The first period is compared with 0 and never counts, so
                    // bitrates of 800000, 1500000 and then 600000 give a count of 1.
                    if (previousAdaptiveBitrate > period.bitrate) {
                        ++TTQoSExoPlayerObject.qualityChangeCount;
                    }

                    previousAdaptiveBitrate = period.bitrate;

                }

                // totalMs measures from the first buffering event to this idle or ended event,
                // using the event clock.
                TTQoSExoPlayerObject.totalMs = (int) (eventTime.a - TTQoSExoPlayerObject.initialBufferMs);
                if (TTQoSExoPlayerObject.timing > 0L) {
                    TTQoSExoPlayerObject.timingMs = Timing.measure(true, TTQoSExoPlayerObject.timingStart,
                            TTQoSExoPlayerObject.timingEnd);
                    // timingExcessMs is set only when the closing measurement is at least the one
                    // taken in startTest; otherwise it keeps its earlier value.
                    if (TTQoSExoPlayerObject.timingMs >= TTQoSExoPlayerObject.timing) {
                        TTQoSExoPlayerObject.timingExcessMs = TTQoSExoPlayerObject.timingMs - TTQoSExoPlayerObject.timing;
                    }
                }

                // Shutdown comes last so the whole aggregation is done before the callback
                // receives errorCode.
                TTQoSExoPlayerObject.shutdownPlayer();
                break;
            }
            case 2: {   // buffering
                EventLog.log(LogLevel.INFO.low, "TTQoSVideoPlayer", "Buffering start", null);
                // The first buffering state records initialBufferMs while it still equals -16384;
                // every later buffering state is treated as a possible stall.
                if (TTQoSExoPlayerObject.initialBufferMs == -16384) {
                    TTQoSExoPlayerObject.initialBufferMs = eventTime.a;
                } else {
                    long position = TTQoSExoPlayerObject.adjustPosition(false,
                            TTQoSExoPlayerObject.startPositionMs, eventTime.e_3, eventTime);
                    // A stall within 1000 ms of the end is ignored. For example, with durationMs
                    // 60000 a position of 59500 exceeds 59000, so no stall is opened.
                    if (position > TTQoSExoPlayerObject.durationMs - 1000) {
                        break;
                    }

                    TTQoSExoPlayerObject.stallStartMs = eventTime.a;
                    // stallDurationMs holds the stall's playback position, not a length; the ready
                    // case passes it as BufferingEvent.positionMs.
                    TTQoSExoPlayerObject.stallDurationMs = position;
                    TTQoSExoPlayerObject.bufferStartMs = System.currentTimeMillis();
                }
                break;
            }
            case 3: {   // ready
                EventLog.log(LogLevel.INFO.low, "TTQoSVideoPlayer", "PLAYER Ready", null);
                // Only the first ready state runs this block, because readyTimeMs is set here and
                // is never made negative again in this class.
                if (TTQoSExoPlayerObject.readyTimeMs < 0L) {
                    TTQoSExoPlayerObject.readyTimeMs = TimeUtils.toSeconds(System.currentTimeMillis());
                    // Live runs use thresholdMs as their duration, which is also the point at
                    // which StallDetector stops them; other runs use the player's reported
                    // duration.
                    TTQoSExoPlayerObject.durationMs = TTQoSExoPlayerObject.isLive ?
                            TTQoSExoPlayerObject.thresholdMs : (int) TTQoSExoPlayerObject.player.getDuration();
                    TTQoSExoPlayerObject.startStallDetector(TTQoSExoPlayerObject.stallDetector);
                    TTQoSExoPlayerObject.startupDelayMs = (int) (eventTime.a - TTQoSExoPlayerObject.initialBufferMs);
                    TTQoSExoPlayerObject.playStartMs = eventTime.a;
                    if (TTQoSExoPlayerObject.isLive) {
                        // live=true returns the window-adjusted position without subtracting a
                        // start value, and that result becomes the baseline for later positions.
                        TTQoSExoPlayerObject.startPositionMs = TTQoSExoPlayerObject.adjustPosition(true,
                                TTQoSExoPlayerObject.startPositionMs, eventTime.e_3, eventTime);
                    }
                }

                // stallStartMs is reset to 0 after each recorded stall, so a ready state that does
                // not follow an open stall returns here without recording anything.
                if (TTQoSExoPlayerObject.stallStartMs <= 0L) {
                    return;
                }

                // A stall that began at event time 20000 and ended with ready at 21500 is recorded
                // as 1500 ms long.
                BufferingEvent bufferingEvent = new BufferingEvent(
                        TimeUtils.toSeconds(TTQoSExoPlayerObject.bufferStartMs),
                        (int) (eventTime.a - TTQoSExoPlayerObject.stallStartMs),
                        TTQoSExoPlayerObject.stallDurationMs);
                TTQoSExoPlayerObject.bufferingEvents.add(bufferingEvent);
                TTQoSExoPlayerObject.stallStartMs = 0L;
                TTQoSExoPlayerObject.stallDurationMs = -32768;
                TTQoSExoPlayerObject.bufferStartMs = -16384;
                break;
            }
        }
    }

    //handleDownstreamFormat
    public static void handleDownstreamFormat(
            TTQoSExoPlayer TTQoSExoPlayerObject, AnalyticsListener.a eventTime,
            Object mediaFormat
    ) {
        // A change is accepted for track type 2, or under useAltLoader when format.W is positive
        // and the start time is non-negative. The change closes the previous period's gap at the
        // current position and opens a new one; for example, a previous start of 10000 and a
        // position of 25000 give gapMs 15000.
        int trackType = (-1);
        long mediaStartTimeMs = (-1);
        t0 format = null;

        if (TTQoSExoPlayerObject.exoVersionIndex == ExoVersion.exoV211.getValue()) {
            MediaSourceEventListener.MediaLoadData mediaLoadData = (MediaSourceEventListener.MediaLoadData) mediaFormat;
            format = mediaLoadData.trackFormat;
            trackType = mediaLoadData.trackType;
            mediaStartTimeMs = mediaLoadData.mediaStartTimeMs;

        } else if (TTQoSExoPlayerObject.exoVersionIndex >= ExoVersion.exoV212.getValue()) {
            s mediaLoadData = (s) mediaFormat;
            format = mediaLoadData.c;
            trackType = mediaLoadData.b;
            mediaStartTimeMs = mediaLoadData.f;
        }

        if (format != null && (trackType == 2 ||
                TTQoSExoPlayerObject.useAltLoader && format.W > 0 && mediaStartTimeMs >= 0)) {
            EventLog.log(LogLevel.DEBUG.low, "TTQoSVideoPlayer", "onDownstreamFormatChanged: " +
                    format.toString(), null);
            long position = TTQoSExoPlayerObject.adjustPosition(false,
                    TTQoSExoPlayerObject.startPositionMs, eventTime.e_3, eventTime);
            if (TTQoSExoPlayerObject.periods.size() > 0) {
                PeriodRecord previousPeriod = TTQoSExoPlayerObject.periods.get(
                        TTQoSExoPlayerObject.periods.size() - 1);
                long gapMs = position - previousPeriod.startMs;
                previousPeriod.gapMs = (int) gapMs;
            }

            // The format values go to PeriodRecord in the order i_3, h, Y, W, X, while matches
            // receives them as h, Y, W, X, i_3, so each call must keep its own argument order.
            PeriodRecord period = new PeriodRecord(TimeUtils.toSeconds(System.currentTimeMillis()),
                    position, format.i_3, format.h, (int) format.Y, format.W, format.X);
            TTQoSExoPlayerObject.periods.add(period);
        }
    }

    //handleLoadStarted
    public static void handleLoadStarted(TTQoSExoPlayer TTQoSExoPlayerObject, Object mediaLoadData) {
        // A load is accepted when the format is non-null, its start is non-negative, and either
        // track type 2 with data type 1 or useAltLoader with a positive format.W applies. The
        // first accepted load opens currentTrack, and a load with a different format moves the
        // open track to completedTracks before opening a new one.
        int trackType = (-1);
        int dataType = 0;
        long mediaStartTimeMs = (-1);
        t0 format = null;

        if (TTQoSExoPlayerObject.exoVersionIndex == ExoVersion.exoV211.getValue()) {
            MediaSourceEventListener.MediaLoadData loadDataV211 = (MediaSourceEventListener.MediaLoadData) mediaLoadData;
            format = loadDataV211.trackFormat;
            trackType = loadDataV211.trackType;
            mediaStartTimeMs = loadDataV211.mediaStartTimeMs;
            dataType = loadDataV211.dataType;

        } else if (TTQoSExoPlayerObject.exoVersionIndex >= ExoVersion.exoV212.getValue()) {
            s mediaLoadDataV212 = (s) mediaLoadData;
            format = mediaLoadDataV212.c;
            trackType = mediaLoadDataV212.b;
            mediaStartTimeMs = mediaLoadDataV212.f;
            dataType = mediaLoadDataV212.a;
        }

        if (format != null && mediaStartTimeMs >= 0 && (trackType == 2 && dataType == 1 ||
                TTQoSExoPlayerObject.useAltLoader && format.W > 0)) {
            if (TTQoSExoPlayerObject.currentTrack == null) {
                TTQoSExoPlayerObject.firstMediaTimeMs = mediaStartTimeMs;
                TrackRecord track = new TrackRecord(TimeUtils.toSeconds(System.currentTimeMillis()),
                        format, mediaStartTimeMs, TTQoSExoPlayerObject.firstMediaTimeMs);
                TTQoSExoPlayerObject.currentTrack = track;
            } else if (!TTQoSExoPlayerObject.currentTrack.matches(format.h, (int) format.Y,
                    format.W, format.X, format.i_3)) {
                TTQoSExoPlayerObject.completedTracks.add(TTQoSExoPlayerObject.currentTrack);
                TrackRecord track = new TrackRecord(TimeUtils.toSeconds(System.currentTimeMillis()),
                        format, mediaStartTimeMs, TTQoSExoPlayerObject.firstMediaTimeMs);
                TTQoSExoPlayerObject.currentTrack = track;
            }

            // loadCount goes up only when the open track matches this load's format after the
            // switch above.
            if (TTQoSExoPlayerObject.currentTrack.matches(format.h, (int) format.Y, format.W,
                    format.X, format.i_3)) {
                if (TTQoSExoPlayerObject.currentTrack.loadCount < 0) {
                    TTQoSExoPlayerObject.currentTrack.loadCount = 0;
                }

                TTQoSExoPlayerObject.currentTrack.loadCount++;
            }
        }
    }

    //handleLoadCompleted
    public static void handleLoadCompleted(TTQoSExoPlayer TTQoSExoPlayerObject, Object loadEventInfo,
                                            Object mediaLoadData) {
        // Applies the same filter as handleLoadStarted. It then requests a bandwidth estimate if
        // none exists yet, counts the chunk, and adds the chunk's media span and byte count to the
        // open track when the formats match.
        int trackType = 0;
        long bytesLoaded = 0;
        long mediaStartTimeMs = (-1);
        long mediaEndTimeMs = 0;
        t0 format = null;
        int dataType = 0;
        m dataSpec = null;

        if (TTQoSExoPlayerObject.exoVersionIndex == ExoVersion.exoV211.getValue()) {
            MediaSourceEventListener.MediaLoadData loadDataV211 = (MediaSourceEventListener.MediaLoadData) mediaLoadData;
            format = loadDataV211.trackFormat;
            trackType = loadDataV211.trackType;
            mediaStartTimeMs = loadDataV211.mediaStartTimeMs;
            dataType = loadDataV211.dataType;
            MediaSourceEventListener.LoadEventInfo loadInfoV211 = (MediaSourceEventListener.LoadEventInfo) loadEventInfo;
            bytesLoaded = loadInfoV211.bytesLoaded;
            dataSpec = loadInfoV211.dataSpec;
            mediaEndTimeMs = loadDataV211.mediaEndTimeMs;

        } else if (TTQoSExoPlayerObject.exoVersionIndex >= ExoVersion.exoV212.getValue()) {
            s mediaLoadDataV212 = (s) mediaLoadData;
            format = mediaLoadDataV212.c;
            trackType = mediaLoadDataV212.b;
            mediaStartTimeMs = mediaLoadDataV212.f;
            dataType = mediaLoadDataV212.a;
            p loadInfoV212 = (p) loadEventInfo;
            bytesLoaded = loadInfoV212.e;
            dataSpec = loadInfoV212.a;
            mediaEndTimeMs = mediaLoadDataV212.g;
        }

        if (format != null && mediaStartTimeMs >= 0 && (trackType == 2 && dataType == 1 ||
                TTQoSExoPlayerObject.useAltLoader && format.W > 0)) {
            if (TTQoSExoPlayerObject.bandwidthEstimate < 0.0) {
                TTQoSExoPlayerObject.awaitingBandwidth = true;
            }

            if (TTQoSExoPlayerObject.loadedChunkCount < 0) {
                TTQoSExoPlayerObject.loadedChunkCount = 0;
            }

            TTQoSExoPlayerObject.loadedChunkCount++;
            if (TTQoSExoPlayerObject.currentTrack != null) {
                // The chunk's media span: a load covering 4000 to 8000 adds 4000 to the open
                // track's durationMs.
                long durationMs = mediaEndTimeMs - mediaStartTimeMs;
                if (TTQoSExoPlayerObject.currentTrack.matches(format.h, (int) format.Y, format.W,
                        format.X, format.i_3)) {
                    if (TTQoSExoPlayerObject.currentTrack.durationMs < 0) {
                        TTQoSExoPlayerObject.currentTrack.durationMs = 0;
                    }

                    TTQoSExoPlayerObject.currentTrack.durationMs = (int) (TTQoSExoPlayerObject.currentTrack
                            .durationMs + durationMs);
                    if (TTQoSExoPlayerObject.currentTrack.bytesLoaded < 0) {
                        TTQoSExoPlayerObject.currentTrack.bytesLoaded = 0;
                    }

                    TTQoSExoPlayerObject.currentTrack.bytesLoaded = (int) (
                            TTQoSExoPlayerObject.currentTrack.bytesLoaded + bytesLoaded);
                }

                if (TTQoSExoPlayerObject.currentTrack.matches(format.h,
                        (int) format.Y, format.W, format.X, format.i_3)) {
                    // endMs is the chunk's start relative to the track's offsetMs, so after the
                    // last chunk it marks where that chunk began.
                    TTQoSExoPlayerObject.currentTrack.endMs = mediaStartTimeMs -
                            TTQoSExoPlayerObject.currentTrack.offsetMs;
                }

                // Checked even when this chunk's format did not match. Every completion seen while
                // the open track's loadCount equals 1 starts its own UploadTask thread with this
                // load's dataSpec.
                if (TTQoSExoPlayerObject.currentTrack.loadCount == 1) {
                    (new Thread(new UploadTask(TTQoSExoPlayerObject, dataSpec))).start();
                }
            }
        }
    }

    //handleCancel
    public static void handleCancel(TTQoSExoPlayer TTQoSExoPlayerObject,
                                     Object mediaLoadCancelData) {
        // Counts and records a CANCELLED event for track type 2, or for any type under
        // useAltLoader, while cancelCount <= maxCancels. For example, with maxCancels 2, the
        // fourth qualifying event and any later ones are dropped.
        int trackType = TTQoSExoPlayerObject.getTrackType(mediaLoadCancelData);
        if (TTQoSExoPlayerObject.cancelCount <= TTQoSExoPlayerObject.maxCancels &&
                (trackType == 2 || TTQoSExoPlayerObject.useAltLoader)) {
            TTQoSExoPlayerObject.cancelCount++;
            TTQoSExoPlayerObject.errorEvents.add(TTQoSExoPlayerObject.new ErrorEvent(TimeUtils
                    .toSeconds(System.currentTimeMillis()),
                    "CANCELLED"));
        }
    }

    //handleIoError
    public static void handleIoError(TTQoSExoPlayer TTQoSExoPlayerObject,
                                      Object mediaLoadErrorData) {
        // Shares cancelCount with handleCancel, so once cancellations have used up the budget, IO
        // errors are no longer recorded either.
        int trackType = TTQoSExoPlayerObject.getTrackType(mediaLoadErrorData);
        if (TTQoSExoPlayerObject.cancelCount <= TTQoSExoPlayerObject.maxCancels &&
                (trackType == 2 || TTQoSExoPlayerObject.useAltLoader)) {
            TTQoSExoPlayerObject.cancelCount++;
            TTQoSExoPlayerObject.errorEvents.add(TTQoSExoPlayerObject.new ErrorEvent(TimeUtils
                    .toSeconds(System.currentTimeMillis()),
                    "IO_ERROR"));
        }
    }
}
