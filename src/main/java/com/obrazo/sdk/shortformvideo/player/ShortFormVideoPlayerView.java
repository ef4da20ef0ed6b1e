/*
 * Hosts one WebViewShortFormVideoPlayer filling a FrameLayout and drives it by sending JavaScript
 * calls to the page. One lifecycle callback pauses playback and another tears the WebView down,
 * and onMeasure gives a wrap-content height a 16:9 box.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.e;
import androidx.lifecycle.t;

import com.obrazo.sdk.youtube.utils.NetworkReceiver;

public class ShortFormVideoPlayerView extends FrameLayout implements NetworkReceiver.NetworkListener, e {
	public final WebViewShortFormVideoPlayer webView;

	public ShortFormVideoPlayerView(@NonNull Context context) {
		super(context, null, 0);
		webView = new WebViewShortFormVideoPlayer(context);
		addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The receiver is given this view as its listener; no reference to it is kept here.
		new NetworkReceiver(this);
	}

    @Override
    public void a(t owner) {
    }

    @Override
    public void d(t owner) {
    }

    @Override
    public void g(t owner) {
    }

    @Override
    public void i(t owner) {
        // Sends a pauseVideo call to the page through the player's evaluateJs.
        webView.evaluateJs("pauseVideo();");
    }

    @Override
    public void h(t owner) {
    }

    @Override
    public void b(t owner) {
        WebViewShortFormVideoPlayer mWebView = webView;
        // The player is removed from this layout before destroy so it is no longer attached when
        // torn down.
        removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

	@Override
	public void playVideo2() {
		webView.evaluateJs("playVideo();");
	}

	@Override
	public void pauseVideo2() {
		webView.evaluateJs("pauseVideo();");
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final ViewGroup.LayoutParams params = getLayoutParams();
		if (params.height == LayoutParams.WRAP_CONTENT) {
			// Height is width times 9/16 with integer division, so a width of 1080 gives 607.
			final int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
			int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
