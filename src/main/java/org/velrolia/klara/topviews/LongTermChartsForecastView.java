/*
 * Reuses the whole detailed-forecast screen for the long-term forecast by overriding its hooks:
 * the section type built for each tab, the data source read by the slider, the time label and the
 * cover, and the now check. The pager, tabs, overlays and listeners all come unchanged from
 * DetailedForecastView.
 */
package org.velrolia.klara.topviews;

import android.content.Context;

import java.util.Map;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.IForecastData;
import org.velrolia.klara.common.TermType;
import org.velrolia.klara.sectionviews.SectionView;
import org.velrolia.klara.sectionviews.longterm.CloudLongTermSectionView;
import org.velrolia.klara.sectionviews.longterm.ExtLongTermSectionView;
import org.velrolia.klara.sectionviews.longterm.TempLongTermSectionView;
import org.velrolia.klara.sectionviews.longterm.WindLongTermSectionView;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class LongTermChartsForecastView extends DetailedForecastView
{

  private static final MLogger logger = MLog.getInstance( LongTermChartsForecastView.class );

  public LongTermChartsForecastView( Context context, AppContext appContext, Listener listener, Map<String, Object> params )
  {
    super( context, appContext, listener, params );
  }

  /**
   * Same tab order as the parent, temperature, wind, cloud and extra, but built from the long-term
   * section classes; other indices give null.
   */
  protected SectionView instanciateSectionView( int index )
  {
    SectionView child = null;
    switch( index )
    {
    case 0:
      child = new TempLongTermSectionView( getActivity(), getAppContext() );
      break;
    case 1:
      child = new WindLongTermSectionView( getActivity(), getAppContext() );
      break;
    case 2:
      child = new CloudLongTermSectionView( getActivity(), getAppContext() );
      break;
    case 3:
      child = new ExtLongTermSectionView( getActivity(), getAppContext() );
      break;

    }
    return child;
  }

  /**
   * Returns the long-term series of the current place, or null when no data is loaded, so the
   * slider length and the time step follow that series.
   */
  protected IForecastData getForecastData()
  {
    IForecastData lngtermData = null;
    ForecastData fc = getAppContext().getAppState().getCurrentPlaceForecastData();

    if( fc != null )
    {
      lngtermData = fc.getForecastData( TermType.longTerm );
    }
    return lngtermData;

  }

  /**
   * Always false, so updateTime never swaps in the just-now label, and the nowIndex taken from the
   * short-term data is never consulted.
   */
  @Override
  protected boolean isNow()
  {
    return false;
  }

  @Override
  public int getLayout()
  {
    return R.layout.top_detailed_longterm_forecast;
  }

  @Override
  protected int getViewId()
  {
    // Uses the same view id as the detailed screen.
    return R.id.ni_detailed_fc;
  }

}
