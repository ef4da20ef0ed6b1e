/*
 * Shows one downloaded ad whose spec file and assets sit in a folder named by the launching
 * intent's extras. onCreate reads the JSON spec into AdData and hands it to one of six renderers
 * chosen by its type: web page, image, two custom dialog layouts, star rating, or video, plus a
 * platform AlertDialog. Renderers read string params, load images through getDrawableResource and
 * fonts from the ad folder, and wire buttons that run doClick on a param value, finish the
 * activity and report a reaction to AdManager. The fields adPath, adid, preventBackButton and
 * displaymetrics are set in onCreate before the renderer runs, and every renderer depends on them.
 */
package org.velrolia.meteorlib.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.text.Html;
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
import android.widget.VideoView;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;

import org.velrolia.MLog;
import org.velrolia.MLogger;
import org.velrolia.meteorlib.R;
import org.velrolia.widget.BoundedLinearLayout;

public class AdActivity extends Activity {

	/**
	 * Intent extra holding the parent directory of all ad folders; onCreate requires it.
	 */
	public static final String EXTRA_STORAGE_DIR = "ads-path";
	/**
	 * Intent extra holding the ad id, which names the ad's subfolder and tags every AdManager
	 * report.
	 */
	public static final String EXTRA_ADID = "ad-id";
	/**
	 * Spec file name looked up inside the ad's own folder.
	 */
	private static final String AD_DATA_FILE = "ad.json";
	/**
	 * Ad folder path, baseDir/adid, set in onCreate; getResourceFile resolves every asset name
	 * relative to it.
	 */
	private String adPath = null;
	private final static MLogger logger = MLog
			.getInstance(AdActivity.class);
	/**
	 * Copied from the spec in onCreate; onBackPressed and initDIALOG2 read it to block or allow
	 * leaving with the back key.
	 */
	private boolean preventBackButton;
	/**
	 * Stays null until onCreate reads the extra, so reports made before that carry no id.
	 */
	private String adid = null;
	/**
	 * Filled from the default display in onCreate; its density turns dp params into pixels in the
	 * renderers.
	 */
	private DisplayMetrics displaymetrics = new DisplayMetrics();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			final String baseDir = getIntent().getStringExtra(EXTRA_STORAGE_DIR);
			adid = getIntent().getStringExtra(EXTRA_ADID);
			// Both extras are needed to build adPath, so an intent missing either is treated as an
			// error and the activity finishes.
			if (baseDir == null || adid == null) {
				throw new Exception("No Ad intent, finishing");
			}
			adPath = new File(baseDir, adid).toString();

			 // Must run before any renderer, because they multiply params by
			 // displaymetrics.density, which would otherwise be 0.
			 getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			logger.debug("Trying to display AD on path: " + adPath);

			final AdData adData = loadAdData(adPath);
			if (adData == null) {
				throw new Exception("Can't read AD data");
			}

			// Read before dispatch because initDIALOG2 uses it to set the dialog's cancelable
			// flag.
			preventBackButton = adData.isPreventBackButton();

			// An unlisted type throws, so the activity finishes through the common error path
			// instead of showing an empty screen.
			switch (adData.getType()) {
				case HTML:
					initHTML(adData);
					break;
				case IMAGE:
					initIMAGE(adData);
					break;
				case DIALOG1:
					initDIALOG1(adData);
					break;
				case DIALOG2:
					initDIALOG2(adData);
					break;
				case STARS:
					initSTARS(adData);
					break;
				case VIDEO:
					initVIDEO(adData);
					break;
				default:
					throw new Exception("Unknow AD type: " + adData.getType());
			}
			// Reached only when the renderer returned without throwing, so a failed ad is reported
			// as an error, never as displayed.
			AdManager.getInstance().onAdDisplayed(adid);
		} catch (Exception e) {
			logger.error("General Ad activity error", e);
			AdManager.getInstance().error("General Ad activity error", e);
			finish();
		}
	}

	/**
	 * Returns the parsed spec, or null when ad.json is missing, unreadable or fails to parse;
	 * failures are logged, not thrown, and onCreate turns null into an error.
	 */
	private AdData loadAdData(String ad) {
		File f = new File(ad, AD_DATA_FILE);
		if (f.exists() && f.canRead()) {
			FileReader fr = null;
			try {
				fr = new FileReader(f);
				// Parses the JSON straight from the reader into an AdData instance.
				return MyGsonBuilder.build().fromJson(fr, AdData.class);
			} catch (Exception e) {
				logger.error("Error processing spec file", e);
			} finally {
				// Closes the reader on every path; a failure while closing is ignored, since the
				// result is already decided.
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
					}
				}

			}
		} else {
			logger.debug("Cant read spec file: " + f);
		}
		return null;
	}

	/**
	 * Full-screen image ad: img1 is the picture, which counts as a positive click; img2 is an
	 * optional close icon, which counts as a negative click.
	 */
	private void initIMAGE(final AdData ad) {
		setContentView(R.layout.ad_image);

		final ImageView imageView = (ImageView) findViewById(R.id.imageView);

		final Drawable image = getDrawableResource(ad, "img1");
		if (image != null) {
			imageView.setImageDrawable(image);
		}

		// The close view stays in its layout default visibility and has no listener unless img2
		// resolves to a drawable.
		final Drawable imageClose = getDrawableResource(ad, "img2");
		if (imageClose != null) {
			ImageView closeView = (ImageView) findViewById(R.id.closeView);
			closeView.setImageDrawable(imageClose);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doClick((String) ad.getParams().get("negativeClick"));
					// finish only schedules closing, so the reaction report after it still runs in
					// this same click.
					finish();
					reportAdReaction(REACTION_NEGATIVE);
				}
			});
			closeView.setVisibility(View.VISIBLE);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doClick((String) ad.getParams().get("positiveClick"));
				finish();
				reportAdReaction(REACTION_POSITIVE);
			}
		});
	}

	/**
	 * Rating ad: a rounded panel with optional texts, a custom star RatingBar and up to three
	 * buttons; depending on the params the rating is confirmed with btn1 or submitted
	 * automatically one second after the user picks a star.
	 */
	private void initSTARS(final AdData ad) {
		setContentView(R.layout.ad_stars);

		int defRounding = 2;
		// Corner radius in pixels from a dp param; for example backgroundRounding 4 on a density
		// 2.0 screen gives r = 8.
		float r = displaymetrics.density * ad.getFloatParam("backgroundRounding", defRounding);
		// Eight values give x and y radii for all four corners, so the whole panel is rounded.
		Shape sh = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
		ShapeDrawable dr = new ShapeDrawable(sh);
		// If the color isn't set, the shape uses black as the default.
		dr.getPaint().setColor(ad.getColorParam("backgroundColor", ContextCompat.getColor(this, android.R.color.background_light)));

		// Only the first four values, the top-left and top-right corners, are rounded, so the
		// title strip sits flush on the panel below it.
		Shape sht = new RoundRectShape(new float[]{r, r, r, r, 0, 0, 0, 0}, null, null);
		ShapeDrawable drt = new ShapeDrawable(sht);
		drt.getPaint().setColor(ad.getColorParam("titleBackgroundColor", Color.TRANSPARENT));

		FrameLayout fullLayout = (FrameLayout) findViewById(R.id.customViewWrapper);
		// dimmColor paints the full-screen wrapper behind the panel; the default is transparent.
		fullLayout.setBackgroundColor(ad.getColorParam("dimmColor", ContextCompat.getColor(this, android.R.color.transparent)));
		Typeface customFont = null;

		if (ad.getParams().get("customFont") != null) {
			try {
				// The font path is relative to the ad folder; if loading fails the error is
				// logged, customFont stays null and the layout fonts are kept.
				customFont = Typeface.createFromFile(new File(adPath + "/" + (String) ad.getParams().get("customFont")));
			} catch (Exception e) {
				logger.error("Error loading custom font", e);
			}
		}
		// add padding
		FrameLayout topLayout = (FrameLayout) findViewById(R.id.customViewWrapper);
		BoundedLinearLayout inner = (BoundedLinearLayout) findViewById(R.id.innerLayout);
		View titleLayout = findViewById(R.id.titleLayout);
		inner.setBackgroundDrawable(dr);
		titleLayout.setBackgroundDrawable(drt);

		final TextView title = (TextView) findViewById(R.id.title);
		final TextView subtitle = (TextView) findViewById(R.id.subtitle);
		final TextView text1 = (TextView) findViewById(R.id.text1);
		final TextView text2 = (TextView) findViewById(R.id.text2);
		final RatingBar rating = (RatingBar) findViewById(R.id.ratingBar);
		final ImageView img2 = (ImageView) findViewById(R.id.img2);
		final Button btn1 = (Button) findViewById(R.id.btn1);
		final Button btn2 = (Button) findViewById(R.id.btn2);
		final Button btn3 = (Button) findViewById(R.id.btn3);

		// padding and maxWidth are integer dp strings; padding 10 on a 1.5 density screen gives 15
		// px, while a value like 10.5 makes parseInt throw and ends the ad through onCreate.
		final String paddingStr = (String) ad.getParams().get("padding");
		final String maxWidthStr = (String) ad.getParams().get("maxWidth");

		if (paddingStr != null) {
			final int padding = (int) (Integer.parseInt(paddingStr) * displaymetrics.density);
			topLayout.setPadding(padding, padding, padding, padding);
		}

		if (maxWidthStr != null) {
			final int maxWidth = (int) (Integer.parseInt(maxWidthStr) * displaymetrics.density);
			inner.setMaxWidth(maxWidth);
		}


		if (customFont != null) {
			title.setTypeface(customFont);
			subtitle.setTypeface(customFont);
			text1.setTypeface(customFont);
			text2.setTypeface(customFont);
			btn1.setTypeface(customFont);
			btn2.setTypeface(customFont);
			btn3.setTypeface(customFont);
		}

		String titleStr = (String) ad.getParams().get("title");
		String subtitleStr = (String) ad.getParams().get("subtitle");
		String text1Str = (String) ad.getParams().get("text1");
		String text2Str = (String) ad.getParams().get("text2");

		// Color.TRANSPARENT is 0, so by default the disabling of btn1 at zero stars is off; any
		// nonzero color turns it on.
		final int disabledColor = ad.getColorParam("noStarsDisabledColor", Color.TRANSPARENT);
		// With no minRating, every rating takes the positive path; with minRating 4, a rating of
		// 3.5 takes the negative path and 4 takes the positive one.
		final String minRatingStr = (String) ad.getParams().get("minRating");
		final Float minRating;
		if (minRatingStr != null) {
			minRating = Float.parseFloat(minRatingStr);
		} else {
			minRating = null;
		}
		
		// Both runners are built up front so the button listener and the delayed rating listener
		// share the same instances, which removeCallbacks needs to cancel them.
		final Runnable positiveRunner = createStarsRunner(ad, "positive");
		final Runnable negativeRunner = createStarsRunner(ad, "negative");

		if (titleStr != null) {
			title.setText(Html.fromHtml(titleStr));
			title.setVisibility(View.VISIBLE);
		}
		if (subtitleStr != null) {
			subtitle.setText(Html.fromHtml(subtitleStr));
			subtitle.setVisibility(View.VISIBLE);
		}
		if (text1Str != null) {
			text1.setText(Html.fromHtml(text1Str));
			text1.setVisibility(View.VISIBLE);
		}
		if (text2Str != null) {
			text2.setText(Html.fromHtml(text2Str));
			text2.setVisibility(View.VISIBLE);
		}

		Drawable sBg = getDrawableResource(ad, "starBg");
		Drawable sHalf = getDrawableResource(ad, "starHalf");
		Drawable sFull = getDrawableResource(ad, "starFull");

		// RatingBar draws its stars from these layers by id: the background layer is always drawn,
		// and the two clip layers are cut to the secondary and primary progress.
		LayerDrawable ld = new LayerDrawable(new Drawable[]{sBg, new ClipDrawable(sHalf, Gravity.LEFT, ClipDrawable.HORIZONTAL), new ClipDrawable(sFull, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
		ld.setId(0, android.R.id.background);
		ld.setId(1, android.R.id.secondaryProgress);
		ld.setId(2, android.R.id.progress);

		rating.setProgressDrawable(ld);
		rating.setIndeterminateDrawable(ld);

		// Five stars by default, and whole-star steps unless step is given, for example step 0.5
		// allows half stars.
		String starsCount = (String) ad.getParams().get("starsCount");
		if (starsCount != null) {
			rating.setNumStars(Integer.parseInt(starsCount));
		} else {
			rating.setNumStars(5);
		}

		String step = (String) ad.getParams().get("step");
		if (step != null) {
			rating.setStepSize(Float.parseFloat(step));
		} else {
			rating.setStepSize(1.0f);
		}

		final Drawable d2 = getDrawableResource(ad, "img2");
		if (d2 != null) {
			img2.setImageDrawable(d2);
			img2.setVisibility(View.VISIBLE);
		}

		
		// hasButton means btn1 confirms the rating; without positiveTitle the rating itself
		// triggers the runner through the listener below.
		final boolean hasButton;
		String posiTitle = (String) ad.getParams().get("positiveTitle");
		if (posiTitle != null) {
			hasButton = true;
			btn1.setText(Html.fromHtml(posiTitle));
			btn1.setVisibility(View.VISIBLE);
			final Float minRatingCopy = minRating;
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the current rating at click time, so the outcome follows the latest
					// stars chosen, not the initial rating.
					if (minRatingCopy != null && !((rating.getRating() >= minRatingCopy))) {
						negativeRunner.run();
						reportAdReaction(REACTION_NEGATIVE, rating.getRating());
					} else {
						positiveRunner.run();
						reportAdReaction(REACTION_POSITIVE, rating.getRating());
					}
				}
			});
		} else {
			hasButton = false;
		}
		// In this ad type the cancel button is keyed by cancelTitle and cancelClick rather than
		// the negative keys used elsewhere.
		String negaTitle = (String) ad.getParams().get("cancelTitle");
		if (negaTitle != null && negaTitle.length() > 0) {
			btn2.setText(Html.fromHtml(negaTitle));
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClick((String) ad.getParams().get("cancelClick"));
					finish();
					reportAdReaction(REACTION_NEGATIVE);
				}
			});
		}
		String neuTitle = (String) ad.getParams().get("neutralTitle");
		if (neuTitle != null && neuTitle.length() > 0) {
			btn3.setText(Html.fromHtml(neuTitle));
			btn3.setVisibility(View.VISIBLE);
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClick((String) ad.getParams().get("neutralClick"));
					finish();
					reportAdReaction(REACTION_NEUTRAL);
				}
			});
		}

		if (ad.getParams().get("buttonColor") != null) {
			int color = ad.getColorParam("buttonColor", Color.BLACK);
			btn1.setTextColor(color);
			btn2.setTextColor(color);
			btn3.setTextColor(color);
		}
		// The listener is needed only for auto-submit (no confirm button) or to toggle btn1 when
		// disabledColor is set; otherwise no listener is installed.
		if (!hasButton || disabledColor != 0) {
			// Captured before any recoloring so btn1 can return to its original color states once
			// a star is chosen.
			final ColorStateList originalButtonColor = btn1.getTextColors();
			final boolean hasButtonCopy = hasButton;
			final Float minRatingCopy = minRating;
			rating.setOnRatingBarChangeListener(
					new RatingBar.OnRatingBarChangeListener() {

						// Each user change cancels the pending runners and posts a new one 1000 ms
						// later, so only the last choice made within a second triggers the click,
						// although every change is still reported.
						Handler handler = new Handler();

						@Override
						public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
							if (fromUser && !hasButtonCopy) {
								handler.removeCallbacks(positiveRunner);
								handler.removeCallbacks(negativeRunner);
								if (minRatingCopy != null && !((rating >= minRatingCopy))) {
									handler.postDelayed(negativeRunner, 1000);
									reportAdReaction(REACTION_NEGATIVE, rating);
								} else {
									handler.postDelayed(positiveRunner, 1000);
									reportAdReaction(REACTION_POSITIVE, rating);
								}
							}
							if (hasButtonCopy) {
								// With the confirm button present, zero stars disables btn1 and
								// paints it disabledColor; any nonzero rating re-enables it.
								if (disabledColor != 0 && rating == 0) {
									btn1.setEnabled(false);
									btn1.setTextColor(disabledColor);
								} else {
									btn1.setEnabled(true);
									btn1.setTextColor(originalButtonColor);
								}
							}
						}
					}
			);
		}
		// Applied after the listener is attached; a programmatic change arrives with fromUser
		// false, so it can only update btn1 state and never submits.
		String initialRating = (String) ad.getParams().get("initialRating");
		if (initialRating != null) {
			rating.setRating(Float.parseFloat(initialRating));
		} else{
			rating.setRating(0);
		}
		// Applies the disabled state directly for a zero starting rating, whether or not the
		// listener was called.
		if (rating.getRating() == 0 && disabledColor != 0) {
			btn1.setEnabled(false);
			btn1.setTextColor(disabledColor);
		}
	}

	/**
	 * Builds the runner for the positive or negative outcome from prefix-named params: ToastText,
	 * ToastImg, ToastWait in ms (default 2000) and Click.
	 */
	private Runnable createStarsRunner(final AdData ad, final String prefix) {
		final View toastLayout = findViewById(R.id.toast);
		final ImageView toastImg = (ImageView) findViewById(R.id.toastImg);
		final TextView toastText = (TextView) findViewById(R.id.toastText);
		final View dialogLayout = findViewById(R.id.dialogLayout);

		final String toastTextStr = (String) ad.getParams().get(prefix + "ToastText");
		final Drawable toastImgDrawable = getDrawableResource(ad, prefix + "ToastImg");
		String toastWaitStr = (String) ad.getParams().get(prefix + "ToastWait");
		final int toastDuration;
		if (toastWaitStr != null) {
			toastDuration = Integer.parseInt(toastWaitStr);
		} else {
			toastDuration = 2000;
		}
		// A toast step exists only if the ad gives a toast text or a toast image that loaded.
		final boolean showToast = toastTextStr != null || toastImgDrawable != null;

		return new Runnable() {
			public void run() {
				// The first run shows the toast, hides the dialog and reposts itself; the second
				// run finds the toast visible and performs the click and finish. Without a toast
				// the first run goes straight to the click.
				if (showToast && toastLayout.getVisibility() == View.GONE) {
					if (toastTextStr != null) {
						toastText.setVisibility(View.VISIBLE);
						toastText.setText(Html.fromHtml(toastTextStr));
					}
					if (toastImgDrawable != null) {
						toastImg.setVisibility(View.VISIBLE);
						toastImg.setImageDrawable(toastImgDrawable);
					}
					dialogLayout.setVisibility(View.GONE);
					toastLayout.setVisibility(View.VISIBLE);
					new Handler().postDelayed(this, toastDuration);
				} else {
					doClick((String) ad.getParams().get(prefix + "Click"));
					AdActivity.this.finish();
				}
			}
		};
	}


	/**
	 * Custom dialog with the same panel styling as the rating ad, plus two optional images and up
	 * to three buttons.
	 */
	private void initDIALOG1(final AdData ad) {
		setContentView(R.layout.ad_dialog1);

		int defRounding = 2;
		float r = displaymetrics.density * ad.getFloatParam("backgroundRounding", defRounding);
		Shape sh = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
		ShapeDrawable dr = new ShapeDrawable(sh);
		// If the color isn't set, the shape uses black as the default.
		dr.getPaint().setColor(ad.getColorParam("backgroundColor", ContextCompat.getColor(this, android.R.color.background_light)));
		
		Shape sht = new RoundRectShape(new float[]{r, r, r, r, 0, 0, 0, 0}, null, null);
		ShapeDrawable drt = new ShapeDrawable(sht);
		drt.getPaint().setColor(ad.getColorParam("titleBackgroundColor", Color.TRANSPARENT));

		FrameLayout fullLayout = (FrameLayout) findViewById(R.id.customViewWrapper);
		fullLayout.setBackgroundColor(ad.getColorParam("dimmColor", ContextCompat.getColor(this, android.R.color.transparent)));
		Typeface customFont = null;

		if (ad.getParams().get("customFont") != null) {
			try {
				customFont = Typeface.createFromFile(new File(adPath + "/" + (String) ad.getParams().get("customFont")));
			} catch (Exception e) {
				logger.error("Error loading custom font", e);
			}
		}
		// add padding
		FrameLayout topLayout = (FrameLayout) findViewById(R.id.customViewWrapper);
		BoundedLinearLayout inner = (BoundedLinearLayout) findViewById(R.id.innerLayout);
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		inner.setBackgroundDrawable(dr);
		titleLayout.setBackgroundDrawable(drt);

		final TextView title = (TextView) findViewById(R.id.title);
		final TextView subtitle = (TextView) findViewById(R.id.subtitle);
		final TextView text1 = (TextView) findViewById(R.id.text1);
		final TextView text2 = (TextView) findViewById(R.id.text2);
		final ImageView img1 = (ImageView) findViewById(R.id.img1);
		final ImageView img2 = (ImageView) findViewById(R.id.img2);
		final Button btn1 = (Button) findViewById(R.id.btn1);
		final Button btn2 = (Button) findViewById(R.id.btn2);
		final Button btn3 = (Button) findViewById(R.id.btn3);

		final String paddingStr = (String) ad.getParams().get("padding");
		final String maxWidthStr = (String) ad.getParams().get("maxWidth");

		if (paddingStr != null) {
			final int padding = (int) (Integer.parseInt(paddingStr) * displaymetrics.density);
			topLayout.setPadding(padding, padding, padding, padding);
		}

		if (maxWidthStr != null) {
			final int maxWidth = (int) (Integer.parseInt(maxWidthStr) * displaymetrics.density);
			inner.setMaxWidth(maxWidth);
		}


		if (customFont != null) {
			title.setTypeface(customFont);
			subtitle.setTypeface(customFont);
			text1.setTypeface(customFont);
			text2.setTypeface(customFont);
			btn1.setTypeface(customFont);
			btn2.setTypeface(customFont);
			btn3.setTypeface(customFont);
		}


		String titleStr = (String) ad.getParams().get("title");
		String subtitleStr = (String) ad.getParams().get("subtitle");
		String text1Str = (String) ad.getParams().get("text1");
		String text2Str = (String) ad.getParams().get("text2");
		if (titleStr != null) {
			title.setText(Html.fromHtml(titleStr));
			title.setVisibility(View.VISIBLE);
		}
		if (subtitleStr != null) {
			subtitle.setText(Html.fromHtml(subtitleStr));
			subtitle.setVisibility(View.VISIBLE);
		}
		if (text1Str != null) {
			text1.setText(Html.fromHtml(text1Str));
			text1.setVisibility(View.VISIBLE);
		}
		if (text2Str != null) {
			text2.setText(Html.fromHtml(text2Str));
			text2.setVisibility(View.VISIBLE);
		}

		final Drawable d = getDrawableResource(ad, "img1");
		if (d != null) {
			img1.setImageDrawable(d);
			img1.setVisibility(View.VISIBLE);
		}

		final Drawable d2 = getDrawableResource(ad, "img2");
		if (d2 != null) {
			img2.setImageDrawable(d2);
			img2.setVisibility(View.VISIBLE);
		}

		// btn1 is always labelled and wired, with no visibility change here, unlike btn2 and btn3,
		// which appear only when their titles are non-empty.
		btn1.setText(Html.fromHtml((String) ad.getParams().get("positiveTitle")));
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick((String) ad.getParams().get("positiveClick"));
				finish();
				reportAdReaction(REACTION_POSITIVE);
			}
		});
		String negaTitle = (String) ad.getParams().get("negativeTitle");
		if (negaTitle != null && negaTitle.length() > 0) {
			btn2.setText(Html.fromHtml(negaTitle));
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClick((String) ad.getParams().get("negativeClick"));
					finish();
					reportAdReaction(REACTION_NEGATIVE);
				}
			});
		}
		String neuTitle = (String) ad.getParams().get("neutralTitle");
		if (neuTitle != null && neuTitle.length() > 0) {
			btn3.setText(Html.fromHtml(neuTitle));
			btn3.setVisibility(View.VISIBLE);
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClick((String) ad.getParams().get("neutralClick"));
					finish();
					reportAdReaction(REACTION_NEUTRAL);
				}
			});
		}

		if (ad.getParams().get("buttonColor") != null) {
			int color = ad.getColorParam("buttonColor", Color.BLACK);
			btn1.setTextColor(color);
			btn2.setTextColor(color);
			btn3.setTextColor(color);
		}

	}

	/**
	 * Custom dialog like initDIALOG1 in which a video replaces the texts and img1, played from a
	 * file in the ad folder.
	 */
	private void initVIDEO(final AdData ad) {
		setContentView(R.layout.ad_video);

		int defRounding = 2;
		float r = displaymetrics.density * ad.getFloatParam("backgroundRounding", defRounding);
		Shape sh = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
		ShapeDrawable dr = new ShapeDrawable(sh);
		// If the color isn't set, the shape uses black as the default.
		dr.getPaint().setColor(ad.getColorParam("backgroundColor", ContextCompat.getColor(this, android.R.color.background_light)));
		
		Shape sht = new RoundRectShape(new float[]{r, r, r, r, 0, 0, 0, 0}, null, null);
		ShapeDrawable drt = new ShapeDrawable(sht);
		drt.getPaint().setColor(ad.getColorParam("titleBackgroundColor", Color.TRANSPARENT));

		FrameLayout fullLayout = (FrameLayout) findViewById(R.id.customViewWrapper);
		fullLayout.setBackgroundColor(ad.getColorParam("dimmColor", ContextCompat.getColor(this, android.R.color.transparent)));
		Typeface customFont = null;

		if (ad.getParams().get("customFont") != null) {
			try {
				customFont = Typeface.createFromFile(new File(adPath + "/" + (String) ad.getParams().get("customFont")));
			} catch (Exception e) {
				logger.error("Error loading custom font", e);
			}
		}
		// add padding
		FrameLayout topLayout = (FrameLayout) findViewById(R.id.customViewWrapper);
		BoundedLinearLayout inner = (BoundedLinearLayout) findViewById(R.id.innerLayout);
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		inner.setBackgroundDrawable(dr);
		titleLayout.setBackgroundDrawable(drt);

		final TextView title = (TextView) findViewById(R.id.title);
		final TextView subtitle = (TextView) findViewById(R.id.subtitle);
		final ViewGroup videoViewHolder = (ViewGroup) findViewById(R.id.videoViewHolder);
		final ImageView img2 = (ImageView) findViewById(R.id.img2);
		final Button btn1 = (Button) findViewById(R.id.btn1);
		final Button btn2 = (Button) findViewById(R.id.btn2);
		final Button btn3 = (Button) findViewById(R.id.btn3);

		final String paddingStr = (String) ad.getParams().get("padding");
		final String maxWidthStr = (String) ad.getParams().get("maxWidth");

		if (paddingStr != null) {
			final int padding = (int) (Integer.parseInt(paddingStr) * displaymetrics.density);
			topLayout.setPadding(padding, padding, padding, padding);
		}

		if (maxWidthStr != null) {
			final int maxWidth = (int) (Integer.parseInt(maxWidthStr) * displaymetrics.density);
			inner.setMaxWidth(maxWidth);
		}


		if (customFont != null) {
			title.setTypeface(customFont);
			subtitle.setTypeface(customFont);
			btn1.setTypeface(customFont);
			btn2.setTypeface(customFont);
			btn3.setTypeface(customFont);
		}

		String titleStr = (String) ad.getParams().get("title");
		String subtitleStr = (String) ad.getParams().get("subtitle");
		if (titleStr != null) {
			title.setText(Html.fromHtml(titleStr));
			title.setVisibility(View.VISIBLE);
		}
		if (subtitleStr != null) {
			subtitle.setText(Html.fromHtml(subtitleStr));
			subtitle.setVisibility(View.VISIBLE);
		}


		final Drawable d2 = getDrawableResource(ad, "img2");
		if (d2 != null) {
			img2.setImageDrawable(d2);
			img2.setVisibility(View.VISIBLE);
		}

		btn1.setText(Html.fromHtml((String) ad.getParams().get("positiveTitle")));
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick((String) ad.getParams().get("positiveClick"));
				finish();
				reportAdReaction(REACTION_POSITIVE);
			}
		});
		String negaTitle = (String) ad.getParams().get("negativeTitle");
		if (negaTitle != null && negaTitle.length() > 0) {
			btn2.setText(Html.fromHtml(negaTitle));
			btn2.setVisibility(View.VISIBLE);
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClick((String) ad.getParams().get("negativeClick"));
					finish();
					reportAdReaction(REACTION_NEGATIVE);
				}
			});
		}
		String neuTitle = (String) ad.getParams().get("neutralTitle");
		if (neuTitle != null && neuTitle.length() > 0) {
			btn3.setText(Html.fromHtml(neuTitle));
			btn3.setVisibility(View.VISIBLE);
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClick((String) ad.getParams().get("neutralClick"));
					finish();
					reportAdReaction(REACTION_NEUTRAL);
				}
			});
		}

		if (ad.getParams().get("buttonColor") != null) {
			int color = ad.getColorParam("buttonColor", Color.BLACK);
			btn1.setTextColor(color);
			btn2.setTextColor(color);
			btn3.setTextColor(color);
		}


		String videoFileStr = (String) ad.getParams().get("videoFile");
		// The file is resolved now, but playback starts only when the wrapper below is laid out.
		final File videoFile = getResourceFile(videoFileStr);
		// The VideoView is created on the first layout pass so getWidth returns the wrapper's real
		// width; videoInitialized keeps later passes from adding a second player.
		FrameLayout vvWrapper = new FrameLayout(this) {

			boolean videoInitialized;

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
				// The video width is fixed at the wrapper width measured on that first layout,
				// with height wrapping the content.
				final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
				addView(videoView, lp);
				// On a playback error the player is removed and imgFallback is shown if it loads;
				// returning true marks the error as handled by this listener.
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						removeAllViews();
						Drawable d = getDrawableResource(ad, "imgFallback");
						if (d != null) {
							ImageView iv = new ImageView(getContext());
							iv.setImageDrawable(d);
							addView(iv, lp);
						}
						return true;
					}
				});
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Only the case-insensitive value true enables the end image; then img1
						// becomes the wrapper background and the finished video is made invisible,
						// so it keeps its space.
						String show = (String) ad.getParams().get("showImgOnFinish");
						if (show == null || !show.equalsIgnoreCase("true")) {
							return;
						}
						Drawable d = getDrawableResource(ad, "img1");
						if (d != null) {
							videoView.setVisibility(View.INVISIBLE);
							setBackgroundDrawable(d);
						}
					}
				});
				videoView.setVideoURI(Uri.fromFile(videoFile));
				videoView.start();
			}
		};

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		videoViewHolder.addView(vvWrapper, lp);
	}

	/**
	 * Platform AlertDialog ad; the theme param light selects the light style, and any other value
	 * or none selects the default style.
	 */
	private void initDIALOG2(final AdData ad) {

		int theme = R.style.AdDialog;
		final String themeStr = (String) ad.getParams().get("theme");
		if (themeStr != null && "light".equalsIgnoreCase(themeStr)) {
			theme = R.style.AdDialogLight;
		}


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, theme));

		String title = (String) ad.getParams().get("title");
		if (title != null && title.length() > 0) {
			alertDialogBuilder.setTitle(title);
		}
		alertDialogBuilder.setMessage(Html.fromHtml((String) ad.getParams().get("text1")));
		// Back or outside touch can dismiss the dialog only when the spec allows back; that cancel
		// path finishes the activity without reporting a reaction.
		alertDialogBuilder.setCancelable(!preventBackButton);

		final Drawable icon = getDrawableResource(ad, "img1");
		if (icon != null) {
			alertDialogBuilder.setIcon(icon);
		}

		// The positive button is always added; negative and neutral buttons are added only for
		// non-empty titles.
		alertDialogBuilder.setPositiveButton((CharSequence) ad.getParams().get("positiveTitle"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				doClick((String) ad.getParams().get("positiveClick"));
				finish();
				reportAdReaction(REACTION_POSITIVE);
			}
		});

		String negaTitle = (String) ad.getParams().get("negativeTitle");
		if (negaTitle != null && negaTitle.length() > 0) {
			alertDialogBuilder.setNegativeButton(negaTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doClick((String) ad.getParams().get("negativeClick"));
					finish();
					reportAdReaction(REACTION_NEGATIVE);
				}
			});
		}
		String neuTitle = (String) ad.getParams().get("neutralTitle");
		if (neuTitle != null && neuTitle.length() > 0) {
			alertDialogBuilder.setNeutralButton(neuTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doClick((String) ad.getParams().get("neutralClick"));
					finish();
					reportAdReaction(REACTION_NEUTRAL);
				}
			});
		}

		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

	}

	/**
	 * Loads an image named by the given param from the ad folder, or returns null when the param
	 * is absent or decoding fails, logging the failure; the param name plus Density gives the
	 * image's density, 160 by default.
	 */
	private Drawable getDrawableResource(AdData ad, String res) {
		String iconSrc = (String) ad.getParams().get(res);
		String densityStr = (String) ad.getParams().get(res + "Density");
		// The bitmap's density sets its display scale: a 100 px image marked 160 draws at 200 px
		// on a 320 dpi screen, while marked 320 it draws at 100 px.
		Integer density = 160;
		if (densityStr != null) {
			try {
				density = Integer.parseInt(densityStr);
			} catch (Exception e) {
				logger.error("Error parsing density", e);
			}
		}
		if (iconSrc != null) {
			// process requested image
			try {
				// decodeFile returns null for a missing or undecodable file, so setDensity throws
				// and the catch below turns that into a null result.
				Bitmap bmp = BitmapFactory.decodeFile(getResourceFile(iconSrc).toString());
				bmp.setDensity(density);
				return new BitmapDrawable(getResources(), bmp);
			} catch (Exception e) {
				logger.error("Error processing defined icon: " + iconSrc, e);
			}
		}
		return null;
	}

	/**
	 * Callable from page script as Android.jsDoClick; it runs the click action and closes the ad,
	 * but reports no reaction, so the page must call jsReportReaction itself.
	 */
	@JavascriptInterface
	public void jsDoClick(String data) {
		doClick(data);
		finish();
	}

	private void doClick(String data) {
		if (data == null || data.length() < 1) {
			return;
		}
		try {

			if (data.startsWith("http://") || data.startsWith("https://")) {
				goToWeb(data);
			} else if (data.startsWith("gotomarket://")) {
				openPlay(data.substring("gotomarket://".length()));
			} else {
				startIntent(data);
			}
		} catch (Exception e) {
			logger.error("Error processing AD click action: " + data, e);
		}
	}

	/**
	 * Opens the URL with whatever handles ACTION_VIEW; if nothing does, the error is logged and
	 * the caller continues to finish.
	 */
	private void goToWeb(String data) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			startActivity(browserIntent);
		} catch (ActivityNotFoundException anfe) {
			logger.error("Browser not found", anfe);
		}
	}

	/**
	 * File URI for a named asset in the ad folder.
	 */
	private Uri getImageUri(String image) {
		return Uri.fromFile(getResourceFile(image));
	}

	/**
	 * Joins the name to adPath without checking that the file exists; callers handle a missing
	 * file when they read it.
	 */
	private File getResourceFile(String image) {
		return new File(adPath, image);
	}

	/**
	 * Callable from page script to close the ad without any click action or reaction.
	 */
	@JavascriptInterface
	public void jsCloseAd() {
		finish();
	}
	
	/**
	 * Forwards whatever arguments the page passes straight to the AdManager reaction report.
	 */
	@JavascriptInterface
	public void jsReportReaction(Object... params){
		reportAdReaction(params);
	}

	@Override
	public void onBackPressed(){
		reportAdReaction(REACTION_BACK);
        if(!preventBackButton) {
            super.onBackPressed();
        }
    }
	
	/**
	 * Web ad: a transparent, non-zooming WebView with JavaScript on, loading the dataURL file from
	 * the ad folder.
	 */
	private void initHTML(AdData ad) {
		setContentView(R.layout.ad_web);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page script as Android, giving the page jsDoClick, jsCloseAd
		// and jsReportReaction.
		webView.addJavascriptInterface(this, "Android");
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		final Uri indexUri = Uri.fromFile(new File(adPath, (String) ad.getParams().get("dataURL")));
		webView.loadUrl(indexUri.toString());

	}

	/**
	 * Parses a click value as an intent URI and starts it; a syntax error is logged, while a
	 * missing target activity propagates to doClick's catch.
	 */
	public void startIntent(String intent) {
		try {
			// 1 and 2 are the values of Intent.URI_INTENT_SCHEME and
			// Intent.URI_ANDROID_APP_SCHEME, so android-app URIs are parsed in that form and all
			// others as intent: URIs.
			int flags = 1;

			if (intent.startsWith("android-app")) {
				flags = 2;
			}

			final Intent i = Intent.parseUri(intent, flags);
			// The parsed intent gets the browsable category, has its explicit component and
			// selector cleared, and loses any URI read or write grant flags, so it starts only
			// through category and data matching.
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setComponent(null);
			i.setSelector(null);
			i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			startActivity(i);
		} catch (URISyntaxException e) {
			logger.error("Error parsing intent", e);
		}
	}

	/**
	 * Tries the market: URI first; with no app to handle it, the same package opens on the Play
	 * Store website instead.
	 */
	public void openPlay(String appPackageName) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			startActivity(i);
		} catch (android.content.ActivityNotFoundException anfe) {
			logger.error("Market not found, fallig back to web", anfe);
			goToWeb("https://play.google.com/store/apps/details?id=" + appPackageName);
		}
	}

	/**
	 * Reaction names sent as the first argument of every reportAdReaction call; the rating ad adds
	 * the chosen rating as a second argument.
	 */
	public final static String REACTION_NEGATIVE = "negative";
	public final static String REACTION_POSITIVE = "positive";
	public final static String REACTION_BACK = "back";
	public final static String REACTION_NEUTRAL = "neutral";

	/**
	 * Every reaction goes to AdManager tagged with this ad's id.
	 */
	private void reportAdReaction(Object... params) {
		AdManager.getInstance().onAdReaction(adid, params);
	}

}
