package org.velrolia.lib.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

/**
 * Holder of a VIDEO ad's video. The VideoView is added at the first layout, when the width is
 * known. A playback error puts the "imgFallback" image in its place; at the end the "img1" image
 * is shown when "showImgOnFinish" is true.
 */
public final class AdVideoView extends FrameLayout {

  public final AdActivity activity;
  public final AdData adData;
  public final File videoFile;
  public boolean videoInitialized;

  public AdVideoView(Context context, AdActivity activity, AdData adData, File videoFile) {
    super(context);
    this.activity = activity;
    this.adData = adData;
    this.videoFile = videoFile;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    initVideo();
  }

  public void initVideo() {
    if (videoInitialized) {
      return;
    }
    videoInitialized = true;
    final VideoView videoView = new VideoView(getContext());
    final FrameLayout.LayoutParams lp =
        new FrameLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    addView(videoView, lp);
    videoView.setOnErrorListener(
        new MediaPlayer.OnErrorListener() {
          @Override
          public boolean onError(MediaPlayer mp, int what, int extra) {
            removeAllViews();
            Drawable d = activity.loadImage(adData, "imgFallback");
            if (d != null) {
              ImageView iv = new ImageView(getContext());
              iv.setImageDrawable(d);
              addView(iv, lp);
            }
            return true;
          }
        });
    videoView.setOnCompletionListener(
        new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            String show = adData.getParams().get("showImgOnFinish");
            if (show == null || !show.equalsIgnoreCase("true")) {
              return;
            }
            Drawable d = activity.loadImage(adData, "img1");
            if (d != null) {
              videoView.setVisibility(View.INVISIBLE);
              setBackgroundDrawable(d);
            }
          }
        });
    videoView.setVideoURI(Uri.fromFile(videoFile));
    videoView.start();
  }
}
