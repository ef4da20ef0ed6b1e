/*
 * Keeps the tab strip in step with the pager. When a page is selected, its position modulo the tab
 * count picks the tab, which is selected if it isn't already.
 */
package org.velrolia.klara.topviews;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class TabSyncPageListener implements ViewPager.OnPageChangeListener {

    public final DetailedForecastTopView view;
    public final TabLayout tabLayout;

    public TabSyncPageListener(DetailedForecastTopView view, TabLayout tabLayout) {
        this.view = view;
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        // For example, page 81 with 4 tabs selects tab 1.
        int index = position % view.tabCount;
        if (tabLayout.getSelectedTabPosition() != index) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            TabLayout parent = tab.parent;
            // A tab with no parent layout cannot be selected, so this throws instead.
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(tab, true);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
