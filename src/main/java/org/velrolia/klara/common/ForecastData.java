/*
 * Holds a weather forecast as per-parameter float series on two time grids, a short-term one
 * starting at forecastTime and a long-term one starting at longTermForecastStartTime, each
 * advancing a fixed number of hours per index, and answers chart queries about it. An instance is
 * built from a ForecastDataJson by loadFromTOJson or read back by loadFromSharedPreferences from
 * the Gson JSON that save writes. Both paths end in init(), which recomputes per-parameter min and
 * max and allocates fresh all-false day/night arrays. initSunRiseInfo must run after init() to
 * fill those arrays for a place. Threshold fields map raw rain, wind and pressure-change values to
 * small integer intensity levels.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

import io.reactivex.internal.functions.a;
import io.reactivex.internal.observers.o;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.velrolia.klara.sunrise.SolarZenith;

@Keep
public class ForecastData implements Serializable, MeteogramData {

   /**
    * Used both as the SharedPreferences file name and as the prefix of the keys built by
    * getParameterKey.
    */
   public static final String PREF_FORECAST="forecast";

   public static final int PRECIPITATION_TYPE_NONE=0;
   public static final int PRECIPITATION_TYPE_RAIN=1;
   public static final int PRECIPITATION_TYPE_SLEET=2;
   public static final int PRECIPITATION_TYPE_SNOW=3;

   private Date forecastTime;
   private Date realForecastStartTime;
   private Date lastMeasuredDataTime;
   private Integer lastMeasuredDataIdx;
   private int forecastLength=0;
   private int forecastStepHours;
   private Date validUntil;
   /**
    * One series per parameter, indexed by step: index i is forecastTime plus i times
    * forecastStepHours hours.
    */
   private Map<MeteogramParameter,float[]> parameterValues;
   private String[] weatherIconNames;
   /**
    * Filled by initSunRiseInfo; until then init() leaves it all false.
    */
   private boolean[] isNight;
   private int[] precipitationType;

   /**
    * Rain and wind thresholds are compared from the highest down, so they are expected to ascend
    * from 1 to 4.
    */
   private float rainIntensity1;
   private float rainIntensity2;
   private float rainIntensity3;
   private float rainIntensity4;
   private float windIntensity1;
   private float windIntensity2;
   private float windIntensity3;
   private float windIntensity4;
   private float pressureTendencyMinusIntensity1;
   private float pressureTendencyMinusIntensity2;
   private float pressureTendencyPlusIntensity1;
   private float pressureTendencyPlusIntensity2;
   private float minSnowFractionToShowFlakes;

   /**
    * Derived by init() from parameterValues rather than taken from input; a missing parameter
    * yields null.
    */
   private Map<MeteogramParameter, Float> min;
   private Map<MeteogramParameter, Float> max;

   private Date longTermForecastStartTime;
   private int longTermForecastStepHours;
   private int longTermForecastLength;
   private Map<MeteogramParameter,float[]> longTermForecastParameterValues;
   private String[] longTermForecastWeatherIconNames;
   private boolean[] longTermIsNight;
   private int[] longTermPrecipitationType;
   private HashMap<MeteogramParameter, Float> longTermMax;
   private HashMap<MeteogramParameter, Float> longTermMin;

   /**
    * Set only by loadFromTOJson, to the moment the transfer object was converted.
    */
   private Date forecastLoadedTime;


   /**
    * A missing validUntil counts as outdated, so data without an expiry is always treated as old.
    */
   public boolean isForecastDataOld() {
      return validUntil== null || validUntil.before(new Date());
   }

   /**
    * Both precipitation arrays must be present; getTestForecastData sets neither, so its data is
    * reported as inconsistent.
    */
   public boolean isForecastDataConsistent() {
      return precipitationType!=null && longTermPrecipitationType !=null;
   }

   /**
    * Builds keys of the form "forecast.<param>.<idx>", using the parameter's string form.
    */
   private static String getParameterValue(MeteogramParameter param, int idx) {
      return getParameterKey(param)+"."+ idx;
   }

   private void initMinMaxValues() {
      min=new HashMap<>();
      max=new HashMap<>();

      initMinMaxValues(parameterValues, min, max);
      longTermMin=new HashMap<>();
      longTermMax=new HashMap<>();
      initMinMaxValues(longTermForecastParameterValues, longTermMin, longTermMax);
   }

   /**
    * Scans each series once. A null or empty array keeps the start values, so min becomes
    * Integer.MAX_VALUE as a float (about 2.147E9) and max its negative. For example {26.0, 22.2,
    * 20.2} gives min 20.2 and max 26.0. paramValues must be non-null; an empty map gives empty min
    * and max maps.
    */
   private void initMinMaxValues(Map<MeteogramParameter,float[]> paramValues, Map<MeteogramParameter, Float> min, Map<MeteogramParameter, Float> max) {
      for (Map.Entry<MeteogramParameter,float[]> entry:paramValues.entrySet()) {
         float minVal=Integer.MAX_VALUE;
         float maxVal=-Integer.MAX_VALUE;
         if (entry.getValue()!=null) {
            for (float val : entry.getValue()) {
               if (val<minVal) {
                  minVal=val;
               }
               if (val>maxVal) {
                  maxVal=val;
               }
            }
         }
         min.put(entry.getKey(), minVal);
         max.put(entry.getKey(), maxVal);
      }
   }

   /**
    * Returns null for a null input. The parameter maps and precipitation arrays are assigned from
    * the transfer object, not rebuilt. Icon ids become names, and init() runs last, so min/max
    * exist but the night arrays stay all false until initSunRiseInfo is called.
    */
   public static ForecastData loadFromTOJson(ForecastDataJson fj) {
      if (fj==null) {
         return null;
      }
      final ForecastData res=new ForecastData();
      res.forecastLoadedTime=new Date();
      res.forecastTime=fj.forecastTime;
      res.realForecastStartTime=fj.realForecastStartTime;
      res.lastMeasuredDataTime =fj.lastMeasuredDataTime;
      res.validUntil=fj.validUntil;
      res.lastMeasuredDataIdx=fj.lastMeasuredDataIdx;

      res.forecastLength=fj.forecastLength;
      res.forecastStepHours=fj.forecastStepHours;

      res.parameterValues=fj.parameterValues;
      // The short-term name array takes its length from the id array, not from forecastLength.
      res.weatherIconNames=new String[fj.weatherIconIds.length];
      for (int i=0;i<fj.weatherIconIds.length;i++) {
         int iconId= fj.weatherIconIds[i];
         // Ids missing from WeatherIconNames.iconNames are replaced by id 3 before lookup, so
         // every slot gets the name stored under some id.
         if (!WeatherIconNames.iconNames.containsKey(iconId)) {
            iconId=3; //default for not defined icon id
         }
         res.weatherIconNames[i]=WeatherIconNames.iconNames.get(iconId);
      }
      res.precipitationType=fj.precipitationType;

      res.rainIntensity1=fj.rainIntensity1;
      res.rainIntensity2=fj.rainIntensity2;
      res.rainIntensity3=fj.rainIntensity3;
      res.rainIntensity4=fj.rainIntensity4;
      res.windIntensity1=fj.windIntensity1;
      res.windIntensity2=fj.windIntensity2;
      res.windIntensity3=fj.windIntensity3;
      res.windIntensity4=fj.windIntensity4;

      res.minSnowFractionToShowFlakes=fj.minSnowFractionToShowFlakes;

      res.pressureTendencyMinusIntensity1=fj.pressureTendencyMinusIntensity1;
      res.pressureTendencyMinusIntensity2=fj.pressureTendencyMinusIntensity2;
      res.pressureTendencyPlusIntensity1=fj.pressureTendencyPlusIntensity1;
      res.pressureTendencyPlusIntensity2=fj.pressureTendencyPlusIntensity2;


      res.longTermForecastLength=fj.longTermForecastLength;
      res.longTermForecastParameterValues=fj.longTermForecastParameterValues;
      res.longTermForecastStartTime=fj.longTermForecastStartTime;
      res.longTermForecastStepHours=fj.longTermForecastStepHours;
      // The long-term id array must hold at least longTermForecastLength entries, because the loop
      // indexes it by that count.
      res.longTermForecastWeatherIconNames=new String[res.longTermForecastLength];
      for (int i=0;i<res.longTermForecastLength;i++) {
         int iconId= fj.longTermForecastWeatherIconIds[i];
         if (!WeatherIconNames.iconNames.containsKey(iconId)) {
            iconId=3; //default for not defined icon id
         }
         res.longTermForecastWeatherIconNames[i]=WeatherIconNames.iconNames.get(iconId);
      }
      res.longTermPrecipitationType=fj.longTermPrecipitationType;

      res.init();
      return res;
   }

   /**
    * Requires init() first, so that isNight and longTermIsNight have lengths forecastLength and
    * longTermForecastLength. The calendar is set to the place's time zone, so hour-of-day is local
    * time. Each grid is walked step by step, and a step is night when it is before sunrise or
    * after sunset.
    */
   public void initSunRiseInfo(PlaceTO placeTO) {
      TimeZone tz= TimeZone.getTimeZone(placeTO.timeZone);
      a sz=new a(placeTO.location, tz);
      Calendar time= Calendar.getInstance();
      time.setTimeZone(tz);
      time.setTime(forecastTime);
      // Starting at 24 makes the first step always trigger a computation, since hour-of-day is 0
      // to 23.
      int prevHours=24;
      boolean defaultIsNight=false;
      Calendar sunrise=null;
      Calendar sunset=null;
      for (int i=0;i<forecastLength;i++) {
         // recalculate sunrise and sunset once per day
         if (time.get(Calendar.HOUR_OF_DAY)<prevHours) {
            sunrise = o.e(((o) sz.b_3).a(SolarZenith.OFFICIAL, time, true), time);
            sunset=null;
            if (sunrise!=null) {
               // Sunset is looked up only when a sunrise was found, so a missing sunrise leaves
               // both null.
               sunset=o.e(((o) sz.b_3).a(SolarZenith.OFFICIAL, time, false), time);
            }
            if (sunrise==null || sunset==null) {
               // When either event is missing for the day, every step until the next day boundary
               // uses this single flag.
               defaultIsNight=sz.e(time);
            }
         }
         if (sunrise!=null && sunset!=null) {
            isNight[i] = time.after(sunset) || time.before(sunrise);
         }
         else {
            isNight[i]=defaultIsNight;
         }
         prevHours=time.get(Calendar.HOUR_OF_DAY);
         time.add(Calendar.HOUR, forecastStepHours);
      }

      //LT data
      defaultIsNight=false;
      sunrise=null;
      sunset=null;
      prevHours=24;
      time.setTime(longTermForecastStartTime);
      for (int i=0;i<longTermForecastLength;i++) {
         if (time.get(Calendar.HOUR_OF_DAY)<prevHours) {
            sunrise = o.e(((o) sz.b_3).a(SolarZenith.OFFICIAL, time, true), time);
            sunset=null;
            if (sunrise!=null) {
               sunset=o.e(((o) sz.b_3).a(SolarZenith.OFFICIAL, time, false), time);
            }
            if (sunrise==null || sunset==null) {
               defaultIsNight=sz.e(time);
            }
         }
         if (sunrise!=null && sunset!=null) {
            longTermIsNight[i] = time.before(sunrise) || time.after(sunset);
         }
         else {
            longTermIsNight[i]=defaultIsNight;
         }
         prevHours=time.get(Calendar.HOUR_OF_DAY);
         time.add(Calendar.HOUR, longTermForecastStepHours);
      }



   }

   /**
    * Returns null when nothing is stored under the key. After parsing, init() recomputes min/max
    * and replaces any stored night arrays with fresh all-false ones.
    */
   public static ForecastData loadFromSharedPreferences(Context ctx, String key) {
      SharedPreferences sp=ctx.getSharedPreferences(PREF_FORECAST, Context.MODE_PRIVATE);
      String jsSerialized=sp.getString(key,null);
      if (jsSerialized==null) {
         return null;
      }
      ForecastData fd=null;
      try {
         // The date pattern must match serialize(), including the zone offset, so that stored
         // dates read back as the same instants.
         fd=new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().
             fromJson(jsSerialized, ForecastData.class);
         fd.init();
         return fd;
      }
      catch (Exception ex) {
         return fd;
      }
   }

   /**
    * Stores the JSON from serialize() under the key in the same preferences file that
    * loadFromSharedPreferences reads; apply() updates memory at once and writes to disk in the
    * background.
    */
   public void save(Context ctx, String key) {
      SharedPreferences sp=ctx.getSharedPreferences(PREF_FORECAST, Context.MODE_PRIVATE);
      SharedPreferences.Editor e=sp.edit();
      String jsSerialized=serialize();
      e.putString(key, jsSerialized);
      e.apply();
   }

   /**
    * Gson writes every non-transient field, including the derived min/max maps and the night
    * arrays.
    */
   public String serialize() {
      return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().toJson(this);
   }

   /**
    * Must run before initSunRiseInfo and before min/max queries; it overwrites any earlier night
    * flags.
    */
   public void init() {
      initMinMaxValues();
      isNight=new boolean[forecastLength];
      longTermIsNight=new boolean[longTermForecastLength];
   }

   /**
    * Tests key presence only, so a parameter mapped to a null array still counts as present.
    */
   public boolean has(MeteogramParameter param) {
      return parameterValues.containsKey(param);
   }

   /**
    * Emits Java source that rebuilds only the short-term length, step and series, with
    * forecastTime set to the time the generated code runs. For example, TEMPERATURE {26.0, 22.2}
    * becomes a put call with "new float[]{26.0f,22.2f}".
    */
   public String exportToJava() {
      StringBuilder sb=new StringBuilder();
      sb.append("ForecastData f = new ForecastData();\n");
      sb.append("f.forecastLength = ").append(forecastLength).append(";\n");
      sb.append("f.forecastStepHours = ").append(forecastStepHours).append(";\n");
      sb.append("f.forecastTime = new Date();\n");
      sb.append("f.parameterValues = new HashMap<>();\n");
      for (Map.Entry<MeteogramParameter,float[]> entry:parameterValues.entrySet()) {
         sb.append("f.parameterValues.put(MeteogramParameter.").append(entry.getKey()).append(", new float[]{");
         for (int i=0;i<entry.getValue().length;i++) {
            if (i>0) {
               sb.append(",");
            }
            sb.append(entry.getValue()[i]).append("f");
         }
         sb.append("});\n");
      }
      sb.append("f.init();");
      return sb.toString();

   }

   public ForecastData() {}

   /**
    * Builds a sample of 22 steps of 3 hours, covering 66 hours from now, with every icon set to
    * "light_cloud".
    */
   public static ForecastData getTestForecastData() {
      ForecastData fd=new ForecastData();
      fd.forecastLength=22;
      fd.forecastStepHours=3;
      fd.forecastTime=new Date();
      fd.parameterValues=new HashMap<>();
      fd.parameterValues.put(MeteogramParameter.TEMPERATURE, new float[]{26.0f,22.2f,20.2f,21.3f,25.1f,29.0f,30.3f,28.4f,24.1f,22.3f,20.4f,24.2f,30.5f,33.5f,34.3f,31.6f,26.1f,22.5f,20.0f,24.5f,32.6f,35.7f});
      fd.parameterValues.put(MeteogramParameter.PRESSURE, new float[]{1014.1f,1016.4f,1017.6f,1019.1f,1019.0f,1017.5f,1015.7f,1015.5f,1016.1f,1016.2f,1016.2f,1016.7f,1016.2f,1015.2f,1014.2f,1014.4f,1015.5f,1015.8f,1016.1f,1016.7f,1016.1f,1015.1f});
      fd.parameterValues.put(MeteogramParameter.CLOUDS_LOW, new float[]{0f,0f,0.133f,0.008f,0.156f,0f,0f,0.055f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f});
      fd.parameterValues.put(MeteogramParameter.CLOUDS_MEDIUM, new float[]{0.102f,0.57f,0.062f,0.172f,0.24200001f,0.086f,0.102f,0.234f,0.008f,0.172f,0.039f,0.039f,0f,0.219f,0.273f,0.086f,0.133f,0f,0f,0f,0.047f,0.445f});
      fd.parameterValues.put(MeteogramParameter.CLOUDS_HIGH, new float[]{0.344f,1f,0f,0f,0f,0.133f,0.219f,0f,0f,0.289f,0.219f,0.53099996f,0.78900003f,0.312f,0f,0f,0f,0f,0f,0f,0f,0f});
      fd.parameterValues.put(MeteogramParameter.CLOUDS_TOTAL, new float[]{0.42200002f,1f,0.16399999f,0.172f,0.344f,0.219f,0.312f,0.234f,0.008f,0.406f,0.25f,0.547f,0.78900003f,0.461f,0.273f,0.086f,0.133f,0f,0f,0f,0.047f,0.445f});
      fd.parameterValues.put(MeteogramParameter.WIND_DIRECTION, new float[]{287.9f,298.8f,291.4f,309.4f,337.1f,19.7f,89.5f,103.7f,76.3f,79.7f,108.7f,151.1f,187.9f,188.6f,209.5f,187.2f,272.9f,313.1f,239.7f,195.4f,170.5f,139.7f});
      fd.parameterValues.put(MeteogramParameter.WIND_SPEED, new float[]{6.7f,2.6f,2.2f,2.8f,1.5f,0.8f,1f,1.8f,2.5f,2.2f,1.6f,1.6f,2.8f,2.4f,1.7f,1.4f,1.6f,2.4f,1.7f,0.9f,2.0f,2.8f});
      fd.parameterValues.put(MeteogramParameter.PRECIPITATION_TOTAL, new float[]{0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f});
      fd.parameterValues.put(MeteogramParameter.HUMIDITY, new float[]{0.417f,0.638f,0.715f,0.676f,0.497f,0.36400002f,0.33f,0.376f,0.515f,0.573f,0.689f,0.622f,0.413f,0.299f,0.239f,0.264f,0.374f,0.54f,0.645f,0.501f,0.32099998f,0.222f});
      fd.parameterValues.put(MeteogramParameter.APPARENT_TEMPERATURE, new float[]{21.234f,21.676003f,20.53f,20.852f,25.988f,29.956f,31.119999f,28.803999f,23.330002f,22.345999f,20.678f,25.588001f,30.352001f,33.596f,34.156002f,32.156002f,26.496f,22.48f,20.189999f,26.004f,32.783997f,34.788002f});
      // An empty long-term map keeps init() from failing on a null map and yields empty long-term
      // min/max maps.
      fd.longTermForecastParameterValues=new HashMap<>();
      fd.weatherIconNames=new String[fd.forecastLength];
      for (int i=0;i<fd.forecastLength;i++) {
         fd.weatherIconNames[i]="light_cloud";
      }

      fd.init();
      return fd;
   }

   public Date getRealForecastStartTime() {
      return realForecastStartTime;
   }

   public Date getLongTermForecastStartTime() {
      return longTermForecastStartTime;
   }

   public Date getValidUntil() {
      return validUntil;
   }

   @Override
   public int getForecastStepHours() {
      return forecastStepHours;
   }


   public Date getLastMeasuredDataTime() {
      return lastMeasuredDataTime;
   }

   public Integer getLastMeasuredDataIdx() {
      return lastMeasuredDataIdx;
   }

   @Override
   public int getForecastLength() {
      return forecastLength;
   }

   @Override
   public int[] getPrecipitationType() {
      return precipitationType;
   }

   @Override
   public Map<MeteogramParameter, float[]> getParameterValues() {
      return parameterValues;
   }

   @Override
   public String[] getWeatherIconNames() {
      return weatherIconNames;
   }

   @Override
   public boolean[] getIsNight() {
      return isNight;
   }

   public int getLongTermForecastStepHours() {
      return longTermForecastStepHours;
   }

   public int getLongTermForecastLength() {
      return longTermForecastLength;
   }

   public Map<MeteogramParameter, float[]> getLongTermForecastParameterValues() {
      return longTermForecastParameterValues;
   }

   public String[] getLongTermForecastWeatherIconNames() {
      return longTermForecastWeatherIconNames;
   }

   public boolean[] getLongTermIsNight() {
      return longTermIsNight;
   }

   public int[] getLongTermPrecipitationType() {
      return longTermPrecipitationType;
   }

   @Override
   public Date getForecastTime() {
      return forecastTime;
   }

   @Override
   public int getCurrentTimeIndex() {
      // "now" is cut to the whole hour. A step matches only if forecastTime plus i steps is that
      // exact instant with the same Calendar settings. With no match the result is 0, the same as
      // a match at the first step.
      Calendar now=Calendar.getInstance();
      now.set(Calendar.MINUTE,0);
      now.set(Calendar.SECOND,0);
      now.set(Calendar.MILLISECOND,0);
      Calendar pt=Calendar.getInstance();
      for (int i=0;i<forecastLength;i++) {
         pt.setTime(forecastTime);
         // Each candidate is rebuilt from forecastTime; with 3-hour steps, i = 4 lands 12 hours
         // later.
         pt.add(Calendar.HOUR_OF_DAY,i*forecastStepHours);
         if (pt.equals(now)) {
            return i;
         }
      }
      return 0;
   }

   public MeteogramData getForecastData(ForecastRange range) {
      // The short-term range is served directly by this instance.
      if (range==ForecastRange.shortTerm) {
         return this;
      }
      else {
         // Every range other than shortTerm is served by an adapter that holds this instance as
         // delegate.
         MeteogramAdapter mdd = new MeteogramAdapter(0);
         mdd.delegate = this;
         return mdd;
      }
   }

   public boolean hasLongTermParam(MeteogramParameter param) {
      return longTermForecastParameterValues.containsKey(param);
   }

   public Float longTermMax(MeteogramParameter param) {
      return longTermMax.get(param);
   }

   public Float longTermMin(MeteogramParameter param) {
      return longTermMin.get(param);
   }

   @Override
   public String toString() {
      return "ForecastData{" +
          "forecastTime=" + forecastTime +
          '}';
   }


   /**
    * A missing parameter or an index past the end returns 0f, so callers cannot tell missing data
    * from a real zero.
    */
   public Float getLongTermParamValue(int idx, MeteogramParameter param) {
      float[] paramValues=longTermForecastParameterValues.get(param);
      if (paramValues==null || paramValues.length<=idx) {
         return 0f;
      }
      return paramValues[idx];
   }

   @Override
   public Float getParamValue(int idx, MeteogramParameter param) {
      float[] paramValues=parameterValues.get(param);
      if (paramValues==null || paramValues.length<=idx) {
         return 0f;
      }
      return paramValues[idx];
   }

   @Override
   public Float max(MeteogramParameter param) {
      return max.get(param);
   }

   @Override
   public Float min(MeteogramParameter param) {
      return min.get(param);
   }

   /**
    * True when snow makes up more than the configured share of rain; with the default 0.8, rain
    * 1.0 and snow 0.9 gives 0.9 > 0.8, so flakes are shown.
    */
   public boolean showFlakes(float rain, float snow) {
      return snow/rain> minSnowFractionToShowFlakes;
   }


   /**
    * Stronger levels are tested first so the largest matching one wins. With the defaults (plus 10
    * and 100, minus -10 and -100), a diff of 50 gives 1, -150 gives -2 and 5 gives 0.
    */
   @Override
   public int getPressureTendencyIntensity(float diff) {
      if (diff>pressureTendencyPlusIntensity2) {
         return 2;
      }
      if (diff>pressureTendencyPlusIntensity1) {
         return 1;
      }
      if (diff<pressureTendencyMinusIntensity2) {
         return -2;
      }
      if (diff<pressureTendencyMinusIntensity1) {
         return -1;
      }
      return 0;
   }

   /**
    * Comparisons are strict: with the default thresholds 0.1, 0.2, 0.8 and 2.0, rain of exactly
    * 0.8 fails the level-3 test and returns 2.
    */
   @Override
   public int getRainIntensity(float rain) {
      if (rain>rainIntensity4) {
         return 4;
      }
      if (rain>rainIntensity3) {
         return 3;
      }
      if (rain>rainIntensity2) {
         return 2;
      }
      if (rain>rainIntensity1) {
         return 1;
      }
      return 0;
   }

   /**
    * With the default thresholds 1, 5, 10 and 20, a wind of 7 passes only the tests for levels 2
    * and 1 and returns 2.
    */
   public int getWindIntensity(float wind) {
      if (wind>windIntensity4) {
         return 4;
      }
      if (wind>windIntensity3) {
         return 3;
      }
      if (wind>windIntensity2) {
         return 2;
      }
      if (wind>windIntensity1) {
         return 1;
      }
      return 0;
   }

   private static String getForecastTimeKey() {
      return "forecast.forecastTime";
   }
   private static String getForecastLengthKey() {
      return "forecast.forecastLength";
   }
   private static String getForecastStepHoursKey() {
      return "forecast.forecastStepHours";
   }
   private static String getWeatherIconsKey(int idx) {
      return "forecast.weatherIcons."+idx;
   }
   private static String getWeatherIconsSizeKey() {
      return "forecast.weatherIcons.size";
   }
   private static String getParameterValuesSizeKey(MeteogramParameter param) {
      return getParameterKey(param)+".size";
   }
   /**
    * Joins the preferences name and the parameter's string form, for example "forecast.<param>".
    */
   private static String getParameterKey(MeteogramParameter param) {
      return ForecastData.PREF_FORECAST+"."+ param;
   }

   private static String getRainIntensityKey(int idx) {
      return "forecast.rainIntensity."+idx;
   }

   private static String getMinSnowRatioToShowFlakesKey() {
      return "forecast.minSnowRatioToShowFlakes";
   }
}
