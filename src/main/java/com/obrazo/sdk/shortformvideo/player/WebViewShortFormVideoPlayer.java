/*
 * WebView that runs the short-form video page, exposing a main-thread handler, a concurrent
 * listener set and helpers to run JavaScript in it. The constructor enables JavaScript and
 * playback without a user gesture, installs PlayerWebViewClient and registers
 * ShortFormVideoPlayerBridge as AndroidBridge, so page events reach listeners through the bridge
 * and load events through the client.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Collections;
import java.util.Set;

public class WebViewShortFormVideoPlayer extends WebView {
	public static final int DEFAULT_VALUE = 0;

	public enum ErrorDomain {
		RECEIVE,
		HTTP_RECEIVE,
		SSL
	}

	/**
	 * Backed by ConcurrentHashMap, so listeners can be added from any thread while callbacks
	 * iterate the set without ConcurrentModificationException.
	 */
	public final Set<ShortFormVideoPlayerListener> listeners =
			Collections.newSetFromMap(new ConcurrentHashMap<>());
	/**
	 * Bound to the main looper; runOnMainThread and evaluateJs always post, so work runs later
	 * even when called from the main thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());


	public WebViewShortFormVideoPlayer(@NonNull final Context context) {
		super(context, null, 0);

		final ShortFormVideoPlayerBridge bridge = new ShortFormVideoPlayerBridge(this);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Lets the page start media without a user tap.
		settings.setMediaPlaybackRequiresUserGesture(false);

			// An empty selector lets the page script use its built-in video selector.
			setWebViewClient(new PlayerWebViewClient(this, ""));
			setWebChromeClient(new WebChromeClient());

		addJavascriptInterface(bridge, "AndroidBridge");
	}

	public void runOnMainThread(@NonNull final Runnable runnable) {
		handler.post(runnable);
	}


	public void evaluateJs(@NonNull final String js) {
		// The result callback discards whatever the script returns.
		handler.post(() -> evaluateJavascript(js, ignore -> {
		}));
	}

	public Set<ShortFormVideoPlayerListener> getListeners() {
		return listeners;
	}


	public void setVolume(float volume) {
		// Clamps to the range 0 to 1 before sending, so 1.5 becomes 1.0 and -0.2 becomes 0.0, and
		// the float prints as "setVolume(1.0);".
		volume = Math.max(0, Math.min(volume, 1));
		evaluateJs("setVolume(" + volume + ");");
	}

}
