package org.velrolia.klara.topviews;

public final class SectionPagerAdapter extends androidx.viewpager.widget.a {

    public final int sectionCount;
    public final DetailedForecastTopView view;

    public final int pagesPerSection = 20;

    public SectionPagerAdapter(DetailedForecastTopView view, int sectionCount) {
        this.view = view;
        this.sectionCount = sectionCount;
    }

    @Override
    public final int a() {
        // Twenty pages per section on each side; with 4 sections that is 160 pages, starting at
        // 80.
        return pagesPerSection * sectionCount * 2;
    }
}
