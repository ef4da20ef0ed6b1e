/*
 * Reacts to two pager events of the detailed forecast screen. The curtain alpha depends only on
 * the scroll offset, and the tip check reads and sets a flag in the shared app state.
 */
package org.velrolia.klara.topviews;

import androidx.viewpager.widget.ViewPager;

import org.velrolia.klara.MainActivity;
import org.velrolia.klara.TipManager;
import org.velrolia.klara.common.AppContext;

/**
 * Fades the curtains while the pager scrolls and shows the wind tips once.
 */
public final class TopPageScrollListener implements ViewPager.OnPageChangeListener {

    public final DetailedForecastTopView view;

    public TopPageScrollListener(DetailedForecastTopView view) {
        this.view = view;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        MainActivity mainActivity = view.mainActivity;
        // Position modulo a fixed 4 is 1 on the second section, which createSection makes the wind
        // chart.
        if (mainActivity != null && position % 4 == 1) {
            // The flag is set before the tip opens, and no tip starts while another tip controller
            // exists.
            if (!AppContext.getInstance().state.tipsSeenWind && mainActivity.tipsController == null) {
                AppContext.getInstance().state.tipsSeenWind = true;
                mainActivity.tipsController = new TipManager(mainActivity, 1);
                mainActivity.tipsController.show();
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Alpha is 1 at offset 0, falls to 0 by offset 1/6 and stays 0 until 5/6. At offset 0.1 it
        // is 1 - 0.6 = 0.4; at 0.5 the raw value -2 is clamped to 0.
        float alpha = (1f - Math.abs(.5f - positionOffset) * 2) * 3f;
        alpha = 1f - alpha;

        if (alpha < 0)
            alpha = 0;

        view.upperCurtain.setCurtainAlpha(alpha);
        view.lowerCurtain.setCurtainAlpha(alpha);
    }
}
