/*
 * Prints three formatted timestamps for tomorrow in the Europe/Prague zone: the calendar itself
 * and two Calendar values labelled sunrise and sunset, each derived from a fixed GeoPoint,
 * SolarZenith.OFFICIAL and a true or false flag.
 */
package org.velrolia.klara.sunrise;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import io.reactivex.internal.observers.o;

import org.velrolia.klara.common.GeoPoint;

public class TestSunrise
{

  public static void main( String[] args )
  {
    TimeZone tz = TimeZone.getTimeZone( "Europe/Prague" );
    o calculator = (o) new io.reactivex.internal.functions.a( new GeoPoint( 50.083688, 14.448458 ), tz ).b_3;

    Calendar c = Calendar.getInstance();
    c.setTimeZone( tz );
    // Moves the calendar one day forward from now, so every printed value refers to tomorrow; both
    // calls below read this same calendar.
    c.add( Calendar.DATE, 1 );
    Calendar sunrise = o.e( calculator.a( SolarZenith.OFFICIAL, c, true ), c );
    Calendar sunset = o.e( calculator.a( SolarZenith.OFFICIAL, c, false ), c );
    SimpleDateFormat f = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
    // The formatter gets the same zone so the printed wall-clock times are Prague times and not
    // those of the JVM default zone.
    f.setTimeZone( tz );
    System.out.println( "now=" + f.format( c.getTime() ) );
    System.out.println( "sunrise=" + f.format( sunrise.getTime() ) );
    System.out.println( "sunset=" + f.format( sunset.getTime() ) );

  }
}
