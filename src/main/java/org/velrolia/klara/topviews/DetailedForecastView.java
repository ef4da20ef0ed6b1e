/*
 * Shows a forecast screen as swipeable chart sections above a time slider. initSectionView wires
 * the title, the slider with two CurtainView overlays, a looping ViewPager whose pages are
 * SectionViews picked by position modulo the tab count, and a TabLayout kept in step with that
 * pager. The selected time index lives in the shared app state: user slider moves write it, and
 * sectionUpdated then refreshes the time labels and every attached section. forecastDataChanged
 * refreshes all of this, but only after initSectionView has created the pager.
 */
package org.velrolia.klara.topviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.velrolia.klara.CurtainView;
import org.velrolia.klara.R;
import org.velrolia.klara.TrackTouchLayout;
import org.velrolia.klara.ZoomOutPageTransformer;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.IForecastData;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.StyleUtil;
import org.velrolia.klara.sectionviews.CloudView;
import org.velrolia.klara.sectionviews.ExtView;
import org.velrolia.klara.sectionviews.SectionView;
import org.velrolia.klara.sectionviews.TempView;
import org.velrolia.klara.sectionviews.WindView;
import org.velrolia.klara.view.ChartRulerView;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

/**
 * Also serves as the UpdateListener of every section page it creates, so any section can trigger
 * sectionUpdated.
 */
public class DetailedForecastView extends PlaceRelatedView implements SectionView.UpdateListener
{
  /**
   * Params key whose Integer value picks the tab, 0 to tabCount-1, shown first.
   */
  public static final String PARAM_INITIAL_CHART = "PARAM_INITIAL_CHART";

  private static final MLogger logger = MLog.getInstance( DetailedForecastView.class );

  private TextView sectionTime;

  private TextView sectionBigTime;

  private TextView sectionPlace;

  private TrackTouchLayout slider;

  private CurtainView overlay;

  private CurtainView overlay2;

  private ChartRulerView chartRuler;

  /**
   * Replaced by the length of R.array.section_decors in initSectionView; 4 matches the four cases
   * of instanciateSectionView.
   */
  private int tabCount = 4;

  /**
   * Forecast index of the current time; it stays -1 until forecast data exists, which makes isNow
   * false.
   */
  private int nowIndex = -1;

  private Listener listener;

  private View sectionHolder;

  public DetailedForecastView( Context context, AppContext appContext, Listener topViewListener,
      Map<String, Object> params )
  {
    super( context, appContext, topViewListener, params );
    this.listener = topViewListener;

  }

  @Override
  protected void updatePlaceTitle()
  {
    this.sectionPlace.setText( getPlaceTitleString() );
  }

  @Override
  public void initSectionView()
  {
    setupToolbarTitle();
    setupToolbar();
    setupRuller();
    updateNowIndex();

    // The decor array sets both the tab count and each tab icon, and it is recycled only after the
    // tab loop below has read it.
    TypedArray array = this.getResources().obtainTypedArray( R.array.section_decors );
    tabCount = array.length();
    // With 4 tabs and an offset of 20 the adapter holds 160 pages and the pager starts at page 80.
    mAppSectionsPagerAdapter = new AppSectionsPagerAdapter( tabCount, viewPagerOffset );
    mViewPager = (ViewPager) findViewById( R.id.pager );
    mViewPager.setAdapter( mAppSectionsPagerAdapter );

    // start in the middle so the pager can be swiped in both directions
    mViewPager.setCurrentItem( tabCount * viewPagerOffset );

    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    {
      mViewPager.setPageTransformer( true, new ZoomOutPageTransformer() );
    }

    mViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected( int position )
      {
        if( listener != null )
        {
          listener.forecastChartChanged( position );
        }
      }

      @Override
      public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
      {

        float f = positionOffset;
        // The overlays are fully opaque at rest and fade during a swipe: f=0 gives 1, f=0.1 gives
        // 0.4, and any f from 1/6 to 5/6 gives a negative value that is clamped to 0.
        float v = (float) ( 1 - ( 1 - 2 * Math.abs( 0.5 - f ) ) * 3d );
        if( v < 0 )
        {
          v = 0;
        }
        overlay.setCurtainAlpha( v );
        overlay2.setCurtainAlpha( v );
      }

      @Override
      public void onPageScrollStateChanged( int state )
      {
      }
    } );

    final TabLayout tabLayout = (TabLayout) this.findViewById( R.id.tabs );

    for( int i = 0; i < tabCount; i++ )
    {
      TabLayout.Tab tab = tabLayout.newTab().setCustomView( inflateTabView( array.getResourceId( i, 0 ) ) );
      tabLayout.addTab( tab );

    }
    array.recycle();

    // Tapping a tab moves the pager within its current block of pages instead of jumping back to
    // page 0.
    tabLayout.setOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {

      @Override
      public void onTabUnselected( TabLayout.Tab tab )
      {
      }

      @Override
      public void onTabSelected( TabLayout.Tab tab )
      {
        setViewPagerTab( tab.getPosition() );
      }

      @Override
      public void onTabReselected( TabLayout.Tab tab )
      {
      }
    } );

    // Maps each selected page back to its tab; the check skips re-selecting a tab that is already
    // selected.
    mViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged( int state )
      {
      }

      @Override
      public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
      {
      }

      @Override
      public void onPageSelected( int position )
      {
        // For example, page 83 with 4 tabs selects tab 3.
        position = position % tabCount;
        if( tabLayout.getSelectedTabPosition() != position )
        {
          tabLayout.getTabAt( position ).select();
        }

      }
    } );

    // The value is cast to Integer, so a value of any other type throws ClassCastException here.
    if( params != null && params.get( PARAM_INITIAL_CHART ) != null )
    {
      int tab = (Integer) params.get( PARAM_INITIAL_CHART );
      setViewPagerTab( tab );
    }

    // These run last so the first title, time and cover reflect the initial tab and the state as
    // it is now.
    updatePlaceTitle();
    sectionUpdated();
    setCoverByIndex();

  }

  /**
   * Keeps the current block of tabCount pages and moves to the given tab inside it: current page
   * 85 with 4 tabs is block 21, so offset 2 lands on page 86. The offset is not range-checked.
   */
  private void setViewPagerTab( int offset )
  {
    int curr = mViewPager.getCurrentItem();
    int tab = curr / tabCount;
    int targetIndex = tab * tabCount + offset;
    mViewPager.setCurrentItem( targetIndex );
  }

  private void setupToolbarTitle()
  {
    this.sectionTime = (TextView) findViewById( R.id.title_sub );
    this.sectionPlace = (TextView) findViewById( R.id.title_main );
    this.sectionBigTime = (TextView) findViewById( R.id.title_bigtime );
    this.sectionHolder = (View) findViewById( R.id.title_holder );
    sectionHolder.setOnClickListener( new OnClickListener() {

      @Override
      public void onClick( View v )
      {
        topViewListener.openSearchPlaceActivity( true );
      }
    } );
  }

  /**
   * The label shows the start time plus selectedIndex times the step hours, in the place's zone or
   * the device zone when the place has none; with a 1-hour step, index 5 is the start plus five
   * hours. The day name index is DAY_OF_WEEK minus 1, so Sunday (1) reads entry 0.
   */
  private void updateTime()
  {
    if( getAppContext().getAppState().getCurrentPlaceForecastData() == null )
    {
      return;
    }
    Calendar cal = Calendar.getInstance();
    Locale locale = Locale.getDefault();
    PlaceTO place = getAppContext().getAppState().getSelectedPlace();
    if( place.timeZone != null )
    {
      cal.setTimeZone( TimeZone.getTimeZone( place.timeZone ) );
    }

    cal.setTime( getForecastData().getForecastTime() );

    cal.add( Calendar.HOUR, getAppContext().getAppState().getSelectedIndex() * getForecastData().getForecastStepHours() );
    TypedArray array = getResources().obtainTypedArray( R.array.days_of_week );
    String dayName = array.getString( cal.get( Calendar.DAY_OF_WEEK ) - 1 );
    array.recycle();
    String text = dayName + " "
        + getAppContext().getAppState().timeFormat.formatHoursAndMinutes( cal.getTime(), cal.getTimeZone() );
    if( isNow() )
    {
      text = getResources().getString( R.string.just_now );
    }
    sectionTime.setText( text );
    sectionBigTime.setText( text );
  }

  /**
   * Whether current slider position is actually now
   */
  protected boolean isNow()
  {
    // Any exception from the app state is logged and treated as not now.
    try
    {
      if( nowIndex < 0 )
      {
        return false;
      }
      return nowIndex == getAppContext().getAppState().getSelectedIndex();
    }
    catch( Exception e )
    {
      logger.error( "Error resolving now", e );
      return false;
    }
  }

  private void setCoverByIndex()
  {
    if( getAppContext().getAppState().getCurrentPlaceForecastData() == null )
    {
      return;
    }
    // Maps the selected index onto 0..1 across the series: index 12 of a 49-entry series gives
    // 0.25.
    float cover = ( (float) getAppContext().getAppState().getSelectedIndex() ) / ( getForecastData().getForecastLength() - 1 );
    setRelativeCover( cover );
  }

  private void setRelativeCover( float clippingValue )
  {
    this.overlay.setCover( clippingValue );
    this.overlay2.setCover( clippingValue );

  }

  /**
   * The max of 48 stays in effect only when no forecast data exists; reinitializeSlider replaces
   * it otherwise.
   */
  private void setupRuller()
  {
    this.overlay = (CurtainView) findViewById( R.id.graphOverlay );
    this.overlay2 = (CurtainView) findViewById( R.id.graphOverlay2 );
    this.slider = (TrackTouchLayout) findViewById( R.id.graphSlider );
    this.slider.setMax( 48 );
    this.slider.setOnProgressChangeListener( new TrackTouchLayout.OnProgressChangeListener() {

      @Override
      public void onRelativeProgressChanged( float progress, boolean fromUser )
      {
        setRelativeCover( progress );
        notifyCursorMoved( progress );
      }

      @Override
      public void onTouch( boolean isTouched )
      {
        logger.debug( "Slidebar touched:" + isTouched );
        // While the slider is held, the big time label takes the place of the title holder.
        if( isTouched )
        {
          sectionHolder.setVisibility( View.INVISIBLE );
          sectionBigTime.setVisibility( View.VISIBLE );
        }
        else
        {
          sectionHolder.setVisibility( View.VISIBLE );
          sectionBigTime.setVisibility( View.INVISIBLE );
        }

      }

      @Override
      public void onProgressChanged( int progress, boolean fromUser )
      {

        // Only user drags write the selected index; progress set by code leaves app state alone.
        if( fromUser )
        {
          getAppContext().getAppState().setSelectedIndex( progress );
          sectionUpdated();
        }
      }
    } );
    reinitializeSlider();
    this.chartRuler = (ChartRulerView) findViewById( R.id.chartRuler );
    chartRuler.setAppContext( getAppContext() );

  }

  /**
   * A max of length-1 maps each slider step to one forecast index, and the sticky progress marks
   * the index of the current time.
   */
  private void reinitializeSlider()
  {
    if( getForecastData() == null )
    {
      return;
    }
    IForecastData forecastData = getForecastData();
    int length = forecastData.getForecastLength();
    this.slider.setMax( length - 1 );
    this.slider.setStickyProgress( forecastData.getCurrentTimeIndex() );

  }

  /**
   * The slider, time label and cover all read their data through this method, so a subclass can
   * override it to swap the data source.
   */
  protected IForecastData getForecastData()
  {
    return getAppContext().getAppState().getCurrentPlaceForecastData();
  }

  @Override
  public void forecastDataChanged()
  {
    super.forecastDataChanged();

    // The now index is refreshed first so the time label below is judged against the new data.
    updateNowIndex();
    // Before initSectionView there are no views yet; it reads the data itself when it runs.
    if( mViewPager == null )
    {
      return;
    }
    updateAllSectionViews();
    // Because getItemPosition returns POSITION_NONE, this rebuilds every page with fresh section
    // views.
    mAppSectionsPagerAdapter.notifyDataSetChanged();
    if( slider != null )
    {
      reinitializeSlider();
    }
    if( chartRuler != null )
    {
      chartRuler.invalidate();
    }
    invalidate();
    setCoverByIndex();
    sectionUpdated();
  }

  private void updateNowIndex()
  {
    if( getAppContext().getAppState().getCurrentPlaceForecastData() != null )
    {
      nowIndex = getAppContext().getAppState().getCurrentPlaceForecastData().getCurrentTimeIndex();
    }

  }

  /**
   * Tabs 0 to 3 get temperature, wind, cloud and extra sections; any other index gives null, so
   * the decor array must hold no more than four entries.
   */
  protected SectionView instanciateSectionView( int index )
  {
    SectionView child = null;

    switch( index )
    {
    case 0:
      child = new TempView( getActivity(), getAppContext() );
      break;
    case 1:
      child = new WindView( getActivity(), getAppContext() );
      break;
    case 2:
      child = new CloudView( getActivity(), getAppContext() );
      break;
    case 3:
      child = new ExtView( getActivity(), getAppContext() );
      break;
    }
    return child;
  }

  @Override
  public void sectionUpdated()
  {
    updateTime();
    updateAllSectionViews();
  }

  /**
   * Reaches only pages currently attached to the pager and assumes each child is a SectionView.
   */
  private void updateAllSectionViews()
  {
    for( int i = 0; i < mViewPager.getChildCount(); i++ )
    {
      SectionView section = (SectionView) mViewPager.getChildAt( i );
      section.onUpdate();
    }
  }

  private void notifyCursorMoved( float position )
  {
    for( int i = 0; i < mViewPager.getChildCount(); i++ )
    {
      SectionView section = (SectionView) mViewPager.getChildAt( i );
      section.onCursorMove( position );
    }
  }

  /**
   * The icon drawable is tinted from the theme's app_color_toolbar_elements attribute.
   */
  private View inflateTabView( int backgroundId )
  {
    View v = inflate( getContext(), R.layout.tab_view, null );

    ImageView icon = (ImageView) v.findViewById( R.id.image );

    Drawable drawable = StyleUtil.getThemeDrawable( getActivity(), backgroundId, R.attr.app_color_toolbar_elements );
    icon.setImageDrawable( drawable );
    return v;
  }

  ViewPager mViewPager;

  /**
   * Number of full tab cycles on each side of the starting page.
   */
  private static final int viewPagerOffset = 20;

  AppSectionsPagerAdapter mAppSectionsPagerAdapter;

  /**
   * A looping pager adapter in which page types repeat every tabCount pages.
   */
  public class AppSectionsPagerAdapter extends PagerAdapter {

    private int tabCount;

    private int viewPagerOffset;

    public AppSectionsPagerAdapter( int tabCount, int pageCount )
    {
      this.tabCount = tabCount;
      this.viewPagerOffset = pageCount;
    }

    @Override
    public int getCount()
    {
      // Twice the offset, so the start page sits in the middle with the same number of cycles on
      // each side.
      return tabCount * viewPagerOffset * 2;
    }

    @Override
    public boolean isViewFromObject( View view, Object item )
    {
      return view == item;
    }

    @Override
    public int getItemPosition( Object obj )
    {
      return POSITION_NONE;
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position )
    {
      // The page type is the position modulo tabCount, so pages 2, 6 and 10 with 4 tabs are all
      // wind sections.
      int tabId = position % tabCount;
      SectionView child = instanciateSectionView( tabId );
      child.setUpdateListener( DetailedForecastView.this );
      container.addView( child, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT ) );
      return child;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object view )
    {
      container.removeView( (View) view );
    }
  }

  /**
   * forecastChartChanged receives the raw pager position and not the tab index, so a receiver must
   * reduce it modulo the tab count itself.
   */
  public interface Listener extends TopView.TopViewListener
  {
    public void forecastChartChanged( int position );
  }

  @Override
  public int getLayout()
  {
    return R.layout.top_detailed_forecast;
  }

  @Override
  protected int getViewId()
  {
    return R.id.ni_detailed_fc;
  }

}
