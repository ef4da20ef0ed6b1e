/*
 * Feeds the detailed screen's pager with chart section pages that repeat in a cycle. Each page is
 * built fresh by the host view's createSection and reports updates back to that view.
 */
package org.velrolia.klara.topviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.velrolia.klara.sectionviews.SectionView;

public final class SectionPagerAdapter extends PagerAdapter {

    public final int sectionCount;
    public final DetailedForecastTopView view;

    /**
     * The count is twice this many pages per section, so a start in the centre still leaves twenty
     * cycles on each side.
     */
    public final int pagesPerSection = 20;

    public SectionPagerAdapter(DetailedForecastTopView view, int sectionCount) {
        this.view = view;
        this.sectionCount = sectionCount;
    }

    @Override
    public final int getCount() {
        return pagesPerSection * sectionCount * 2;
    }

    @Override
    public final boolean isViewFromObject(View pageView, Object item) {
        // Each page object is the section view itself, as instantiateItem returns it.
        return pageView == item;
    }

    @Override
    public final int getItemPosition(Object item) {
        // Every notifyDataSetChanged rebuilds the pages, so their charts take the new data.
        return POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Pages repeat the sections, so page 83 with 4 sections is section 3.
        SectionView section = view.createSection(position % sectionCount);
        section.setUpdateListener(view);
        container.addView(section, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return section;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object item) {
        // Removes the page from the container; a later visit to that position builds a new
        // section.
        container.removeView((View) item);
    }
}
