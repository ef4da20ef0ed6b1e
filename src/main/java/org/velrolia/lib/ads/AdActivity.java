/*
 * Shows one downloaded ad full screen. onCreate reads the ad directory and id from the launching
 * intent, parses ad.json from that directory into AdData, and picks one of the show methods by the
 * ad's type; each show method inflates a layout and styles it from AdData's string params. Every
 * asset path (images, fonts, video, web page) is resolved against adDirPath, and every dp-based
 * size is scaled by displayMetrics, so onCreate must fill both before any show method runs.
 * Buttons, the page's script bridge and the back key all lead into reportReaction, handleClickUrl
 * and finish. An exception thrown anywhere in onCreate's setup finishes the activity.
 */
package org.velrolia.lib.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;

import org.velrolia.klara.R;
import org.velrolia.lib.widget.BoundedLinearLayout;

public class AdActivity extends Activity {
	
	/**
	 * Directory of the current ad, built in onCreate as the "ads-path" extra joined with the ad
	 * id. It stays null until then, and every asset lookup resolves file names against it.
	 */
	public String adDirPath = null;
	public String adId = null;
	/**
	 * Filled once in onCreate before layout is built. Its density turns dp values from the ad
	 * params into pixels in the show methods.
	 */
	public final DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Copied from AdData in onCreate. onBackPressed reads it to swallow the back key, and
	 * showAlertDialog reads it to make the dialog non-cancelable.
	 */
	public boolean preventBackButton;
	
	public static final int DEFAULT_INDEX = 0;
	
	/**
	 * Sends the reaction twice: once as a UDP event tagged "REACT" and once as a named event whose
	 * label joins the params with commas. For example, reportReaction("back") gives the label
	 * "back", and a call with no params falls back to "adReaction". Nothing is sent when no
	 * tracker is registered, and any exception from sending is swallowed so that reporting cannot
	 * interrupt the ad's UI.
	 */
	public final void reportReaction(Object... params)
	{
		AnalyticsTracker tracker = AdManager.INSTANCE.tracker;
		if(tracker == null) {
			return;
		}
		
		try {
			tracker.sendUDPEvent(adId, "REACT", params);
			tracker.sendEvent("adReaction", (params.length > 0) ? TextUtils.join(",", params) : "adReaction", adId);
		}catch(Exception e){}
	}
	
	/**
	 * Called from page script through the "Android" bridge that showWebAd registers. It closes the
	 * ad without reporting a reaction.
	 */
	@JavascriptInterface
	public void jsCloseAd()
	{
		finish();
	}
	
	/**
	 * Lets the page open a link and close the ad in one call. The URL goes through the same
	 * routing as native button clicks.
	 */
	@JavascriptInterface
	public void jsDoClick(String url)
	{
		handleClickUrl(url);
		finish();
	}
	
	@JavascriptInterface
	public void jsReportReaction(Object... params)
	{
		reportReaction(params);
	}
	
	public final void handleClickUrl(String url)
	{
		try 
		{
			if(url != null && url.length() >= 1)
			{
				if(url.startsWith("http://") || url.startsWith("https://")) {
					openInBrowser(url);
				} else if(url.startsWith("gotomarket://")) {
					openMarket(url.substring(13));
				} else {
					try 
					{
						// Strings starting with "android-app" are parsed with the android-app
						// scheme rules; every other string is parsed with the intent: scheme
						// rules.
						Intent intent = Intent.parseUri(url, url.startsWith("android-app") ? Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME);
						// Adding the BROWSABLE category and clearing any component and selector
						// taken from the URI means the intent can only be resolved through filters
						// that accept browsable intents, not sent straight to a named component.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
			    		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
						startActivity(intent);
					} catch (URISyntaxException e) {}
				}
						
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Loads the image named by the param key from the ad directory. The bitmap is tagged with the
	 * density given in key + "Density", and BitmapDrawable uses that tag to scale it. For example,
	 * with "img1Density" = "320" on a 160 dpi screen, the image is drawn at half its pixel size. A
	 * missing name returns null. A missing or undecodable file also returns null: decodeFile then
	 * gives null, setDensity throws, and the catch returns null.
	 */
	public final BitmapDrawable loadImage(AdData adData, String key)
	{
		String imgFileName = adData.getParams().get(key);
		
		String densityString = adData.getParams().get(key + "Density");
		
		Integer density = DisplayMetrics.DENSITY_DEFAULT;
		
		// A density that does not parse keeps DENSITY_DEFAULT (160), so the image is treated as
		// mdpi.
		if(densityString != null)
		{
			try {
				density = Integer.parseInt(densityString);
			}catch(Exception e) {}
		}
		
		if(imgFileName != null)
		{
			try 
			{
				File imageFile = new File(adDirPath, imgFileName);
				String imageFilePath = imageFile.toString();
				Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);

				bitmap.setDensity(density);
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
				
				return drawable;
			}catch(Exception e){}
		}
		
		return null;
	}
	
	/**
	 * Gathers the settings for one toast whose params all start with the prefix, for example
	 * "positiveToastText", "positiveToastImg" and "positiveToastWait". It looks up views in the
	 * current layout, so it must run after setContentView. The toast is marked to show only when
	 * it has text or an image.
	 */
	public final AdToast buildToast(AdData adData, String toastPrefix)
	{
		View toast = findViewById(R.id.toast);
		ImageView toastImg = (ImageView) findViewById(R.id.toastImg);
		TextView toastText = (TextView) findViewById(R.id.toastText);
		View dialogLayout = findViewById(R.id.dialogLayout);
		
		String text = adData.getParams().get(toastPrefix + "ToastText");
		BitmapDrawable image = loadImage(adData, toastPrefix + "ToastImg");
		
		String waitStr = adData.getParams().get(toastPrefix + "ToastWait");
		// The wait defaults to 2000 when absent. A non-numeric value throws NumberFormatException,
		// which ends up in onCreate's catch and finishes the activity.
		int wait = (waitStr != null) ? Integer.parseInt(waitStr) : 2000;
		
		boolean show = (text != null || image != null );
		
		return new AdToast(this, show, toast, text, toastText, image, toastImg, dialogLayout, wait, adData, toastPrefix);
	}
	
	public final void showWebAd(AdData adData)
	{
		
		setContentView(R.layout.ad_web);
		
		WebView webview = (WebView) findViewById(R.id.webView);
		// A transparent page background lets the ad layout behind the WebView show through.
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(this, "Android");
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
		webview.loadUrl(Uri.fromFile(new File(adDirPath, adData.getParams().get("dataURL"))).toString());
	}
	
	/**
	 * Builds the video layout: a rounded card with a title strip, optional texts and image, up to
	 * three buttons, and an AdVideoView playing the "videoFile" asset. Buttons pass indices 1, 2
	 * and 3 to their click listener.
	 */
	public final void showVideoAd(AdData adData) {
		
		setContentView(R.layout.ad_video);
		
		float scale = displayMetrics.density;
		
		// Corner radius in pixels is the "backgroundRounding" dp value times density. The default
		// 2 dp at density 2.0 gives 4 px.
		float rounding = scale * adData.getFloatParam("backgroundRounding", 2);
		
		// RoundRectShape takes eight radii as x/y pairs for top-left, top-right, bottom-right and
		// bottom-left. The card rounds all four corners, while the title strip below rounds only
		// the top two so it sits flush on the card.
		RoundRectShape innerLayoutRoundRectShape = new RoundRectShape(new float[] { rounding, rounding, rounding, rounding, 
				rounding, rounding,rounding, rounding}, null, null);
		ShapeDrawable innerLayoutShapeDrawable = new ShapeDrawable(innerLayoutRoundRectShape);
		
		Paint backPaint = innerLayoutShapeDrawable.getPaint();
		backPaint.setColor(adData.getColorParam("backgroundColor", getResources().getColor(android.R.color.background_light)));
		
		RoundRectShape titleRoundRectShape = new RoundRectShape(new float[] { rounding, rounding, rounding, rounding, 0, 0, 0, 0}, null, null);
		ShapeDrawable titleShapeDrawable = new ShapeDrawable(titleRoundRectShape);
		
		Paint backPaintTitle = titleShapeDrawable.getPaint();
		backPaintTitle.setColor(adData.getColorParam("titleBackgroundColor", Color.TRANSPARENT));

		FrameLayout customViewWrapper = (FrameLayout) findViewById(R.id.customViewWrapper);
		// The wrapper fills the screen, so "dimmColor" tints everything around the card. It
		// defaults to transparent.
		customViewWrapper.setBackgroundColor(adData.getColorParam("dimmColor", getResources().getColor(android.R.color.transparent)));
		
		Typeface typeFace = null;
		
		// A font that fails to load leaves typeFace null, and the views keep their layout fonts.
		if(adData.getParams().get("customFont") != null)
		{
			try{
				typeFace = Typeface.createFromFile(new File(adDirPath + "/" + adData.getParams().get("customFont")));
			}catch(Exception e){}
		}
		
		// Same view as customViewWrapper, since both use the same id, so padding is applied to the
		// dimmed wrapper around the card.
		FrameLayout root = (FrameLayout) findViewById(R.id.customViewWrapper);
		
		BoundedLinearLayout innerLayout = (BoundedLinearLayout) findViewById(R.id.innerLayout);
		LinearLayout toast = (LinearLayout) findViewById(R.id.titleLayout);
		
		
		innerLayout.setBackgroundDrawable(innerLayoutShapeDrawable);
		toast.setBackgroundDrawable(titleShapeDrawable);
		
		TextView title = (TextView) findViewById(R.id.title);
		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		ViewGroup videoViewHolder = (ViewGroup) findViewById(R.id.videoViewHolder);
		
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		
		Button btn1 = (Button) findViewById(R.id.btn1);
		Button btn2 = (Button) findViewById(R.id.btn2);
		Button btn3 = (Button) findViewById(R.id.btn3);

		String paddingStr = adData.getParams().get("padding");
		
		String maxWidthtr = adData.getParams().get("maxWidth");
		
		if(paddingStr != null)
		{
			// Padding and max width are dp integers scaled to pixels. For example, padding "8" at
			// density 1.5 gives 12 px on each side.
			int padding = (int) ((Integer.parseInt(paddingStr)) * displayMetrics.density);
			root.setPadding(padding, padding, padding, padding);
		}
		
		if(maxWidthtr != null)
		{
			int maxWidth = (int) ((Integer.parseInt(maxWidthtr)) * displayMetrics.density);
			innerLayout.setMaxWidth(maxWidth);
		}
		
		if(typeFace != null)
		{
			title.setTypeface(typeFace);
			subtitle.setTypeface(typeFace);
			
			btn1.setTypeface(typeFace);
			btn2.setTypeface(typeFace);
			btn3.setTypeface(typeFace);
		}
		
		String text1Text = adData.getParams().get("title");
		String text2Text = adData.getParams().get("subtitle");
		
		// Optional texts are shown only when their param exists; otherwise they keep the
		// visibility set in the layout. Texts are parsed as HTML.
		if(text1Text != null)
		{
			title.setText(Html.fromHtml(text1Text));
			title.setVisibility(View.VISIBLE);
		}

		if(text2Text != null)
		{
			subtitle.setText(Html.fromHtml(text2Text));
			subtitle.setVisibility(View.VISIBLE);
		}
		
		BitmapDrawable img2Drawable = loadImage(adData, "img2");
		
		if(img2Drawable != null){
			img2.setImageDrawable(img2Drawable);
			img2.setVisibility(View.VISIBLE);
		}
		
		String btnPositiveTitle = adData.getParams().get("positiveTitle");
		
		btn1.setText(Html.fromHtml(btnPositiveTitle));
		btn1.setOnClickListener(new ButtonClickListener(this, adData, 1));
		
		String btnNegativeTitle = adData.getParams().get("negativeTitle");
		
		// The negative and neutral buttons appear only for a non-empty title.
		if(btnNegativeTitle != null && btnNegativeTitle.length() > 0)
		{
			btn2.setText(Html.fromHtml(btnNegativeTitle));
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(new ButtonClickListener(this, adData, 2));
		}
		
		String btnNeutralTitle = adData.getParams().get("neutralTitle");
		
		if(btnNeutralTitle != null && btnNeutralTitle.length() > 0)
		{
			btn3.setText(Html.fromHtml(btnNeutralTitle));
			btn3.setVisibility(View.VISIBLE);
			btn3.setOnClickListener(new ButtonClickListener(this, adData, 3));
		}
		
		// Colour is applied to all three buttons, hidden ones included, so any button shown later
		// matches.
		if(adData.getParams().get("buttonColor") != null)
		{
			int btnColor = adData.getColorParam("buttonColor", Color.BLACK);
			
			btn1.setTextColor(btnColor);
			btn2.setTextColor(btnColor);
			btn3.setTextColor(btnColor);
		}
		
		String videoFileStr =  adData.getParams().get("videoFile");
		
		File videoFile = new File(adDirPath, videoFileStr);
		
		AdVideoView videoView = new AdVideoView(this, this, adData, videoFile);
		
		
		// The video fills the holder's width, and its height comes from the view itself.
		videoViewHolder.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
	}
	
	/**
	 * Builds the rating ad: the same card and title styling as the other layouts, plus a RatingBar
	 * drawn with the ad's own star images. The positive button's outcome is decided by
	 * AdStarRatingListener from the chosen rating, minRating and the two toasts. The cancel and
	 * neutral buttons use plain click indices 6 and 7.
	 */
	public final void showStarsAd(AdData adData) {
		
		setContentView(R.layout.ad_stars);
		
		float scale = displayMetrics.density;
		
		float rounding = scale * adData.getFloatParam("backgroundRounding", 2);
		
		RoundRectShape innerLayoutRoundRectShape = new RoundRectShape(new float[] { rounding, rounding, rounding, rounding, 
				rounding, rounding,rounding, rounding}, null, null);
		ShapeDrawable innerLayoutShapeDrawable = new ShapeDrawable(innerLayoutRoundRectShape);
		
		Paint backPaint = innerLayoutShapeDrawable.getPaint();
		backPaint.setColor(adData.getColorParam("backgroundColor", getResources().getColor(android.R.color.background_light)));
		
		RoundRectShape titleRoundRectShape = new RoundRectShape(new float[] { rounding, rounding, rounding, rounding, 0, 0, 0, 0}, null, null);
		ShapeDrawable titleShapeDrawable = new ShapeDrawable(titleRoundRectShape);
		
		Paint backPaintTitle = titleShapeDrawable.getPaint();
		backPaintTitle.setColor(adData.getColorParam("titleBackgroundColor", Color.TRANSPARENT));

		FrameLayout customViewWrapper = (FrameLayout) findViewById(R.id.customViewWrapper);
		customViewWrapper.setBackgroundColor(adData.getColorParam("dimmColor", getResources().getColor(android.R.color.transparent)));
		
		Typeface typeFace = null;
		
		if(adData.getParams().get("customFont") != null)
		{
			try{
				typeFace = Typeface.createFromFile(new File(adDirPath + "/" + adData.getParams().get("customFont")));
			}catch(Exception e){}
		}

		FrameLayout root = (FrameLayout) findViewById(R.id.customViewWrapper);
		
		BoundedLinearLayout innerLayout = (BoundedLinearLayout) findViewById(R.id.innerLayout);
		View toast = findViewById(R.id.titleLayout);
		
		
		innerLayout.setBackgroundDrawable(innerLayoutShapeDrawable);
		toast.setBackgroundDrawable(titleShapeDrawable);
		
		TextView title = (TextView) findViewById(R.id.title);
		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		TextView text1 = (TextView) findViewById(R.id.text1);
		TextView text2 = (TextView) findViewById(R.id.text2);
		
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		
		Button btn1 = (Button) findViewById(R.id.btn1);
		Button btn2 = (Button) findViewById(R.id.btn2);
		Button btn3 = (Button) findViewById(R.id.btn3);

		String paddingStr = adData.getParams().get("padding");
		
		String maxWidthtr = adData.getParams().get("maxWidth");
		
		if(paddingStr != null)
		{
			int padding = (int) ((Integer.parseInt(paddingStr)) * displayMetrics.density);
			root.setPadding(padding, padding, padding, padding);
		}
		
		if(maxWidthtr != null)
		{
			int maxWidth = (int) ((Integer.parseInt(maxWidthtr)) * displayMetrics.density);
			innerLayout.setMaxWidth(maxWidth);
		}
		
		if(typeFace != null)
		{
			title.setTypeface(typeFace);
			subtitle.setTypeface(typeFace);
			text1.setTypeface(typeFace);
			text2.setTypeface(typeFace);
			
			btn1.setTypeface(typeFace);
			btn2.setTypeface(typeFace);
			btn3.setTypeface(typeFace);
		}
		
		String text1Text = adData.getParams().get("title");
		String text2Text = adData.getParams().get("subtitle");
		String text3Text = adData.getParams().get("text1");
		String text4Text = adData.getParams().get("text2");
		
		// Default TRANSPARENT has the int value 0, so any non-zero value means the ad asked to
		// grey out the positive button while no star is chosen.
		int noStarsDisabledColor = adData.getColorParam("noStarsDisabledColor", Color.TRANSPARENT);
		String minRatingStr = adData.getParams().get("minRating");
		// Stays null when "minRating" is absent; the listeners receive that null as is.
		Float minRating = (minRatingStr != null) ? Float.parseFloat(minRatingStr) : null; 
				
		
		// Both toasts are built before any listener is made because the listeners capture them.
		// They also need the ad_stars views, so they must come after setContentView.
		final AdToast positiveToast = buildToast(adData, "positive");
		final AdToast negativeToast = buildToast(adData, "negative");

		
		if(text1Text != null)
		{
			title.setText(Html.fromHtml(text1Text));
			title.setVisibility(View.VISIBLE);
		}

		if(text2Text != null)
		{
			subtitle.setText(Html.fromHtml(text2Text));
			subtitle.setVisibility(View.VISIBLE);
		}
		
		if(text3Text != null)
		{
			text1.setText(Html.fromHtml(text3Text));
			text1.setVisibility(View.VISIBLE);
		}
		
		if(text4Text != null)
		{
			text2.setText(Html.fromHtml(text4Text));
			text2.setVisibility(View.VISIBLE);
		}
		
		BitmapDrawable starBackground = loadImage(adData, "starBg");
		BitmapDrawable starsHalf = loadImage(adData, "starHalf");
		BitmapDrawable starsFull = loadImage(adData, "starFull");
		
		// The layer ids tell the RatingBar which layer is the empty row, which is the partial fill
		// and which is the full fill. The two ClipDrawables, clipped from the left, reveal a share
		// of their star row that matches the current progress.
		Drawable[] drawables = new Drawable[3];
		drawables[0] = starBackground;
		drawables[1] = new ClipDrawable(starsHalf, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		drawables[2] = new ClipDrawable(starsFull, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		
		LayerDrawable starDrawables = new LayerDrawable(drawables);
		starDrawables.setId(0, android.R.id.background);
		starDrawables.setId(1, android.R.id.secondaryProgress);
		starDrawables.setId(2, android.R.id.progress);
		
		ratingBar.setProgressDrawable(starDrawables);
		ratingBar.setIndeterminateDrawable(starDrawables);
		
		String numStarsDataText = adData.getParams().get("starsCount");
		
		// Number of stars defaults to 5, and the step size defaults to 1.0, so ratings snap to
		// whole stars unless "step" is given.
		if(numStarsDataText != null)
		{
			int numStars = Integer.parseInt(numStarsDataText);
			ratingBar.setNumStars(numStars);
		}else {
			ratingBar.setNumStars(5);
		}
		
		String stepStr = adData.getParams().get("step");
		
		if(stepStr != null)
		{
			float step = Float.parseFloat(stepStr);
			ratingBar.setStepSize(step);
		}else {
			ratingBar.setStepSize(1.0f);
		}

		boolean positiveExist = false;
		
		BitmapDrawable img2Drawable = loadImage(adData, "img2");
		
		if(img2Drawable != null){
			img2.setImageDrawable(img2Drawable);
			img2.setVisibility(View.VISIBLE);
		}
		
		String btnPositiveTitle = adData.getParams().get("positiveTitle");
		
		// The positive button appears only when "positiveTitle" exists. Here an empty title still
		// shows the button, while the other buttons need a non-empty title.
		if(btnPositiveTitle != null)
		{
			btn1.setText(Html.fromHtml(btnPositiveTitle));
			btn1.setVisibility(View.VISIBLE);
			btn1.setOnClickListener(new AdStarRatingListener(this, minRating, ratingBar, positiveToast, negativeToast));
			positiveExist = true;
		}
		
		String btnNegativeTitle = adData.getParams().get("cancelTitle");
		
		if(btnNegativeTitle != null && btnNegativeTitle.length() > 0)
		{
			btn2.setText(Html.fromHtml(btnNegativeTitle));
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(new ButtonClickListener(this, adData, 6));
		}
		
		String btnNeutralTitle = adData.getParams().get("neutralTitle");
		
		if(btnNeutralTitle != null && btnNeutralTitle.length() > 0)
		{
			btn3.setText(Html.fromHtml(btnNeutralTitle));
			btn3.setVisibility(View.VISIBLE);
			btn3.setOnClickListener(new ButtonClickListener(this, adData, 7));
		}
		
		if(adData.getParams().get("buttonColor") != null)
		{
			int btnColor = adData.getColorParam("buttonColor", Color.BLACK);
			
			btn1.setTextColor(btnColor);
			btn2.setTextColor(btnColor);
			btn3.setTextColor(btnColor);
		}
		
		// The rating listener is only needed without a positive button or when the button is greyed out at zero stars
		if(!positiveExist || noStarsDisabledColor != 0)
		{
			// Captured after "buttonColor" is applied and before the button is greyed out, so it
			// holds the button's normal colours for the listener to restore.
			ColorStateList initColorList = btn1.getTextColors();
			ratingBar.setOnRatingBarChangeListener(new AdRatingChangeListener(this, positiveExist, positiveToast, negativeToast, minRating, noStarsDisabledColor, btn1, initColorList));
		}
		
		String initRatingStr = adData.getParams().get("initialRating");
		
		if(initRatingStr != null)
		{
			// Defaults to 0. With that default and a disabled colour set, the check below starts
			// the positive button disabled.
			ratingBar.setRating(Float.parseFloat(initRatingStr));
		}else {
			ratingBar.setRating(0.0f);
		}
		
		if(ratingBar.getRating() == 0.0f && noStarsDisabledColor != 0)
		{
			btn1.setEnabled(false);
			btn1.setTextColor(noStarsDisabledColor);
		}
		
	}
	
	
	/**
	 * Builds the general custom dialog: a card with title, subtitle, two body texts, two images
	 * and up to three buttons. The buttons pass indices 8, 9 and DEFAULT_INDEX (0) to their click
	 * listener. The styling steps follow the same order and defaults as the video and rating
	 * layouts.
	 */
	public final void showDialog1(AdData adData)
	{
		
		setContentView(R.layout.ad_dialog1);
		
		float scale = displayMetrics.density;
		
		float rounding = scale * adData.getFloatParam("backgroundRounding", 2);
		
		RoundRectShape innerLayoutRoundRectShape = new RoundRectShape(new float[] { rounding, rounding, rounding, rounding, 
				rounding, rounding,rounding, rounding}, null, null);
		ShapeDrawable innerLayoutShapeDrawable = new ShapeDrawable(innerLayoutRoundRectShape);
		
		Paint backPaint = innerLayoutShapeDrawable.getPaint();
		backPaint.setColor(adData.getColorParam("backgroundColor", getResources().getColor(android.R.color.background_light)));
		
		RoundRectShape titleRoundRectShape = new RoundRectShape(new float[] { rounding, rounding, rounding, rounding, 0, 0, 0, 0}, null, null);
		ShapeDrawable titleShapeDrawable = new ShapeDrawable(titleRoundRectShape);
		
		Paint backPaintTitle = titleShapeDrawable.getPaint();
		backPaintTitle.setColor(adData.getColorParam("titleBackgroundColor", Color.TRANSPARENT));

		FrameLayout customViewWrapper = (FrameLayout) findViewById(R.id.customViewWrapper);
		customViewWrapper.setBackgroundColor(adData.getColorParam("dimmColor", getResources().getColor(android.R.color.transparent)));
		
		Typeface typeFace = null;
		
		if(adData.getParams().get("customFont") != null)
		{
			try{
				typeFace = Typeface.createFromFile(new File(adDirPath + "/" + adData.getParams().get("customFont")));
			}catch(Exception e){}
		}

		FrameLayout root = (FrameLayout) findViewById(R.id.customViewWrapper);
		
		BoundedLinearLayout innerLayout = (BoundedLinearLayout) findViewById(R.id.innerLayout);
		LinearLayout toast = (LinearLayout) findViewById(R.id.titleLayout);
		
		
		innerLayout.setBackgroundDrawable(innerLayoutShapeDrawable);
		toast.setBackgroundDrawable(titleShapeDrawable);
		
		TextView title = (TextView) findViewById(R.id.title);
		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		TextView text1 = (TextView) findViewById(R.id.text1);
		TextView text2 = (TextView) findViewById(R.id.text2);
		
		ImageView img1 = (ImageView) findViewById(R.id.img1);
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		
		Button btn1 = (Button) findViewById(R.id.btn1);
		Button btn2 = (Button) findViewById(R.id.btn2);
		Button btn3 = (Button) findViewById(R.id.btn3);

		String paddingStr = adData.getParams().get("padding");
		
		String maxWidthtr = adData.getParams().get("maxWidth");
		
		if(paddingStr != null)
		{
			int padding = (int) ((Integer.parseInt(paddingStr)) * displayMetrics.density);
			root.setPadding(padding, padding, padding, padding);
		}
		
		if(maxWidthtr != null)
		{
			int maxWidth = (int) ((Integer.parseInt(maxWidthtr)) * displayMetrics.density);
			innerLayout.setMaxWidth(maxWidth);
		}
		
		if(typeFace != null)
		{
			title.setTypeface(typeFace);
			subtitle.setTypeface(typeFace);
			text1.setTypeface(typeFace);
			text2.setTypeface(typeFace);
			
			btn1.setTypeface(typeFace);
			btn2.setTypeface(typeFace);
			btn3.setTypeface(typeFace);
		}
		
		String text1Text = adData.getParams().get("title");
		String text2Text = adData.getParams().get("subtitle");
		String text3Text = adData.getParams().get("text1");
		String text4Text = adData.getParams().get("text2");
		
		if(text1Text != null)
		{
			title.setText(Html.fromHtml(text1Text));
			title.setVisibility(View.VISIBLE);
		}

		if(text2Text != null)
		{
			subtitle.setText(Html.fromHtml(text2Text));
			subtitle.setVisibility(View.VISIBLE);
		}
		
		if(text3Text != null)
		{
			text1.setText(Html.fromHtml(text3Text));
			text1.setVisibility(View.VISIBLE);
		}
		
		if(text4Text != null)
		{
			text2.setText(Html.fromHtml(text4Text));
			text2.setVisibility(View.VISIBLE);
		}
		
		// "img1" and "img2" are both optional, and each is shown only if loadImage returns a
		// drawable.
		BitmapDrawable img1Drawable = loadImage(adData, "img1");
		
		if(img1Drawable != null){
			img1.setImageDrawable(img1Drawable);
			img1.setVisibility(View.VISIBLE);
		}
		
		BitmapDrawable img2Drawable = loadImage(adData, "img2");
		
		if(img2Drawable != null){
			img2.setImageDrawable(img2Drawable);
			img2.setVisibility(View.VISIBLE);
		}
		
		String btnPositiveTitle = adData.getParams().get("positiveTitle");
		
		// The positive button is always wired with index 8. Its text comes straight from
		// "positiveTitle".
		btn1.setText(Html.fromHtml(btnPositiveTitle));
		btn1.setOnClickListener(new ButtonClickListener(this, adData, 8));
		
		String btnNegativeTitle = adData.getParams().get("negativeTitle");
		
		if(btnNegativeTitle != null && btnNegativeTitle.length() > 0)
		{
			btn2.setText(Html.fromHtml(btnNegativeTitle));
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(new ButtonClickListener(this, adData, 9));
		}
		
		String btnNeutralTitle = adData.getParams().get("neutralTitle");
		
		if(btnNeutralTitle != null && btnNeutralTitle.length() > 0)
		{
			btn3.setText(Html.fromHtml(btnNeutralTitle));
			btn3.setVisibility(View.VISIBLE);
			btn3.setOnClickListener(new ButtonClickListener(this, adData, DEFAULT_INDEX ));
		}
		
		if(adData.getParams().get("buttonColor") != null)
		{
			int btnColor = adData.getColorParam("buttonColor", Color.BLACK);
			
			btn1.setTextColor(btnColor);
			btn2.setTextColor(btnColor);
			btn3.setTextColor(btnColor);
		}
		
		
	}
	
	/**
	 * Shows the ad as a platform AlertDialog over this activity instead of a custom layout. Theme
	 * "light", in any letter case, selects AdDialogLight, and any other value or none selects
	 * AdDialog. Button listeners receive 0, 1 and 2 for positive, negative and neutral, and
	 * cancelling goes to AdCancelListener.
	 */
	public final void showAlertDialog(AdData adData)
	{
		
		String theme = adData.getParams().get("theme");
		
		int styleId = ((theme != null && "light".equalsIgnoreCase(theme) ) ? R.style.AdDialogLight : R.style.AdDialog);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AdActivity.this, styleId));
		
		String title = adData.getParams().get("title");
		
		if(title != null && title.length() > 0)
		{
			builder.setTitle(title);
		}
		
		builder.setMessage(Html.fromHtml(adData.getParams().get("text1")));
		// When the back key is blocked, the dialog is made non-cancelable too, so back or an
		// outside tap cannot dismiss it.
		builder.setCancelable(!preventBackButton);
		
		BitmapDrawable icon = loadImage(adData, "img1");
		
		if(icon != null)
		{
			builder.setIcon(icon);
		}
		
		String btnPositiveTitle = adData.getParams().get("positiveTitle");
		// The positive button is always added. Negative and neutral buttons are added only for
		// non-empty titles.
		builder.setPositiveButton(btnPositiveTitle, new DialogClickListener(this, adData, 0));
		
		String btnNegativeTitle = adData.getParams().get("negativeTitle");
		
		if(btnNegativeTitle != null && btnNegativeTitle.length() > 0)
		{
			builder.setNegativeButton(btnNegativeTitle, new DialogClickListener(this, adData, 1));
		}
		
		String btnNeutralTitle = adData.getParams().get("neutralTitle");
		
		if(btnNeutralTitle != null && btnNeutralTitle.length() > 0)
		{
			builder.setNeutralButton(btnNeutralTitle, new DialogClickListener(this, adData, 2));
		}
		
		builder.setOnCancelListener(new AdCancelListener(this));
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	/**
	 * Reads "ad.json" from the ad directory and maps it onto AdData with the fromJson call. It
	 * returns null if the file is missing or unreadable, or if reading or parsing throws. The
	 * reader is closed in every case where it was opened.
	 */
	public static AdData loadAdData(String path)
	{
		File infoFile = new File(path, "ad.json");
		
		if(infoFile.exists() && infoFile.canRead())
		{
			FileReader reader = null;
			
			try {
				reader = new FileReader(infoFile);
				
				AdData adData = _COROUTINE.a.l().fromJson(reader, AdData.class);
				
				return adData;
			} catch (Exception e) {
				return null;
			}finally
			{
				if(reader != null)
				{
					try{ 
						reader.close();
					}catch(IOException e) {}
				}
			}
		}else {
			infoFile.toString();
		}
		
		return null;
	}
	
	/**
	 * Opens the URL with ACTION_VIEW. When no app can handle it, the click is dropped.
	 */
	public final void openInBrowser(String URL) {
		try{
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(URL));
			browse.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			AdActivity.this.startActivity( browse );
		}catch(ActivityNotFoundException e){
			//No browser here...
		}
	}
	
	/**
	 * Tries the market: scheme first. If no app handles it, it falls back to the store's web page
	 * for the same package, opened through openInBrowser.
	 */
	public final void openMarket(String packageName) {
		try{
			Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse("market://details?id=" + packageName));
			browse.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			AdActivity.this.startActivity( browse );
		}catch(ActivityNotFoundException e){
			openInBrowser("https://play.google.com/store/apps/details?id=" + packageName);
		}
	}
	
	/**
	 * Needs the "ads-path" and "ad-id" extras. Without either one, or without readable ad data,
	 * the activity finishes at once. A display event is reported only after the chosen show method
	 * returns without throwing.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		try 
		{
			String rootStr = getIntent().getStringExtra("ads-path");
			adId = getIntent().getStringExtra("ad-id");
			
			if(rootStr == null || adId == null) {
				throw new Exception("No Ad intent, finishing");
			}
			
			adDirPath = new File(rootStr, adId).toString();

			// Metrics must be filled before dispatching, because every show method scales dp
			// params by displayMetrics.density.
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
	    	AdData adData = loadAdData(adDirPath);
	    	
	    	if(adData == null)
	    	{
	    		throw new Exception("Can't read AD data");
	    	}
	    	
	    	// Set before the show methods run because showAlertDialog reads it while building the
	    	// dialog.
	    	preventBackButton = adData.isPreventBackButton();
	    	
	    	switch(adData.getType())
	    	{
	    		case HTML: {
	    			showWebAd(adData);
	    			break;
	    		}
	    		case IMAGE:{
	    			showImageAd(adData);
	    			break;
	    		}
	    		case DIALOG2:{
	    			showAlertDialog(adData);
	    			break;
	    		}
	    		case DIALOG1: {
	    			showDialog1(adData);
	    			break;
	    		}
	    		case STARS: {
	    			showStarsAd(adData);
	    			break;
	    		}
	    		case VIDEO: {
	    			showVideoAd(adData);
	    			break;
	    		}
	    		// A type with no handler throws, and the catch below finishes the activity.
	    		default:{
	    			throw new Exception("Unknow AD type: " + adData.getType());
	    		}
	    	}

			AnalyticsTracker tracker = AdManager.INSTANCE.tracker;
			if(tracker == null) {
				return;
			}
			
			try {
				tracker.sendUDPEvent(adId, "DISPL");
				tracker.sendEvent("adDisplayed", "adDisplayed", adId);
			}catch(Exception e){}
	    	
			
		}catch(Exception e){
			finish();
		}
		
	}
	
	/**
	 * Shows a full-screen image from "img1". Tapping it sends index 5 to the click listener. A
	 * close button appears only when an "img2" image loads, and it sends index 4.
	 */
	public final void showImageAd(AdData adData) 
	{
		
		setContentView(R.layout.ad_image);
		
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		
		BitmapDrawable image = loadImage(adData, "img1");
		
		if(image != null)
		{
			imageView.setImageDrawable(image);
		}
		
		BitmapDrawable closeImg = loadImage(adData, "img2");
		
		if(closeImg != null)
		{
			ImageView close = (ImageView) findViewById(R.id.closeView);
			close.setImageDrawable(closeImg);
			close.setOnClickListener(new ButtonClickListener(this, adData, 4));
			close.setVisibility(View.VISIBLE);
		}
		
		imageView.setOnClickListener(new ButtonClickListener(this, adData, 5));
	}

	/**
	 * The back press is always reported, even when preventBackButton then blocks it from closing
	 * the activity.
	 */
	@Override
    public final void onBackPressed() 
	{
		
		reportReaction("back");
		
		if(preventBackButton){
			return;
		}
		
        super.onBackPressed();
    }

}
