package com.obrazo.sdk.shortformvideo.listeners;

import com.obrazo.sdk.shortformvideo.player.WebViewShortFormVideoPlayer;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * The obrazo SDK's listener of the short-form video player (WebViewShortFormVideoPlayer): the
 * page's events that the player's bridge and web client pass on.
 */
public interface ShortFormVideoPlayerListener {

    void onCurrentSecond(float second);

    void onReady();

    void onVideoDuration(float duration);

    void onError(String error);

    void onError(WebViewShortFormVideoPlayer.ErrorDomain domain, String message);

    void onStateChange(String state);

    void onVideoRequest(String url);
}
