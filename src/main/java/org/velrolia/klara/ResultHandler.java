/*
 * Gathers several unrelated callbacks in one class. It provides a ViewPager page transformer and a
 * mapper from a place-details JSON body to a GeoPoint. It also provides a numeric converter chosen
 * by unitType, an HTTP callback that closes the response, and a query for stored places. Callers
 * choose the role through the interface they hold it by; NewLocationActivity passes one with
 * unitType 1 to the repository to load places.
 */
package org.velrolia.klara;

import android.database.Cursor;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.velrolia.klara.common.FloatMapper;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceQuery;
import org.velrolia.klara.common.PlacesDbHelper;

/**
 * Each interface method here uses a different part; unitType only affects apply2.
 */
public final class ResultHandler implements PlaceQuery, FloatMapper, io.reactivex.functions.Function, Callback,
        ViewPager.PageTransformer {

    /**
     * Picks apply2's formula. Values 2, 3 and 4 have their own cases, and any other value, 1
     * included, takes the default factor.
     */
    public final int unitType;

    public ResultHandler(int unitType) {
        this.unitType = unitType;
    }

    /**
     * Kind 0, the forecast section pager: a page zooms out and fades as it moves off centre,
     * down to 85 % size and half opacity one page away.
     */
    @Override // androidx.viewpager.widget.ViewPager.PageTransformer
    public void transformPage(View page, float position) {
        // Pages more than one page away are only made transparent, and they keep their last scale
        // and translation.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        float scale = Math.max(0.85f, 1 - Math.abs(position));
        float vertMargin = page.getHeight() * (1 - scale) / 2;
        float horzMargin = page.getWidth() * (1 - scale) / 2;
        // The shift pulls a shrunken page toward the centre by its horizontal margin minus half
        // its vertical margin. For example, position 0.1 on a 400×800 page gives scale 0.9,
        // margins 20 and 40, and translationX 0.
        page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha maps scale from 0.85–1 linearly onto 0.5–1, so scale 0.9 gives about 0.67.
        page.setAlpha(0.5f + (scale - 0.85f) / (1 - 0.85f) * (1 - 0.5f));
    }

    @Override
    public Object apply(Object t) throws IOException {
        ResponseBody responseBody = (ResponseBody) t;
        JsonParser jsonParser = new JsonParser();
        // string() reads the whole body. The path goes result, then geometry, then location, and a
        // body missing any of these keys ends in a NullPointerException on the next call.
        JsonObject asJsonObject = jsonParser.parse(responseBody.string()).getAsJsonObject().getAsJsonObject("result").getAsJsonObject("geometry").getAsJsonObject("location");
        return new GeoPoint(asJsonObject.getAsJsonPrimitive("lat").getAsDouble(), asJsonObject.getAsJsonPrimitive("lng").getAsDouble());
    }

    @Override
    public float apply2(float value) {
        // Case 2 gives value × 1.8 + 32, so 20 becomes 68, and case 3 multiplies by 3.6, so 10
        // becomes 36. Case 4 returns the step whose upper threshold first exceeds the value, so
        // 6.0 is below 7.9 and gives 4, and anything from 32.6 up gives 12. The default multiplies
        // by 0.7500616, so 1000 gives about 750.06.
        switch (unitType) {
            case 2:
                return (value * 1.8f) + 32.0f;
            case 3:
                return value * 3.6f;
            case 4:
                double d = value;
                return d < 0.3d ? 0.0f : d < 1.5d ? 1.0f : d < 3.3d ? 2.0f : d < 5.5d ? 3.0f : d < 7.9d ? 4.0f : d < 10.7d ? 5.0f : d < 13.8d ? 6.0f : d < 17.1d ? 7.0f : d < 20.7d ? 8.0f : d < 24.4d ? 9.0f : d < 28.4d ? 10.0f : d < 32.6d ? 11.0f : 12.0f;
            default:
                return value * 0.7500616f;
        }
    }

    @Override // okhttp3.Callback
    public final void onFailure(Call call, IOException e) {
        e.getMessage();
    }

    @Override // okhttp3.Callback
    public final void onResponse(Call call, Response response) {
        response.code();
        response.message();
        // Closing the response releases its body and connection.
        response.close();
    }

    @Override // org.velrolia.klara.common.PlaceQuery
    public Object loadPlaces(PlacesDbHelper helper) {
        Cursor rawQuery = helper.db.rawQuery("select " + PlacesDbHelper.selectColumns() + " from places as p where delflag=0 order by p.usedTime desc", new String[0]);
        rawQuery.getCount();
        ArrayList places = new ArrayList<>();
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            places.add(PlacesDbHelper.fromCursor(rawQuery));
            rawQuery.moveToNext();
        }
        rawQuery.close();
        return places;
    }
}
