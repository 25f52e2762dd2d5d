/*
 * Runs restaurant and item search for the activity's search bar, showing recent searches, live
 * suggestions, or a tabbed pager of full results. Each keystroke schedules a suggestion request
 * 200 ms later, but only while a location is known. Submitting, tapping a history entry or
 * suggestion, or pressing the see-all button leads to performSearch. performSearch stores the
 * results in the shared SearchHelper, shows the full results layout and reloads the history a
 * second later. The listeners share the query text, the programmaticQuery flag and the handler
 * with its pending searchRunnable, and all of these must be set up in onCreateView before any
 * listener fires.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.adapter.SearchHistoryAdapter;
import com.alvero.adapter.SuggestionAdapter;
import com.alvero.adapter.TabPagerAdapter;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.SearchHelper;
import com.alvero.model.UserSearch;
import com.alvero.model.WTRApplication;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.model.searchModels.SearchRestaurant;
import com.alvero.model.searchModels.SearchResult;
import com.alvero.model.searchModels.SearchSuggestion;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.restaurantsapi.SearchRestaurantsCall;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Container for holding and managing both the restaurants and items search and controls.
 */
public class SearchFragment extends BaseFragment2 {

    private static final String TAG = SearchFragment.class.getSimpleName() + ".TAG";

    /**
     * Set from the activity's Application in onCreateView; its latitude and longitude are checked
     * before every suggestion fetch and full search.
     */
    WTRApplication app = null;

    /**
     * Shown while the history or full results load, and hidden again in each response and error
     * path of those requests.
     */
    View loadingContainer = null;

    // Views
    SearchView searchView;

    /**
     * Made visible when a suggestion response arrives, and hidden when the text is cleared.
     */
    NestedScrollView suggestionsLayout;

    /**
     * Its text is the all_results_message string formatted with the typed text; a click runs
     * performSearch.
     */
    TextView seeAllButton;

    /**
     * Made visible only after a full search response with a body; the cancel button, empty text
     * and search view focus all hide it.
     */
    LinearLayout fullSearchLayout;

    /**
     * After loadRecentSearches finishes with a body or finds no user, exactly one of these two is
     * visible.
     */
    private LinearLayout noRecentSearchesLayout, recentSearchesLayout;

    private TabPagerAdapter pagerAdapter;

    private TextView restaurantsHeader, noResultsTitle;

    /**
     * Its adapter starts empty and gets its searches list replaced on each non-empty history
     * response.
     */
    private RecyclerView historyRecyclerView = null;
    private SearchHistoryAdapter recentSearchesAdapter = null;

    private RecyclerView suggestionsRecyclerView = null;
    /**
     * Its suggestions list is replaced by each suggestion response and reset to an empty list when
     * the user clears the text.
     */
    SuggestionAdapter suggestionsAdapter = null;

    /**
     * performSearch declares its own local of the same name, also taken from getInstance, and
     * stores the results through that local.
     */
    SearchHelper searchHelper = SearchHelper.getInstance();


    private List<UserSearch> recentSearches = new ArrayList<>();

    /**
     * Page 1 is selected for "item" suggestions and for results with items but no restaurants;
     * other suggestion types select page 0.
     */
    ViewPager pager;

    /**
     * Created in onCreateView. searchRunnable holds the pending suggestion fetch so that a newer
     * keystroke, submit, focus gain or cleared text can remove it before it runs.
     */
    Handler handler;
    Runnable searchRunnable;

    // The suggestion request that was last sent, so it can be dropped when a search is submitted
    Subscription suggestionSubscription;

    // Latest text entered in the search view
    String query = "";

    // Set while the query is filled in programmatically, so the text change listener doesn't fetch suggestions for it
    boolean programmaticQuery = false;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search;
    }

    /**
     * Left empty: this fragment starts and observes its requests directly in the query listener,
     * loadRecentSearches and performSearch.
     */
    @Override
    protected void subscribeForNetworkRequests() {

    }

    @Override
    protected void unsubscribeFromNetworkRequests() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tells the host that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(getLayoutResId(), container, false);

        if (isAdded()) {
            // The cancel button and search view belong to the activity's layout, so they are
            // looked up on the activity rather than on this fragment's view.
            TextView cancelButton = (TextView) getActivity().findViewById(R.id.cancel_button);
            searchView = (SearchView) getActivity().findViewById(R.id.search_view);

            // Cancel only leaves search mode: it clears focus, hides the full results and the
            // keyboard, and keeps the typed text and suggestions.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    searchView.clearFocus();
                    fullSearchLayout.setVisibility(View.GONE);
                    if (isAdded()) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                }
            });

            // Show the cancel button only while the keyboard is visible
            Activity activity = getActivity();
            KeyboardVisibilityEventListener keyboardListener = new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean keyboardIsVisible) {
                    if (keyboardIsVisible) {
                        cancelButton.setVisibility(TextView.VISIBLE);
                    } else {
                        cancelButton.setVisibility(TextView.GONE);
                    }
                }
            };
            // The listener stays registered for the activity passed here.
            KeyboardVisibilityEvent.setEventListener(activity, keyboardListener);

            // Restyles the SearchView's inner text field, found by the appcompat id
            // search_src_text.
            EditText searchText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            if (isAdded()) {
                searchText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.search_text));
                searchText.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_medium_text));
                searchText.setBackground(null);
            }
            searchText.setPadding(0, 0, 0, 0);

            // Hiding the magnifying glass hint icon
            try {
                // Get the icon from the search view class
                Field searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
                // The hint icon field is private, so reflection needs access granted. Any failure,
                // such as a missing field or a null drawable, is caught and printed, and the icon
                // then stays visible.
                searchField.setAccessible(true);
                Drawable searchIcon = (Drawable) searchField.get(searchView);
                // A fully transparent drawable with zero bounds takes no visible space.
                searchIcon.setAlpha(0);
                searchIcon.setBounds(0, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Expanding by default
            searchView.onActionViewExpanded();

            // Handles both typed and programmatic text. Changes made through setQuery also pass
            // through onQueryTextChange, which is why programmaticQuery exists.
            SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String _searchBlob) {
                    // Cancels a pending or in-flight suggestion fetch so its results cannot show
                    // over the full results after submitting.
                    handler.removeCallbacks(searchRunnable);
                    if (suggestionSubscription != null) {
                        suggestionSubscription.unsubscribe();
                    }

                    String keywords = "";
                    // Splits on single spaces and strips all non-alphanumerics. For example, "
                    // pizza!! " gives "&keywords[]=pizza", while "!!!" gives an empty string and
                    // the invalid input toast. The built string only decides whether to search;
                    // performSearch sends the query field.
                    for (String searchWord : _searchBlob.split(" ")) {
                        String cleanSearchWord = searchWord.replaceAll("[^A-Za-z0-9]", "");
                        if (cleanSearchWord.length() != 0)
                            keywords += "&keywords[]=" + cleanSearchWord;
                    }
                    if (!keywords.equals("")) {
                        searchView.clearFocus();
                        if (isAdded()) {
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        }
                        performSearch();
                        // Returning false lets the SearchView run its default submit handling. The
                        // invalid input paths return true, which marks the submit as handled.
                        return false;
                    } else {
                        // When detached, no toast is shown and the method falls through to return
                        // true.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Invalid Search Input", Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(final String _newText) {
                    // Updated on every change, including setQuery from a history or suggestion
                    // tap, so performSearch always reads the text now in the box.
                    query = _newText;
                    if (_newText.length() == 0) {
                        suggestionsLayout.setVisibility(View.GONE);
                        fullSearchLayout.setVisibility(View.GONE);
                    }

                    if (_newText.length() > 0 && !programmaticQuery) {
                        // A latitude or longitude equal to -Double.MAX_VALUE is treated as no
                        // known location, and the toast below is shown instead of fetching.
                        if (Double.compare(app.getLatitude(), -Double.MAX_VALUE) != 0 && Double.compare(app.getLongitude(), -Double.MAX_VALUE) != 0) {

                            // Debounces fetches. Each keystroke removes the previous pending
                            // runnable and posts a new one, so typing "p", "pi", "piz" within 200
                            // ms fetches suggestions only for "piz".
                            handler.removeCallbacks(searchRunnable);

                            searchRunnable = new Runnable() {
                                @Override
                                public void run() {

                                    //Search with the current location
                                    Float lat = (float) app.getLatitude();
                                    Float lng = (float) app.getLongitude();
                                    int distance = WTRApplication.SEARCH_DISTANCE;
                                    String keywords = _newText;
                                    RestaurantsService restaurantsService = RestaurantsService.getInstance();
                                    float latitude = lat;
                                    float longitude = lng;
                                    // With a cached credential the suggestions are requested
                                    // straight away with the bearer token; otherwise authenticate
                                    // runs first and SearchRestaurantsCall chains the request.
                                    // Work runs on a new thread and results arrive on the main
                                    // thread.
                                    restaurantsService.refreshCredential();
                                    // Without a cached token, request one before fetching the suggestions
                                    suggestionSubscription = (restaurantsService.credential != null
                                            ? restaurantsService.searchClient.getSuggestions(restaurantsService.bearerToken(), latitude, longitude, distance, keywords)
                                            : restaurantsService.authenticate().flatMap(new SearchRestaurantsCall(restaurantsService, latitude, longitude, distance, keywords)))
                                            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<List<SearchSuggestion>>>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                ErrorToaster.getInstance().showError(getActivity(), e);
                                            }
                                        }

                                        @Override
                                        public void onNext(Response<List<SearchSuggestion>> listResponse) {
                                            // The response can arrive after the fragment has been
                                            // detached, and getActivity is needed below for the
                                            // string resource.
                                            if (!isAdded()) {
                                                return;
                                            }

                                            List<SearchSuggestion> results = listResponse.body();

                                            suggestionsAdapter.suggestions = results;
                                            suggestionsAdapter.notifyDataSetChanged();
                                            suggestionsLayout.setVisibility(View.VISIBLE);
                                            fullSearchLayout.setVisibility(View.GONE);
                                            // _newText is the text captured when this runnable was
                                            // created, so the button names the text that was
                                            // fetched.
                                            String allResultsButton = String.format(getActivity().getResources().getString(R.string.all_results_message), _newText);
                                            seeAllButton.setText(allResultsButton);

                                        }
                                    });

                                }
                            };

                            handler.postDelayed(searchRunnable, 200);

                        } else {
                            // Shown on each keystroke while no location is known.
                            Toast.makeText(getActivity(), "Can not find current location to search with.", Toast.LENGTH_LONG).show();
                        }

                    } else if (!programmaticQuery) {
                        // Reached when the user empties the text. The pending fetch is dropped and
                        // the suggestions are reset so that stale entries do not reappear.
                        handler.removeCallbacks(searchRunnable);
                        suggestionsLayout.setVisibility(View.GONE);
                        fullSearchLayout.setVisibility(View.GONE);
                        suggestionsAdapter.suggestions = new ArrayList<>();
                        suggestionsAdapter.notifyDataSetChanged();
                    }

                    return false;
                }

            };

            searchView.setOnQueryTextListener(onQueryTextListener);

            // Gaining focus cancels a pending fetch and hides the full results, returning the
            // screen to history or suggestions while editing.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        handler.removeCallbacks(searchRunnable);
                        fullSearchLayout.setVisibility(View.GONE);
                    }
                }
            });

        }

        if (isAdded()) {
            // Assigned after the listeners above are registered; they read app, handler and
            // suggestionsAdapter only when they fire.
            app = (WTRApplication) getActivity().getApplication();

            // Created on the main thread here, so posted runnables run on the main looper.
            handler = new Handler();


            recentSearchesAdapter = new SearchHistoryAdapter(new ArrayList<UserSearch>());
            recentSearchesAdapter.listener = new SearchHistoryAdapter.OnSearchHistoryClickListener() {
                @Override
                public void onSearchSelected(UserSearch userSearch) {
                    // Set before setQuery so onQueryTextChange skips the suggestion fetch for this
                    // text. Because submit is true, onQueryTextSubmit runs synchronously, and
                    // the flag is cleared again right after.
                    programmaticQuery = true;
                    // Example: tapping a history entry "tacos" sets the query to "tacos";
                    // onQueryTextChange stores it without fetching, and onQueryTextSubmit then
                    // searches.
                    searchView.setQuery(userSearch.getKeyword(), true);
                    programmaticQuery = false;

                }
            };

            suggestionsAdapter = new SuggestionAdapter(new ArrayList<SearchSuggestion>());
            suggestionsAdapter.listener = new SuggestionAdapter.SuggestionClickListener() {
                @Override
                public void onSuggestionSelected(SearchSuggestion suggestion) {
                    programmaticQuery = true;
                    // The tab is chosen before submitting: "item" selects page 1 and any other
                    // type selects page 0. performSearch may still move to page 1 when only items
                    // come back.
                    if (suggestion.getType().equals("item")) {
                        pager.setCurrentItem(1);
                    } else {
                        pager.setCurrentItem(0);
                    }
                    searchView.setQuery(suggestion.getSuggestion(), true);
                    programmaticQuery = false;

                }
            };

        }

        // These views come from this fragment's own layout. They must be found before
        // loadRecentSearches runs, because it touches them.
        loadingContainer = view.findViewById(R.id.recent_loading_container);
        noRecentSearchesLayout = (LinearLayout) view.findViewById(R.id.no_recent_searches_layout);
        recentSearchesLayout = (LinearLayout) view.findViewById(R.id.recent_searches_layout);
        suggestionsLayout = (NestedScrollView) view.findViewById(R.id.suggestions_layout);
        restaurantsHeader = (TextView) view.findViewById(R.id.restaurants_header);

        // Buttons
        seeAllButton = (TextView) view.findViewById(R.id.see_all_results_button);

        fullSearchLayout = (LinearLayout) view.findViewById(R.id.full_search_layout);

        // header
        noResultsTitle = (TextView) view.findViewById(R.id.no_results_title);

        historyRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_search_history_recyclerview);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyRecyclerView.setAdapter(recentSearchesAdapter);

        suggestionsRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_search_suggestions_recyclerview);
        // This layout manager reports that it cannot scroll vertically, so the list itself never
        // scrolls.
        suggestionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                // Block the recyclerview from scrolling on its own
                return false;
            }
        });

        suggestionsRecyclerView.setAdapter(suggestionsAdapter);

        // Runs only after the history adapter is attached and the loading and history layouts are
        // found. Passing true shows the spinner on first load.
        loadRecentSearches(true);

        seeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the search for the current query directly, without the keyword check done
                // on submit.
                performSearch();
            }
        });

        pager = (ViewPager) view.findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.search_tabs);

        // Registered with SearchHelper before the pager and tabs use it.
        pagerAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager(), getActivity());
        searchHelper.setSearchPagerAdapter(pagerAdapter);

        pager.setAdapter(pagerAdapter);

        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        // Builds the tabs from the pager adapter. The extra listener also moves the pager to any
        // selected tab.
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }

    /**
     * Loads the signed-in user's search history and shows either the list or the empty state.
     * showLoading is false for the background refresh after a search, so that refresh does not
     * show the spinner.
     */
    final void loadRecentSearches(final boolean showLoading) {
        SessionManager sessionManager = SessionManager.getInstance();
        User currentUser = sessionManager.currentUser;
        if (currentUser != null) {
            if (showLoading) {
                loadingContainer.setVisibility(View.VISIBLE);
            }
            RestaurantsService.getInstance().getSearchHistory(currentUser.getId())
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<List<UserSearch>>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    if (isAdded()) {
                        ErrorToaster.getInstance().showError(getActivity(), throwable);
                    }
                    // Hides the spinner even when detached, leaving both history layouts as they
                    // were.
                    loadingContainer.setVisibility(View.GONE);
                }

                @Override
                public void onNext(Response<List<UserSearch>> listResponse) {
                    loadingContainer.setVisibility(View.GONE);
                    // A response without a body returns after hiding the spinner and changes
                    // neither layout.
                    if (listResponse.body() == null) {
                        return;
                    }
                    recentSearches = listResponse.body();

                    // A non-empty list replaces the adapter's data; an empty one shows the
                    // no-recent-searches layout instead.
                    if (recentSearches.size() > 0) {
                        recentSearchesAdapter.searches = recentSearches;
                        recentSearchesAdapter.notifyDataSetChanged();
                        noRecentSearchesLayout.setVisibility(View.GONE);
                        recentSearchesLayout.setVisibility(View.VISIBLE);
                    } else {
                        noRecentSearchesLayout.setVisibility(View.VISIBLE);
                        recentSearchesLayout.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            // With no signed-in user, no request is made and the empty state shows.
            noRecentSearchesLayout.setVisibility(View.VISIBLE);
            recentSearchesLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes this fragment from the default EventBus each time it stops.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs a full search for the query field. When no location is known it returns silently, with
     * no spinner and no toast.
     */
    void performSearch() {
        if (Double.compare(app.getLatitude(), -Double.MAX_VALUE) != 0 && Double.compare(app.getLongitude(), -Double.MAX_VALUE) != 0) {
            Float lat = (float) app.getLatitude();
            Float lng = (float) app.getLongitude();

            int distance = WTRApplication.SEARCH_DISTANCE;

            String keywords = query;
            // The spinner is hidden again in every outcome: error, empty body and success.
            loadingContainer.setVisibility(View.VISIBLE);
            RestaurantsService.getInstance().searchResults(lat, lng, distance, keywords, 20, 0)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<SearchResult>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (isAdded()) {
                        ErrorToaster.getInstance().showError(getActivity(), e);
                    }
                    // programmaticQuery is cleared in each outcome, so the next typed text fetches
                    // suggestions again.
                    programmaticQuery = false;
                    loadingContainer.setVisibility(View.GONE);
                }

                @Override
                public void onNext(Response<SearchResult> searchResultResponse) {

                    SearchHelper searchHelper = SearchHelper.getInstance();

                    // Without a body, nothing is stored and the full results layout stays hidden.
                    if (searchResultResponse.body() == null) {
                        programmaticQuery = false;
                        loadingContainer.setVisibility(View.GONE);
                        return;
                    }
                    List<SearchItem> items = searchResultResponse.body().getItems();
                    List<SearchRestaurant> restaurants = searchResultResponse.body().getRestaurants();
                    // Reload the search history after 1 second so it includes this search
                    Runnable refrehsHistoryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            loadRecentSearches(false);
                        }
                    };

                    // The history reloads after 1000 ms without the spinner.
                    handler.postDelayed(refrehsHistoryRunnable, 1000);

                    AnalyticsSDKHelper analyticsSDKHelper = AnalyticsSDKHelper.getInstance(getActivity());
                    // Logs the query together with its restaurant and item counts.
                    analyticsSDKHelper.logSearch(query, restaurants.size(), items.size(), getActivity());


                    // The larger of the two result counts. For example, 20 restaurants and 7 items
                    // give 20.
                    int lastIndex = (restaurants.size() > items.size()) ? restaurants.size() : items.size();
                    // Keyword, index, items and restaurants are all stored together in the shared
                    // SearchHelper.
                    searchHelper.setKeyword(query);
                    searchHelper.setLastIndexGrabbed(lastIndex);
                    searchHelper.setItems(items);
                    searchHelper.setRestaurants(restaurants);


                    // If there are no restaurant results, open the item search results right away
                    if (restaurants.size() == 0 && items.size() > 0) {
                        pager.setCurrentItem(1);
                    }

                    // Focus is cleared and the keyboard hidden before the full results become
                    // visible.
                    searchView.clearFocus();
                    if (isAdded()) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                    programmaticQuery = false;
                    fullSearchLayout.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);

                }
            });

        }
    }
}
