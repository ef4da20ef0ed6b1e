package com.google.android.material.tabs;

import org.velrolia.klara.topviews.DetailedForecastTopView;

/**
 * Tab selection listener; kind picks the behaviour, target holds the object it acts on.
 */
public final class j implements TabLayout.OnTabSelectedListener {
    public final Object target;
    public final int kind;

    public j(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (kind) {
            default:
                // kind 1: a tap on a forecast tab shows its section within the current block of
                // pages.
                ((DetailedForecastTopView) target).setViewPagerTab(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
