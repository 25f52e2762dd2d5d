/*
 * Shows the restaurants of one collection in a two-column grid whose first cell spans the full
 * width, and filters them by search text. newInstance puts the collection id and a showHeart flag
 * into the arguments. onCreate resolves the id through CollectionsHelper, looking at the user's
 * own collections first and then at the shared collection. onCreateView fills the adapter from
 * WTRRestaurant's list filtered by searchQuery, asks WTRJSONResponseParser to parse the
 * collection, and refreshes the list when parsing completes. The options-menu search box rewrites
 * searchQuery and refills the adapter on every change, the edit action opens
 * CollectionEditActivity, and onResume reloads the collection by id.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.makeramen.roundedimageview.RoundedImageView;
import com.alvero.R;
import com.alvero.activity.CollectionActivity;
import com.alvero.activity.CollectionEditActivity;
import com.alvero.adapter.RestaurantAdapter;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.WTRJSONResponseParser;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class CollectionFragment extends BaseFragment2 {
    public static final String TAG = CollectionFragment.class.getSimpleName() + ".TAG";
    LinearLayout addToFavoritesLayout;
    TextView addToCollectionTextView;
    /**
     * Stays null when the arguments have no id key. When the id is given but resolves to nothing,
     * the host activity is finished.
     */
    private Collection collection;
    GestureDetector gestureDetector;
    LinearLayout favoritesLayout;
    RoundedImageView favoriteRestaurantImage;
    FrameLayout loadingView;
    LinearLayout noRestaurantsLayout;
    LinearLayout removeFromFavoritesLayout;
    TextView removedFromCollectionTextView;
    /**
     * Built only in onCreateView while the fragment is added. The search listener, the parse
     * callback and onResume all dereference it, so they rely on that build having happened.
     */
    RestaurantAdapter restaurantAdapter = null;
    private LinearLayout restaurantsFoundLayout;
    private TextView searchNoResultsTextView;
    /**
     * Starts empty and holds the lower-cased search text. It is passed to every searchRestaurants
     * call, so a refresh keeps the current filter.
     */
    String searchQuery = "";
    /**
     * Read from the arguments with a default of true when the key is missing. If the id key itself
     * is absent, onCreate never reads it and the field keeps Java's default of false. It chooses
     * the menu and is passed to the adapter.
     */
    private boolean showHeart;

    /**
     * The id is stored under the same key that onCreate reads and that onOptionsItemSelected
     * passes on to CollectionEditActivity.
     */
    public static CollectionFragment newInstance(String collectionId, boolean showHeart) {
        CollectionFragment collectionFragment = new CollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.alvero.fragments.collection_fragment_collectionid", collectionId);
        bundle.putBoolean("com.alvero.fragments.collection_fragment_show_heart", showHeart);
        collectionFragment.setArguments(bundle);
        return collectionFragment;
    }

    @Override // android.support.v4.app.Fragment, com.alvero.fragment.BaseFragment2
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // Without arguments or without the id key, nothing here runs: collection stays null and
        // the activity is not finished.
        if (arguments != null && arguments.containsKey("com.alvero.fragments.collection_fragment_collectionid")) {
            String string = arguments.getString("com.alvero.fragments.collection_fragment_collectionid");
            this.showHeart = arguments.getBoolean("com.alvero.fragments.collection_fragment_show_heart", true);
            CollectionsHelper collectionsHelper = CollectionsHelper.getInstance();
            // The shared collection is chosen only when all three hold: the id is not among
            // CollectionsHelper's own collections, a shared collection exists, and its id equals
            // the requested one. Otherwise the own-collection lookup is used, and it may be null.
            // Example: the id is unknown and the shared collection has the same id, so the shared
            // one is used; if the shared collection's id differs, the result is null.
            if (collectionsHelper.getCollectionFromId(string) != null || collectionsHelper.getSharedCollection() == null || !collectionsHelper.getSharedCollection().getCollectionInfo().getId().equals(string)) {
                this.collection = collectionsHelper.getCollectionFromId(string);
            } else {
                this.collection = collectionsHelper.getSharedCollection();
            }
            if (this.collection == null) {
                // No collection matched the id, so the host activity is closed.
                getActivity().finish();
            }
        }
    }

    @Override // com.alvero.fragment.BaseFragment2
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(getLayoutResId(), viewGroup, false);
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        this.loadingView = (FrameLayout) inflate.findViewById(R.id.fragment_collection_loadingView);
        this.noRestaurantsLayout = (LinearLayout) inflate.findViewById(R.id.fragment_collection_no_restaurants_layout);
        ((Button) inflate.findViewById(R.id.fragment_collection_no_restaurants_button)).setOnClickListener(new RestaurantListClickListener(this));
        this.searchNoResultsTextView = (TextView) inflate.findViewById(R.id.fragment_collection_search_no_results);
        this.restaurantsFoundLayout = (LinearLayout) inflate.findViewById(R.id.fragment_collection_restaurants_found_layout);
        // When the fragment is not added, the adapter stays null and the RecyclerView below
        // receives a null adapter.
        if (isAdded()) {
            this.restaurantAdapter = new RestaurantAdapter(WTRRestaurant.searchRestaurants(true, this.searchQuery), this.collection, this.showHeart);
            this.restaurantAdapter.itemClickListener = new RestaurantWeekClickListener(this);
            this.restaurantAdapter.favoriteListener = new CollectionSelectionListener(this);
        }
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.fragment_collection_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // The first item spans both columns
            public final int getSpanSize(int i) {
                // With five items the rows are item 0 alone, then items 1 and 2, then items 3 and
                // 4.
                if (i == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(this.restaurantAdapter);
        // Parsing starts only when there is a collection with restaurant digests. Otherwise the
        // loading view is hidden at once and the adapter keeps its initial list.
        if (!(this.collection == null || this.collection.getRestaurantDigests() == null)) {
            WTRJSONResponseParser.getSharedInstance().parseCollection(this.collection, new WTRAPIv2Service.CompletionHandler() {

                @Override // com.alvero.service.WTRAPIv2Service.CompletionHandler
                public final void apiRequestCompleted(int i, Map<Class<?>, Object> map) {
                    // WTRRestaurant keeps a shared list; any restaurants in it refresh the adapter
                    // with the current query and hide the loading view and the
                    // empty layout.
                    if (WTRRestaurant.getRestaurants().size() > 0) {
                        CollectionFragment.this.restaurantAdapter.updateRestaurants(WTRRestaurant.searchRestaurants(true, CollectionFragment.this.searchQuery));
                        CollectionFragment.this.loadingView.setVisibility(View.INVISIBLE);
                        CollectionFragment.this.noRestaurantsLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Empty result: the shared restaurant list is cleared and the adapter gets a
                    // fresh list holding exactly one blank WTRRestaurant, which sits in the
                    // full-width position 0. The no-restaurants layout is shown.
                    RestaurantAdapter restaurantAdapter = CollectionFragment.this.restaurantAdapter;
                    WTRRestaurant.getRestaurants().clear();
                    restaurantAdapter.restaurants = new ArrayList();
                    restaurantAdapter.restaurants.add(0, new WTRRestaurant());
                    restaurantAdapter.notifyDataSetChanged();
                    CollectionFragment.this.loadingView.setVisibility(View.INVISIBLE);
                    CollectionFragment.this.noRestaurantsLayout.setVisibility(View.VISIBLE);
                }

                @Override // com.alvero.service.WTRAPIv2Service.CompletionHandler
                public final void apiRequestFailed(int i, String str) {
                    // Failure is only logged, so the loading view stays visible.
                    Log.e("failure", "failed to store collection");
                }
            });
        } else {
            this.loadingView.setVisibility(View.INVISIBLE);
        }
        // These views are looked up in the host activity's layout, not in the inflated one. The
        // activity must already contain these ids, or favoritesLayout is null and the
        // setOnTouchListener call below throws a NullPointerException.
        this.favoritesLayout = (LinearLayout) getActivity().findViewById(R.id.favorites_layout);
        this.addToFavoritesLayout = (LinearLayout) getActivity().findViewById(R.id.add_to_favorites_layout);
        this.removeFromFavoritesLayout = (LinearLayout) getActivity().findViewById(R.id.remove_from_favorites_layout);
        this.favoriteRestaurantImage = (RoundedImageView) getActivity().findViewById(R.id.favorite_restaurant_image);
        this.addToCollectionTextView = (TextView) getActivity().findViewById(R.id.add_to_collection_textview);
        this.removedFromCollectionTextView = (TextView) getActivity().findViewById(R.id.removed_from_collection_textview);
        this.gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

            // Returning true from onDown lets GestureDetector go on to report scrolls and flings
            // for the gesture.
            public final boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            public final void onLongPress(MotionEvent motionEvent) {
            }

            public final void onShowPress(MotionEvent motionEvent) {
            }

            public final boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
                Log.e("on Scroll", "on Scroll");
                return true;
            }

            public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
                Log.e("onFling", "onFling");
                // Only an upward fling collapses the banner, shrinking it to height 0 over 50 ms.
                // Example: a fling from y 300 to y 120 collapses it; a fling from 120 to 300 does
                // nothing. Both cases return true.
                if (motionEvent.getY() <= motionEvent2.getY()) {
                    return true;
                }
                AdditiveAnimator.animate(CollectionFragment.this.favoritesLayout).setDuration(50L).height(0).start();
                return true;
            }
        });
        this.favoritesLayout.setOnTouchListener(new View.OnTouchListener() {

            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Because onDown always returns true, the banner consumes every touch that reaches
                // it.
                return CollectionFragment.this.gestureDetector.onTouchEvent(motionEvent);
            }
        });
        return inflate;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Both menu resources must contain action_search, because it is looked up below whatever
        // showHeart is.
        if (this.showHeart) {
            menuInflater.inflate(R.menu.menu_collection_actions, menu);
        } else {
            menuInflater.inflate(R.menu.menu_collection_actions_uneditable, menu);
        }
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint("What are you hungry for?");
        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_light_text));
        editText.setPadding(0, 0, 0, 0);
        try {
            // Hide the search hint icon via reflection
            Field declaredField = SearchView.class.getDeclaredField("mSearchHintIcon");
            declaredField.setAccessible(true);
            Drawable drawable = (Drawable) declaredField.get(searchView);
            // Zero alpha and empty bounds hide the icon and give it no size. Any reflection
            // failure, such as a missing field, is only printed, so the menu still builds.
            drawable.setAlpha(0);
            drawable.setBounds(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public final boolean onQueryTextSubmit(String str) {
                AnalyticsSDKHelper.getInstance(CollectionFragment.this.getActivity()).logMenuItemSearched(CollectionFragment.this.getActivity());
                // Returning false leaves the submit to the SearchView's default handling.
                // Filtering already happens on each text change, so submit only logs analytics.
                return false;
            }

            public final boolean onQueryTextChange(String str) {
                // The lower-cased text drives the filter, while the no-results message uses the
                // text as typed. An empty string leaves the previous message text in place.
                CollectionFragment.this.searchQuery = str.toLowerCase();
                if (!str.equals("")) {
                    CollectionFragment.this.searchNoResultsTextView.setText(String.format(CollectionFragment.this.getActivity().getString(R.string.menu_search_no_item_found), str));
                }
                CollectionFragment.this.restaurantAdapter.filterText = CollectionFragment.this.searchQuery;
                CollectionFragment.this.restaurantAdapter.updateRestaurants(WTRRestaurant.searchRestaurants(true, CollectionFragment.this.searchQuery));
                // Exactly one adapter item shows restaurantsFoundLayout; any other count,
                // including zero, hides it.
                if (CollectionFragment.this.restaurantAdapter.getItemCount() == 1) {
                    CollectionFragment.this.restaurantsFoundLayout.setVisibility(View.VISIBLE);
                } else {
                    CollectionFragment.this.restaurantsFoundLayout.setVisibility(View.GONE);
                }
                CollectionFragment.this.restaurantAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Only action_edit is handled here; every other item goes to the superclass. True is returned
     * even when the collection or its info is missing, so the tap is consumed without opening
     * anything.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_edit) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (!(this.collection == null || this.collection.getCollectionInfo() == null)) {
            Bundle bundle = new Bundle();
            bundle.putString("com.alvero.fragments.collection_fragment_collectionid", this.collection.getCollectionInfo().getId());
            Intent intent = new Intent(getActivity(), CollectionEditActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
        return true;
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Layout inflated by onCreateView.
     */
    public int getLayoutResId() {
        return R.layout.fragment_collection;
    }

    @Override // com.alvero.fragment.BaseFragment2
    public void onResume() {
        super.onResume();
        if (this.collection != null) {
            // Re-reads the collection by id. A null lookup keeps the old object. Example: a shared
            // collection picked in onCreate is not among the user's own collections, so it is kept
            // as is.
            Collection updatedCollection = CollectionsHelper.getInstance().getCollectionFromId(this.collection.getCollectionInfo().getId());
            if (updatedCollection != null) {
                this.collection = updatedCollection;
            }
            this.restaurantAdapter.notifyDataSetChanged();
            // Casts the host to CollectionActivity, so any other host activity throws
            // ClassCastException here.
            ActionBar supportActionBar = ((CollectionActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(this.collection.getCollectionInfo().getTitle());
            }
        }
    }

    /**
     * Empty here; parsing is started directly from onCreateView instead.
     */
    @Override // com.alvero.fragment.BaseFragment2
    protected void subscribeForNetworkRequests() {
    }

    @Override // com.alvero.fragment.BaseFragment2
    protected void unsubscribeFromNetworkRequests() {
    }
}
