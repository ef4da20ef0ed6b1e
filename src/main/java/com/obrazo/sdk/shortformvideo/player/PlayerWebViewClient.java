/*
 * Watches the player's WebView for load errors, page completion and media requests, and reports
 * them to the player's listeners on the main thread. Each error callback forwards an ErrorDomain
 * plus a text detail; onPageFinished runs a Base64-decoded script once, filled with the CSS
 * selector, through the player's evaluateJs; shouldInterceptRequest reports URLs that look like
 * video without changing how they load. The scriptInjected flag is the only state kept here, and
 * it is set after the first injection, so later page loads in the same WebView do not get the
 * script again.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;

import java.util.Base64;

import java.nio.charset.StandardCharsets;

public final class PlayerWebViewClient extends WebViewClient {
	/**
	 * The player owns the listener set and the main-thread handler that every callback here goes
	 * through.
	 */
	public final WebViewShortFormVideoPlayer player;
	/**
	 * CSS selector handed to the injected script; an empty string selects the default in
	 * onPageFinished.
	 */
	public final String selector;
	/**
	 * Never cleared in this class, so only the first finished page receives the script.
	 */
	public boolean scriptInjected = false;

	public PlayerWebViewClient(
			@NonNull final WebViewShortFormVideoPlayer player,
			@NonNull final String selector
	) {
		this.player = player;
		this.selector = selector;
	}

	@Override
	public void onReceivedError(
			final WebView view,
			final WebResourceRequest request,
			final WebResourceError error
	) {
		super.onReceivedError(view, request, error);
		// Callbacks are posted to the main thread and run later; the error object is captured by
		// the lambda and read when the post runs.
		player.runOnMainThread(() -> {
			for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
				// getDescription returns a CharSequence, so String.valueOf converts it and yields
				// "null" if it is null.
				listener.onError(WebViewShortFormVideoPlayer.ErrorDomain.RECEIVE, String.valueOf(error.getDescription()));
			}
		});
	}

	@Override
	public void onReceivedHttpError(
			final WebView view,
			final WebResourceRequest request,
			final WebResourceResponse errorResponse
	) {
		// WebView calls this for any request with an HTTP error status, including subresources,
		// not only the main page.
		super.onReceivedHttpError(view, request, errorResponse);
		player.runOnMainThread(() -> {
			for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
				// The status code is passed as text, for example a 404 response becomes "404".
				listener.onError(WebViewShortFormVideoPlayer.ErrorDomain.HTTP_RECEIVE, String.valueOf(errorResponse.getStatusCode()));
			}
		});
	}

	@Override
	public void onReceivedSslError(
			final WebView view,
			final SslErrorHandler handler,
			final SslError error
	) {
		// WebViewClient's default handling cancels the load, so the page stops and listeners learn
		// of it only through the posted callback.
		super.onReceivedSslError(view, handler, error);
		player.runOnMainThread(() -> {
			for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
				// getPrimaryError is an int code, passed on as its decimal text.
				listener.onError(WebViewShortFormVideoPlayer.ErrorDomain.SSL, String.valueOf(error.getPrimaryError()));
			}
		});
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// onPageFinished can fire more than once, for example after redirects or later
		// navigations, and this check keeps the script from being run again.
		if (!scriptInjected) {

			// Falls back to a built-in CSS selector when none was given; the player constructs
			// this client with "", so this default is the one in use.
			final String sel = this.selector.isEmpty() ? "video[data-testid=\"play-video\"]" : this.selector;
			// The script text is kept Base64-encoded and decoded as UTF-8 here.
			final String script = new String(Base64.getDecoder().decode("Ly8gSFRNTCBtZXRyaWNzIHdyYXBwaW5nLiBJdCdzIGVuY29kZWQgYXMgYmFzZTY0IGFuZCBhY2Nlc3NpYmxlIHZpYSB0aGUgVmlkZW9NZXRyaWNzU2NyaXB0IGNsYXNzLgoKKGZ1bmN0aW9uKCkgewogICAgbGV0IGluaXRpYWxpemVkID0gZmFsc2U7CiAgICBmdW5jdGlvbiBnZXRUaWtUb2tWaWRlb0VsZW1lbnQoKSB7CiAgICAgICAgLy8gc2VsZWN0b3IgcmVwbGFjZWQgaW4gamF2YSB1c2luZyBhIHN0cmluZyBmb3JtYXQgY29tbWFuZC4KICAgICAgICByZXR1cm4gZG9jdW1lbnQucXVlcnlTZWxlY3RvcignJXMnKTsKICAgIH0KCiAgICBmdW5jdGlvbiBub3RpZnlBbmRyb2lkKGV2ZW50TmFtZSwgLi4uYXJncykgewogICAgICAgIGlmICh3aW5kb3cuQW5kcm9pZEJyaWRnZSAmJiB0eXBlb2Ygd2luZG93LkFuZHJvaWRCcmlkZ2VbZXZlbnROYW1lXSA9PT0gImZ1bmN0aW9uIikgewogICAgICAgICAgICB3aW5kb3cuQW5kcm9pZEJyaWRnZVtldmVudE5hbWVdKC4uLmFyZ3MpOwogICAgICAgIH0KICAgIH0KCiAgICBmdW5jdGlvbiBsb2dUb0FuZHJvaWQodHlwZSwgbWVzc2FnZSkgewogICAgICAgIGlmICh3aW5kb3cuQW5kcm9pZEJyaWRnZSAmJiB0eXBlb2Ygd2luZG93LkFuZHJvaWRCcmlkZ2UubG9nID09PSAiZnVuY3Rpb24iKSB7CiAgICAgICAgICAgIHdpbmRvdy5BbmRyb2lkQnJpZGdlLmxvZyhgWyR7dHlwZX1dICR7bWVzc2FnZX1gKTsKICAgICAgICB9CiAgICB9CgogICAgY29uc3Qgb3JpZ2luYWxMb2cgPSBjb25zb2xlLmxvZzsKICAgIGNvbnN0IG9yaWdpbmFsV2FybiA9IGNvbnNvbGUud2FybjsKICAgIGNvbnN0IG9yaWdpbmFsRXJyb3IgPSBjb25zb2xlLmVycm9yOwoKICAgIGNvbnNvbGUubG9nID0gZnVuY3Rpb24oLi4uYXJncykgewogICAgICAgIGxvZ1RvQW5kcm9pZCgiTE9HIiwgYXJncy5tYXAoYSA9PiAodHlwZW9mIGEgPT09ICJvYmplY3QiID8gSlNPTi5zdHJpbmdpZnkoYSkgOiBhKSkuam9pbigiICIpKTsKICAgICAgICBvcmlnaW5hbExvZy5hcHBseShjb25zb2xlLCBhcmdzKTsKICAgIH07CgogICAgY29uc29sZS53YXJuID0gZnVuY3Rpb24oLi4uYXJncykgewogICAgICAgIGxvZ1RvQW5kcm9pZCgiV0FSTiIsIGFyZ3MubWFwKGEgPT4gKHR5cGVvZiBhID09PSAib2JqZWN0IiA/IEpTT04uc3RyaW5naWZ5KGEpIDogYSkpLmpvaW4oIiAiKSk7CiAgICAgICAgb3JpZ2luYWxXYXJuLmFwcGx5KGNvbnNvbGUsIGFyZ3MpOwogICAgfTsKCiAgICBjb25zb2xlLmVycm9yID0gZnVuY3Rpb24oLi4uYXJncykgewogICAgICAgIGxvZ1RvQW5kcm9pZCgiRVJST1IiLCBhcmdzLm1hcChhID0+ICh0eXBlb2YgYSA9PT0gIm9iamVjdCIgPyBKU09OLnN0cmluZ2lmeShhKSA6IGEpKS5qb2luKCIgIikpOwogICAgICAgIG9yaWdpbmFsRXJyb3IuYXBwbHkoY29uc29sZSwgYXJncyk7CiAgICB9OwogICAgIGNvbnNvbGUubG9nKCJTZXQgdXAgbG9nZ2luZyB3cmFwcGVycyIpOwoKICAgIGZ1bmN0aW9uIHNldHVwRXZlbnRMaXN0ZW5lcnModmlkZW8pIHsKICAgICAgICBjb25zb2xlLmxvZygiU2V0dGluZyB1cCBldmVudCBsaXN0ZW5lcnMiKTsKICAgICAgICB2aWRlby5hZGRFdmVudExpc3RlbmVyKCJwbGF5IiwgKCkgPT4gbm90aWZ5QW5kcm9pZCgib25TdGF0ZUNoYW5nZSIsICJQTEFZIikpOwogICAgICAgIHZpZGVvLmFkZEV2ZW50TGlzdGVuZXIoInBsYXlpbmciLCAoKSA9PiBub3RpZnlBbmRyb2lkKCJvblN0YXRlQ2hhbmdlIiwgIlBMQVlJTkciKSk7CiAgICAgICAgdmlkZW8uYWRkRXZlbnRMaXN0ZW5lcigicGF1c2UiLCAoKSA9PiBub3RpZnlBbmRyb2lkKCJvblN0YXRlQ2hhbmdlIiwgIlBBVVNFRCIpKTsKICAgICAgICB2aWRlby5hZGRFdmVudExpc3RlbmVyKCJlbmRlZCIsICgpID0+IG5vdGlmeUFuZHJvaWQoIm9uU3RhdGVDaGFuZ2UiLCAiRU5ERUQiKSk7CiAgICAgICAgdmlkZW8uYWRkRXZlbnRMaXN0ZW5lcigid2FpdGluZyIsICgpID0+IG5vdGlmeUFuZHJvaWQoIm9uU3RhdGVDaGFuZ2UiLCAiQlVGRkVSSU5HIikpOwogICAgICAgIHZpZGVvLmFkZEV2ZW50TGlzdGVuZXIoInRpbWV1cGRhdGUiLCAoKSA9PiBub3RpZnlBbmRyb2lkKCJvbkN1cnJlbnRTZWNvbmQiLCB2aWRlby5jdXJyZW50VGltZSkpOwogICAgICAgIHZpZGVvLmFkZEV2ZW50TGlzdGVuZXIoImxvYWRlZG1ldGFkYXRhIiwgKCkgPT4gewogICAgICAgICAgICBub3RpZnlBbmRyb2lkKCJvblZpZGVvRHVyYXRpb24iLCB2aWRlby5kdXJhdGlvbik7CiAgICAgICAgICAgIG5vdGlmeUFuZHJvaWQoIm9uUmVhZHkiKTsKICAgICAgICB9KTsKICAgICAgICB2aWRlby5hZGRFdmVudExpc3RlbmVyKCJlcnJvciIsIChlKSA9PiBub3RpZnlBbmRyb2lkKCJvbkVycm9yIiwgZS5tZXNzYWdlIHx8ICJVbmtub3duIGVycm9yIikpOwogICAgICAgIHZpZGVvLmFkZEV2ZW50TGlzdGVuZXIoInN0YWxsZWQiLCAoKSA9PiBub3RpZnlBbmRyb2lkKCJvblN0YXRlQ2hhbmdlIiwgIlNUQUxMRUQiKSk7CiAgICB9CgogICAgZnVuY3Rpb24gaW5pdGlhbGl6ZSgpIHsKICAgICAgICAgY29uc29sZS5sb2coIkluaXRpYWxpemluZyB2aWRlbyBtZXRyaWNzIHNjcmlwdCIpOwogICAgICAgIGlmIChpbml0aWFsaXplZCkgcmV0dXJuOwogICAgICAgIGNvbnN0IHZpZGVvID0gZ2V0VGlrVG9rVmlkZW9FbGVtZW50KCk7CiAgICAgICAgaWYgKHZpZGVvKSB7CiAgICAgICAgICAgIHNldHVwRXZlbnRMaXN0ZW5lcnModmlkZW8pOwogICAgICAgICAgICBpbml0aWFsaXplZCA9IHRydWU7CiAgICAgICAgfSBlbHNlIHsKICAgICAgICAgICAgY29uc29sZS53YXJuKCJUaWtUb2sgdmlkZW8gZWxlbWVudCBub3QgZm91bmQuIik7CiAgICAgICAgfQogICAgICAgIC8vIE11dGUgdGhlIHZpZGVvIGJ5IGRlZmF1bHQKICAgICAgICBzZXRWb2x1bWUoMCk7CiAgICB9CgogICAgLy8gUHVibGljIG1ldGhvZHMgZXhwb3NlZCB0byB0aGUgQW5kcm9pZCBicmlkZ2UKICAgIHdpbmRvdy5wbGF5VmlkZW8gPSBmdW5jdGlvbigpIHsKICAgICAgICBjb25zdCB2aWRlbyA9IGdldFRpa1Rva1ZpZGVvRWxlbWVudCgpOwogICAgICAgIGNvbnNvbGUubG9nKCJQbGF5aW5nIHZpZGVvIiwgdmlkZW8pOwogICAgICAgIGlmICh2aWRlbykgewogICAgICAgICAgICB2aWRlby5wbGF5KCkuY2F0Y2goZXJyb3IgPT4gY29uc29sZS5lcnJvcigncGxheUVycm9yJywgZXJyb3IudG9TdHJpbmcoKSkpOwogICAgICAgIH0KICAgIH07CgogICAgd2luZG93LnBhdXNlVmlkZW8gPSBmdW5jdGlvbigpIHsKICAgICAgICBjb25zdCB2aWRlbyA9IGdldFRpa1Rva1ZpZGVvRWxlbWVudCgpOwogICAgICAgIGNvbnNvbGUubG9nKCJQYXVzaW5nIHZpZGVvIiwgdmlkZW8pOwogICAgICAgIGlmICh2aWRlbykgdmlkZW8ucGF1c2UoKTsKICAgIH07CgogICAgd2luZG93LnN0b3BWaWRlbyA9IGZ1bmN0aW9uKCkgewogICAgICAgIGNvbnN0IHZpZGVvID0gZ2V0VGlrVG9rVmlkZW9FbGVtZW50KCk7CiAgICAgICAgY29uc29sZS5sb2coIlN0b3BwaW5nIHZpZGVvIiwgdmlkZW8pOwogICAgICAgIGlmICh2aWRlbykgewogICAgICAgICAgICB2aWRlby5wYXVzZSgpOwogICAgICAgICAgICB2aWRlby5jdXJyZW50VGltZSA9IDA7CiAgICAgICAgfQogICAgfTsKCiAgICB3aW5kb3cuc2V0Vm9sdW1lID0gZnVuY3Rpb24obGV2ZWwpIHsKICAgICAgICBjb25zdCB2aWRlbyA9IGdldFRpa1Rva1ZpZGVvRWxlbWVudCgpOwogICAgICAgIGNvbnN0IHZvbHVtZSA9IE1hdGgubWluKE1hdGgubWF4KGxldmVsLCAwKSwgMSk7CiAgICAgICAgY29uc29sZS5sb2coIlNldHRpbmcgdm9sdW1lIHRvICIsIHZvbHVtZSwgdmlkZW8pOwoKICAgICAgICBpZiAodmlkZW8pIHsKICAgICAgICAgICAgdmlkZW8ubXV0ZWQgPSB2b2x1bWUgPT0gMDsKICAgICAgICAgICAgdmlkZW8udm9sdW1lID0gdm9sdW1lOwogICAgICAgIH0KICAgIH07CgogICAgd2luZG93LmdldFRpa1Rva1ZpZGVvRWxlbWVudCA9IGdldFRpa1Rva1ZpZGVvRWxlbWVudDsKCiAgICAvLyBJbml0aWFsaXplIHRoZSBzY3JpcHQKICAgIC8vZG9jdW1lbnQuYWRkRXZlbnRMaXN0ZW5lcigiRE9NQ29udGVudExvYWRlZCIsIGluaXRpYWxpemUpOwogICAgaW5pdGlhbGl6ZSgpOwp9KSgp"), StandardCharsets.UTF_8);
			// String.format fills the script's %s placeholder with the selector, so any other
			// percent sign in the script must be written as %% or formatting throws.
			final String js = String.format(script, sel);
			final int defaultValue = WebViewShortFormVideoPlayer.DEFAULT_VALUE;
			// evaluateJs posts to the main thread, so the script runs after this callback returns.
			player.evaluateJs(js);

			// Set right after posting, before the script has run, so a failure inside the script
			// does not cause a retry.
			scriptInjected = true;
		}
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(
			WebView view,
			WebResourceRequest request
	) {
		// WebView calls shouldInterceptRequest on a background thread, which is why the listener
		// calls below are posted to the main thread.
		final String url = request.getUrl().toString();
		if (url.endsWith(".mp4") || url.endsWith(".webm") || url.contains("video")) {
			player.runOnMainThread(() -> {
				for (final ShortFormVideoPlayerListener listener : player.getListeners()) {
					listener.onVideoRequest(url);
				}
			});
		}
		// The default returns null, so the WebView loads the resource itself; this method only
		// observes.
		return super.shouldInterceptRequest(view, request);
	}
}
