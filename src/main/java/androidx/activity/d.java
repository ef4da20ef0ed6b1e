/*
 * Runnable that dispatches on an int kind to one of thirty short deferred actions on a single
 * target object. Among them: invalidating a menu, running a one-shot callback, recreating an
 * activity, loading an emoji font and reporting its metadata, driving a lifecycle to paused and
 * stopped, running traffic-profile measurements and reading back uplink results, releasing worker
 * latches, adjusting a WebView and cancelling pending network calls. The constructor pairs a kind
 * with its target, and run casts the target to the type that kind expects, so a mismatched pair
 * fails with ClassCastException.
 */
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.webkit.WebView;

import androidx.lifecycle.K;
import androidx.room.InvalidationTracker;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;
import com.obrazo.sdk.trafficprofile.TrafficProfileMeasurer;
import com.obrazo.sdk.trafficprofile.TrafficProfileUplinkDataProvider;
import com.obrazo.sdk.trafficprofile.models.TrafficProfileConfig;
import com.obrazo.sdk.trafficprofile.tcp.HttpClient;
import com.obrazo.sdk.trafficprofile.udp.UdpMessageType;
import com.obrazo.sdk.trafficprofile.udp.messages.UdpPackageMessage;
import com.obrazo.sdk.trafficprofile.utils.FileManager;
import com.obrazo.sdk.workers.CollectDeviceInfoWorker;
import com.obrazo.sdk.workers.CollectGameWorker;
import com.obrazo.sdk.workers.CollectShortVideoMetricsWorker;
import com.obrazo.sdk.workers.CollectTraceRouteWorker;
import com.obrazo.sdk.workers.CollectVoiceCallWorker;
import com.obrazo.sdk.workers.SendDataUsageMetricsWorker;
import com.obrazo.sdk.workers.SendFileTransferMetricsWorker;
import com.obrazo.sdk.workers.SendGameMetricsWorker;
import com.obrazo.sdk.workers.SendPageLoadMetricsWorker;
import com.obrazo.sdk.workers.SendTrafficProfileWorker;
import com.obrazo.sdk.workers.SendTtiMetricsWorker;
import com.obrazo.sdk.workers.SendVideoMetricsWorker;
import com.obrazo.sdk.workers.SendVoiceCallWorker;
import com.obrazo.sdk.workers.SentDeviceInfoWorker;
import com.obrazo.sdk.workers.SentTraceRouteWorker;
import com.google.android.gms.internal.measurement.e1;
import com.google.android.material.carousel.CarouselLayoutManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.g0;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public final class d implements Runnable {

    /**
     * Kind selector read by run; the second constructor fixes it at 10, and any value above 28
     * reaches the carousel branch.
     */
    public final int a_3;

    /**
     * Target whose expected type depends on the kind; run casts it without checking.
     */
    public final Object b;

    public d(int i, Object obj) {
        this.a_3 = i;
        this.b = obj;
    }

    @Override
    public final void run() {
        switch (this.a_3) {
            case 0:
                ((androidx.appcompat.app.o) this.b).invalidateOptionsMenu();
                return;
            case 1:
                // Runs the stored Runnable at most once: clearing b after it runs means a second
                // run of this kind finds null and does nothing.
                n holder = (n) this.b;
                Runnable runnable = holder.b;
                if (runnable != null) {
                    runnable.run();
                    holder.b = null;
                    return;
                }
                return;
            case 2:
                q.b((q) this.b);
                return;
            case 3:
                Activity activity = (Activity) this.b;
                // A finishing activity is not recreated at all.
                if (!activity.isFinishing()) {
                    int i = Build.VERSION.SDK_INT;
                    // From API 28 the platform recreate is called directly; the reflective path
                    // below only serves older levels.
                    if (i >= 28) {
                        Class cls = androidx.core.app.f.a;
                        activity.recreate();
                        return;
                    }
                    Class cls2 = androidx.core.app.f.a;
                    // On API 26 and 27 recreation goes through the reflected method f, so the
                    // branch below requires f to be non-null there; other levels only need e or d.
                    boolean isApi26Or27 = i == 26 || i == 27;
                    Method method = androidx.core.app.f.f;
                    // Recreate through reflection where possible, otherwise fall back to a plain recreate()
                    if ((!isApi26Or27 || method != null)
                            && (androidx.core.app.f.e != null || androidx.core.app.f.d != null)) {
                        try {
                            // Reads two values through the reflected fields c and b; if either is
                            // null the code leaves this block and falls through to the plain
                            // recreate below.
                            Object value = androidx.core.app.f.c.get(activity);
                            if (value != null) {
                                Object target = androidx.core.app.f.b.get(activity);
                                if (target != null) {
                                    Application application = activity.getApplication();
                                    // The callbacks are registered on the application before
                                    // recreation and a task carrying the value is posted to
                                    // handler g; the finally posts a second task with the
                                    // application and callbacks so it is queued even when invoke
                                    // or recreate throws.
                                    androidx.core.app.e callbacks = new androidx.core.app.e(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    Handler handler = androidx.core.app.f.g;
                                    handler.post(new androidx.core.app.d(callbacks, 0, value));
                                    try {
                                        if (isApi26Or27) {
                                            // invoke needs exactly these nine arguments in this
                                            // order; a count or type mismatch throws, the outer
                                            // catch absorbs it, and the plain recreate below runs
                                            // instead.
                                            method.invoke(target, new Object[]{value, null, null, Integer.valueOf(0), Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE});
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        handler.post(new androidx.core.app.d(application, callbacks, 1, false));
                                    }
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    // Reached when reflection is unavailable, a field read returns null, or any
                    // step above throws.
                    activity.recreate();
                    return;
                }
                return;
            case 4:
                androidx.emoji2.text.t loader = (androidx.emoji2.text.t) this.b;
                // The fetch only proceeds while h is set; it is checked under lock d, the same
                // lock used when results are reported below.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    androidx.core.provider.k fontInfo = loader.d();
                    int status = fontInfo.f;
                    if (status == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any non-zero status aborts with a RuntimeException that the outer catch
                    // hands to the callback's P method.
                    if (status != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                    }
                    com.valnetia.sdk.b metadataRepo;
                    try {
                        int traceState = androidx.core.os.i.a;
                        // Trace sections are begun and closed in nested try/finally pairs, so an
                        // exception while building the typeface or mapping the file still closes
                        // them.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        com.google.android.material.shape.e config = loader.c;
                        Context context = loader.a_3;
                        config.getClass();
                        androidx.core.provider.k[] fonts = new androidx.core.provider.k[]{fontInfo};
                        com.google.android.gms.common.wrappers.a typefaceImpl = androidx.core.graphics.g.a_3;
                        _COROUTINE.a.k("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = androidx.core.graphics.g.a_3.A(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        // Both the mapped font buffer and the typeface are required; a null for
                        // either becomes an exception reported through P.
                        MappedByteBuffer buffer = com.google.android.gms.dynamite.h.P(loader.a_3, fontInfo.a);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new com.valnetia.sdk.b(typeface, com.google.android.gms.dynamite.h.T(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // Success is reported under lock d and only if h is still set; b() then runs
                    // on the success path and also after a failure.
                    synchronized (loader.d) {
                        _COROUTINE.a callback = loader.h;
                        if (callback != null) {
                            callback.S(metadataRepo);
                        }
                    }
                    loader.b();
                    return;
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        _COROUTINE.a callback = loader.h;
                        if (callback != null) {
                            callback.P(th);
                        }
                    }
                    loader.b();
                    return;
                }
            case 5:
                K owner = (K) this.b;
                // Counter b at zero sets c and dispatches ON_PAUSE; then if counter a is zero and
                // c is set, possibly by an earlier run, ON_STOP follows and d is set. For example
                // b=0, a=0 sends ON_PAUSE then ON_STOP, while b=0, a=1 sends only ON_PAUSE.
                int count = owner.b;
                androidx.lifecycle.v lifecycle = owner.f;
                if (count == 0) {
                    owner.c = true;
                    lifecycle.e(androidx.lifecycle.m.ON_PAUSE);
                }
                if (owner.a == 0 && owner.c) {
                    lifecycle.e(androidx.lifecycle.m.ON_STOP);
                    owner.d = true;
                    return;
                }
                return;
            // Kinds 6 through 9 delegate to static helpers on the target's class; kind 9 takes a
            // g0 rather than a worker.
            case 6:
                InvalidationTracker.a((InvalidationTracker) this.b);
                return;
            case 7:
                CoroutineWorker.a((CoroutineWorker) this.b);
                return;
            case 8:
                ConstraintTrackingWorker.b((ConstraintTrackingWorker) this.b);
                return;
            case 9:
                ConstraintTrackingWorker.a((g0) this.b);
                return;
            case 10:
                for (ShortFormVideoPlayerListener listener : (Set<ShortFormVideoPlayerListener>) ((com.obrazo.sdk.shortformvideo.player.c) this.b).c.a) {
                    listener.getClass();
                }
                return;
            case 11:
                TrafficProfileMeasurer trafficProfileMeasurer = (TrafficProfileMeasurer) this.b;
                // Pool size equals the number of configs in p.d, giving each config its own
                // thread; p.d must be non-empty, since newFixedThreadPool rejects a size of zero
                // with IllegalArgumentException.
                ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(trafficProfileMeasurer.p.d.size());
                ArrayList arrayList = new ArrayList();
                for (TrafficProfileConfig config : (List<TrafficProfileConfig>) trafficProfileMeasurer.p.d) {
                    arrayList.add(new com.obrazo.sdk.trafficprofile.a(trafficProfileMeasurer, 0, config));
                }
                try {
                    // invokeAll blocks until every task has finished, so uplink results are only
                    // fetched after all configs have run; an interrupt skips the rest of the wait
                    // and the code continues.
                    newFixedThreadPool.invokeAll(arrayList);
                } catch (InterruptedException ignored) {
                }
                newFixedThreadPool.shutdown();
                // The provider is built from n, a.g, e and a FileManager over b; its a_3 field
                // joined with the suffix r forms the request URL below.
                TrafficProfileUplinkDataProvider trafficProfileUplinkDataProvider = new TrafficProfileUplinkDataProvider(trafficProfileMeasurer.n, trafficProfileMeasurer.a.g, trafficProfileMeasurer.e, new FileManager(trafficProfileMeasurer.b));
                String urlSuffix = trafficProfileMeasurer.r;
                ArrayList arrayList2 = new ArrayList();
                try {
                    // HttpClient.a receives the URL, the provider's request parameter and this
                    // cache path, and the loop then reads that file back one line at a time.
                    String filePath = trafficProfileUplinkDataProvider.d.a.getCacheDir().getAbsolutePath() + File.separator + "uplink_data.json";
                    String url = trafficProfileUplinkDataProvider.a_3 + urlSuffix;
                    String requestParam = trafficProfileUplinkDataProvider.b;
                    HttpClient.a(url, requestParam, filePath);
                    // Reading stops when the FileManager returns null; a missing required key
                    // throws JSONException, which ends the loop, skips the close and delete below,
                    // and keeps only the messages parsed so far.
                    while (true) {
                        String line = trafficProfileUplinkDataProvider.d.a(filePath);
                        if (line == null) {
                            break;
                        }
                        JSONObject jSONObject = new JSONObject(line);
                        UdpPackageMessage udpPackageMessage = new UdpPackageMessage();
                        udpPackageMessage.a = UdpMessageType.UPLINK;
                        udpPackageMessage.b = jSONObject.getLong("clientTimestamp");
                        udpPackageMessage.d = jSONObject.getLong("serverTimestamp");
                        udpPackageMessage.c = jSONObject.getInt("packetId");
                        udpPackageMessage.e = jSONObject.getInt("profileId");
                        udpPackageMessage.f = jSONObject.getInt("flowId");
                        udpPackageMessage.g = jSONObject.getInt("segmentId");
                        // measurementSequenceId is read with optString so its absence does not
                        // abort parsing, unlike the get calls for every other field.
                        udpPackageMessage.h = jSONObject.optString("measurementSequenceId");
                        udpPackageMessage.j = jSONObject.getInt("iteration");
                        arrayList2.add(udpPackageMessage);
                    }
                    // The reader is closed and cleared and the temporary file removed only after a
                    // complete read.
                    BufferedReader bufferedReader = trafficProfileUplinkDataProvider.d.b;
                    if (bufferedReader != null) {
                        bufferedReader.close();
                        trafficProfileUplinkDataProvider.d.b = null;
                    }
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (IOException | JSONException ignored) {
                }
                // Parsed messages are appended to m.c even when reading stopped partway.
                trafficProfileMeasurer.m.c.addAll(arrayList2);
                arrayList2.toString();
                e1 sender = trafficProfileMeasurer.o;
                // The report runs once: k is set before the j and h check, so even a pass that
                // fails that check blocks later ones. When j is set or h is clear, the messages
                // from m.a() are added to the sender's list b_3 and TrafficProfileMeasurer.a is
                // called on the measurer held in sender.c_2.
                TrafficProfileMeasurer reportingMeasurer = (TrafficProfileMeasurer) sender.c_2;
                if (!reportingMeasurer.k) {
                    reportingMeasurer.k = true;
                    if (reportingMeasurer.j || !reportingMeasurer.h) {
                        ArrayList messages = reportingMeasurer.m.a();
                        ((ArrayList) sender.b_3).addAll(messages);
                        TrafficProfileMeasurer.a(reportingMeasurer);
                        return;
                    }
                    return;
                }
                return;
            case 12:
                // Kinds 12, 13, 15, 16 and 18 each count down one latch, either a worker's field
                // or the target itself, releasing whichever thread waits on it and swallowing
                // exceptions so this runnable does not throw from them.
                CollectDeviceInfoWorker collectDeviceInfoWorker = (CollectDeviceInfoWorker) this.b;
                try {
                    collectDeviceInfoWorker.k.countDown();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 13:
                CollectGameWorker collectGameWorker = (CollectGameWorker) this.b;
                try {
                    collectGameWorker.s.countDown();
                    return;
                } catch (OutOfMemoryError ignored) {
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 14:
                // The target is a u; the worker comes from its field l.
                CollectShortVideoMetricsWorker collectShortVideoMetricsWorker = ((com.obrazo.sdk.workers.u) this.b).l;
                try {
                    // Turns off sound effects on H, then enables overview mode and wide viewport
                    // on its WebView; any exception or OutOfMemoryError is swallowed.
                    collectShortVideoMetricsWorker.H.setSoundEffectsEnabled(false);
                    WebView webView = collectShortVideoMetricsWorker.H.a;
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    return;
                } catch (OutOfMemoryError ignored) {
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 15:
                CollectTraceRouteWorker collectTraceRouteWorker = (CollectTraceRouteWorker) this.b;
                try {
                    collectTraceRouteWorker.t.countDown();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 16:
                CountDownLatch latch = (CountDownLatch) this.b;
                try {
                    latch.countDown();
                    return;
                } catch (OutOfMemoryError ignored) {
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 17:
                ((com.obrazo.sdk.youtube.player.r) this.b).g();
                return;
            case 18:
                CollectVoiceCallWorker collectVoiceCallWorker = (CollectVoiceCallWorker) this.b;
                try {
                    collectVoiceCallWorker.n.countDown();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 19:
                // Kinds 19 through 28 each cancel the worker's pending Retrofit call l when it
                // exists and is not already cancelled; a null call leaves nothing to do.
                SendDataUsageMetricsWorker sendDataUsageMetricsWorker = (SendDataUsageMetricsWorker) this.b;
                Call call = sendDataUsageMetricsWorker.l;
                if (call != null && !call.isCanceled()) {
                    sendDataUsageMetricsWorker.l.cancel();
                    return;
                }
                return;
            case 20:
                SendFileTransferMetricsWorker sendFileTransferMetricsWorker = (SendFileTransferMetricsWorker) this.b;
                Call call2 = sendFileTransferMetricsWorker.l;
                if (call2 != null && !call2.isCanceled()) {
                    sendFileTransferMetricsWorker.l.cancel();
                    return;
                }
                return;
            case 21:
                SendGameMetricsWorker sendGameMetricsWorker = (SendGameMetricsWorker) this.b;
                Call call3 = sendGameMetricsWorker.l;
                if (call3 != null && !call3.isCanceled()) {
                    sendGameMetricsWorker.l.cancel();
                    return;
                }
                return;
            case 22:
                SendPageLoadMetricsWorker sendPageLoadMetricsWorker = (SendPageLoadMetricsWorker) this.b;
                Call call4 = sendPageLoadMetricsWorker.l;
                if (call4 != null && !call4.isCanceled()) {
                    sendPageLoadMetricsWorker.l.cancel();
                    return;
                }
                return;
            case 23:
                SendTrafficProfileWorker sendTrafficProfileWorker = (SendTrafficProfileWorker) this.b;
                Call call5 = sendTrafficProfileWorker.l;
                if (call5 != null && !call5.isCanceled()) {
                    sendTrafficProfileWorker.l.cancel();
                    return;
                }
                return;
            case 24:
                SendTtiMetricsWorker sendTtiMetricsWorker = (SendTtiMetricsWorker) this.b;
                Call call6 = sendTtiMetricsWorker.l;
                if (call6 != null && !call6.isCanceled()) {
                    sendTtiMetricsWorker.l.cancel();
                    return;
                }
                return;
            case 25:
                SendVideoMetricsWorker sendVideoMetricsWorker = (SendVideoMetricsWorker) this.b;
                Call call7 = sendVideoMetricsWorker.l;
                if (call7 != null && !call7.isCanceled()) {
                    sendVideoMetricsWorker.l.cancel();
                    return;
                }
                return;
            case 26:
                SendVoiceCallWorker sendVoiceCallWorker = (SendVoiceCallWorker) this.b;
                Call call8 = sendVoiceCallWorker.l;
                if (call8 != null && !call8.isCanceled()) {
                    sendVoiceCallWorker.l.cancel();
                    return;
                }
                return;
            case 27:
                SentDeviceInfoWorker sentDeviceInfoWorker = (SentDeviceInfoWorker) this.b;
                Call call9 = sentDeviceInfoWorker.l;
                if (call9 != null && !call9.isCanceled()) {
                    sentDeviceInfoWorker.l.cancel();
                    return;
                }
                return;
            case 28:
                SentTraceRouteWorker sentTraceRouteWorker = (SentTraceRouteWorker) this.b;
                Call call10 = sentTraceRouteWorker.l;
                if (call10 != null && !call10.isCanceled()) {
                    sentTraceRouteWorker.l.cancel();
                    return;
                }
                return;
            default:
                ((CarouselLayoutManager) this.b).q0();
                return;
        }
    }

    /**
     * Fixes the kind at 10 for a short-form video player target.
     */
    public d(com.obrazo.sdk.shortformvideo.player.c player, String tag) {
        this.a_3 = 10;
        this.b = player;
    }
}
