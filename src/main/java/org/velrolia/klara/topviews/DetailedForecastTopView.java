/*
 * Hosts the detailed forecast screen: a title bar, a time slider, a chart ruler, two curtains over
 * the charts, and a pager of chart sections with matching icon tabs. initViews looks up and wires
 * these views once, and refresh brings them back in line after the place or forecast changes. The
 * selected forecast index held in the app state drives the time label, the slider and how far the
 * curtains cover the charts. getForecastData, getTermType, createSection and isCurrentSelection
 * are the hooks a subclass overrides to show another forecast range.
 */
package org.velrolia.klara.topviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;


import java.util.Calendar;
import java.util.TimeZone;
import java.util.HashMap;
import java.util.Locale;

import org.velrolia.klara.CurtainView;
import org.velrolia.klara.MainActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.ResultHandler;
import org.velrolia.klara.TrackTouchLayout;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastRange;
import org.velrolia.klara.common.MeteogramData;
import org.velrolia.klara.sectionviews.CloudSection;
import org.velrolia.klara.sectionviews.PressureSection;
import org.velrolia.klara.sectionviews.SectionView;
import org.velrolia.klara.sectionviews.TemperatureSection;
import org.velrolia.klara.sectionviews.UpdateListener;
import org.velrolia.klara.sectionviews.WindSection;
import org.velrolia.klara.view.ChartRulerView;
import org.velrolia.klara.common.StyleUtil;

public class DetailedForecastTopView extends PlaceToolbarView implements UpdateListener {

    public final MainActivity mainActivity;

    public SectionPagerAdapter pagerAdapter;

    /**
     * The default of four is replaced in initViews by the number of entries in the section icon
     * array. Page positions are taken modulo this count.
     */
    public int tabCount = 4;
    /**
     * Selected index captured at the last resync. -1 means none was captured, and
     * isCurrentSelection then answers false.
     */
    public int lastSelectedIndex = -1;

    public ViewPager pager;

    public CurtainView lowerCurtain;
    public CurtainView upperCurtain;

    public TrackTouchLayout sliderLayout;

    public TextView subtitleView;
    public TextView bigTimeView;
    public TextView titleView;

    public View titleHolder;

    public ChartRulerView chartRuler;

    /**
     * The index is checked against the forecast before the sections redraw and the adapter
     * rebuilds its pages. This way the slider, curtains and time label that follow all use an
     * index valid for the current data.
     */
    @Override
    public final void refresh() {
        updateActions();
        onPlaceUpdated();

        if (getForecastData() != null) {
            // The index left by this check becomes the reference that isCurrentSelection compares
            // against.
            getAppContext().state.checkOrResetCurrentIndex(getTermType());
            lastSelectedIndex = getAppContext().state.getSelectedIndex();
        }

        for (int i = 0; i < pager.getChildCount(); i++) {
            SectionView view = (SectionView) pager.getChildAt(i);
            view.updateViews();
        }

        // notify the pager's observers that the data changed
        pagerAdapter.notifyDataSetChanged();

        if (sliderLayout != null && getForecastData() != null) {
            MeteogramData forecastData = getForecastData();
            // Slider positions run from 0 to length minus 1, one per forecast step; a 49-step
            // forecast gives a maximum of 48.
            int maxProgress = forecastData.getForecastLength() - 1;
            sliderLayout.setMax(maxProgress);
            sliderLayout.setStickyProgress(forecastData.getCurrentTimeIndex());
        }
        if (chartRuler != null)
            chartRuler.invalidate();

        invalidate();

        updateCurtainCover();
        updateTimeDisplay();
    }

    /**
     * The slider and curtain sizing read this method, so the long-term subclass changes them by
     * overriding it.
     */
    public MeteogramData getForecastData() {
        return getAppContext().state.getCurrentPlaceForecastData();
    }

    @Override
    public final void initViews() {
        subtitleView = findViewById(R.id.title_sub);
        titleView = findViewById(R.id.title_main);
        bigTimeView = findViewById(R.id.title_bigtime);
        titleHolder = findViewById(R.id.title_holder);

        titleHolder.setOnClickListener(new androidx.appcompat.app.a(13, this));

        setupToolbar();

        upperCurtain = findViewById(R.id.graphOverlay);
        lowerCurtain = findViewById(R.id.graphOverlay2);

        sliderLayout = findViewById(R.id.graphSlider);
        // Provisional maximum used until forecast data is present. The block below replaces it
        // with the forecast length minus one.
        sliderLayout.setMax(48);
        sliderLayout.setOnProgressChangeListener(new io.reactivex.internal.functions.a(19, this));

        if (getForecastData() != null) {
            MeteogramData forecastData = getForecastData();
            int maxProgress = forecastData.getForecastLength() - 1;
            sliderLayout.setMax(maxProgress);
            sliderLayout.setStickyProgress(forecastData.getCurrentTimeIndex());
        }

        chartRuler = findViewById(R.id.chartRuler);
        chartRuler.setAppContext(getAppContext());

        // Same index resync as in refresh, done before the adapter is attached below.
        if (getForecastData() != null) {
            getAppContext().state.checkOrResetCurrentIndex(getTermType());
            lastSelectedIndex = getAppContext().state.getSelectedIndex();
        }

        // The icon array both sets the number of sections and supplies each tab's icon. It is
        // recycled only after the tab loop has finished with it.
        TypedArray decors = getResources().obtainTypedArray(R.array.section_decors);
        tabCount = decors.length();
        pagerAdapter = new SectionPagerAdapter(this, tabCount);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // start center
        int tabsCount = tabCount;
        // The adapter holds 40 pages per section, so with 4 sections this is page 80 of 160. That
        // is the middle, leaving room to swipe either way, and 80 modulo 4 is 0, the first
        // section.
        int centerPosition = 20 * tabsCount;
        pager.setCurrentItem(centerPosition);
        pager.setPageTransformer(true, new ResultHandler(0));
        pager.addOnPageChangeListener(new TopPageScrollListener(this));

        TabLayout tabLayout = findViewById(R.id.tabs);
        // One tab per section, each icon tinted with the theme's toolbar element colour. addTab
        // selects only the first tab added, while the layout is still empty.
        for (int ind = 0; ind < tabCount; ind++) {
            TabLayout.Tab tab = tabLayout.newTab();
            int icon = decors.getResourceId(ind, 0);

            View custom = View.inflate(getContext(), R.layout.tab_view, null);

            ImageView iv = custom.findViewById(R.id.image);
            Context activity = getActivity();
            Resources resources = activity.getResources();
            Drawable d = resources.getDrawable(icon, null);
            int color = StyleUtil.getThemeColor(activity, R.attr.app_color_toolbar_elements);
            d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            iv.setImageDrawable(d);

            tab.setCustomView(custom);

            tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
        }
        tabLayout.setOnTabSelectedListener(new com.google.android.material.tabs.j(this, 1));

        // This listener moves the selected tab whenever the pager settles on a new page.
        pager.addOnPageChangeListener(new TabSyncPageListener(this, tabLayout));

        if (extras != null) {
            // The value must be an Integer, since it is unboxed straight to int. It is a section
            // index passed to setViewPagerTab.
            if (extras.get("PARAM_INITIAL_CHART") != null) {
                int initialPage = (int) extras.get("PARAM_INITIAL_CHART");
                setViewPagerTab(initialPage);
            }
        }

        onPlaceUpdated();

        updateTimeDisplay();

        updateCurtainCover();

        decors.recycle();
    }

    @Override
    public final void onPlaceUpdated() {
        titleView.setText(getPlaceTitleString());
    }

    /**
     * Range handed to the index check; the long-term subclass returns longTerm.
     */
    public ForecastRange getTermType() {
        return ForecastRange.shortTerm;
    }

    public DetailedForecastTopView(MainActivity activity, AppContext model, MainActivity mainActivity, HashMap extras) {
        super(activity, model, mainActivity, extras);
        this.mainActivity = mainActivity;
    }

    @Override
    public int getLayout() {
        return R.layout.top_detailed_forecast;
    }

    @Override
    public int getViewId() {
        return R.id.ni_detailed_fc;
    }

    /**
     * Maps a section index to a new chart page: 0 temperature, 1 wind, 2 clouds, 3 pressure. Any
     * other value gives null.
     */
    public SectionView createSection(int type) {

        switch (type) {
            case 0:
                return new TemperatureSection(this.getActivity(), getAppContext());
            case 1:
                return new WindSection(this.getActivity(), getAppContext());
            case 2:
                return new CloudSection(this.getActivity(), getAppContext());
            case 3:
                return new PressureSection(this.getActivity(), getAppContext());
        }

        return null;
    }

    /**
     * True only while the index captured at the last resync still equals the state's selected
     * index. A missing capture or any exception gives false.
     */
    public boolean isCurrentSelection() {
        try {
            int idx = lastSelectedIndex;
            if (idx < 0)
                return false;

            boolean isCurrent = idx == getAppContext().state.getSelectedIndex();
            return isCurrent;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The label is the forecast start time plus step hours times the selected index. It uses the
     * place's time zone when one is set, else the device default.
     */
    public final void updateTimeDisplay() {
        if (getAppContext().state.getCurrentPlaceForecastData() != null) {
            // day of week and time of the selected index, or "just now"
            Calendar c = Calendar.getInstance();
            Locale.getDefault();

            String timezone = getAppContext().state.getSelectedPlace().timeZone;
            if (timezone != null)
                c.setTimeZone(TimeZone.getTimeZone(timezone));

            c.setTime(getForecastData().getForecastTime());
            int index = getAppContext().state.getSelectedIndex();
            // For example, a 3-hour step and index 5 move the time 15 hours past the forecast
            // time.
            c.add(Calendar.HOUR, getForecastData().getForecastStepHours() * index);

            TypedArray days = getResources().obtainTypedArray(R.array.days_of_week);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so Sunday reads array index 0.
            String day = days.getString(c.get(Calendar.DAY_OF_WEEK) - 1);
            days.recycle();

            String time = appContext.state.timeFormat.formatHoursAndMinutes(c.getTime(), c.getTimeZone());
            String title = day + " " + time;

            // While the selection still matches the captured index, the day and time are replaced
            // by the just-now text.
            if (isCurrentSelection()) {
                title = getResources().getString(R.string.just_now);
            }

            subtitleView.setText(title);

            bigTimeView.setText(title);
        }

        // Sections are redrawn even when no forecast is loaded.
        for (int i = 0; i < pager.getChildCount(); i++) {
            SectionView view = (SectionView) pager.getChildAt(i);
            view.updateViews();
        }
    }

    public final void updateCurtainCover() {
        MeteogramData forecast = getForecastData();
        if (forecast == null) return;

        int dataLength = forecast.getForecastLength() - 1;
        // The cast makes this a float division. Cover is the selected index as a fraction of the
        // last index: index 12 of a 49-step forecast gives 12/48 = 0.25.
        float coverRatio = (float) getAppContext().state.getSelectedIndex() / dataLength;
        setRelativeCover(coverRatio);
    }

    public static void updateCover(DetailedForecastTopView view, float coverRatio) {
        view.setRelativeCover(coverRatio);
    }

    public void setViewPagerTab(int i) {
        int c = pager.getCurrentItem();
        int cc = tabCount;
        // Stays in the current block of sections and moves within it. From page 81 with 4 tabs,
        // 81/4*4 = 80, so i = 2 lands on page 82.
        pager.setCurrentItem((c / cc * cc) + i);
    }

    /**
     * Both curtains always get the same cover value.
     */
    private void setRelativeCover(float coverValue) {
        upperCurtain.setCover(coverValue);
        lowerCurtain.setCover(coverValue);
    }

}
