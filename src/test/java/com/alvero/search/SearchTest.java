/*
 * Robolectric tests that drive the search screen against the stub server. openSearch launches the
 * app, sets a location on the application, clicks the restaurant list's search action and builds
 * SearchActivity from the intent that click records. Each test then types into the SearchView and
 * polls with waitFor until the server's replies reach the adapters: suggestions, the two result
 * fragments of the TabPagerAdapter, and the history. SessionManager and SearchHelper are
 * process-wide singletons, so state one test leaves there can be seen by the next unless it is
 * reset.
 */
package com.alvero.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.alvero.AppStart;
import com.alvero.R;
import com.alvero.activity.MenuActivity;
import com.alvero.activity.MenuItemActivity;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.activity.SearchActivity;
import com.alvero.adapter.SearchHistoryAdapter;
import com.alvero.adapter.SuggestionAdapter;
import com.alvero.adapter.TabPagerAdapter;
import com.alvero.model.SearchHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.model.searchModels.SearchRestaurant;
import com.alvero.model.searchModels.SearchSuggestion;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Searching from the restaurant list: suggestions, results in two tabs, history, opening a result, paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs once for the class; every request in these tests (users, suggestions, results, history)
     * goes to this server.
     */
    @BeforeClass public static void startServer() { StubServer.start(); }

    /**
     * SessionManager is a singleton, so the user signed in by the history test would otherwise
     * stay signed in for whichever test runs next.
     */
    @Before public void signOut() { SessionManager.getInstance().logout2(); }

    /** Opens the search screen from the restaurant list's search action, around the served restaurants. */
    private static SearchActivity openSearch() throws Exception {
        // The location is written to the application after launch but before SearchActivity
        // exists, so the search screen reads it when it is created; the "0.2 Mi" distance checked
        // later depends on these two values.
        Activity list = AppStart.launch();
        ((WTRApplication) list.getApplication()).setLatitude(30.45);
        ((WTRApplication) list.getApplication()).setLongitude(-91.15);
        // Under Robolectric the click only records the intent on the shadow;
        // getNextStartedActivity takes it, and setup() runs SearchActivity through create, start
        // and resume with that intent and its extras.
        shadowOf(list).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, search).setup().get();
    }

    /** Lets the main looper and its clock run until the condition holds (the app's requests run on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time so background threads can answer, then moves the
        // paused main looper 50 ms ahead so posted and delayed tasks run. 500 rounds allow about 5
        // s of real sleep and 25 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checks once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * setQuery with submit true fires the submit listener, which starts a full search; the
     * full-search layout turning visible marks the reply, and the pager's adapter holds the
     * restaurant and item fragments the tests read.
     */
    private static TabPagerAdapter search(SearchActivity activity, String keyword) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(keyword, true);
        waitFor(() -> activity.findViewById(R.id.full_search_layout).getVisibility() == View.VISIBLE);
        return (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    /**
     * submit false only changes the text, which is enough to fetch suggestions but does not start
     * a full search. Each suggestion becomes "text/type", so both fields are checked in one
     * comparison, and containsAll accepts any further suggestions the server returns.
     */
    @Test public void typingShowsSuggestionsFromTheServer() throws Exception {
        SearchActivity activity = openSearch();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("pizz", false);
        SuggestionAdapter adapter = (SuggestionAdapter) ((RecyclerView) activity.findViewById(R.id.fragment_search_suggestions_recyclerview)).getAdapter();
        waitFor(() -> adapter.getItemCount() > 0);
        List<String> suggestions = new ArrayList<>();
        for (SearchSuggestion suggestion : adapter.suggestions) {
            suggestions.add(suggestion.getSuggestion() + "/" + suggestion.getType());
        }
        // The collected list is the failure message, so a miss shows what actually came back.
        assertTrue(suggestions.toString(), suggestions.containsAll(Arrays.asList("Corner Pizza/restaurant", "Cheese Pizza/item")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.suggestions_layout).getVisibility());
        assertEquals("See all results for \"pizz\"", ((TextView) activity.findViewById(R.id.see_all_results_button)).getText().toString());
    }

    /**
     * The user is created and signed in by blocking on the Rx calls, and the login body is put
     * straight into SessionManager.currentUser, so the search runs as that user and is saved in
     * their history.
     */
    @Test public void aSearchShowsRestaurantAndItemTabsAndJoinsTheHistory() throws Exception {
        NewUser user = new NewUser();
        user.setEmail("searcher@example.com");
        user.setPassword("secret1");
        UsersApiClient.getInstance().createUser(user).toBlocking().first();
        UserLogin login = new UserLogin();
        login.setEmail("searcher@example.com");
        login.setPassword("secret1");
        SessionManager.getInstance().currentUser = SessionManager.getInstance().login(login).toBlocking().first().body();

        SearchActivity activity = openSearch();
        TabPagerAdapter tabs = search(activity, "pizza");
        // Tab 0 holds restaurants and tab 1 holds items; results are compared as exact ordered
        // lists.
        assertEquals("Restaurants", tabs.getPageTitle(0));
        assertEquals("Items", tabs.getPageTitle(1));
        List<String> restaurants = new ArrayList<>();
        for (SearchRestaurant restaurant : tabs.restaurantsFragment.restaurants) {
            restaurants.add(restaurant.getName());
        }
        List<String> items = new ArrayList<>();
        for (SearchItem item : tabs.itemsFragment.items) {
            items.add(item.getName());
        }
        assertEquals(Arrays.asList("Corner Pizza"), restaurants);
        assertEquals(Arrays.asList("Cheese Pizza", "Veggie Pizza"), items);

        // The history is reloaded a second after the search.
        SearchHistoryAdapter history = (SearchHistoryAdapter) ((RecyclerView) activity.findViewById(R.id.fragment_search_history_recyclerview)).getAdapter();
        // waitFor moves the looper clock forward, so the delayed reload runs without a real second
        // passing.
        waitFor(() -> history.getItemCount() > 0);
        assertEquals("pizza", history.searches.get(0).getKeyword());
    }

    /**
     * Uses the same query as the history test, so the second item row is the second entry of that
     * item list.
     */
    @Test public void tappingAResultOpensItsRestaurantOrItsMenu() throws Exception {
        SearchActivity activity = openSearch();
        TabPagerAdapter tabs = search(activity, "pizza");

        View row = tabs.restaurantsFragment.resultsRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        // The distance label is computed from the location openSearch set and the restaurant's
        // position on the server.
        assertEquals("0.2 Mi", ((TextView) row.findViewById(R.id.list_restaurant_distance)).getText().toString());
        row.performClick();
        // Peeking leaves the intent in the queue, so the getNextStartedActivity call after it
        // still receives it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restaurant = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestaurantInfoActivity.class.getName(), restaurant.getComponent().getClassName());
        // The restaurant's id comes from the stub server's data.
        assertEquals(101L, restaurant.getLongExtra("restaurant_id", 0));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling after the page switch runs the pending work that lets the items fragment's row
        // views exist before one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.itemsFragment.resultsRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The menu and the item on top of it are started together.
        Map<String, Intent> started = new HashMap<>();
        // Empties the queue of started intents, keyed by class name; two intents for the same
        // class would keep only the later one.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        // Exactly these two screens are started, no more and no fewer.
        assertEquals(new HashSet<>(Arrays.asList(MenuActivity.class.getName(), MenuItemActivity.class.getName())), started.keySet());
        long itemId = tabs.itemsFragment.items.get(1).getMeta().getId();
        // The item screen must receive the id carried in the tapped result's meta.
        assertEquals(itemId, started.get(MenuItemActivity.class.getName()).getLongExtra("menu_item_id", 0));
    }

    /**
     * "?!" has neither a letter nor a digit. The test only idles the looper, so the refusal has to
     * arrive without waiting for any server reply.
     */
    @Test public void aKeywordWithoutLettersOrDigitsIsRefused() throws Exception {
        SearchActivity activity = openSearch();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("?!", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Search Input", ShadowToast.getTextOfLatestToast());
        // The full-search layout staying GONE shows that no results were displayed.
        assertEquals(View.GONE, activity.findViewById(R.id.full_search_layout).getVisibility());
    }

    /**
     * A one-letter keyword matches many rows. The offset for the next page is the larger of the
     * two list sizes: with 7 restaurants and 12 items the next request starts at 12.
     */
    @Test public void pagingAsksFromTheLargerOfTheTwoResultCounts() throws Exception {
        SearchActivity activity = openSearch();
        TabPagerAdapter tabs = search(activity, "a");
        int restaurants = tabs.restaurantsFragment.restaurants.size();
        int items = tabs.itemsFragment.items.size();
        assertEquals(Math.max(restaurants, items), SearchHelper.getInstance().getLastIndexGrabbed().intValue());

        // Nothing lies past that offset: no row is repeated and paging stops.
        tabs.itemsFragment.adapter.loadMoreListener.refresh();
        waitFor(() -> !tabs.itemsFragment.hasMore);
        assertEquals(restaurants, tabs.restaurantsFragment.restaurants.size());
        assertEquals(items, tabs.itemsFragment.items.size());
    }
}
