/*
 * A serializable place record that is read from the database by PlacesDbHelper and saved through
 * AppContext. Two places are equal when their xid is equal, and they sort by name and then by
 * areaCode. The follow-me place is marked by a fixed negative id.
 */
package org.velrolia.klara.common;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.TimeZone;

import org.velrolia.klara.R;

@Keep
public class PlaceTO implements Comparable<PlaceTO>, Serializable {

    /**
     * Negative, so it never collides with database ids. AppContext.savePlace neither inserts nor
     * updates a place with this id.
     */
    public static final long FOLLOW_ME_PLACE_ID = -8000;

    @Keep
    public enum PlaceType {
        SAVED,
        MYPLACE
    }

    @Keep
    public enum PlaceOrigin {
        GOOGLE,
        ANDROGEO,
        ANDROPELIAS,
        SEZNAM,
        OTHER
    }

    @Keep
    public static class SubstringTO implements Serializable {
        public int length;
        public int idx;

        public SubstringTO(int idx, int length) {
            this.length = length;
            this.idx = idx;
        }

    }

    /**
     * 0 means not stored yet, and a positive value is the row id in the places table.
     */
    public long id;
    public String name;
    public GeoPoint location;
    public PlaceType placeType;
    public String searchName;
    public String areaCode;
    public String areaName;
    public String country;
    public String countryCode;
    public String xid;
    public PlaceOrigin origin;
    public int usedCount;
    public String timeZone;
    public List<SubstringTO> matchedSubstrings;
    public int myPlacesOrder;
    public boolean delFlag;

    /**
     * Formats with exactly two decimals, so 48.4 gives "48.40" and 0.5 gives ".50", because the
     * integer digit is optional.
     */
    private static DecimalFormat llFormat = new DecimalFormat("#.00");

    private String formatLL(double ll) {
        return llFormat.format(ll);
    }

    /**
     * Needs a non-null location. The coordinates fill the two format arguments of the
     * unknown_place string.
     */
    public String getUnknownName(Context ctx) {
        return ctx.getString(R.string.unknown_place, formatLL(location.getLat()), formatLL(location.getLon()));
    }

    /**
     * A location without elevation counts as incomplete, for example a row read with elevation
     * -999. AppContext.savePlace stores only complete new places.
     */
    public boolean isComplete() {
        return name!=null
                &&xid!=null
                &&timeZone!=null
                &&location!=null
                &&location.hasElv();
    }


    @Override
    public String toString() {
        return "PlaceTO{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", location=" + location +
                ", placeType=" + placeType +
                ", searchName='" + searchName + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", areaName='" + areaName + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", xid='" + xid + '\'' +
                ", origin=" + origin +
                ", usedCount=" + usedCount +
                ", timeZone='" + timeZone + '\'' +
                ", matchedSubstrings=" + matchedSubstrings +
                ", myPlacesOrder=" + myPlacesOrder +
                ", delFlag=" + delFlag +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceTO placeTO = (PlaceTO) o;

        // Only xid decides equality, so two places with a null xid are equal whatever their other
        // fields hold. hashCode uses the same field, which keeps the two methods consistent.
        return xid != null ? xid.equals(placeTO.xid) : placeTO.xid == null;
    }

    @Override
    public int hashCode() {
        return xid != null ? xid.hashCode() : 0;
    }

    public TimeZone getTimezone() {
        // With no zone id this uses the device's default zone. An unknown id gives GMT, as
        // TimeZone.getTimeZone does.
        return timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();
    }

    public boolean isFollowMe() {
        return id == FOLLOW_ME_PLACE_ID;
    }

    public void setFollowMe(){
        this.id = FOLLOW_ME_PLACE_ID;
    }

    @Override
    public int compareTo(PlaceTO o) {
        // Both names must be non-null, and both areaCodes too when the names are equal. For
        // example, two places named "Springfield" are ordered by their areaCode.
        int i = name.compareTo(o.name);
        return i == 0 ? areaCode.compareTo(o.areaCode) : i;
    }
}
