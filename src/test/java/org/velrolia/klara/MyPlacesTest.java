package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.velrolia.klara.PlaceSearchTest.place;
import static org.velrolia.klara.PlaceSearchTest.settle;
import static org.velrolia.klara.PlaceSearchTest.start;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.LoadPlacesTask;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.topviews.DetailedForecastTopView;
import org.velrolia.klara.topviews.MyPlacesView;
import org.velrolia.klara.topviews.PlaceSwipeCallback;
import org.velrolia.klara.topviews.PlaceViewHolder;
import org.velrolia.klara.view.WindChartView;

/** My Places: the drawer's list of favourite places, each a card with a small forecast chart. */
@RunWith(AppTestRunner.class)
public class MyPlacesTest {

    @Test
    public void placesAddedFromTheirForecastScreensAreListedWithTheirChartsAndOpen() throws Exception {
        MainActivity main = startWithMyPlaces();
        MyPlacesView view = (MyPlacesView) main.currentTopView;
        List<PlaceViewHolder> cards = cards(view);
        assertEquals(List.of("Rome", "Oslo"), names(cards));
        for (PlaceViewHolder card : cards) {
            assertEquals(View.VISIBLE, card.chartView.getVisibility());
            assertNotNull(card.chartView.data.forecastData);
            assertSame(ForecastCache.getInstance().getForecast(card.place.id), card.chartView.data.forecastData);
        }

        cards.get(1).itemView.findViewById(R.id.mpl_card_view).performClick();
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.default_anim_delay), TimeUnit.MILLISECONDS);
        settle();
        assertTrue(main.currentTopView instanceof DetailedForecastTopView);
        assertEquals("Oslo", AppContext.getInstance().state.getSelectedPlace().name);
    }

    @Test
    public void chartTypeRefreshAndRemovalReachEveryCardAndTheDatabase() throws Exception {
        MainActivity main = startWithMyPlaces();
        MyPlacesView view = (MyPlacesView) main.currentTopView;

        view.toolbar.getMenu().performIdentifierAction(R.id.menu_chart_type_wind, 0);
        for (PlaceViewHolder card : cards(view)) {
            assertTrue(card.chartView instanceof WindChartView);
        }

        // The main screen shows a place that is not among My Places; refreshing the cards leaves it there.
        PlaceTO tromso = place("Tromso", 69.65, 18.96);
        AppContext.getInstance().savePlace(tromso);
        main.selectPlace(tromso);
        settle();
        List<Object> before = new ArrayList<>();
        for (PlaceViewHolder card : cards(view)) {
            before.add(card.chartView.data.forecastData);
        }
        view.toolbar.getMenu().performIdentifierAction(R.id.refresh_my_places, 0);
        for (int i = 0; i < 300 && !PlaceDetailRepository.getInstance().subscriptions.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<PlaceViewHolder> cards = cards(view);
        for (int i = 0; i < cards.size(); i++) {
            assertNotSame(before.get(i), cards.get(i).chartView.data.forecastData);
        }
        assertEquals("Tromso", AppContext.getInstance().state.getSelectedPlace().name);

        // Offline, refresh all only tells so.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        view.toolbar.getMenu().performIdentifierAction(R.id.refresh_my_places, 0);
        assertTrue(PlaceDetailRepository.getInstance().subscriptions.isEmpty());
        assertNotNull(ShadowToast.getLatestToast());

        new PlaceSwipeCallback(view).onSwiped(cards.get(0), ItemTouchHelper.START);
        assertEquals(List.of("Oslo"), names(cards(view)));
        // What the next start of the app loads.
        assertEquals(List.of("Oslo"), names((List<PlaceTO>) AppContext.getInstance().repository.execute(new LoadPlacesTask(0))));

        // Back closes the drawer and the tips that the first forecast brought, then leaves My Places.
        main.drawerLayout.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.currentTopView instanceof DetailedForecastTopView);
        assertEquals("Tromso", ((TextView) main.currentTopView.findViewById(R.id.title_main)).getText().toString());
    }

    @Test
    public void placeChosenFromMyPlacesSearchIsAddedAndSaved() throws Exception {
        MainActivity main = start();
        openMyPlaces(main);
        NewLocationActivity search = PlaceSearchTest.openSearch(main, R.id.add_item);
        PlaceSearchTest.type(search, "den");
        PlaceSearchTest.await(search, "Denver", search.getString(R.string.forceSearchAbroad));
        PlaceSearchTest.click(search, 0);
        PlaceSearchTest.choose(main, search);
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.default_anim_delay), TimeUnit.MILLISECONDS);
        for (int i = 0; i < 300 && !PlaceDetailRepository.getInstance().subscriptions.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        List<PlaceViewHolder> cards = cards((MyPlacesView) main.currentTopView);
        assertEquals(List.of("Denver"), names(cards));
        assertEquals(View.VISIBLE, cards.get(0).chartView.getVisibility());
        List<PlaceTO> saved = (List<PlaceTO>) AppContext.getInstance().repository.execute(new LoadPlacesTask(0));
        assertEquals(List.of("Denver"), names(saved));
        assertEquals("America/Denver", saved.get(0).timeZone);
    }

    /** Starts with Oslo, adds it to My Places from its forecast screen, then Rome the same way; opens My Places. */
    private static MainActivity startWithMyPlaces() throws InterruptedException {
        PlaceTO oslo = place("Oslo", 59.91, 10.75);
        PlaceTO rome = place("Rome", 41.90, 12.50);
        AppContext.getInstance().savePlace(oslo);
        AppContext.getInstance().savePlace(rome);
        AppContext.getInstance().state.setSelectedPlace(oslo);
        MainActivity main = start();
        main.currentTopView.toolbar.getMenu().performIdentifierAction(R.id.toolbar_addToMyPlaces, 0);
        main.selectPlace(rome);
        settle();
        main.currentTopView.toolbar.getMenu().performIdentifierAction(R.id.toolbar_addToMyPlaces, 0);
        openMyPlaces(main);
        return main;
    }

    /** Opens the drawer, clicks My Places and reports the drawer closed (its animation needs frames). */
    private static void openMyPlaces(MainActivity main) {
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.ni_my_places).performClick();
        ShadowLooper.idleMainLooper();
        main.onDrawerClosed(main.findViewById(R.id.drawerMenu));
        ShadowLooper.idleMainLooper();
    }

    private static List<PlaceViewHolder> cards(MyPlacesView view) {
        RecyclerView list = view.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<PlaceViewHolder> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            cards.add((PlaceViewHolder) list.findViewHolderForAdapterPosition(i));
        }
        return cards;
    }

    private static List<String> names(List<?> placesOrCards) {
        List<String> names = new ArrayList<>();
        for (Object o : placesOrCards) {
            names.add(o instanceof PlaceViewHolder ? ((PlaceViewHolder) o).place.name : ((PlaceTO) o).name);
        }
        return names;
    }
}
