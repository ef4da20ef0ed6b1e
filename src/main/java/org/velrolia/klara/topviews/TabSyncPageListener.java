package org.velrolia.klara.topviews;

import com.google.android.material.tabs.TabLayout;

public final class TabSyncPageListener implements androidx.viewpager.widget.e {

    public final DetailedForecastTopView view;
    public final TabLayout tabLayout;

    public TabSyncPageListener(DetailedForecastTopView view, TabLayout tabLayout) {
        this.view = view;
        this.tabLayout = tabLayout;
    }

    @Override
    public final void a(int state) {

    }

    @Override
    public final void b(int position) {
        // Pages repeat every tabCount, so page 42 with 4 tabs selects tab 2.
        int index = position % view.tabCount;
        if (tabLayout.getSelectedTabPosition() != index) {
            com.google.android.material.tabs.f tab = tabLayout.f(index);
            TabLayout parent = tab.c;
            // Selection works only on an attached tab; a detached one throws instead of failing
            // silently.
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.i(tab, true);
        }
    }

    @Override
    public final void c(int position, float positionOffset) {

    }
}
