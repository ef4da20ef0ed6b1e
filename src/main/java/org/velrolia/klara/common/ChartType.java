/*
 * Lists the chart kinds. Each constant holds its full-size and small layouts, a dark and a light
 * widget layout, and a tab drawable.
 */
package org.velrolia.klara.common;

import androidx.annotation.Keep;

import org.velrolia.klara.R;
import org.velrolia.klara.appwidget.WidgetStyle;

@Keep
public enum ChartType {

  TEMP(R.layout.chart_temperature, R.layout.small_chart_temperature,
          R.layout.klara_widget_chart_temp, R.layout.klara_widget_chart_temp_light, R.drawable.tab_temp),
  WIND(R.layout.chart_wind, R.layout.small_chart_wind,
          R.layout.klara_widget_chart_wind, R.layout.klara_widget_chart_wind_light, R.drawable.tab_wind),
  CLOUD(R.layout.chart_clouds, R.layout.small_chart_clouds,
          R.layout.klara_widget_chart_cloud, R.layout.klara_widget_chart_cloud_light, R.drawable.tab_cloud),
  EXT(R.layout.chart_pressure_humidity, R.layout.small_chart_pressure_humidity,
          R.layout.klara_widget_chart_ext, R.layout.klara_widget_chart_ext_light, R.drawable.tab_ext);

  private int layout;
  private int smallLayout;
  private int widgetLayoutDark;
  private int widgetLayoutLight;
  private int drawableRes;

  ChartType(int layout, int smallLayout, int widgetLayoutDark, int widgetLayoutLight, int drawableRes) {
    this.layout = layout;
    this.smallLayout = smallLayout;
    this.widgetLayoutDark = widgetLayoutDark;
    this.widgetLayoutLight = widgetLayoutLight;
    this.drawableRes = drawableRes;
  }

  public int getDrawableRes() {
    return drawableRes;
  }

  public int getLayout() {
    return layout;
  }

  public int getSmallLayout() {
    return smallLayout;
  }

  /**
   * Only WidgetStyle.light selects the light layout; every other style gets the dark one.
   */
  public int getWidgetLayout(WidgetStyle style) {
    return style == WidgetStyle.light ? widgetLayoutLight : widgetLayoutDark;
  }

  public int getWidgetLayoutDark() {
    return widgetLayoutDark;
  }

  public int getWidgetLayoutLight() {
    return widgetLayoutLight;
  }
}
