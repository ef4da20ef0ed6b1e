package org.velrolia.klara.topviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.internal.functions.a;
import io.reactivex.internal.observers.o;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.velrolia.klara.R;
import org.velrolia.klara.WindArrowDrawable;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.StyleUtil;
import org.velrolia.klara.common.WeatherCondition;
import org.velrolia.klara.sunrise.SolarZenith;

/**
 * Shows the selected place's forecast as a list of days, each expanded into time-slot rows. The first
 * commit's LongTermForecastView, renamed and moved to today's top-view API.
 */
public final class LongTermListView extends PlaceToolbarView {

    /**
     * Display density, set by the creator after construction; icon sizes are multiplied by it.
     */
    public float density = 1.0F;
    /**
     * Unit settings wrapper (its delegate is the AppState), set by the creator after
     * construction and read only when rows are drawn.
     */
    public MeteogramAdapter chartConfig;

    /**
     * Assigned in initViews, which runs inside the super constructor, so neither may have an
     * initializer.
     */
    public ExpandableListView elv;
    public LTFCExpandableListAdapter adapter;

    public LongTermListView(Context context, AppContext appContext, TopViewHost topViewHost, HashMap extras) {
        super(context, appContext, topViewHost, extras);
    }

    @Override
    public int getLayout() {
        return R.layout.top_long_term_forecast;
    }

    @Override
    public int getViewId() {
        return R.id.ni_long_term_fc;
    }

    @Override
    public void initViews() {
        // The toolbar must exist before refresh, because it sets its title and menu.
        setupToolbar();

        elv = (ExpandableListView) findViewById(R.id.mainList);

        adapter = new LTFCExpandableListAdapter();
        elv.setAdapter(adapter);
        // Fills the list at once instead of waiting for the next data change.
        refresh();
    }

    @Override
    public void onPlaceUpdated() {
        toolbar.setTitle(getPlaceTitleString());
    }

    @Override
    public void refresh() {
        ForecastData forecastData = getAppContext().state.getCurrentPlaceForecastData();
        PlaceTO place = getAppContext().state.getSelectedPlace();
        // Without both, the list keeps its previous content.
        if (forecastData == null || place == null) return;

        adapter.setForecastData(forecastData, place);
        adapter.notifyDataSetChanged();

        // Sets the menu items and, through onPlaceUpdated, the title.
        updateActions();

        // Every day is shown expanded, redone on each refresh because the number of days can
        // change.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elv.expandGroup(i);
        }
    }

    /**
     * In H24 mode, 13 gives "13 00". In 12-hour mode, 0 gives 12 AM, 12 gives 12 PM and 13 gives 1
     * PM.
     */
    private Spanned formatHours(int hour) {

        if (getAppContext().state.timeFormat == AppState.TimeFormat.H24) {
            return superscriptStyleAMPM(hour + " 00", 0.65f);
        } else {
            if (hour < 12) {
                if (hour == 0) hour = 12;
                return superscriptStyleAMPM(hour + " AM", 0.5f);

            } else {
                if (hour > 12) hour -= 12;
                return superscriptStyleAMPM(hour + " PM", 0.5f);
            }

        }
    }

    /**
     * The last three characters, space included, are raised and shrunk, so the input must be at
     * least three characters long or setSpan throws.
     */
    public SpannableString superscriptStyleAMPM(String ampm, float superScriptSizeRatio) {

        SpannableString spanString = new SpannableString(ampm);
        spanString.setSpan(new SuperscriptSpan(), spanString.length() - 3, spanString.length(), 0); // set Superscript
        spanString.setSpan(new RelativeSizeSpan(superScriptSizeRatio), spanString.length() - 3, spanString.length(), 0);
        return spanString;
    }


    /**
     * Groups are days and children are time slots: short-term slots first, then long-term slots.
     */
    public class LTFCExpandableListAdapter extends BaseExpandableListAdapter {

        private ForecastData forecastData;
        private List<Day> days = new ArrayList<>();

        /**
         * from and to are hours of day, 0 to 23, in the place's time zone.
         */
        class Hours {

            int from;
            int to;
            float temperature;
            float precipitation;
            float windSpeed;
            float windDirection;
            boolean isNight;
            String icon;
            Date lastMeasuredDataTime;
        }

        class Day {
            Date date;
            List<Hours> hours = new ArrayList<>();
        }

        private DateFormat dayFormat;

        private TimeZone timeZone;
        private a sunriseSunsetCalculator;

        /**
         * Rebuilds all days from scratch and must run before any row is drawn, since the row views
         * use the zone, format and calculator set here.
         */
        public void setForecastData(ForecastData forecastData, PlaceTO place) {

            if (forecastData == null || place == null) {
                return;
            }

            this.forecastData = forecastData;
            days.clear();

            // An unknown zone id makes TimeZone fall back to GMT; a missing one uses the device
            // zone.
            if (place.timeZone != null) {
                timeZone = TimeZone.getTimeZone(place.timeZone);
            } else {
                timeZone = TimeZone.getDefault();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(timeZone);

            // Uses the place's zone so the header date matches the day the rows were grouped into.
            dayFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
            dayFormat.setTimeZone(timeZone);

            // Placeholder so day is never null. Rows added to it before the first day is created
            // are not listed.
            Day day = new Day();

            // Rows before the last measured slot are skipped; without it, they start at index 0.
            int i = (forecastData.getLastMeasuredDataIdx() != null) ?
                    forecastData.getLastMeasuredDataIdx() : 0;
            int d = -1;

            cal.setTime(forecastData.getForecastTime());
            // Slot i starts i - 1 steps after the forecast time. With a 1 h step and forecast time
            // 12:00, i = 3 starts at 14:00.
            cal.add(Calendar.HOUR_OF_DAY, (i - 1) * forecastData.getForecastStepHours());

            for (; i < forecastData.getForecastLength(); i++) {
                // Short-term rows stop where the long-term series starts, so the two never
                // overlap.
                if (!cal.getTime().before(forecastData.getLongTermForecastStartTime())) {
                    break;
                }
                // d starts at -1, so the first row always opens a day. DAY_OF_YEAR also changes at
                // New Year, so that boundary still splits.
                int dd = cal.get(Calendar.DAY_OF_YEAR);

                if (dd != d) {
                    day = new Day();
                    day.date = cal.getTime();
                    day.hours = new ArrayList<>();
                    days.add(day);
                    d = dd;

                }
                Hours hours = new Hours();
                // Only the first row built gets the measurement time, which the big first row
                // shows instead of its hour range.
                if (i == (forecastData.getLastMeasuredDataIdx() != null ?
                        forecastData.getLastMeasuredDataIdx() : 0)) {
                    hours.lastMeasuredDataTime = forecastData.getLastMeasuredDataTime();
                }
                hours.from = cal.get(Calendar.HOUR_OF_DAY);
                // Wraps past midnight: from 22 with a 3 h step gives to 1.
                hours.to = (hours.from + forecastData.getForecastStepHours()) % 24;
                hours.temperature = forecastData.getParamValue(i, MeteogramParameter.TEMPERATURE);
                hours.precipitation = forecastData.getParamValue(i, MeteogramParameter.PRECIPITATION_TOTAL);
                hours.windSpeed = forecastData.getParamValue(i, MeteogramParameter.WIND_SPEED);
                hours.windDirection = forecastData.getParamValue(i, MeteogramParameter.WIND_DIRECTION);
                hours.icon = forecastData.getWeatherIconNames()[i];
                hours.isNight = forecastData.getIsNight()[i];
                day.hours.add(hours);

                cal.add(Calendar.HOUR_OF_DAY, forecastData.getForecastStepHours());
            }
            // Long-term slots are keyed by their end hour: slot i ends i + 1 steps after the
            // long-term start.
            cal.setTime(forecastData.getLongTermForecastStartTime());
            cal.add(Calendar.HOUR_OF_DAY, forecastData.getLongTermForecastStepHours());
            for (i = 0; i < forecastData.getLongTermForecastLength(); i++) {
                int dd = cal.get(Calendar.DAY_OF_YEAR);

                if (dd != d) {
                    // A new day starts only once the hour reaches half of the long-term step
                    if (cal.get(Calendar.HOUR_OF_DAY) >= forecastData.getLongTermForecastStepHours() / 2) {

                        // With a 6 h step, a slot ending at 00 (18 to 24) stays with the previous
                        // day, and one ending at 06 opens the new day. d is left unchanged when
                        // skipped, so the next slot checks again.
                        day = new Day();
                        day.date = cal.getTime();
                        days.add(day);
                        d = dd;
                    }

                }
                Hours hours = new Hours();
                hours.to = cal.get(Calendar.HOUR_OF_DAY);
                // Adding 24 keeps the result non-negative: to 2 with a 6 h step gives from 20.
                hours.from = (hours.to + 24 - forecastData.getLongTermForecastStepHours()) % 24;
                hours.temperature = forecastData.getLongTermParamValue(i, MeteogramParameter.TEMPERATURE);
                hours.precipitation = forecastData.getLongTermParamValue(i, MeteogramParameter.PRECIPITATION_TOTAL);
                hours.windSpeed = forecastData.getLongTermParamValue(i, MeteogramParameter.WIND_SPEED);
                hours.windDirection = forecastData.getLongTermParamValue(i, MeteogramParameter.WIND_DIRECTION);
                hours.icon = forecastData.getLongTermForecastWeatherIconNames()[i];
                hours.isNight = forecastData.getLongTermIsNight()[i];
                day.hours.add(hours);

                cal.add(Calendar.HOUR_OF_DAY, forecastData.getLongTermForecastStepHours());
            }
            // Set last; getGroupView needs it for the sunrise line.
            this.sunriseSunsetCalculator = new a(place.location, place.getTimezone());

        }

        @Override
        public int getGroupCount() {
            return days.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return days.get(groupPosition).hours.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return days.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return days.get(groupPosition).hours.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Unique only while a day has fewer than 100 rows. Ids are declared unstable anyway.
            return groupPosition * 100 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (groupPosition >= getGroupCount())
                return null;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.long_term_forecast_group, viewGroup, false);
            }

            Day day = (Day) getGroup(groupPosition);

            TextView textDateDay = (TextView) view.findViewById(R.id.lfc_date_day);
            TextView textDate = (TextView) view.findViewById(R.id.lfc_date);

            Calendar cal = Calendar.getInstance();
            // The calendar uses the place's zone so DAY_OF_WEEK and sunrise refer to the place's
            // local day.
            cal.setTimeZone(getAppContext().state.getSelectedPlace().getTimezone());
            cal.setTime(day.date);

            // DAY_OF_WEEK is 1 for Sunday, so days_of_week is read with Sunday at index 0.
            int dayOfWeekIdx = cal.get(Calendar.DAY_OF_WEEK) - 1;
            TypedArray arr = getResources().obtainTypedArray(R.array.days_of_week);
            String day_string = arr.getString(dayOfWeekIdx);
            arr.recycle();

            String date = dayFormat.format(day.date);
            textDateDay.setText(day_string);
            textDate.setText(date);

            View sunRiseSunSetView = view.findViewById(R.id.sunRiseSunSet);
            View polarDayNightView = view.findViewById(R.id.polarDayNight);

            Calendar sunrise = o.e(((o) sunriseSunsetCalculator.b_3).a(SolarZenith.OFFICIAL, cal, true), cal);
            // A missing sunrise or sunset means polar day or night; the night check then picks
            // which one.
            Calendar sunset = sunrise != null ? o.e(((o) sunriseSunsetCalculator.b_3).a(SolarZenith.OFFICIAL, cal, false), cal) : null;

            if (sunrise != null && sunset != null) {
                sunRiseSunSetView.setVisibility(View.VISIBLE);
                polarDayNightView.setVisibility(View.INVISIBLE);
                TextView sunriseText = (TextView) view.findViewById(R.id.lfc_sunrise);
                TextView sunsetText = (TextView) view.findViewById(R.id.lfc_sunset);
                sunriseText.setText(getAppContext().state.timeFormat.formatHoursAndMinutes(sunrise.getTime(), timeZone));
                sunsetText.setText(getAppContext().state.timeFormat.formatHoursAndMinutes(sunset.getTime(), timeZone));
            } else {
                sunRiseSunSetView.setVisibility(View.INVISIBLE);
                polarDayNightView.setVisibility(View.VISIBLE);
                TextView poolar_day = (TextView) view.findViewById(R.id.lfc_polar);
                ImageView poolar_day_image = (ImageView) view.findViewById(R.id.lfc_polar_icon);
                if (sunriseSunsetCalculator.e(cal)) {
                    poolar_day.setText(getResources().getString(R.string.polar_night));
                    poolar_day_image.setImageResource(R.drawable.sunset);
                } else {
                    poolar_day.setText(getResources().getString(R.string.polar_day));
                    poolar_day_image.setImageResource(R.drawable.sunrise);
                }
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            // The icon is 40 dp, or 80 dp for the big first row.
            int iconSize = (int) (density * 40);
            // Only the first row of the first day uses the big layout. The tag holds the layout
            // id, so a recycled view of the other layout is re-inflated.
            if (childPosition == 0 && groupPosition == 0) {
                // Every view inflated here gets an Integer tag, so the cast holds for views this
                // adapter created.
                if (view == null || (Integer) view.getTag() != R.layout.long_term_forecast_item_big) {
                    view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.long_term_forecast_item_big, viewGroup, false);
                    view.setTag(R.layout.long_term_forecast_item_big);
                }
                // larger icon for the first row
                iconSize = (int) (density * 80);
                TextView lastMeasuredTimeView = (TextView) view.findViewById(R.id.lfc_lastMeasuredDataTime);
                View rangeTime = view.findViewById(R.id.lfc_hours_range);
                Hours hours = (Hours) getChild(groupPosition, childPosition);
                if (hours.lastMeasuredDataTime != null) {
                    rangeTime.setVisibility(View.INVISIBLE);
                    lastMeasuredTimeView.setVisibility(View.VISIBLE);
                    lastMeasuredTimeView.setText(getAppContext().state.timeFormat.formatHoursAndMinutes(hours.lastMeasuredDataTime, timeZone));
                } else {
                    rangeTime.setVisibility(View.VISIBLE);
                    lastMeasuredTimeView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (view == null || (Integer) view.getTag() != R.layout.long_term_forecast_item) {
                    view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.long_term_forecast_item, viewGroup, false);
                    view.setTag(R.layout.long_term_forecast_item);
                }
            }

            TextView hour_from = (TextView) view.findViewById(R.id.lfc_hours_from);
            TextView hour_to = (TextView) view.findViewById(R.id.lfc_hours_to);
            TextView temp = (TextView) view.findViewById(R.id.lfc_temp);
            TextView wind = (TextView) view.findViewById(R.id.lfc_wind);

            ImageView weather_icon = (ImageView) view.findViewById(R.id.lfc_weather_icon);
            ImageView wind_compas = (ImageView) view.findViewById(R.id.wind_compas);

            ImageView rain_image = (ImageView) view.findViewById(R.id.lfc_rains_image);
            TextView rain_value = (TextView) view.findViewById(R.id.lfc_rains_value);

            // A fresh drawable per bind, so no speed or direction carries over from a recycled
            // row.
            WindArrowDrawable windDrawable = new WindArrowDrawable(getResources(), getContext().getTheme());
            wind_compas.setImageDrawable(windDrawable);

            Hours hours = (Hours) getChild(groupPosition, childPosition);

            // A missing or unknown icon name falls back to partly_cloud.
            WeatherCondition weatherCondition = WeatherCondition.partly_cloud;
            if (hours.icon != null) {
                try {
                    weatherCondition = WeatherCondition.valueOf(hours.icon);
                } catch (Exception e) {
                    // Ignore
                }
            }
            Bitmap bmp = ForecastCache.sharedInstance.getScaledIcon(weatherCondition, hours.isNight, iconSize);

            weather_icon.setImageBitmap(bmp);

            hour_from.setText(formatHours(hours.from));
            hour_to.setText(formatHours(hours.to));

            AppState units = (AppState) chartConfig.delegate;
            temp.setText(units.unitTemperature.getValue(hours.temperature).format(getContext()));
            wind.setText(units.unitWindSpeed.getValue(hours.windSpeed).format(getContext()));

            forecastData.getRainIntensity(hours.precipitation);
            Float f = hours.precipitation;
            if (f == null) {
                f = 0.0f;
            }


            rain_value.setText(units.unitPrecipitation.getValue(f).format(getContext()));

            // Any precipitation above zero shows the filled drop in the rain colour. Zero shows
            // the empty drop in the muted colour.
            if (f > 0) {
                rain_image.setImageResource(R.drawable.drop_full);
                rain_image.setColorFilter(StyleUtil.getThemeColor(getContext(), R.attr.app_color_section_rain));
                rain_value.setTextColor(StyleUtil.getThemeColor(getContext(), R.attr.app_color_main_text));
            } else {
                rain_image.setImageResource(R.drawable.drop_empty);
                rain_value.setTextColor(StyleUtil.getThemeColor(getContext(), R.attr.app_color_small_text));
                rain_image.setColorFilter(StyleUtil.getThemeColor(getContext(), R.attr.app_color_small_text));
            }
            // highest wind intensity level whose limit the speed exceeds
            int index = 0;
            TypedArray arr = getResources().obtainTypedArray(R.array.wind_intensity_limits);
            // Scans from the top level down. With limits 0, 5, 10, a speed of 7 gives level 1, and
            // a speed equal to a limit stays below that level.
            for (int level = arr.length() - 1; level >= 0; level--) {
                if (hours.windSpeed > arr.getFloat(level, 0.0f)) {
                    index = level;
                    break;
                }
            }
            arr.recycle();

            windDrawable.setArrowIndex(index);
            windDrawable.setRotation((int) hours.windDirection);

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }


}
