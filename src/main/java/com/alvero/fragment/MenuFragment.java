/*
 * Shows one restaurant's menus with two rows of tabs: menuGroupTabs holds one tab per menu and
 * calls selectMenuTab, while menuTabs follows the ViewPager, whose MenuGroupPagerAdapter gives one
 * page per group of the selected menu. onCreate loads the restaurant by id from greenDAO, puts
 * menus that are available now ahead of unavailable ones, and builds one adapter per menu, keeping
 * menus and menuPagerAdapters index-parallel. populateTabs removes menus with no matching groups
 * from both lists, rebuilds the menu tabs and picks the starting tab. Each search keystroke
 * rebuilds both lists with the query as a filter. When data is missing, showMenuUnavailable ends
 * the activity with RESULT_CANCELED.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.adapter.MenuGroupPagerAdapter;
import com.alvero.auth.OrderManager;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTRApplication;
import com.alvero.utility.NtpClock;
import com.alvero.utility.OrderCheckActionProvider;
import com.alvero.waitrmenumodel.WTRAvailabilityHour;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class MenuFragment extends BaseFragment2 {
	/**
	 * Obtained in onCreateView; subscribeForNetworkRequests dereferences it, so it must not run
	 * before the view is created.
	 */
	private OrderManager menuService;
	/**
	 * Menu to preselect among the menu tabs; -1 when none was given.
	 */
	private long menuId;
	/**
	 * Menu group to preselect among the selected menu's pages; -1 when none was given.
	 */
	private long menuGroupId;
	/**
	 * Index i here and in menuPagerAdapters refers to the same menu, and after populateTabs it is
	 * also the i-th menu tab; removals must hit both lists at the same index.
	 */
	private List<WTRMenu> menus = new ArrayList<>();
	private WTRRestaurant restaurant;
	private TabLayout menuTabs;
	private TabLayout menuGroupTabs;
	private TextView noResultsTextView;
	private LinearLayout noItemsFoundLayout;
	private List<MenuGroupPagerAdapter> menuPagerAdapters = new ArrayList<>();
    private View orderMethodLabelSeparator;

    /**
     * Subscription to the order response stream
     */
    private Subscription subscription;

	private ViewPager pager;
    private TextView deliveryAvailabilityTextView;
    private TextView availabilityTextView;
    private TextView endingSoonTextView;
    /**
     * Passed to every adapter and shown in deliveryAvailabilityTextView when true.
     */
    private boolean showUnavailableBanner;
    private String unavailableBannerMessage;

    @Override
    protected void subscribeForNetworkRequests() {
        // A raw type is used because MenuItemsSubscriber accepts any object and ignores the items.
        Observable myResponseObservable =
                menuService.submitResponses
                        .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());

        subscription = myResponseObservable
                .subscribe(new MenuItemsSubscriber());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public static MenuFragment newInstance(long restaurantId,
                                           long menuId,
                                           long menuGroupId,
                                           boolean showUnavailableBanner,
                                           String unavailableBannerMessage) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putLong("restaurant_id", restaurantId);
        args.putLong("menu_id", menuId);
        args.putLong("menu_group_id", menuGroupId);
        args.putBoolean("show_unavailable_banner", showUnavailableBanner);
        args.putString("unavailable_banner_message", unavailableBannerMessage);
        fragment.setArguments(args);
        return fragment;
    }
    public MenuFragment() {
    }

    private int selectedMenuIndex = 0;
    /**
     * The last menu tab the user chose; it is reapplied after each search rebuild as a position in
     * the filtered list.
     */
    private int selectedTabPosition = 0;

    /**
     * Kept in lower case; the empty string means no search, and only then do an empty menu list or
     * an out-of-range index close the screen.
     */
    private String searchQuery = "";
    /**
     * Set only when the inflated options menu has an item titled "Check"; stays null otherwise,
     * which is why later badge updates check for null.
     */
    OrderCheckActionProvider checkActionProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        boolean haveArguments = false;
        long restaurantId = -1;

        Bundle args = getArguments();
        // The menu ids default to -1 when absent, while a missing restaurant_id leaves
        // haveArguments false.
        if(args != null && args.keySet().contains("restaurant_id")) {
        	menuId = args.getLong("menu_id", -1);
            menuGroupId = args.getLong("menu_group_id", -1);
        	restaurantId = args.getLong("restaurant_id");
        	// greenDAO's unique() returns null when no row has this id, which falls through to the
        	// else branch below.
        	restaurant = QueryBuilder.internalCreate(((WTRApplication) WTRApplication.getContext())
                    .getGreenDaoMenuDbHelper().getDaoSession().restaurantDao)
                    .where(WTRRestaurantDao.Properties.Id.eq(Long.valueOf(restaurantId)))
                    .build().unique();

        	haveArguments = true;
        	showUnavailableBanner = args.getBoolean("show_unavailable_banner");
        	unavailableBannerMessage = args.getString("unavailable_banner_message");
            if(restaurant != null) {
                if(((AppCompatActivity) getActivity()).getSupportActionBar()!=null){
                    // Any failure while setting the title is only logged, so building the menu
                    // continues.
                    try{
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(restaurant.name + " Menu");
                    }catch (Exception e){
                        Log.e("title","getsupportActionbar invalid");
                    }
                }
            }
            else
            	haveArguments = false;
        }
        
        // showMenuUnavailable finishes the activity; the return skips building adapters for a
        // missing restaurant.
        if (haveArguments == false) {
        	showMenuUnavailable();
        	return;
        }
        
        List<WTRMenu> unorderedMenus  = restaurant.getMenus();

        // One timestamp is used for both passes so a menu cannot change state between them.
        Date date = NtpClock.getInstance().getCurrentTime();

        // Two passes keep each group in its original order; menus A (available), B (unavailable)
        // and C (available) become A, C, B.
        for (WTRMenu wtrMenu : unorderedMenus) {
            if (wtrMenu.isAvailable(restaurant, date))
                menus.add(wtrMenu);
        }
        for (WTRMenu wtrMenu : unorderedMenus) {
            if (!wtrMenu.isAvailable(restaurant, date))
                menus.add(wtrMenu);
        }
        
        if(unorderedMenus.size() == 0 && searchQuery.equals("")) {
        	showMenuUnavailable();
        }

        for (WTRMenu menu : menus) {
            // Adapters start with an empty filter and match menus position by position.
            MenuGroupPagerAdapter msl = new MenuGroupPagerAdapter(getActivity(),
                    getChildFragmentManager(),
                    restaurant.id,
                    menu.id,
                    menu,
                    "",
                    showUnavailableBanner,
                    unavailableBannerMessage);
            menuPagerAdapters.add(msl);
		}
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {        
		menuService = OrderManager.getInstance(getActivity());

        View rootView = inflater.inflate(getLayoutResId(), container, false);
		return rootView;
	}
	
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        orderMethodLabelSeparator = view.findViewById(R.id.order_method_label_separator);

        // Looked up for completeness; no shown code reads it.
        frag_menu_loading_container = (FrameLayout) view.findViewById(R.id.menu_loading_container);
        availabilityTextView = (TextView) view.findViewById(R.id.menu_availability_textview);
        endingSoonTextView = (TextView) view.findViewById(R.id.menu_availability_ending_soon);

        noResultsTextView = (TextView) view.findViewById(R.id.fragment_menu_search_no_results);
        noItemsFoundLayout = (LinearLayout) view.findViewById(R.id.fragment_menu_no_items_found_layout);
        menuTabs = (TabLayout) view.findViewById(R.id.menu_tabs);
        menuGroupTabs = (TabLayout) view.findViewById(R.id.menu_group_tabs);
        deliveryAvailabilityTextView = (TextView) view.findViewById(R.id.delivery_availability_textview);
        // The banner is shown only when requested, and showing it logs an analytics event.
        if (showUnavailableBanner) {
            AnalyticsSDKHelper.getInstance(getActivity()).logDeliveryBannerMenu();
            deliveryAvailabilityTextView.setVisibility(View.VISIBLE);
            deliveryAvailabilityTextView.setText(unavailableBannerMessage);
        } else {
            deliveryAvailabilityTextView.setVisibility(View.GONE);
        }
	    // Choosing a menu tab swaps the pager to that menu's adapter and remembers the position
	    // for the search rebuild.
	    menuGroupTabs.addOnTabSelectedListener(new
    		  TabLayout.OnTabSelectedListener (){
					
		        	@Override
		        	public void onTabSelected(TabLayout.Tab tab) {
		        		selectMenuTab(tab.getPosition());
                        selectedTabPosition = tab.getPosition();
		        	}

		        	@Override
		        	public void onTabUnselected(TabLayout.Tab tab) {
		        	}

		        	@Override
		        	public void onTabReselected(TabLayout.Tab tab) {
		        	}
		        	  
		          }
		          );

	    // Linked before populateTabs so the group tabs follow whichever adapter selectMenuTab
	    // installs.
	    menuTabs.setupWithViewPager(pager);
	    populateTabs();
	}
	
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  inflater.inflate(R.menu.menu_activity_actions, menu);
      super.onCreateOptionsMenu(menu, inflater);
      // The Check item is found by its title rather than its id; only the first match gets the
      // action provider.
      for(int i = 0;i < menu.size();i++){
          if(menu.getItem(i).getTitle().equals("Check")){
              checkActionProvider = new OrderCheckActionProvider(getActivity());
              MenuItemCompat.setActionProvider(menu.getItem(i), checkActionProvider);
            checkActionProvider.application = (WTRApplication) WTRApplication.getContext();

              break;
          }
      }
      SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
      searchView.setIconifiedByDefault(true);
      // Uses restaurant.name, so this depends on onCreate having found the restaurant.
      searchView.setQueryHint(
      	      String.format(getActivity().getResources().getString(R.string.menu_search_query_hint), restaurant.name)
      );

      EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
      et.setHintTextColor(ContextCompat.getColor(getActivity(),R.color.waitr_light_text));
      //remove padding
        et.setPadding(0, 0, 0, 0);
        // Reads SearchView's private field mSearchHintIcon by reflection and hides that icon with
        // zero alpha and zero bounds; if the field cannot be read, the exception is printed and
        // the icon stays.
        try {
            Field mSearchHintIcon = SearchView.class.getDeclaredField("mSearchHintIcon");
            mSearchHintIcon.setAccessible(true);
            Drawable icon =(Drawable)mSearchHintIcon.get(searchView);
            icon.setAlpha(0);
            //now remove the padding that the icon leaves
            icon.setBounds(0, 0, 0, 0);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
      
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      	/**
      	 * The user has performed a search action (ie hit enter), not update search result since 
      	 * we have already updated value onTextChange
      	 */
		@Override
		public boolean onQueryTextSubmit(String query) {
			AnalyticsSDKHelper.getInstance(getActivity()).logMenuItemSearched(getActivity());
			// Returning false leaves the submit to SearchView's default handling, since filtering
			// already happened as the text changed.
			return false;
        }

		/**
		 * Update the UI (filter the menu) as soon as user types in the search box
		 */
		@Override
		public boolean onQueryTextChange(String query) {
			// The stored query is lower case, while the no-results message shows the text as
			// typed.
			searchQuery = query.toLowerCase();

			if(!query.equals(""))
				noResultsTextView.setText(String.format(getActivity().getString(R.string.menu_search_no_item_found), query));

            // Both lists are rebuilt from the full menu list because populateTabs removes entries
            // from them; without this, menus hidden by an earlier query would never come back.
            menuPagerAdapters = new ArrayList<>();
            menus = new ArrayList<>();
            List<WTRMenu> unorderedMenus  = restaurant.getMenus();
            Date date = NtpClock.getInstance().getCurrentTime();

            for (WTRMenu wtrMenu : unorderedMenus) {
                if (wtrMenu.isAvailable(restaurant, date))
                    menus.add(wtrMenu);
            }
            for (WTRMenu wtrMenu : unorderedMenus) {
                if (!wtrMenu.isAvailable(restaurant, date))
                    menus.add(wtrMenu);
            }


            for (WTRMenu menu : menus) {
                MenuGroupPagerAdapter msl = new MenuGroupPagerAdapter(getActivity(),
                        getChildFragmentManager(),
                        restaurant.id,
                        menu.id,
                        menu,
                        query.toLowerCase(),
                        showUnavailableBanner,
                        unavailableBannerMessage);
                menuPagerAdapters.add(msl);
            }

			for(int i = 0; i < menuPagerAdapters.size(); i++) {
				menuPagerAdapters.get(i).setCategoryFilter(query.toLowerCase());
				menuPagerAdapters.get(i).notifyDataSetChanged();
			}
			     	
			// populateTabs may trim both lists again, so selectedTabPosition is applied to the
			// newly filtered order.
			populateTabs();
			selectMenuTab(selectedTabPosition);
			return true;
        }
      });
  }

    private void selectMenuTab(int index) {
        selectedMenuIndex = index;

        // An index past the end with no search active closes the screen; otherwise work continues
        // only when both lists have entries.
        if(index >= menus.size() && searchQuery.equals(""))
            showMenuUnavailable();
        else if(menus.size() > 0 && menuPagerAdapters.size() > 0) {
            WTRMenu menu = menus.get(selectedMenuIndex);

            // For an available menu, the restaurant's closing time is shown when it is available,
            // open and has a current availability window; failing that, the menu's own end time is
            // shown if unavailableSoon holds and the menu has hours. An unavailable menu shows the
            // unavailable notice instead.
            if (menu.isAvailable(restaurant, NtpClock.getInstance().getCurrentTime())) {
                availabilityTextView.setVisibility(View.GONE);
                if (restaurant.isAvailableNow() &&
                        restaurant.isOpenNow() &&
                        restaurant.getAvailabilityNow() != null) {
                    endingSoonTextView.setVisibility(View.VISIBLE);
                    endingSoonTextView.setText(
                            String.format(getActivity().getResources().getString(R.string.restaurant_info_restaurant_closing_soon),
                                    WTRAvailabilityHour.formatTime(restaurant.getAvailabilityNow().getEndTime())));
                } else {
                    if (unavailableSoon(restaurant, menus.get(selectedMenuIndex)) &&
                            menus.get(selectedMenuIndex).getAvailabilityHour(restaurant) != null) {
                        endingSoonTextView.setVisibility(View.VISIBLE);
                        endingSoonTextView.setText(
                                String.format(getActivity().getResources().getString(R.string.menu_menu_unavailable_soon),
                                        WTRAvailabilityHour.formatTime(menus.get(selectedMenuIndex).getAvailabilityHour(restaurant).getEndTime())));
                    } else {
                        endingSoonTextView.setVisibility(View.GONE);
                    }
                }
            } else {
                availabilityTextView.setVisibility(View.VISIBLE);
                endingSoonTextView.setVisibility(View.GONE);
            }

            // The menu index selects the adapter, so menus and menuPagerAdapters must still line
            // up here.
            pager.setAdapter(menuPagerAdapters.get(index));

            // With one group or none, the group tab row is hidden.
            if (menuPagerAdapters.get(index).getCount() <= 1)
                menuTabs.setVisibility(View.GONE);
            else
                menuTabs.setVisibility(View.VISIBLE);

            // Preselection scans every page, so if several groups had menuGroupId the last one
            // wins; it relies on adapter groups matching page order.
            if (menuGroupId != -1 && menuPagerAdapters.get(index).getCount() > 1) {
                for (int i = 0; i < menuPagerAdapters.get(index).getCount(); i++) {
                    if (menuPagerAdapters.get(index).groups.get(i).id == menuGroupId) {
                        if (menuTabs.getTabAt(i) != null) {
                            menuTabs.getTabAt(i).select();
                        }
                    }
                }
            }
            // Custom tab views are reapplied after each adapter change because TabLayout rebuilds
            // its tabs from the adapter's page titles.
            for (int i = 0; i < menuTabs.getTabCount(); i++) {
                TabLayout.Tab tab = menuTabs.getTabAt(i);
                if (tab != null) {
                    MenuGroupPagerAdapter adapter = menuPagerAdapters.get(index);
                    View customView = LayoutInflater.from(adapter.context).inflate(R.layout.custom_tab_layout, null);
                    ((TextView) customView.findViewById(R.id.textView)).setText(adapter.getPageTitle(i));
                    tab.setCustomView(customView);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set again on each start, in the same way as in onCreate.
        if(restaurant != null) {
            if(((AppCompatActivity) getActivity()).getSupportActionBar()!=null){
                try{
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(restaurant.name + " Menu");
                }catch (Exception e){
                    Log.e("title","getsupportActionbar invalid");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the order badge, which may have changed while the fragment was away.
        if (checkActionProvider != null) {
            checkActionProvider.updateBadge((WTRApplication) WTRApplication.getContext());
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_menu;
    }

    /**
     * True when the restaurant is non-null and either the half-hour check returns a value other
     * than 1 or the restaurant is available now; for example, flag 0 gives true, and flag 1 with
     * the restaurant unavailable gives false. A null restaurant gives false.
     */
    private boolean unavailableSoon(WTRRestaurant restaurant, WTRMenu menu) {

        List<? extends WTRAvailabilityHour> hours = menu.getHours();
        Date currentTime = NtpClock.getInstance().getCurrentTime();

        boolean unavailableSoon = false;

        if (restaurant != null) {
            Calendar calTmp = restaurant.getCalendar();
            // The restaurant's calendar is set to the current time before the half-hour check
            // reads it.
            calTmp.setTime(currentTime);
            int checkFlag = WTRAvailabilityHour.checkAvailabilityHalfHour(calTmp, hours);
            if (checkFlag == -1 || checkFlag != 1 || restaurant.isAvailableAt(currentTime)) {
                unavailableSoon = true;
            }
        }
        return unavailableSoon;
    }


	private FrameLayout frag_menu_loading_container;
	
	/**
	 * Callers keep running after this returns, because finish() only schedules the activity to
	 * close.
	 */
	private void showMenuUnavailable() {
		Toast.makeText(getActivity(), "Menu information not available.", Toast.LENGTH_SHORT).show();
		Intent result = new Intent();
		result.putExtra("com.alvero.fragments.MenuFragment.menu_info_unavailable", "Menuly was unable to get menu information for this restaurant.");
		getActivity().setResult(Activity.RESULT_CANCELED, result);
		getActivity().finish();
	}

	/**
	 * Rebuilds the menu tabs from menus, keeping only menus that have a group matching
	 * searchQuery, then selects a starting menu.
	 */
	private void populateTabs() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int tabPadding = size.x;
		
		// This placeholder is never added, so its position stays -1 unless a tab for menuId
		// replaces it; the check below relies on that.
		TabLayout.Tab menuTabToSelect = menuGroupTabs.newTab();
		// k is recorded after earlier removals, so it is an index into the filtered list.
		int k = 0;
		
		menuGroupTabs.removeAllTabs();
		
		if(menus.size() == 0 && searchQuery.equals(""))
			showMenuUnavailable();
		else if(menus.size() > 0 && menuPagerAdapters.size() > 0) {
			for(int i = 0; i < menus.size(); i++) {
				WTRMenu menu = menus.get(i);
				List<WTRMenuGroup> groupsFilteredByQuery = new ArrayList<WTRMenuGroup>();

				for(WTRMenuGroup group: menu.getMenuGroups()) {
					// keep only groups with items matching the query
					if(group.searchMenuItems(searchQuery).size() > 0)
						groupsFilteredByQuery.add(group);
				}
					
				// A menu gets a tab only if at least one of its groups has items matching the
				// query.
				if(groupsFilteredByQuery.size() > 0) {
					TabLayout.Tab tab = menuGroupTabs.newTab();
					tab.setText(menu.name);
                    menuGroupTabs.addTab(tab);
					
					if(menu.id == menuId) {
						k = i;
						menuTabToSelect = tab;
					}
				} else {
					// Removing from both lists keeps them aligned with the tabs, and i-- re-checks
					// the element shifted into slot i; for example, menus A, B and C with B
					// unmatched end as A and C, with C at index 1 and tab 1.
					if(i >= 0) {		// keeps tabs indexed correctly by keeping a list all available and unavailable menus
						if(menus.size() > 0)
							menus.remove(i);
						if(menuPagerAdapters.size() > 0)
							menuPagerAdapters.remove(i);
						i--;
					}
				}
			}
			
			// Hide tab layout (and its separator line) if only one tab
			if(menuGroupTabs.getTabCount() <= 1) {
				menuGroupTabs.setVisibility(View.GONE);
                orderMethodLabelSeparator.setVisibility(View.GONE);
			} else {
				menuGroupTabs.setVisibility(View.VISIBLE);
                orderMethodLabelSeparator.setVisibility(View.VISIBLE);
			}

			// With no tabs left, the empty-results layout is shown instead.
			if(menuGroupTabs.getTabCount() == 0)
				noItemsFoundLayout.setVisibility(View.VISIBLE);
			else
				noItemsFoundLayout.setVisibility(View.GONE);
				
			// The requested menu is selected only if one was given, its tab was found and there is
			// not exactly one tab; otherwise the first menu is used. select() also fires the tab
			// listener when the tab was not already selected.
			if(menuId != -1 && menuGroupTabs.getTabCount() != 1 && k != -1 && menuTabToSelect.getPosition() != -1) {
				selectMenuTab(k);
				
				menuTabToSelect.select();
			} else
				selectMenuTab(0);
				
			// Custom views are applied after all tabs exist so each one shows the menu name as its
			// tab text.
			for (int i = 0; i < menuGroupTabs.getTabCount(); i++) {
			    TabLayout.Tab tab = menuGroupTabs.getTabAt(i);
			    if (tab != null) {
			        tab.setCustomView(createTabView(tab));
			    }
			}
		}
		
	}
	
	private View createTabView(TabLayout.Tab tab) {    	
    	 View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_layout, null);
    	 TextView tv = (TextView) customView.findViewById(R.id.textView);
    	 tv.setText(tab.getText());
    	 
    	 return customView;
    }


    /**
     * onCompleted and onError re-subscribe to renewOrderResponses and refresh the check
     * badge. onNext does nothing.
     */
    final class MenuItemsSubscriber extends Subscriber<Object> {

        @Override
        public void onCompleted() {
            Log.e("Add Items", "in onCompleted");
            // The ended subscription is released before the field is replaced, so only the new
            // subscriber stays attached.
            subscription.unsubscribe();
            Observable myResponseObservable =
                    menuService.renewOrderResponses()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
            subscription = myResponseObservable.subscribe(new MenuItemsSubscriber());
            if (checkActionProvider != null) {
                checkActionProvider.updateBadge((WTRApplication) WTRApplication.getContext());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors are logged and then handled like completion, so both endings renew the stream
            // and refresh the badge in the same way.
            Log.e("Add Items", "in onError", e);
            onCompleted();
        }

        @Override
        public void onNext(Object response) {
        }
    }
}
