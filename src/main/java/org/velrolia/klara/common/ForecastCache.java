/*
 * Builds weather icons and keeps forecasts in memory. renderIcon stacks one tinted drawable per
 * condition code into a bitmap and can crop its transparent margins. getScaledIcon resizes that
 * bitmap and caches it under a name-size-day/night key. Forecasts live in the entries map and are
 * saved as JSON in SharedPreferences under "forecast-<id>", with dates handled by the Prague-zone
 * format of a no-argument MeteogramAdapter. entries and preferences must be non-null before
 * getForecast or saveForecast is called.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.appcompat.widget.T0;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.velrolia.klara.AttrIdGroups;
import org.velrolia.klara.R;

/**
 * A shared cache for weather icons and forecasts.
 * Forecasts are also stored to SharedPreferences.
 */
public final class ForecastCache {

    // instance returned by getInstance(); init() fills sharedInstance instead
    public static ForecastCache instance;


    public static ForecastCache getInstance() {
        ForecastCache instance = ForecastCache.instance;
        if (instance == null) {
            throw new IllegalStateException("ForecastCache not initialized");
        }
        return instance;
    }


    public static void init(ContextWrapper context) {
        ForecastCache cache = new ForecastCache();
        cache.context = context;
        // The runtime memory limit is converted to KiB, so a 256 MiB limit gives 262144 and passes
        // 16384 to the bitmap cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache.bitmapCache = new T0(maxMemory / 16, 1);
        sharedInstance = cache;
    }

    public Object context;

    public Object bitmapCache;

    public HashMap<Long, ForecastData> entries;

    public SharedPreferences preferences;

    /**
     * Checks the in-memory map first and falls back to the saved JSON. A stored forecast that
     * fails isForecastDataConsistent is deleted from both the map and the preferences, so it is
     * not parsed again.
     */
    public ForecastData getForecast(long placeId) {
        HashMap<Long, ForecastData> hc = entries;
        ForecastData fd = hc.get(placeId);
        if (fd != null) {
            return fd;
        } else {
            SharedPreferences prefs = preferences;
            try {
                String json = prefs.getString("forecast-" + placeId, null);
                // The date format must match the one saveForecast writes with, or saved dates
                // would not parse back.
                JsonDeserializer g = new JsonDeserializer((SimpleDateFormat) new MeteogramAdapter().delegate);
                fd = g.deserialize(json, ForecastData.class);
                // If deserialize yields null, this call throws, and the catch below turns that
                // into a null result.
                if (fd.isForecastDataConsistent()) {
                    fd.init();
                    hc.put(placeId, fd);
                    return fd;
                } else {
                    hc.remove(placeId);
                    prefs.edit().remove("forecast-" + placeId).apply();
                }
            } catch (Exception err) {
                //nop
            }
        }

        return null;
    }


    public static ForecastCache sharedInstance;

    /**
     * Layers one drawable for each code in weatherCondition.codes onto a shared canvas in array
     * order, so later codes paint over earlier ones. Codes outside 1 to 18 throw
     * NullPointerException in each lookup. An empty codes array returns null unless cropping is
     * requested.
     */
    public Bitmap renderIcon(WeatherCondition weatherCondition, boolean isNightIcon) {
        int[] iconIds = weatherCondition.codes;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Context ctx = (ContextWrapper) context;
        // The theme colours read here override the fallback colours chosen below; a_icon is an
        // index into this array.
        TypedArray a = ctx.getTheme().obtainStyledAttributes(AttrIdGroups.attrIdsM);
        Canvas c = null;
        Bitmap ib = null;

        for (int iconId : iconIds) {

            // Night and day differ only for codes 14, 15, 16 and 18: at night all four use index
            // 2, while by day 14, 15 and 18 use 5 and 16 uses 6.
            int a_icon;
            if (isNightIcon) {
                switch (iconId) {
                    case 1:
                        a_icon = 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        a_icon = 3;
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        a_icon = 4;
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                        a_icon = 2;
                        break;
                    case 17:
                        a_icon = 1;
                        break;
                    default:
                        throw new NullPointerException();
                }
            } else {
                switch (iconId) {
                    case 1:
                        a_icon = 0;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        a_icon = 3;
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        a_icon = 4;
                        break;
                    case 14:
                    case 15:
                    case 18:
                        a_icon = 5;
                        break;
                    case 16:
                        a_icon = 6;
                        break;
                    case 17:
                        a_icon = 1;
                        break;
                    default:
                        throw new NullPointerException();
                }
            }
            int color_icon;
            switch (iconId) {
                case 1:
                    color_icon = R.drawable.wi_cloud;
                    break;
                case 2:
                    color_icon = R.drawable.wi_cloud_rain;
                    break;
                case 3:
                    color_icon = R.drawable.wi_cloud_rain_heavy;
                    break;
                case 4:
                    color_icon = R.drawable.wi_cloud_rain_drizzle;
                    break;
                case 5:
                    color_icon = R.drawable.wi_cloud_sleet;
                    break;
                case 6:
                    color_icon = R.drawable.wi_cloud_sleet_heavy;
                    break;
                case 7:
                    color_icon = R.drawable.wi_cloud_sleet_light;
                    break;
                case 8:
                    color_icon = R.drawable.wi_cloud_sleet_snow;
                    break;
                case 9:
                    color_icon = R.drawable.wi_cloud_sleet_heavy_snow;
                    break;
                case 10:
                    color_icon = R.drawable.wi_cloud_sleet_light_snow;
                    break;
                case 11:
                    color_icon = R.drawable.wi_cloud_snow;
                    break;
                case 12:
                    color_icon = R.drawable.wi_cloud_snow_heavy;
                    break;
                case 13:
                    color_icon = R.drawable.wi_cloud_snow_light;
                    break;
                case 14:
                    color_icon = R.drawable.wi_cloud_sun;
                    break;
                case 15:
                    color_icon = R.drawable.wi_cloud_sun_big;
                    break;
                case 16:
                    color_icon = R.drawable.wi_cloud_thunder;
                    break;
                case 17:
                    color_icon = R.drawable.wi_fog;
                    break;
                case 18:
                    color_icon = R.drawable.wi_sun;
                    break;
                default:
                    throw new NullPointerException();
            }
            // The fallback colour also differs only for codes 14, 15, 16 and 18, which get
            // xsection_moon at night and xsection_temp by day.
            int default_color;
            if (isNightIcon) {
                switch (iconId) {
                    case 1:
                    case 17:
                        default_color = R.color.xsection_cloud;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        default_color = R.color.xsection_rain;
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        default_color = R.color.xsection_snow_light;
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                        default_color = R.color.xsection_moon;
                        break;
                    default:
                        throw new NullPointerException();
                }
            } else {
                switch (iconId) {
                    case 1:
                    case 17:
                        default_color = R.color.xsection_cloud;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        default_color = R.color.xsection_rain;
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        default_color = R.color.xsection_snow_light;
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                        default_color = R.color.xsection_temp;
                        break;
                    default:
                        throw new NullPointerException();
                }
            }
            default_color = ctx.getResources().getColor(default_color);

            Bitmap i = BitmapFactory.decodeResource(ctx.getResources(), color_icon);
            // The output bitmap takes its size from the first decoded layer; every later layer is
            // drawn at 0,0 on that same canvas.
            if (ib == null) {
                ib = Bitmap.createBitmap(i.getWidth(), i.getHeight(), Bitmap.Config.ARGB_8888);
                c = new Canvas(ib);
            }

            // MULTIPLY tints each layer's pixels by the chosen colour while keeping its alpha.
            paint.setColorFilter(new PorterDuffColorFilter(a.getColor(a_icon, default_color), PorterDuff.Mode.MULTIPLY));
            c.drawBitmap(i, 0, 0, paint);
        }

        // The TypedArray is released only after the loop, because every layer reads from it.
        a.recycle();

        //remove icon margins
        if (weatherCondition.hasNightIcon) {
            // A pixel counts as blank only when its whole ARGB value is 0. A fully blank bitmap
            // leaves all four margins at 0 and is not cropped.
            int[] pixels = new int[ib.getWidth() * ib.getHeight()];
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            Bitmap b = ib;
            b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());

            //top
            int idx = 0;
            for (idx = 0; idx < pixels.length; idx++) {
                if (pixels[idx] != 0) {
                    // The first non-blank pixel in row-major order gives the top margin as its
                    // row; at width 10, index 23 gives top 2.
                    top = idx / b.getWidth();
                    break;
                }
            }
            //left
            leftScan:
            for (idx = 0; idx < b.getWidth(); idx++) {
                // Walks one column from top to bottom, so the first column holding any non-blank
                // pixel sets left.
                int idx2 = idx;
                while (idx2 < pixels.length) {
                    if (pixels[idx2] != 0) {
                        left = idx2 % b.getWidth();
                        break leftScan;
                    }
                    idx2 += b.getWidth();
                }
            }
            //bottom
            for (idx = pixels.length - 1; idx >= 0; idx--) {
                if (pixels[idx] != 0) {
                    // With integer division, width 10 and 100 pixels, a last non-blank pixel at
                    // index 79 gives (100 - 79) / 10 = 2.
                    bottom = (pixels.length - idx) / b.getWidth();
                    break;
                }
            }
            //right
            rightScan:
            for (idx = pixels.length - 1; idx >= 0; idx--) {
                // The outer index starts in the last column and moves leftwards, and each inner
                // walk climbs that column. Columns seen again in earlier rows were already empty,
                // so the first hit is the rightmost non-blank column.
                int idx2 = idx;
                while (idx2 >= 0) {
                    if (pixels[idx2] != 0) {
                        // For width 10, a hit in column 7 gives right = 10 - 1 - 7 = 2 blank
                        // columns.
                        right = b.getWidth() - 1 - idx2 % b.getWidth();
                        break rightScan;
                    }
                    idx2 -= b.getWidth();
                }
            }
            // The crop keeps width - left - right columns and height - top - bottom rows, starting
            // at the left and top offsets.
            ib = Bitmap.createBitmap(ib, left, top, ib.getWidth() - left - right, ib.getHeight() - top - bottom);
        }
        return ib;
    }

    public Bitmap getScaledIcon(WeatherCondition weatherCondition, boolean isNightIcon, int maxSize) {
        String dayNight = isNightIcon ? "N" : "D";
        String iconId = weatherCondition.name();
        int size = maxSize;
        // Icons are cached per condition name, requested size and day or night, for example
        // "NAME-48-D".
        String key = iconId + "-" + size + "-" + dayNight;
        Bitmap result = ((T0) bitmapCache).get(key);
        if (result != null) return result;

        Bitmap origBitmap = renderIcon(weatherCondition, isNightIcon);
        float bw = origBitmap.getWidth();
        float bh = origBitmap.getHeight();
        // The width is set to maxSize and the height keeps the aspect ratio, so 100x50 at size 48
        // becomes 48x24.
        bh = size / bw * bh;
        bw = size;
        // Taller icons are fitted by height instead, so 50x100 at size 48 becomes 24x48.
        if (origBitmap.getHeight() > origBitmap.getWidth()) {
            bw = origBitmap.getWidth();
            bh = size;
            bw = bh / origBitmap.getHeight() * bw;
        }

        Bitmap result_sized = Bitmap.createScaledBitmap(renderIcon(weatherCondition, isNightIcon), (int) bw, (int) bh, true);
        // The cache is checked again before storing, so an entry already stored under this key is
        // kept and not replaced.
        if (((T0) bitmapCache).get(key) == null) {
            ((T0) bitmapCache).put(key, result_sized);
        }
        return result_sized;
    }


    /**
     * Updates the memory map at once; apply() writes the preferences in the background, and a
     * later getForecast finds the map entry first.
     */
    public void saveForecast(long id, ForecastData fd) {
        HashMap<Long, ForecastData> hc = entries;
        hc.put(id, fd);

        JsonDeserializer g = new JsonDeserializer((SimpleDateFormat) new MeteogramAdapter().delegate);
        String json = g.serialize(fd);
        preferences.edit().putString("forecast-" + id, json).apply();

    }

}
