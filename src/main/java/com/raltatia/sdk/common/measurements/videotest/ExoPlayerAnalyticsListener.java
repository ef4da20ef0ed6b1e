/*
 * Receives player analytics callbacks and turns a chosen set of them into labelled lists of
 * key/value entries handed to the ep object given at construction. The usual reporting path starts
 * from the list that g.v0 returns for that object. It appends a1.a entries under fixed upper-case
 * keys, then appends the entries that ep.e builds from the eventTime argument, and passes the list
 * with an event label to ep.b. Load callbacks build their entries with ep.f or ep.g, the two error
 * callbacks call ep.j, and video size changes call ep.i. The field mVideoTest is the only state,
 * and many callbacks only build a string through h.j or hand the call to static methods of
 * analytics.b.
 */
package com.raltatia.sdk.common.measurements.videotest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Surface;

import androidx.constraintlayout.widget.h;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.c1;
import com.google.android.exoplayer2.c2;
import com.google.android.exoplayer2.decoder.e;
import com.google.android.exoplayer2.decoder.i;
import com.google.android.exoplayer2.l1;
import com.google.android.exoplayer2.n;
import com.google.android.exoplayer2.n1;
import com.google.android.exoplayer2.o1;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.p;
import com.google.android.exoplayer2.source.q0;
import com.google.android.exoplayer2.source.s;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.f;
import com.google.android.exoplayer2.video.o;
import com.raltatia.a1;
import com.raltatia.ep;
import com.raltatia.k5;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.g;

/**
 * Implementing Serializable means that Java serialization of an instance also writes the
 * mVideoTest reference. The runtime ep object therefore has to be serializable too, or writing
 * fails with NotSerializableException.
 */
public class ExoPlayerAnalyticsListener implements AnalyticsListener, Serializable {
    private static final String TAG = "ExoPlayerAnalyticsListener";
    /**
     * Fixed stream identifier: if it changes, streams written with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 387481748713984153L;
    /**
     * The one object that every reporting callback writes to. It is assigned only in the
     * constructor, and the reporting callbacks call methods on it, so it must not be null when
     * they run.
     */
    private ep mVideoTest;

    /**
     * Stores the given reference as it is, with no null check, so a null argument only shows up
     * later when a reporting callback runs.
     */
    public ExoPlayerAnalyticsListener(ep videoTest) {
        this.mVideoTest = videoTest;
    }

    /**
     * Builds its entries with ep.f, which takes the load info, the load data and eventTime in that
     * order, and appends them to the list from g.v0. The finished list goes to ep.b under
     * LOAD_STARTED.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onLoadStarted(AnalyticsListener.a eventTime, p loadEventInfo, s mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        // Entries from f come after whatever g.v0 put in the list, so a reader of the list sees
        // the starting entries first.
        builder.addAll(videoTest.f(loadEventInfo, mediaLoadData, eventTime));
        videoTest.b("LOAD_STARTED", builder);
    }

    /**
     * Same path as onLoadStarted; only the label differs, so ep.b can tell started, completed and
     * canceled loads apart only by this string.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onLoadCompleted(AnalyticsListener.a eventTime, p loadEventInfo, s mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.f(loadEventInfo, mediaLoadData, eventTime));
        videoTest.b("LOAD_COMPLETED", builder);
    }

    /**
     * Same path again, under LOAD_CANCELED; the load info and load data go to ep.f unchanged.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onLoadCanceled(AnalyticsListener.a eventTime, p loadEventInfo, s mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.f(loadEventInfo, mediaLoadData, eventTime));
        videoTest.b("LOAD_CANCELED", builder);
    }

    /**
     * Extends the load path with two entries placed after those from ep.f.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onLoadError(AnalyticsListener.a eventTime, p loadEventInfo, s mediaLoadData, IOException error, boolean wasCanceled) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        Objects.toString(error);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.f(loadEventInfo, mediaLoadData, eventTime));
        // EXCEPTION holds the IOException object itself, not its message, so the consumer of the
        // list gets the full exception, cause chain included.
        builder.add(new a1.a("EXCEPTION", error));
        // The flag is boxed, so false becomes Boolean.FALSE; it is the last entry in the list
        // handed to ep.b.
        builder.add(new a1.a("CANCELED", Boolean.valueOf(wasCanceled)));
        videoTest.b("LOAD_ERROR", builder);
    }

    public void onLoadStarted(AnalyticsListener.a eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.g(loadEventInfo, mediaLoadData, eventTime));
        videoTest.b("LOAD_STARTED", builder);
    }

    /**
     * Counterpart of the p/s onLoadCompleted: entries come from ep.g, and the label LOAD_COMPLETED
     * is shared with that overload.
     */
    public void onLoadCompleted(AnalyticsListener.a eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.g(loadEventInfo, mediaLoadData, eventTime));
        videoTest.b("LOAD_COMPLETED", builder);
    }

    /**
     * Counterpart of the p/s onLoadCanceled, using ep.g and the shared LOAD_CANCELED label.
     */
    public void onLoadCanceled(AnalyticsListener.a eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.g(loadEventInfo, mediaLoadData, eventTime));
        videoTest.b("LOAD_CANCELED", builder);
    }

    /**
     * Mirrors the p/s onLoadError: the entries from ep.g come first, then EXCEPTION and CANCELED
     * in that order, under LOAD_ERROR.
     */
    public void onLoadError(AnalyticsListener.a eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        Objects.toString(error);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.g(loadEventInfo, mediaLoadData, eventTime));
        builder.add(new a1.a("EXCEPTION", error));
        builder.add(new a1.a("CANCELED", Boolean.valueOf(wasCanceled)));
        videoTest.b("LOAD_ERROR", builder);
    }

    /**
     * Only builds a description string through h.j with eventTime.a appended; nothing here reaches
     * mVideoTest, and the same holds for the two callbacks below.
     */
    public void onMediaPeriodCreated(AnalyticsListener.a eventTime) {
        h.j("onMediaPeriodCreated() called with: eventTime = [").append(eventTime.a).append("]");
    }

    public void onMediaPeriodReleased(AnalyticsListener.a eventTime) {
        h.j("onMediaPeriodReleased() called with: eventTime = [").append(eventTime.a).append("]");
    }

    public void onReadingStarted(AnalyticsListener.a eventTime) {
        h.j("onReadingStarted() called with: eventTime = [").append(eventTime.a).append("]");
    }

    /**
     * Boxes three figures and adds them in a fixed order before the eventTime entries. For a call
     * with 250, 1048576 and 33554432, the list gains TOTAL_LOAD_TIME_MS=250 as an Integer, then
     * TOTAL_BYTES_LOADED=1048576 and BITRATE_ESTIMATE=33554432 as Longs, then the result of ep.e,
     * and goes to ep.b under BANDWIDTH_ESTIMATE.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    @SuppressLint("DefaultLocale")
    public void onBandwidthEstimate(AnalyticsListener.a eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // The h.j chain reads eventTime.a before the report is built, so a null eventTime throws
        // NullPointerException here and ep.b is never called.
        h.j("onBandwidthEstimate() called with: eventTime = [").append(eventTime.a).append("], totalLoadTimeMs = [").append(totalLoadTimeMs).append("], totalBytesLoaded = [").append(totalBytesLoaded).append("], bitrateEstimate = [").append(bitrateEstimate).append("]");
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        // totalLoadTimeMs is an int parameter, so its entry is an Integer while the two other
        // figures are Longs; a consumer that casts all three to Long would fail on this one.
        builder.add(new a1.a("TOTAL_LOAD_TIME_MS", Integer.valueOf(totalLoadTimeMs)));
        builder.add(new a1.a("TOTAL_BYTES_LOADED", Long.valueOf(totalBytesLoaded)));
        builder.add(new a1.a("BITRATE_ESTIMATE", Long.valueOf(bitrateEstimate)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("BANDWIDTH_ESTIMATE", builder);
    }

    /**
     * Width and height reach only the h.j string; unlike onVideoSizeChanged, nothing is passed to
     * mVideoTest.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    @SuppressLint("DefaultLocale")
    public void onSurfaceSizeChanged(AnalyticsListener.a eventTime, int width, int height) {
        h.j("onSurfaceSizeChanged() called with: eventTime = [").append(eventTime.a).append("], width = [").append(width).append("], height = [").append(height).append("]");
    }

    /**
     * metadata.toString() is called explicitly, so a null metadata throws NullPointerException
     * here rather than being appended as text.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onMetadata(AnalyticsListener.a eventTime, com.google.android.exoplayer2.metadata.a metadata) {
        h.j("onMetadata() called with: eventTime = [").append(eventTime.a).append("], metadata = [").append(metadata.toString()).append("]");
    }

    /**
     * The decoder counters appear only in the h.j string; nothing is reported to mVideoTest.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDecoderEnabled(AnalyticsListener.a eventTime, int trackType, e decoderCounters) {
        h.j("onDecoderEnabled() called with: eventTime = [").append(eventTime.a).append("], trackType = [").append(trackType).append("], decoderCounters = [").append(decoderCounters).append("]");
    }

    /**
     * Reports only when trackType is 2; for trackType 1, for example, the call ends after the h.j
     * string and ep.b is not called.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDecoderInitialized(AnalyticsListener.a eventTime, int trackType, String decoderName, long initializationDurationMs) {
        h.j("onDecoderInitialized() called with: eventTime = [").append(eventTime.a).append("], trackType = [").append(trackType).append("], decoderName = [").append(decoderName).append("], initializationDurationMs = [").append(initializationDurationMs).append("]");
        if (trackType == 2) {
            ep videoTest = this.mVideoTest;
            ArrayList builder = g.v0(videoTest);
            // Adds DECODER_NAME, then INITIALIZATION_DURATION_MS as a boxed long, then the entries
            // from ep.e. The label DECODER_INITIALIZED differs from the VIDEO_DECODER_INITIALIZED
            // label that onVideoDecoderInitialized uses with the same two keys.
            builder.add(new a1.a("DECODER_NAME", decoderName));
            builder.add(new a1.a("INITIALIZATION_DURATION_MS", Long.valueOf(initializationDurationMs)));
            builder.addAll(videoTest.e(eventTime));
            videoTest.b("DECODER_INITIALIZED", builder);
        }
    }

    /**
     * Reports under the same trackType == 2 guard. The entries that ep.d builds from the format
     * come before those from ep.e, under DECODER_INPUT_FORMAT_CHANGED.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDecoderInputFormatChanged(AnalyticsListener.a eventTime, int trackType, t0 format) {
        h.j("onDecoderInputFormatChanged() called with: eventTime = [").append(eventTime.a).append("], trackType = [").append(trackType).append("], format = [").append(format).append("]");
        if (trackType == 2) {
            ep videoTest = this.mVideoTest;
            ArrayList builder = g.v0(videoTest);
            builder.addAll(videoTest.d(format));
            builder.addAll(videoTest.e(eventTime));
            videoTest.b("DECODER_INPUT_FORMAT_CHANGED", builder);
        }
    }

    /**
     * The counters object appears only in the h.j string.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDecoderDisabled(AnalyticsListener.a eventTime, int trackType, e decoderCounters) {
        h.j("onDecoderDisabled() called with: eventTime = [").append(eventTime.a).append("], trackType = [").append(trackType).append("], decoderCounters = [").append(decoderCounters).append("]");
    }

    public void onAudioSessionId(AnalyticsListener.a eventTime, int audioSessionId) {
        h.j("onAudioSessionId() called with: eventTime = [").append(eventTime.a).append("], audioSessionId = [").append(audioSessionId).append("]");
    }

    /**
     * Final methods like this one pass this listener and every argument unchanged to a static
     * method of analytics.b. Being final, they cannot be overridden in a subclass, so changing how
     * such an event is handled means editing the delegating call itself.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onAudioSessionIdChanged(AnalyticsListener.a eventTime, int audioSessionId) {
        com.google.android.exoplayer2.analytics.b.k(this, eventTime, audioSessionId);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onAudioAttributesChanged(AnalyticsListener.a eventTime, com.google.android.exoplayer2.audio.d audioAttributes) {
        h.j("onAudioAttributesChanged() called with: eventTime = [").append(eventTime.a).append("], audioAttributes = [").append(audioAttributes).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onAudioCodecError(AnalyticsListener.a eventTime, Exception audioCodecError) {
        com.google.android.exoplayer2.analytics.b.b(this, eventTime, audioCodecError);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onAudioSinkError(AnalyticsListener.a eventTime, Exception audioSinkError) {
        com.google.android.exoplayer2.analytics.b.l(this, eventTime, audioSinkError);
    }

    /**
     * The underrun figures appear only in the h.j string; none of them is reported.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onAudioUnderrun(AnalyticsListener.a eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        h.j("onAudioUnderrun() called with: eventTime = [").append(eventTime.a).append("], bufferSize = [").append(bufferSize).append("], bufferSizeMs = [").append(bufferSizeMs).append("], elapsedSinceLastFeedMs = [").append(elapsedSinceLastFeedMs).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onAvailableCommandsChanged(AnalyticsListener.a eventTime, o1.a availableCommands) {
        com.google.android.exoplayer2.analytics.b.n(this, eventTime, availableCommands);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onCues(AnalyticsListener.a eventTime, List cues) {
        com.google.android.exoplayer2.analytics.b.p(this, eventTime, cues);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onDeviceInfoChanged(AnalyticsListener.a eventTime, n deviceInfo) {
        com.google.android.exoplayer2.analytics.b.u(this, eventTime, deviceInfo);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onDeviceVolumeChanged(AnalyticsListener.a eventTime, int volume, boolean muted) {
        com.google.android.exoplayer2.analytics.b.v(this, eventTime, volume, muted);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onUpstreamDiscarded(AnalyticsListener.a eventTime, s mediaLoadData) {
        com.google.android.exoplayer2.analytics.b.p0(this, eventTime, mediaLoadData);
    }

    /**
     * The one-argument form only builds a string; the overload below that also takes a state is
     * final and delegates to analytics.b.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDrmSessionAcquired(AnalyticsListener.a eventTime) {
        h.j("onDrmSessionAcquired() called with: eventTime = [").append(eventTime.a).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onDrmSessionAcquired(AnalyticsListener.a eventTime, int state) {
        com.google.android.exoplayer2.analytics.b.B(this, eventTime, state);
    }

    /**
     * The DRM error appears only in the h.j string and, unlike the player error callbacks, does
     * not reach ep.j.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDrmSessionManagerError(AnalyticsListener.a eventTime, Exception error) {
        h.j("onDrmSessionManagerError() called with: eventTime = [").append(eventTime.a).append("], error = [").append(error).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDrmKeysRestored(AnalyticsListener.a eventTime) {
        h.j("onDrmKeysRestored() called with: eventTime = [").append(eventTime.a).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDrmKeysRemoved(AnalyticsListener.a eventTime) {
        h.j("onDrmKeysRemoved() called with: eventTime = [").append(eventTime.a).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDrmKeysLoaded(AnalyticsListener.a eventTime) {
        h.j("onDrmKeysLoaded() called with: eventTime = [").append(eventTime.a).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDrmSessionReleased(AnalyticsListener.a eventTime) {
        h.j("onDrmSessionReleased() called with: eventTime = [").append(eventTime.a).append("]");
    }

    /**
     * Receives the player object itself instead of an eventTime and passes both arguments on
     * unchanged.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onEvents(o1 player, AnalyticsListener.b events) {
        com.google.android.exoplayer2.analytics.b.F(this, player, events);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onIsLoadingChanged(AnalyticsListener.a eventTime, boolean isLoading) {
        com.google.android.exoplayer2.analytics.b.G(this, eventTime, isLoading);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onMaxSeekToPreviousPositionChanged(AnalyticsListener.a eventTime, long maxSeekToPreviousPositionMs) {
        com.google.android.exoplayer2.analytics.b.N(this, eventTime, maxSeekToPreviousPositionMs);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onMediaItemTransition(AnalyticsListener.a eventTime, com.google.android.exoplayer2.a1 mediaItem, int reason) {
        com.google.android.exoplayer2.analytics.b.O(this, eventTime, mediaItem, reason);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onMediaMetadataChanged(AnalyticsListener.a eventTime, c1 mediaMetadata) {
        com.google.android.exoplayer2.analytics.b.P(this, eventTime, mediaMetadata);
    }

    /**
     * The playback parameters reach only the h.j string.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onPlaybackParametersChanged(AnalyticsListener.a eventTime, n1 playbackParameters) {
        h.j("onPlaybackParametersChanged() called with: eventTime = [").append(eventTime.a).append("], playbackParameters = [").append(playbackParameters).append("]");
    }

    /**
     * Reports the raw int state under the key STATE with the label PLAYBACK_STATE_CHANGED.
     * onPlayerStateChanged uses the same STATE key with PLAYER_STATE_CHANGED, so consumers must go
     * by the label to tell the two apart. No h.j string is built here.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onPlaybackStateChanged(AnalyticsListener.a eventTime, int state) {
        Objects.toString(eventTime);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.add(new a1.a("STATE", Integer.valueOf(state)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("PLAYBACK_STATE_CHANGED", builder);
    }

    /**
     * Unlike the other reporting callbacks, this one needs mVideoTest to be a k5 at runtime. The
     * cast throws ClassCastException otherwise, and requireNonNull throws NullPointerException for
     * a null field before any entry is built.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onIsPlayingChanged(AnalyticsListener.a eventTime, boolean isPlaying) {
        h.j("onIsPlayingChanged() called with: eventTime = [").append(eventTime.a).append("], isPlaying = [").append(isPlaying).append("]");
        k5 videoTest = (k5) this.mVideoTest;
        Objects.requireNonNull(videoTest);
        // Starts from an empty list of its own instead of the one from g.v0, so ep.b receives only
        // IS_PLAYING followed by the eventTime entries.
        ArrayList<a1.a> builder = new ArrayList<>();
        builder.add(new a1.a("IS_PLAYING", Boolean.valueOf(isPlaying)));
        builder.addAll(videoTest.e(eventTime));
        // ep.b runs before k5.x, so the labelled entries are handed over first. Then a Bundle
        // holding the boolean under is_playing goes to x with the fixed code 12.
        videoTest.b("IS_PLAYING_CHANGED", builder);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_playing", isPlaying);
        videoTest.x(12, bundle);
    }

    /**
     * Nothing here reaches mVideoTest; the audio and video enable and disable callbacks below
     * behave the same way.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onAudioEnabled(AnalyticsListener.a eventTime, e decoderCounters) {
        Objects.toString(eventTime);
        Objects.toString(decoderCounters);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onVideoEnabled(AnalyticsListener.a eventTime, e decoderCounters) {
        Objects.toString(eventTime);
        Objects.toString(decoderCounters);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onAudioDisabled(AnalyticsListener.a eventTime, e decoderCounters) {
        Objects.toString(eventTime);
        Objects.toString(decoderCounters);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onVideoDisabled(AnalyticsListener.a eventTime, e decoderCounters) {
        Objects.toString(eventTime);
        Objects.toString(decoderCounters);
    }

    /**
     * The decoder name and duration are not reported; the four-argument overload below, which adds
     * initializedTimestampMs, is final and delegates to analytics.b.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onAudioDecoderInitialized(AnalyticsListener.a eventTime, String decoderName, long initializationDurationMs) {
        Objects.toString(eventTime);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onAudioDecoderInitialized(AnalyticsListener.a eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        com.google.android.exoplayer2.analytics.b.d(this, eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onAudioDecoderReleased(AnalyticsListener.a eventTime, String decoderName) {
        com.google.android.exoplayer2.analytics.b.e(this, eventTime, decoderName);
    }

    /**
     * Carries the same two keys as onDecoderInitialized but has no trackType guard and uses the
     * label VIDEO_DECODER_INITIALIZED. The four-argument overload below is final and delegates.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onVideoDecoderInitialized(AnalyticsListener.a eventTime, String decoderName, long initializationDurationMs) {
        Objects.toString(eventTime);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.add(new a1.a("DECODER_NAME", decoderName));
        builder.add(new a1.a("INITIALIZATION_DURATION_MS", Long.valueOf(initializationDurationMs)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("VIDEO_DECODER_INITIALIZED", builder);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onVideoDecoderInitialized(AnalyticsListener.a eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        com.google.android.exoplayer2.analytics.b.s0(this, eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onVideoDecoderReleased(AnalyticsListener.a eventTime, String decoderName) {
        com.google.android.exoplayer2.analytics.b.t0(this, eventTime, decoderName);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onVideoCodecError(AnalyticsListener.a eventTime, Exception videoCodecError) {
        com.google.android.exoplayer2.analytics.b.q0(this, eventTime, videoCodecError);
    }

    /**
     * REASON holds the raw int reason. Only this two-argument form reports; the four-argument
     * overload with old and new positions is final and delegates.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onPositionDiscontinuity(AnalyticsListener.a eventTime, int reason) {
        h.j("onPositionDiscontinuity() called with: eventTime = [").append(eventTime.a).append("], reason = [").append(reason).append("]");
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.add(new a1.a("REASON", Integer.valueOf(reason)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("POSITION_DISCONTINUITY", builder);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onPositionDiscontinuity(AnalyticsListener.a eventTime, o1.c oldPosition, o1.c newPosition, int reason) {
        com.google.android.exoplayer2.analytics.b.b0(this, eventTime, oldPosition, newPosition, reason);
    }

    /**
     * Both figures are passed as they come, the offset boxed as a Long and the count as an
     * Integer. With 50000 and 25, the two entries are 50000 and 25; no per-frame value is computed
     * here.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onVideoFrameProcessingOffset(AnalyticsListener.a eventTime, long totalProcessingOffsetUs, int frameCount) {
        Objects.toString(eventTime);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.add(new a1.a("TOTAL_PROCESSING_OFFSET_US", Long.valueOf(totalProcessingOffsetUs)));
        builder.add(new a1.a("FRAME_COUNT", Integer.valueOf(frameCount)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("VIDEO_FRAME_PROCESSING_OFFSET", builder);
    }

    /**
     * The timeline reason reaches only the h.j string.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onTimelineChanged(AnalyticsListener.a eventTime, int reason) {
        h.j("onTimelineChanged() called with: eventTime = [").append(eventTime.a).append("], reason = [").append(reason).append("]");
    }

    /**
     * The track groups and selections reach only the h.j string; track changes are not reported to
     * mVideoTest.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onTracksChanged(AnalyticsListener.a eventTime, q0 trackGroups, f trackSelections) {
        h.j("onTracksChanged() called with: eventTime = [").append(eventTime.a).append("], trackGroups = [").append(trackGroups).append("], trackSelections = [").append(trackSelections).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onTracksInfoChanged(AnalyticsListener.a eventTime, c2 tracksInfo) {
        com.google.android.exoplayer2.analytics.b.o0(this, eventTime, tracksInfo);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onTrackSelectionParametersChanged(AnalyticsListener.a eventTime, com.google.android.exoplayer2.trackselection.h trackSelectionParameters) {
        com.google.android.exoplayer2.analytics.b.m0(this, eventTime, trackSelectionParameters);
    }

    /**
     * Only the drop count goes into the entries. elapsedMs appears in the h.j string alone, so
     * ep.b never receives the time span over which frames were counted.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDroppedVideoFrames(AnalyticsListener.a eventTime, int droppedFrames, long elapsedMs) {
        h.j("onDroppedVideoFrames() called with: eventTime = [").append(eventTime.a).append("], droppedFrames = [").append(droppedFrames).append("], elapsedMs = [").append(elapsedMs).append("]");
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.add(new a1.a("DROPPED_FRAMES", Integer.valueOf(droppedFrames)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("DROPPED_VIDEO_FRAMES", builder);
    }

    /**
     * STATE holds playbackState. playWhenReady appears only in the h.j string, so a report does
     * not show whether playback was requested.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onPlayerStateChanged(AnalyticsListener.a eventTime, boolean playWhenReady, int playbackState) {
        h.j("onPlayerStateChanged() called with: eventTime = [").append(eventTime.a).append("], playWhenReady = [").append(playWhenReady).append("], playbackState = [").append(playbackState).append("]");
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.add(new a1.a("STATE", Integer.valueOf(playbackState)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("PLAYER_STATE_CHANGED", builder);
    }

    public void onPlayerError(AnalyticsListener.a eventTime, com.google.android.exoplayer2.p error) {
        h.j("onPlayerError() called with: eventTime = [").append(eventTime.a).append("], error = [").append(error).append("]");
        ep videoTest = this.mVideoTest;
        Objects.requireNonNull(error);
        videoTest.j(1, eventTime);
    }

    /**
     * Passes the exception's a_4 field to ep.j instead of a fixed value. Reading a_4 throws
     * NullPointerException for a null playbackException, after the h.j string has been built.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onPlayerError(AnalyticsListener.a eventTime, l1 playbackException) {
        h.j("onPlayerError() called with: eventTime = [").append(eventTime.a).append("], error = [").append(playbackException).append("]");
        this.mVideoTest.j(playbackException.a_4, eventTime);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onPlayerErrorChanged(AnalyticsListener.a eventTime, l1 error) {
        com.google.android.exoplayer2.analytics.b.W(this, eventTime, error);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onPlayerReleased(AnalyticsListener.a eventTime) {
        com.google.android.exoplayer2.analytics.b.X(this, eventTime);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onPlaylistMetadataChanged(AnalyticsListener.a eventTime, c1 playlistMetadata) {
        com.google.android.exoplayer2.analytics.b.Z(this, eventTime, playlistMetadata);
    }

    /**
     * Adds the entries that ep.d builds from field c, then TRACK_TYPE from field b as an Integer,
     * and MEDIA_START_TIME_MS and MEDIA_END_TIME_MS from fields f and g as Longs. The eventTime
     * entries come last. A null mediaLoadData throws NullPointerException at the first field read.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onDownstreamFormatChanged(AnalyticsListener.a eventTime, s mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(mediaLoadData);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.d(mediaLoadData.c));
        builder.add(new a1.a("TRACK_TYPE", Integer.valueOf(mediaLoadData.b)));
        builder.add(new a1.a("MEDIA_START_TIME_MS", Long.valueOf(mediaLoadData.f)));
        builder.add(new a1.a("MEDIA_END_TIME_MS", Long.valueOf(mediaLoadData.g)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("DOWNSTREAM_FORMAT_CHANGED", builder);
    }

    /**
     * Same list as the s overload, filled from the named fields trackFormat, trackType,
     * mediaStartTimeMs and mediaEndTimeMs. It reports under the same DOWNSTREAM_FORMAT_CHANGED
     * label, so ep.b cannot tell which overload ran.
     */
    public void onDownstreamFormatChanged(AnalyticsListener.a eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(mediaLoadData);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.d(mediaLoadData.trackFormat));
        builder.add(new a1.a("TRACK_TYPE", Integer.valueOf(mediaLoadData.trackType)));
        builder.add(new a1.a("MEDIA_START_TIME_MS", Long.valueOf(mediaLoadData.mediaStartTimeMs)));
        builder.add(new a1.a("MEDIA_END_TIME_MS", Long.valueOf(mediaLoadData.mediaEndTimeMs)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("DOWNSTREAM_FORMAT_CHANGED", builder);
    }

    /**
     * Boxes the flag under IS_LOADING and reports under LOADING_CHANGED; the final
     * onIsLoadingChanged above delegates to analytics.b instead.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onLoadingChanged(AnalyticsListener.a eventTime, boolean isLoading) {
        h.j("onLoadingChanged() called with: eventTime = [").append(eventTime.a).append("], isLoading = [").append(isLoading).append("]");
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.add(new a1.a("IS_LOADING", Boolean.valueOf(isLoading)));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("LOADING_CHANGED", builder);
    }

    /**
     * Passes the result of ep.e straight to ep.b without the g.v0 list, so RENDERED_FIRST_FRAME
     * carries only the eventTime entries. The surface appears only in the h.j string.
     */
    public void onRenderedFirstFrame(AnalyticsListener.a eventTime, Surface surface) {
        h.j("onRenderedFirstFrame() called with: eventTime = [").append(eventTime.a).append("], surface = [").append(surface).append("]");
        ep videoTest = this.mVideoTest;
        videoTest.b("RENDERED_FIRST_FRAME", videoTest.e(eventTime));
    }

    /**
     * Final overload taking an output object and a render time; it delegates to analytics.b.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onRenderedFirstFrame(AnalyticsListener.a eventTime, Object output, long renderTimeMs) {
        com.google.android.exoplayer2.analytics.b.c0(this, eventTime, output, renderTimeMs);
    }

    /**
     * Seek start and the processed-seek callback below only build strings; seeks are reported only
     * indirectly, through POSITION_DISCONTINUITY.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onSeekStarted(AnalyticsListener.a eventTime) {
        h.j("onSeekStarted() called with: eventTime = [").append(eventTime.a).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onSeekProcessed(AnalyticsListener.a eventTime) {
        h.j("onSeekProcessed() called with: eventTime = [").append(eventTime.a).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onSeekBackIncrementChanged(AnalyticsListener.a eventTime, long seekBackIncrementMs) {
        com.google.android.exoplayer2.analytics.b.e0(this, eventTime, seekBackIncrementMs);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onSeekForwardIncrementChanged(AnalyticsListener.a eventTime, long seekForwardIncrementMs) {
        com.google.android.exoplayer2.analytics.b.f0(this, eventTime, seekForwardIncrementMs);
    }

    /**
     * The suppression reason reaches only the h.j string.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onPlaybackSuppressionReasonChanged(AnalyticsListener.a eventTime, int playbackSuppressionReason) {
        h.j("onPlaybackSuppressionReasonChanged() called with: eventTime = [").append(eventTime.a).append("], playbackSuppressionReason = [").append(playbackSuppressionReason).append("]");
    }

    /**
     * Nothing reaches mVideoTest, so audio format changes are not reported, unlike the video form
     * further down.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onAudioInputFormatChanged(AnalyticsListener.a eventTime, t0 format) {
        Objects.toString(eventTime);
        Objects.toString(format);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onAudioInputFormatChanged(AnalyticsListener.a eventTime, t0 format, i decoderReuseEvaluation) {
        com.google.android.exoplayer2.analytics.b.i(this, eventTime, format, decoderReuseEvaluation);
    }

    /**
     * Nothing reaches mVideoTest; the playout start time is not reported.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onAudioPositionAdvancing(AnalyticsListener.a eventTime, long playoutStartSystemTimeMs) {
        Objects.toString(eventTime);
    }

    /**
     * The repeat mode and the shuffle flag below reach only their h.j strings.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onRepeatModeChanged(AnalyticsListener.a eventTime, int repeatMode) {
        h.j("onRepeatModeChanged() called with: eventTime = [").append(eventTime.a).append("], repeatMode = [").append(repeatMode).append("]");
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onShuffleModeChanged(AnalyticsListener.a eventTime, boolean shuffleModeEnabled) {
        h.j("onShuffleModeChanged() called with: eventTime = [").append(eventTime.a).append("], shuffleModeEnabled = [").append(shuffleModeEnabled).append("]");
    }

    /**
     * Builds the same list shape as onDecoderInputFormatChanged, with the entries from ep.d and
     * then those from ep.e, but without a trackType check and under VIDEO_INPUT_FORMAT_CHANGED.
     * The three-argument overload below is final and delegates.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onVideoInputFormatChanged(AnalyticsListener.a eventTime, t0 format) {
        Objects.toString(eventTime);
        Objects.toString(format);
        ep videoTest = this.mVideoTest;
        ArrayList builder = g.v0(videoTest);
        builder.addAll(videoTest.d(format));
        builder.addAll(videoTest.e(eventTime));
        videoTest.b("VIDEO_INPUT_FORMAT_CHANGED", builder);
    }

    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onVideoInputFormatChanged(AnalyticsListener.a eventTime, t0 format, i decoderReuseEvaluation) {
        com.google.android.exoplayer2.analytics.b.y0(this, eventTime, format, decoderReuseEvaluation);
    }

    /**
     * Only width and height go to ep.i, in that order. unappliedRotationDegrees and
     * pixelWidthHeightRatio reach only the h.j string, so a 1920 by 1080 frame with a 90-degree
     * rotation passes 1920 and 1080 unchanged.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onVideoSizeChanged(AnalyticsListener.a eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        h.j("onVideoSizeChanged() called with: eventTime = [").append(eventTime.a).append("], width = [").append(width).append("], height = [").append(height).append("], unappliedRotationDegrees = [").append(unappliedRotationDegrees).append("], pixelWidthHeightRatio = [").append(pixelWidthHeightRatio).append("]");
        this.mVideoTest.i(width, height);
    }

    /**
     * Final overload that takes a single size object and delegates to analytics.b instead of
     * calling ep.i.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public final void onVideoSizeChanged(AnalyticsListener.a eventTime, o videoSize) {
        com.google.android.exoplayer2.analytics.b.A0(this, eventTime, videoSize);
    }

    /**
     * The volume reaches only the h.j string.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onVolumeChanged(AnalyticsListener.a eventTime, float volume) {
        h.j("onVolumeChanged() called with: eventTime = [").append(eventTime.a).append("], volume = [").append(volume).append("]");
    }

    /**
     * Nothing reaches mVideoTest; the skip-silence flag is not reported.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onSkipSilenceEnabledChanged(AnalyticsListener.a eventTime, boolean skipSilenceEnabled) {
        Objects.toString(eventTime);
    }

    /**
     * Nothing reaches mVideoTest, so changes to the play-when-ready flag do not appear among the
     * labels that ep.b receives from this class.
     */
    @Override // com.google.android.exoplayer2.analytics.AnalyticsListener
    public void onPlayWhenReadyChanged(AnalyticsListener.a eventTime, boolean playWhenReady, int reason) {
        Objects.toString(eventTime);
    }
}
