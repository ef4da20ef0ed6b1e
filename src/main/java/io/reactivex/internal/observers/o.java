package io.reactivex.internal.observers;

import androidx.appcompat.app.V;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.observable.d1;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.TimeZone;

import org.velrolia.klara.GlobApplication;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.AutocompleteProvider;
import org.velrolia.klara.rxloader.ReverseGeocoder;
import org.velrolia.klara.sunrise.SolarZenith;

/**
 * Kind 7: error handler of one global autocomplete provider (a_3 the provider, b_3 the kind-25
 * session V); it moves on to the next provider left on the session, and after the last one gives
 * an empty list.
 * Kind 8: error handler of one reverse geocoder (a_3 the geocoder, b_3 the kind-27 lookup V); it
 * moves on to the next geocoder, and after the last one gives a place at the point with the
 * unknown-place name.
 * Kind 9: sunrise and sunset calculator (a_3 the d1 holding latitude b and longitude c as
 * BigDecimal, b_3 the TimeZone), after the Almanac for Computers algorithm.
 */
public final class o implements Function {
    public final int kind;
    public Object a_3;
    public Object b_3;

    public o(Object first, Object second, int kind, boolean unused) {
        this.kind = kind;
        this.a_3 = first;
        this.b_3 = second;
    }

    public o(d1 location, int kind, TimeZone timeZone) {
        this.kind = kind;
        this.a_3 = location;
        this.b_3 = timeZone;
    }

    @Override
    public Object apply(Object throwable) {
        switch (kind) {
            case 7: {
                V session = (V) b_3;
                Iterator iterator = (Iterator) session.d_2;
                if (iterator.hasNext()) {
                    AutocompleteProvider next = (AutocompleteProvider) iterator.next();
                    return next.search(session).onErrorResumeNext(new o(next, session, 7, false));
                }
                return Single.just(Collections.<PlaceTO>emptyList());
            }
            default: {
                V lookup = (V) b_3;
                Iterator iterator = (Iterator) lookup.d_2;
                if (iterator.hasNext()) {
                    ReverseGeocoder next = (ReverseGeocoder) iterator.next();
                    return next.lookup(lookup).onErrorResumeNext(new o(next, lookup, 8, false));
                }
                PlaceTO place = new PlaceTO();
                place.location = (GeoPoint) lookup.c_2;
                place.name = place.getUnknownName((GlobApplication) lookup.b_3);
                return Single.just(place);
            }
        }
    }

    /**
     * Local time of sunrise (isSunrise true) or sunset in hours, or null when the sun does not
     * rise or set that day. Sets the calculator's time zone on the calendar.
     */
    public BigDecimal a(SolarZenith zenith, Calendar date, boolean isSunrise) {
        date.setTimeZone((TimeZone) b_3);
        BigDecimal longitudeHour = f(date, isSunrise);
        BigDecimal meanAnomaly = i(i(new BigDecimal("0.9856").multiply(longitudeHour)).subtract(new BigDecimal("3.289")));
        BigDecimal sunTrueLong = h(meanAnomaly);
        BigDecimal cosineSunLocalHour = d(sunTrueLong, zenith);
        if (cosineSunLocalHour.doubleValue() < -1.0d || cosineSunLocalHour.doubleValue() > 1.0d) {
            return null;
        }
        BigDecimal localHour = radiansToDegrees(i(BigDecimal.valueOf(Math.acos(cosineSunLocalHour.doubleValue()))));
        if (isSunrise) {
            localHour = BigDecimal.valueOf(360).subtract(localHour);
        }
        BigDecimal sunLocalHour = divide(localHour, BigDecimal.valueOf(15));
        BigDecimal localMeanTime = sunLocalHour.add(rightAscension(sunTrueLong))
                .subtract(longitudeHour.multiply(new BigDecimal("0.06571")))
                .subtract(new BigDecimal("6.622"));
        if (localMeanTime.doubleValue() < 0) {
            localMeanTime = localMeanTime.add(BigDecimal.valueOf(24));
        } else if (localMeanTime.doubleValue() > 24) {
            localMeanTime = localMeanTime.subtract(BigDecimal.valueOf(24));
        }
        localMeanTime = i(localMeanTime);
        BigDecimal utcTime = localMeanTime.subtract(baseLongitudeHour());
        BigDecimal utcOffset = divide(new BigDecimal(date.get(Calendar.ZONE_OFFSET)), new BigDecimal(3600000));
        BigDecimal localTime = utcTime.add(utcOffset);
        if (((TimeZone) b_3).inDaylightTime(date.getTime())) {
            localTime = localTime.add(BigDecimal.ONE);
        }
        if (localTime.doubleValue() > 24.0d) {
            localTime = localTime.subtract(BigDecimal.valueOf(24));
        }
        return localTime;
    }

    /**
     * Cosine of the sun's local hour angle; above 1 the sun stays below the zenith all day, below
     * -1 it stays above.
     */
    public BigDecimal d(BigDecimal sunTrueLong, SolarZenith zenith) {
        BigDecimal sinDeclination = i(BigDecimal.valueOf(Math.sin(degreesToRadians(sunTrueLong).doubleValue())).multiply(new BigDecimal("0.39782")));
        BigDecimal cosDeclination = i(BigDecimal.valueOf(Math.cos(Math.asin(sinDeclination.doubleValue()))));
        BigDecimal cosZenith = BigDecimal.valueOf(Math.cos(degreesToRadians(zenith.degrees).doubleValue()));
        BigDecimal latitude = (BigDecimal) ((d1) a_3).b;
        BigDecimal sinLatitude = BigDecimal.valueOf(Math.sin(degreesToRadians(latitude).doubleValue()));
        BigDecimal cosLatitude = BigDecimal.valueOf(Math.cos(degreesToRadians(latitude).doubleValue()));
        BigDecimal dividend = cosZenith.subtract(sinDeclination.multiply(sinLatitude));
        BigDecimal divisor = cosDeclination.multiply(cosLatitude);
        return i(divide(dividend, divisor));
    }

    /**
     * The day of the year plus the approximate event time as a fraction of a day.
     */
    public BigDecimal f(Calendar date, Boolean isSunrise) {
        int offset = isSunrise ? 6 : 18;
        BigDecimal addend = divide(BigDecimal.valueOf(offset).subtract(baseLongitudeHour()), BigDecimal.valueOf(24));
        return i(new BigDecimal(date.get(Calendar.DAY_OF_YEAR)).add(addend));
    }

    /**
     * The sun's true longitude in degrees from its mean anomaly.
     */
    public static BigDecimal h(BigDecimal meanAnomaly) {
        BigDecimal sinMeanAnomaly = new BigDecimal(Math.sin(degreesToRadians(meanAnomaly).doubleValue()));
        BigDecimal sinDoubleMeanAnomaly = new BigDecimal(Math.sin(i(degreesToRadians(meanAnomaly).multiply(BigDecimal.valueOf(2))).doubleValue()));
        BigDecimal firstPart = meanAnomaly.add(i(sinMeanAnomaly.multiply(new BigDecimal("1.916"))));
        BigDecimal secondPart = i(sinDoubleMeanAnomaly.multiply(new BigDecimal("0.020"))).add(new BigDecimal("282.634"));
        BigDecimal trueLongitude = firstPart.add(secondPart);
        if (trueLongitude.doubleValue() > 360) {
            trueLongitude = trueLongitude.subtract(BigDecimal.valueOf(360));
        }
        return i(trueLongitude);
    }

    public static BigDecimal i(BigDecimal number) {
        return number.setScale(4, RoundingMode.HALF_EVEN);
    }

    /**
     * The event time (hours) as a copy of date with hour and minute set, or null when there is no
     * event.
     */
    public static Calendar e(BigDecimal localTimeParam, Calendar date) {
        if (localTimeParam == null) {
            return null;
        }
        Calendar resultTime = (Calendar) date.clone();
        BigDecimal localTime = localTimeParam;
        if (localTime.compareTo(BigDecimal.ZERO) < 0) {
            localTime = localTime.add(BigDecimal.valueOf(24.0d));
            resultTime.add(Calendar.HOUR_OF_DAY, -24);
        }
        String[] timeComponents = localTime.toPlainString().split("\\.");
        int hour = Integer.parseInt(timeComponents[0]);
        BigDecimal minutes = new BigDecimal("0." + (timeComponents.length > 1 ? timeComponents[1] : "0"));
        minutes = minutes.multiply(BigDecimal.valueOf(60)).setScale(0, RoundingMode.HALF_EVEN);
        if (minutes.intValue() == 60) {
            minutes = BigDecimal.ZERO;
            hour += 1;
        }
        if (hour == 24) {
            hour = 0;
        }
        resultTime.set(Calendar.HOUR_OF_DAY, hour);
        resultTime.set(Calendar.MINUTE, minutes.intValue());
        resultTime.set(Calendar.SECOND, 0);
        resultTime.set(Calendar.MILLISECOND, 0);
        resultTime.setTimeZone(date.getTimeZone());
        return resultTime;
    }

    private BigDecimal baseLongitudeHour() {
        return divide((BigDecimal) ((d1) a_3).c, BigDecimal.valueOf(15));
    }

    private static BigDecimal rightAscension(BigDecimal sunTrueLong) {
        BigDecimal tanL = new BigDecimal(Math.tan(degreesToRadians(sunTrueLong).doubleValue()));
        BigDecimal innerParens = i(radiansToDegrees(tanL).multiply(new BigDecimal("0.91764")));
        BigDecimal rightAscension = new BigDecimal(Math.atan(degreesToRadians(innerParens).doubleValue()));
        rightAscension = i(radiansToDegrees(rightAscension));
        if (rightAscension.doubleValue() < 0) {
            rightAscension = rightAscension.add(BigDecimal.valueOf(360));
        } else if (rightAscension.doubleValue() > 360) {
            rightAscension = rightAscension.subtract(BigDecimal.valueOf(360));
        }
        BigDecimal ninety = BigDecimal.valueOf(90);
        BigDecimal longitudeQuadrant = sunTrueLong.divide(ninety, 0, RoundingMode.FLOOR).multiply(ninety);
        BigDecimal rightAscensionQuadrant = rightAscension.divide(ninety, 0, RoundingMode.FLOOR).multiply(ninety);
        return divide(rightAscension.add(longitudeQuadrant.subtract(rightAscensionQuadrant)), BigDecimal.valueOf(15));
    }

    private static BigDecimal radiansToDegrees(BigDecimal radians) {
        return i(radians.multiply(new BigDecimal(180 / Math.PI)));
    }

    private static BigDecimal degreesToRadians(BigDecimal degrees) {
        return i(degrees.multiply(BigDecimal.valueOf(Math.PI / 180.0d)));
    }

    private static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        return dividend.divide(divisor, 4, RoundingMode.HALF_EVEN);
    }
}
