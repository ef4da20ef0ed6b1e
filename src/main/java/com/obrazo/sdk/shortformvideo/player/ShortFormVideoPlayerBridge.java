/*
 * Receives calls from the page script under the name AndroidBridge, which
 * WebViewShortFormVideoPlayer registers, and relays each one to every listener of that player.
 * Each method posts its work to the main thread because the WebView invokes JavascriptInterface
 * methods on a background thread.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;

public class ShortFormVideoPlayerBridge {
    public final WebViewShortFormVideoPlayer player;

    public ShortFormVideoPlayerBridge(
            @NonNull final WebViewShortFormVideoPlayer player
    ) {
        this.player = player;
    }

    /**
     * The JavascriptInterface annotation is what makes a method callable from the page; without it
     * the script cannot see the method.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onCurrentSecond(double second) {
        player.runOnMainThread(() -> {
            for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
                // The double from the page is narrowed to float for the listener API.
                listener.onCurrentSecond((float) second);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onReady() {
        player.runOnMainThread(() -> {
            for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
                listener.onReady();
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onVideoDuration(double duration) {
        player.runOnMainThread(() -> {
            for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
                listener.onVideoDuration((float) duration);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onError(String error) {
        player.runOnMainThread(() -> {
            for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
                // This single-argument onError carries the page's own message, unlike
                // PlayerWebViewClient's errors, which also carry an ErrorDomain.
                listener.onError(error);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onStateChange(String state) {
        player.runOnMainThread(() -> {
            for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
                // state is whatever text the page sends; no check is made before it reaches
                // listeners.
                listener.onStateChange(state);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void log(String message) {
    }
}
