/*
 * Turns REST responses into rows of a local greenDAO menu database and reports each outcome
 * through completion handlers. parseJSONResponse picks a parser by numeric API code. Each parser
 * checks the response shape and matches JSON objects to stored rows by id, then either refreshes a
 * stored row or builds a new one. New rows, changed rows, operating hours and join rows are queued
 * per entity class, then written together by commitDatabaseUpdate or dropped by
 * cancelDatabaseUpdate. Id maps filled by the backbone and option walks are read later to rebuild
 * ordered join rows.
 */
package com.alvero.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.searchModels.SearchResult;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.WTRAccessCredential;
import com.alvero.utility.DaoBatchLoader;
import com.alvero.utility.JsonUtils;
import com.alvero.utility.NtpClock;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;
import com.alvero.waitrmenumodel.WTRBeacon;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuDao;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuGroupDao;
import com.alvero.waitrmenumodel.WTRMenuGroupHour;
import com.alvero.waitrmenumodel.WTRMenuGroupHourDao;
import com.alvero.waitrmenumodel.WTRMenuGroupsToMenuItemsDao;
import com.alvero.waitrmenumodel.WTRMenuHour;
import com.alvero.waitrmenumodel.WTRMenuHourDao;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRMenuItemDao;
import com.alvero.waitrmenumodel.WTRMenuItemHour;
import com.alvero.waitrmenumodel.WTRMenuItemHourDao;
import com.alvero.waitrmenumodel.WTRMenuItemOption;
import com.alvero.waitrmenumodel.WTRMenuItemsToOptionsDao;
import com.alvero.waitrmenumodel.WTRMenusToMenuGroups;
import com.alvero.waitrmenumodel.WTRMenusToMenuGroupsDao;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionDao;
import com.alvero.waitrmenumodel.WTROptionHour;
import com.alvero.waitrmenumodel.WTROptionHourDao;
import com.alvero.waitrmenumodel.WTROptionItem;
import com.alvero.waitrmenumodel.WTROptionItemDao;
import com.alvero.waitrmenumodel.WTROptionItemHour;
import com.alvero.waitrmenumodel.WTROptionItemHourDao;
import com.alvero.waitrmenumodel.WTROptionItemToSuboption;
import com.alvero.waitrmenumodel.WTROptionItemsToSuboptionsDao;
import com.alvero.waitrmenumodel.WTROptionToOptionItem;
import com.alvero.waitrmenumodel.WTROptionsToOptionItemsDao;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;
import com.alvero.waitrmenumodel.WTRRestaurantHour;
import com.alvero.waitrmenumodel.WTRRestaurantHourDao;
import com.alvero.waitrmenumodel.WTRRestaurantsToMenus;
import com.alvero.waitrmenumodel.WTRRestaurantsToMenusDao;
import com.alvero.waitrmenumodel.WTRMenuGroupsToMenuItems;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.AbstractDao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for receiving, manipulating, and reconciling REST API responses into the local
 * menu database.
 */

public class WTRJSONResponseParser {

    public static final String TAG = "WTRJSONResponseParser";
    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600,000). isCachedDataStale treats a
     * restaurant or menu item as stale once this much time has passed since its last recorded
     * check.
     */
    private static final long PERSISTENT_STORE_STALENESS_THRESHOLD = 10*60*1000;
    private static final boolean ASSUME_PERSISTENT_STORE_IS_STALE = false;

    private SearchResult mSearchResponse;

    /**
     * Raw menu backbone arrays keyed by restaurant id, stored by parseFetchMenuBackbone. A later
     * backbone for the same restaurant replaces the earlier one.
     */
    private Map<Long, JSONArray> mRestaurantBackbones = new HashMap<Long, JSONArray>();
    /**
     * NtpClock-adjusted times, in milliseconds, at which a restaurant's menus were last fully
     * reconciled. Set by the backbone and resources parsers and read by isCachedDataStale. They
     * are held only in this in-memory map, so every id counts as stale again once the process
     * restarts.
     */
    private Map<Long, Long> mRestaurantLastCheckedTimes = new HashMap<Long, Long>();
    /**
     * Same as the restaurant map, but for menu items. It is set when parseFetchOptions finishes
     * reconciling an item's option tree.
     */
    private Map<Long, Long> mMenuItemLastCheckedTimes = new HashMap<Long, Long>();

    /**
     * Restaurant id to the ordered, de-duplicated menu ids from its latest backbone.
     * parseFetchMenuResources and createRelationshipsForRestaurant both read this entry, so a
     * backbone must have been parsed for a restaurant before either of them runs.
     */
    private Map<Long, List<Long>> mMenuIds = new HashMap<Long, List<Long>>();
    /**
     * Menu id to its group ids in backbone order. An entry is replaced only for menus whose JSON
     * carries a groups array, so a menu without one keeps whatever list an earlier backbone left.
     */
    private Map<Long, List<Long>> mMenuGroupIds = new HashMap<Long, List<Long>>();
    /**
     * Group id to its item ids in backbone order, with the same replace-only-when-present rule.
     * Positions in these lists become the 1-based position values of the join rows.
     */
    private Map<Long, List<Long>> mMenuItemIds = new HashMap<Long, List<Long>>();

    /**
     * Menu item id to the ids of its top-level options, in response order. Filled by
     * parseFetchOptions and read by createRelationshipsForMenuItem.
     */
    private Map<Long, List<Long>> mOptionIds = new HashMap<Long, List<Long>>();
    /**
     * Top-level option id to the ids in its modifier_items array, in response order.
     */
    private Map<Long, List<Long>> mOptionItemIds = new HashMap<Long, List<Long>>();
    /**
     * Option item id to the ids in its nested modifiers array, which are stored as options.
     */
    private Map<Long, List<Long>> mSuboptionIds = new HashMap<Long, List<Long>>();
    /**
     * Suboption id to its own option item ids. It is kept apart from mOptionItemIds, even though
     * both end up as WTROptionToOptionItem join rows, so the relationship builder can walk the
     * fourth level separately.
     */
    private Map<Long, List<Long>> mSuboptionItemIds = new HashMap<Long, List<Long>>();

    /**
     * Rows waiting to be inserted, one list per entity class. Parsers and helpers append to these
     * lists during a parse. commitDatabaseUpdate writes them and then replaces the whole map, so
     * nothing queued here reaches the database before a commit.
     */
    private Map<Class<?>, List<?>> mPendingInserts = new HashMap<Class<?>, List<?>>();
    /**
     * Stored rows that were refreshed from JSON and wait for an update in the next commit. They
     * follow the same lifecycle as mPendingInserts.
     */
    private Map<Class<?>, List<?>> mPendingUpdates = new HashMap<Class<?>, List<?>>();

    /**
     * Bound to the main looper. Every completion callback and follow-up request posted through it
     * therefore runs on the main thread, whatever thread did the parsing.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Private, so the only instance is the one the holder creates.
     */
    private WTRJSONResponseParser() {}

    /**
     * Reports whether the cached copy of a restaurant or menu item should be fetched again. Only
     * those two classes have last-checked times; any other class, and any id never checked, counts
     * as stale. Otherwise it compares the last check plus ten minutes with the corrected current
     * time. A check at 1,000,000 ms stays fresh through 1,600,000 ms and is stale from 1,600,001
     * ms on, because the comparison is strict.
     */
    public boolean isCachedDataStale(long id, Class<?> cls) {

        Map<Long, Long> lastCheckedTimes;
        if (cls.equals(WTRRestaurant.class)) {
            lastCheckedTimes = mRestaurantLastCheckedTimes;
        } else if (cls.equals(WTRMenuItem.class)) {
            lastCheckedTimes = mMenuItemLastCheckedTimes;
        } else {
            return true;
        }

        if (lastCheckedTimes.containsKey(id)) {
            Long lastChecked = lastCheckedTimes.get(id);
            // NtpClock's average offset is added to the device clock the same way as when the time
            // was recorded, so both sides of the comparison use the same corrected clock.
            return lastChecked + PERSISTENT_STORE_STALENESS_THRESHOLD
                    < NtpClock.getInstance().getAverageOffset() + System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE once, when Holder is first touched
     * by getSharedInstance, and class initialization guarantees a single construction even if the
     * first calls are concurrent.
     */
    static class Holder {
        static final WTRJSONResponseParser INSTANCE = new WTRJSONResponseParser();

        private Holder() {}
    }

    /**
     * Returns the one shared parser. Its pending maps and id maps are therefore shared by every
     * caller and every response.
     */
    public static WTRJSONResponseParser getSharedInstance() {
        return WTRJSONResponseParser.Holder.INSTANCE;
    }

    /**
     * Routes a response to the parser for its API code. Codes 1 and 16 share the
     * restaurants-for-ids parser, which then publishes different results by code. Code 7 goes to
     * the menu resources parser when info is given, and to the search-result resources parser when
     * info is null. Code 9 casts the response to SearchResult, so any other type throws
     * ClassCastException. Codes without a case, such as 11, do nothing and fire no callback.
     */
    public void parseJSONResponse(Object response, final int apiMethod, final Map<Class<?>, Object> info,
                                  final WTRAPIv2Service.CompletionHandler completionHandler) {

        // The numbers must match the codes the service passes back through its response handlers,
        // as the follow-up requests below do with 1, 7 and 16.
        switch (apiMethod) {
            case 1:
                parseFetchRestaurantsForIds(response, apiMethod, info, completionHandler);
                break;
            case 2:
                parseFetchRestaurantForId(response, apiMethod, info, completionHandler);
                break;
            case 3:
                // Nearby restaurants need no info map; the ids come from the response itself.
                parseFetchNearbyRestaurants(response, apiMethod, completionHandler);
                break;
            case 4:
                parseFetchMenuBackbone(response, apiMethod, info, completionHandler);
                break;
            case 5:
                parseFetchMenuItemForId(response, apiMethod, info, completionHandler);
                break;
            case 6:
                parseFetchOptions(response, apiMethod, info, completionHandler);
                break;
            case 7:
                if (info != null) {
                    parseFetchMenuResources(response, apiMethod, info, completionHandler);
                } else {
                    parseFetchSearchResultResources(response, apiMethod, completionHandler);
                }
                break;
            case 8:
                parseFetchFirebaseToken(response, apiMethod, completionHandler);
                break;
            case 9:
                parseFetchSearchResults((SearchResult)response, apiMethod, completionHandler);
                break;
            case 10:
                parseSendGcmToken(response, apiMethod, completionHandler);
                break;
            case 12:
                parsePromoCode(response, apiMethod, completionHandler);
                break;
            case 13:
                parseVersionCode(response, apiMethod, completionHandler);
                break;
            case 14:
                parseOrders(response, apiMethod, info, completionHandler);
                break;
            case 15:
                parseOrder(response, apiMethod, completionHandler);
                break;
            case 16:
                parseFetchRestaurantsForIds(response, apiMethod, info, completionHandler);
                break;
            default:
                break;
        }
    }

    /**
     * Reaches the greenDAO helper through the application object. Each parser asks for the DAO
     * session through here instead of keeping one in a field.
     */
    private WTRGreenDaoHelper getGreenDaoHelper() {
        WTRApplication app = (WTRApplication)WTRApplication.getContext();
        return app.getGreenDaoMenuDbHelper();
    }

    //----------------------------------------------------------------------------------------------
    //3. MARK: Promo Code Parsing
    //----------------------------------------------------------------------------------------------

    private void parsePromoCode(Object response, final int apiMethod,
                                final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Passes the JSON object on unchanged under the JSONObject.class key, with no database
        // work. The cast throws ClassCastException if the response is anything other than a
        // JSONObject.
        final JSONObject json2 = (JSONObject)response;
        final Map<Class<?>, Object> info = new HashMap<>();
        info.put(JSONObject.class, json2);
        if (completionHandler != null) {
            // Posted instead of called directly, so the handler runs on the main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    completionHandler.apiRequestCompleted(apiMethod, info);
                }
            });
        }
    }
    //----------------------------------------------------------------------------------------------
    //3. MARK: VersionCode Parsing
    //----------------------------------------------------------------------------------------------

    private void parseVersionCode(Object response, final int apiMethod,
                                final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Same pass-through as the promo code parser: the version JSON reaches the handler under
        // JSONObject.class and nothing is stored.
        final JSONObject json2 = (JSONObject)response;
        final Map<Class<?>, Object> info = new HashMap<>();
        info.put(JSONObject.class, json2);
        if (completionHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    completionHandler.apiRequestCompleted(apiMethod, info);
                }
            });
        }
    } 
    //----------------------------------------------------------------------------------------------
    //3. MARK: Single Order Parsing
    //----------------------------------------------------------------------------------------------

    private void parseOrder(Object response, final int apiMethod,
                                  final WTRAPIv2Service.CompletionHandler completionHandler) {

        // A single-order response is handed on as-is under JSONObject.class; the order is not
        // stored.
        final JSONObject json2 = (JSONObject)response;
        final Map<Class<?>, Object> info = new HashMap<>();
        info.put(JSONObject.class, json2);
        if (completionHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    completionHandler.apiRequestCompleted(apiMethod, info);
                }
            });
        }
    }
    //----------------------------------------------------------------------------------------------
    //3. MARK: fetch all Orders Parsing
    //----------------------------------------------------------------------------------------------

    private void parseOrders(Object response, final int apiMethod, Map<Class<?>, Object> infoIn,
                                final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Requires the caller's info map to hold the response headers under Header[].class. If
        // that entry is missing, the array is null and the loop below throws NullPointerException.
        Header[] header = ((Header[])infoIn.get(Header[].class));
        final JSONArray json = (JSONArray)response;

        final Map<Class<?>, Object> info = new HashMap<>();
        // The orders array itself goes to the handler under JSONArray.class and is not stored.
        info.put(JSONArray.class, json);
        // Header names are compared with String.equals, so only the exact spelling X-Total-Count
        // matches, and the last matching header wins. When the header is absent, the handler's map
        // has no String.class entry.
        for (int i=0; i<header.length; i++){
            if (header[i].getName().equals("X-Total-Count")) {
                info.put(String.class, header[i].getValue());
            }
        }

        if (completionHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    completionHandler.apiRequestCompleted(apiMethod, info);
                }
            });
        }
    }

    //----------------------------------------------------------------------------------------------
    //1. MARK: FETCH RESTAURANTS NEARBY
    //----------------------------------------------------------------------------------------------

    public void parseCollection(Collection collection, final WTRAPIv2Service.CompletionHandler completionHandler) {
        // Resolves a collection's restaurant digests against the local store. Only presence is
        // checked here, not freshness. If every id has a local row, the enabled local rows are
        // published at once. Otherwise the ids without a row are requested with code 16. A null collection
        // reports a failure with code -1.
        if (collection != null) {
            final WTRRestaurantDao restaurantDao = getGreenDaoHelper().getDaoSession().restaurantDao;
            Long restaurantId;
            // A null digest list throws at size() before any work is done. Null digests inside the
            // list are skipped.
            List<RestaurantDigest> disgest = collection.getRestaurantDigests();
            int i = 0;
            RestaurantDigest currentRestaurant;
            List<Long> allRestaurantIds = new ArrayList<>();
            final Set<Long> availableIds = new HashSet<>();
            while (i < disgest.size()) {
                currentRestaurant = disgest.get(i);
                if (currentRestaurant != null) {
                    String restaurantIdString = currentRestaurant.getRestaurantId();
                    // An empty id string becomes -1 and is dropped by the check below. A
                    // non-numeric id makes Long.parseLong throw and ends the call.
                    restaurantId = restaurantIdString.equals("") ? (long) -1 : Long.parseLong(restaurantIdString);
                    if (restaurantId > -1) {
                        allRestaurantIds.add(restaurantId);
                        availableIds.add(restaurantId);
                    }
                }
                i++;
            }
            // One IN query loads the stored rows for all collected ids. The loop below then takes
            // each returned id out of availableIds, leaving only the ids with no local row.
            // Example: ids {3, 7, 9} with rows for 3 and 9 leave {7}.
            List<WTRRestaurant> restaurants = restaurantDao.queryBuilder()
                    .where(WTRRestaurantDao.Properties.Id.in(allRestaurantIds)).build().forCurrentThread().list();
            for (WTRRestaurant restaurant : restaurants) {
                if (availableIds.contains(restaurant.id)) {
                    availableIds.remove(restaurant.id);
                }
            }
            if (availableIds.size() > 0) {
                final Map<Class<?>, Object> params = new HashMap<>();
                // The Long[] carries every collection id, not only the missing ones. The code-16
                // parse can then reload the full list from the store after saving the fetched
                // rows.
                params.put(Long[].class, allRestaurantIds.toArray(new Long[allRestaurantIds.size()]));
                final Set<Long> finalAvailableIds = availableIds;
                // The request is built and sent on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WTRAPIv2Service service = WTRAPIv2Service.Holder.INSTANCE;
                        int size = finalAvailableIds.size();
                        Log.v("WTRAPIv2Service",
                                "WTRAPIv2Service.fetchRestaurantsForIds(Set<Long>, int, int, WTRAPIv2Service.CompletionHandler, Map<Class<?>, Object>) called for ids: "
                                + finalAvailableIds.toString());
                        // Builds one id[] parameter per missing id, in HashSet iteration order.
                        // For {7, 12} this gives &id[]=7&id[]=12 (in either order), and the
                        // quantity parameter is 2.
                        String idParams = "";
                        Iterator<Long> iterator = finalAvailableIds.iterator();
                        while (iterator.hasNext()) {
                            idParams = idParams + "&id[]=" + iterator.next();
                        }
                        // With a signed-in user, the query also carries that user's
                        // restaurant-visibility flag ahead of the default parameters; without a
                        // user, only the default parameters follow.
                        String path = SessionManager.getInstance().currentUser != null
                                ? "restaurants?quantity=" + size + "&start=0" + idParams + "&should_see_waitr_restaurant="
                                + SessionManager.getInstance().currentUser.getShouldSeeWaitrRestaurant() + "&"
                                + service.getDefaultQueryParameters()
                                : "restaurants?quantity=" + size + "&start=0" + idParams + "&"
                                + service.getDefaultQueryParameters();
                        // Code 16 brings the response back to parseFetchRestaurantsForIds, which
                        // saves the rows and then publishes enabled restaurants instead of chains.
                        service.get(path, 16, service.createResponseHandler(16, params, completionHandler));
                    }
                });
            } else {
                // Every id has a local row, so the list is published without its disabled
                // restaurants, as in the code-16 path, and the callback gets code -1 with null info.
                for (int j = 0; j < restaurants.size(); j++){
                    // Removes by index and steps j back, so the element that shifted into slot j
                    // is checked too. Without the step back, two disabled rows in a row would
                    // leave the second one in the list.
                    if(restaurants.get(j).disabled){
                        restaurants.remove(j);
                        j--;
                    }
                }
                WTRRestaurant.setRestaurants(restaurants);
                if (completionHandler != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            completionHandler.apiRequestCompleted(-1, null);
                        }
                    });
                }
            }
        } else {
            if (completionHandler != null) {
                // Drops anything queued by earlier parses before reporting the failure. This
                // discard happens only when a handler is present.
                cancelDatabaseUpdate();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(-1, "Invalid server response.");
                    }
                });
            }
        }
    }

    /**
     * Decides which nearby restaurants must be fetched in full. A stored row is fresh only when
     * its fetchedAt time is later than the server's last_updated_date. Rows that are missing or
     * outdated are requested with code 1; if there are none, chains are built from the stored rows
     * straight away. A response that is not a JSONArray reports a failure instead.
     */
    private void parseFetchNearbyRestaurants(Object response, final int apiMethod,
                                             final WTRAPIv2Service.CompletionHandler completionHandler) {

        // A null response throws NullPointerException at getClass, before the failure branch below
        // is reached.
        if (JSONArray.class.isAssignableFrom(response.getClass())) {

            final WTRRestaurantDao restaurantDao = getGreenDaoHelper().getDaoSession().restaurantDao;
            JSONArray json = (JSONArray)response;

            Long restaurantId;
            Long lastUpdated;

            JSONObject currentRestaurant;
            List<Long> allRestaurantIds = new ArrayList<>();
            // Server last-updated times keyed by restaurant id, in milliseconds, kept for the
            // freshness test after the query.
            Map<Long, Long> restaurantLastUpdatedTimes = new HashMap<>();
            // Starts with every valid id. Ids with a fresh local row are removed below, and
            // whatever is left is fetched.
            final Set<Long> availableIds = new HashSet<>();
            for (int i=0; i<json.length(); i++) {
                currentRestaurant = json.optJSONObject(i);
                if (currentRestaurant != null) {
                    // A missing id becomes -1 and is skipped below.
                    restaurantId = currentRestaurant.optString("id","").equals("") ?
                            (long)-1 : Long.parseLong(currentRestaurant.optString("id",""));
                    // last_updated_date is in seconds and is scaled to milliseconds to match
                    // fetchedAt. A missing value becomes -1 × 1000 = -1000, which any fetchedAt
                    // from the epoch on exceeds, so such a row counts as fresh. A non-numeric
                    // value throws.
                    lastUpdated = Long.parseLong(
                            currentRestaurant.optString("last_updated_date","-1")
                    ) * 1000;
                    if (restaurantId > -1) {
                        allRestaurantIds.add(restaurantId);
                        restaurantLastUpdatedTimes.put(restaurantId, lastUpdated);
                        availableIds.add(restaurantId);
                    }
                }
            }
            // Only rows that exist locally come back, and each has an entry in
            // restaurantLastUpdatedTimes because the query used exactly the collected ids.
            List<WTRRestaurant> restaurants = restaurantDao.queryBuilder()
                    .where(WTRRestaurantDao.Properties.Id.in(allRestaurantIds)).build().forCurrentThread().list();
            for (WTRRestaurant restaurant : restaurants) {
                // Example: last_updated_date 1500 becomes 1,500,000 ms. A row fetched at 1,600,000
                // ms is fresh and dropped from the request; one fetched at exactly 1,500,000 ms
                // stays in it, because the test is strict.
                if (restaurant.fetchedAt.getTime() > restaurantLastUpdatedTimes.get(restaurant.id)) {
                    if (availableIds.contains(restaurant.id)) {
                        availableIds.remove(restaurant.id);
                    }
                }
            }
            if (availableIds.size() > 0) {
                final Map<Class<?>, Object> params = new HashMap<>();
                // As in parseCollection, every id goes along, so the code-1 parse can rebuild
                // chains from the whole set once the missing rows are saved.
                params.put(Long[].class, allRestaurantIds.toArray(new Long[allRestaurantIds.size()]));
                final Set<Long> finalAvailableIds = availableIds;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WTRAPIv2Service service = WTRAPIv2Service.Holder.INSTANCE;
                        int size = finalAvailableIds.size();
                        Log.v("WTRAPIv2Service",
                                "WTRAPIv2Service.fetchRestaurantsForIds(Set<Long>, int, int, WTRAPIv2Service.CompletionHandler, Map<Class<?>, Object>) called for ids: "
                                + finalAvailableIds.toString());
                        String idParams = "";
                        Iterator<Long> iterator = finalAvailableIds.iterator();
                        while (iterator.hasNext()) {
                            idParams = idParams + "&id[]=" + iterator.next();
                        }
                        String path = SessionManager.getInstance().currentUser != null
                                ? "restaurants?quantity=" + size + "&start=0" + idParams + "&should_see_waitr_restaurant="
                                + SessionManager.getInstance().currentUser.getShouldSeeWaitrRestaurant() + "&"
                                + service.getDefaultQueryParameters()
                                : "restaurants?quantity=" + size + "&start=0" + idParams + "&"
                                + service.getDefaultQueryParameters();
                        // Code 1 reaches parseFetchRestaurantsForIds, which queries all the ids
                        // again after its commit and publishes chains.
                        service.get(path, 1, service.createResponseHandler(1, params, completionHandler));
                    }
                });
            } else {
                // Every row was fresh, so chains come straight from the stored list. Unlike the
                // collection path, disabled restaurants are not filtered out here.
                WTRRestaurant.setChains(convertRestaurantListToChains(restaurants));
                if (completionHandler != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            completionHandler.apiRequestCompleted(apiMethod, null);
                        }
                    });
                }
            }
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                // The two literals differ, so this test is false and the message is always the
                // short form.
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //2. MARK: FETCH RESTAURANTS FOR IDS
    //----------------------------------------------------------------------------------------------

    private void parseFetchRestaurantsForIds(Object response, final int apiMethod, Map<Class<?>, Object> info,
                                             final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Reconciles an array of restaurant objects with the store. Stored rows for the requested
        // ids are loaded once and each JSON object is matched to them by id. Matched rows are
        // refreshed in place and queued as updates; unmatched objects are built and queued as
        // inserts, and their operating hours are replaced. After the commit, code 1 publishes
        // chains, code 16 publishes enabled restaurants and code 2 publishes nothing.
        if (JSONArray.class.isAssignableFrom(response.getClass())) {

            RestaurantMenuDaoSession daoSession = getGreenDaoHelper().getDaoSession();
            WTRRestaurantDao restaurantDao = daoSession.restaurantDao;

            JSONArray json = (JSONArray)response;

            // info must hold the requested ids under Long[].class. If the entry is missing,
            // building the list below throws NullPointerException, so every route into this method
            // must pass the ids.
            Long[] argIdsArray = (Long[])info.get(Long[].class);
            List<Long> restaurantIds = new ArrayList<>(Arrays.asList(argIdsArray));

            // Stored rows for the requested ids, not for the ids in the response. A returned
            // restaurant outside the requested set is therefore always treated as new.
            List<WTRRestaurant> restaurants
                    = restaurantDao.queryBuilder().where(WTRRestaurantDao.Properties.Id.in(restaurantIds)).build().forCurrentThread().list();

            // Each pending list is fetched or created per class and shared with the hour helpers,
            // so rows queued here and the hours queued for them land in the same commit.
            List<Object> newRestaurants = (List<Object>)mPendingInserts.get(WTRRestaurant.class);
            if (newRestaurants == null) {
                newRestaurants = new ArrayList<>();
                mPendingInserts.put(WTRRestaurant.class, newRestaurants);
            }

            List<Object> updatedRestaurants = (List<Object>)mPendingUpdates.get(WTRRestaurant.class);
            if (updatedRestaurants == null) {
                updatedRestaurants = new ArrayList<>();
                mPendingUpdates.put(WTRRestaurant.class, updatedRestaurants);
            }

            Long restaurantId;
            WTRRestaurant currentRestaurant;

            boolean restaurantPersisted;
            for (int i=0; i<json.length(); i++) {
                currentRestaurant = null;
                JSONObject currentJsonRestaurant = json.optJSONObject(i);
                if (currentJsonRestaurant != null) {
                    // The default "-1" means objects without an id are skipped. A non-numeric id
                    // throws and aborts the whole parse before the commit.
                    restaurantId = Long.parseLong(currentJsonRestaurant.optString("id", "-1"));
                    if (restaurantId > -1) {
                        // Linear search over the stored rows, so the cost grows with the number of
                        // response objects times the number of stored rows.
                        for (WTRRestaurant restaurant : restaurants) {
                            if (restaurant.id == restaurantId) {
                                currentRestaurant = restaurant;
                                break;
                            }
                        }
                        if (currentRestaurant != null) {
                            // A stored row is refreshed from JSON in place and queued as an
                            // update, keeping its primary key.
                            currentRestaurant.loadFromJson(currentJsonRestaurant);
                            updatedRestaurants.add(currentRestaurant);
                        } else {
                            restaurantPersisted = false;
                            // If the constructor throws, the error is logged and currentRestaurant
                            // stays null. Neither the insert nor the hour parse below happens for
                            // that object.
                            try {
                                currentRestaurant = new WTRRestaurant(currentJsonRestaurant);
                                restaurantPersisted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (restaurantPersisted) {
                                newRestaurants.add(currentRestaurant);
                            }
                        }
                        if (currentRestaurant != null) {
                            // Hours are replaced for both new and refreshed restaurants. A missing
                            // operational_hours object still clears the stored hours.
                            JSONObject json2 = currentJsonRestaurant.optJSONObject("operational_hours");
                            parseRestaurantHours(json2, currentRestaurant, daoSession);
                        }
                    }
                }
            }
            // Writes every pending list, including rows left by earlier parses that were neither
            // committed nor cancelled.
            commitDatabaseUpdate();

            // Stored rows are read again after the commit, so the published data includes the rows
            // just inserted.
            if (apiMethod != 2 && apiMethod != 16) {
                restaurants = restaurantDao.queryBuilder().where(WTRRestaurantDao.Properties.Id.in(restaurantIds)).build().forCurrentThread().list();
                WTRRestaurant.setChains(convertRestaurantListToChains(restaurants));
            }
            if (apiMethod == 16) {
                restaurants = restaurantDao.queryBuilder().where(WTRRestaurantDao.Properties.Id.in(restaurantIds)).build().forCurrentThread().list();
                // Disabled restaurants are removed by index, with i stepped back after each
                // removal, as in parseCollection.
                for (int i = 0; i < restaurants.size(); i++){
                    if(restaurants.get(i).disabled){
                        restaurants.remove(i);
                        i--;
                    }
                }
                WTRRestaurant.setRestaurants(restaurants);
            }
            if (completionHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Completion carries null info; the rows themselves are published through
                        // the static setters above.
                        completionHandler.apiRequestCompleted(apiMethod, null);
                    }
                });
            }
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
           }
        }
    }

    //----------------------------------------------------------------------------------------------
    //3. MARK: FETCH RESTAURANT FOR ID
    //----------------------------------------------------------------------------------------------

    private void parseFetchRestaurantForId(Object response, final int apiMethod, Map<Class<?>, Object> info,
                                           final WTRAPIv2Service.CompletionHandler completionHandler) {

        // A single restaurant object is wrapped in a one-element array and handled by the list
        // parser with the same code and info. info must therefore still hold the ids under
        // Long[].class.
        if (JSONObject.class.isAssignableFrom(response.getClass())) {
            JSONArray array = new JSONArray();
            array.put(response);
            parseFetchRestaurantsForIds(array, apiMethod, info, completionHandler);
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //4. MARK: FETCH MENU BACKBONE
    //----------------------------------------------------------------------------------------------

    private void parseFetchMenuBackbone(Object response, final int apiMethod, final Map<Class<?>, Object> info,
                                        final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Reads a restaurant's menu backbone: an array of menus, each with groups, each group with
        // items, all carrying ids and last_updated_date. A first walk records the ids and the tree
        // in mMenuIds, mMenuGroupIds and mMenuItemIds. A second walk compares each node with its
        // stored row. Stale ids are requested from the resources endpoint with code 7. When
        // nothing is stale, join rows are rebuilt from stored rows and the restaurant is marked
        // checked.
        if (JSONArray.class.isAssignableFrom(response.getClass())) {
            JSONArray json = (JSONArray)response;
            // info must hold the restaurant under WTRRestaurant.class; its id keys every map
            // written below.
            final WTRRestaurant restaurant = (WTRRestaurant)info.get(WTRRestaurant.class);
            mRestaurantBackbones.put(restaurant.id, json);

            RestaurantMenuDaoSession daoSession = getGreenDaoHelper().getDaoSession();

            WTRMenuDao menuDao = daoSession.menuDao;
            WTRMenuGroupDao menuGroupDao = daoSession.menuGroupDao;
            WTRMenuItemDao menuItemDao = daoSession.menuItemDao;

            // Maps each stale kind to its ids as strings; it becomes the JSON body of the
            // resources request.
            final Map<String, List<String>> params = new HashMap<>();

            List<Long> menuIds = new ArrayList<>();
            List<Long> staleMenuIds = new ArrayList<>();

            List<Long> groupIds = new ArrayList<>();
            List<Long> staleGroupIds = new ArrayList<>();

            List<Long> itemIds = new ArrayList<>();
            List<Long> staleItemIds = new ArrayList<>();

            JSONObject currentJsonMenu;
            Long menuId;
            List<Long> currentGroupIds;
            // First walk: collects unique menu, group and item ids in first-seen order and records
            // which groups belong to each menu and which items belong to each group. Ids of -1,
            // which mean a missing id, are skipped.
            for (int i=0; i<json.length(); i++) {
                currentJsonMenu = json.optJSONObject(i);
                if (currentJsonMenu != null) {
                    menuId = Long.parseLong(currentJsonMenu.optString("id", "-1"));
                    if (menuId != -1) {
                        // contains on an ArrayList keeps first-seen order, at the cost of a linear
                        // scan for each id.
                        if (!menuIds.contains(menuId)) {
                            menuIds.add(menuId);
                        }
                        JSONArray groupsArray = currentJsonMenu.optJSONArray("groups");
                        if (groupsArray != null) {
                            currentGroupIds = new ArrayList<>();
                            // The list is put in the map before it is filled. A menu listed twice
                            // ends up with the groups from its later occurrence.
                            mMenuGroupIds.put(menuId, currentGroupIds);
                            JSONObject currentJsonGroup;
                            Long groupId;
                            List<Long> currentItemIds;
                            for (int j=0; j<groupsArray.length(); j++) {
                                currentJsonGroup = groupsArray.optJSONObject(j);
                                if (currentJsonGroup != null) {
                                    groupId = Long.parseLong(currentJsonGroup.optString("id", "-1"));
                                    if (groupId != -1) {
                                        if (!groupIds.contains(groupId)) {
                                            groupIds.add(groupId);
                                        }
                                        if (!currentGroupIds.contains(groupId)) {
                                            currentGroupIds.add(groupId);
                                        }
                                        JSONArray itemsArray = currentJsonGroup.optJSONArray("items");
                                        if (itemsArray != null) {
                                            currentItemIds = new ArrayList<>();
                                            // The item list is registered before it is filled, so
                                            // a group listed under two menus keeps the item list
                                            // from its last occurrence.
                                            mMenuItemIds.put(groupId, currentItemIds);
                                            JSONObject currentJsonItem;
                                            Long itemId;
                                            for (int k=0; k<itemsArray.length(); k++) {
                                                currentJsonItem = itemsArray.optJSONObject(k);
                                                if (currentJsonItem != null) {
                                                    itemId = Long.parseLong(currentJsonItem.optString("id", "-1"));
                                                    if (itemId != -1) {
                                                        if (!itemIds.contains(itemId)) {
                                                            itemIds.add(itemId);
                                                        }
                                                        if (!currentItemIds.contains(itemId)) {
                                                            currentItemIds.add(itemId);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            List<WTRMenu> menus;
            List<WTRMenuGroup> groups;
            List<WTRMenuItem> items;

            // Stored before the staleness check, so the resources parse and the relationship
            // builder can find this restaurant's menu ids.
            mMenuIds.put(restaurant.id, menuIds);

            // Stored menus and stored groups for the collected ids, each loaded with one IN query.
            menus = menuDao.queryBuilder().where(WTRMenuDao.Properties.Id.in(menuIds)).build().forCurrentThread().list();

            groups = menuGroupDao.queryBuilder().where(WTRMenuGroupDao.Properties.Id.in(groupIds)).build().forCurrentThread().list();

            // Items are loaded through DaoBatchLoader, while menus and groups use a single IN
            // query each.
            items = DaoBatchLoader.loadMenuItems(itemIds, menuItemDao);

            // When none of the menus, groups or items is stored, every id counts as stale and the
            // per-node comparison is skipped.
            if (menus.size()==0 && groups.size() == 0 && items.size() == 0) {
                staleMenuIds.addAll(menuIds);
                staleGroupIds.addAll(groupIds);
                staleItemIds.addAll(itemIds);
            } else {
                JSONObject currentJsonGroup, currentJsonItem;
                WTRMenu currentMenu;
                long menuUpdatedAt;
                WTRMenuGroup currentMenuGroup;
                long groupUpdatedAt;
                WTRMenuItem currentItem;
                long itemUpdatedAt;
                // Second walk over the same JSON, deciding staleness node by node. The contains
                // checks keep a node that appears more than once from being listed twice.
                for (int i=0; i<json.length(); i++) {
                    currentJsonMenu = json.optJSONObject(i);
                    if (currentJsonMenu != null) {
                        menuId = Long.parseLong(currentJsonMenu.optString("id", "-1"));
                        if (menuId != -1) {
                            currentMenu = null;
                            for (WTRMenu menu : menus) {
                                if (menu.id == menuId) {
                                    currentMenu = menu;
                                    break;
                                }
                            }
                            // A menu is stale when it has no stored row, when its server time is
                            // missing or zero, or when its stored lastUpdated is not newer. The
                            // assignment inside the condition runs only when a stored row exists.
                            // Example: last_updated_date 2000 becomes 2,000,000 ms; a stored
                            // lastUpdated of 2,000,000 ms is stale and 2,000,001 ms is fresh.
                            if (currentMenu == null ||
                                    (menuUpdatedAt = Long.parseLong(
                                            currentJsonMenu.optString("last_updated_date", "0")
                                    ) * 1000) == 0 ||
                                    currentMenu.lastUpdated.getTime() <= menuUpdatedAt) {
                                if (!staleMenuIds.contains(menuId)) {
                                    staleMenuIds.add(menuId);
                                }
                            }
                            JSONArray groupsArray = currentJsonMenu.optJSONArray("groups");
                            if (groupsArray != null) {
                                for (int j=0; j<groupsArray.length(); j++) {
                                    currentJsonGroup = groupsArray.optJSONObject(j);
                                    if (currentJsonGroup != null) {
                                        long groupId = Long.parseLong(currentJsonGroup.optString("id","-1"));
                                        if (groupId != -1) {
                                            currentMenuGroup = null;
                                            for (WTRMenuGroup menuGroup : groups) {
                                                if (menuGroup.id == groupId) {
                                                    currentMenuGroup = menuGroup;
                                                    break;
                                                }
                                            }
                                            // Groups use the same three-way test against their
                                            // stored lastUpdated.
                                            if (currentMenuGroup == null ||
                                                    (groupUpdatedAt = Long.parseLong(currentJsonGroup.optString("last_updated_date", "0")) * 1000) == 0 ||
                                                    currentMenuGroup.lastUpdated.getTime() <= groupUpdatedAt) {
                                                if (!staleGroupIds.contains(groupId)) {
                                                    staleGroupIds.add(groupId);
                                                }
                                            }
                                            JSONArray itemsArray = currentJsonGroup.optJSONArray("items");
                                            if (itemsArray != null) {
                                                for (int k=0; k<itemsArray.length(); k++) {
                                                    currentJsonItem = itemsArray.optJSONObject(k);
                                                    if (currentJsonItem != null) {
                                                        long itemId = Long.parseLong(currentJsonItem.optString("id",
                                                                "-1"));
                                                        if (itemId != -1) {
                                                            currentItem = null;
                                                            for (WTRMenuItem item : items) {
                                                                if (item.id == itemId) {
                                                                    currentItem = item;
                                                                    break;
                                                                }
                                                            }
                                                            // Items use the same test, but against the stored
                                                            // updated field.
                                                            if (currentItem == null ||
                                                                    (itemUpdatedAt = Long.parseLong(currentJsonItem.optString("last_updated_date", "0")) * 1000) == 0 ||
                                                                    currentItem.updated.getTime() <= itemUpdatedAt) {
                                                                if (!staleItemIds.contains(itemId)) {
                                                                    staleItemIds.add(itemId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Stale ids are sent as strings under menu_id_list, menu_group_id_list and
            // menu_item_id_list. A kind with no stale ids gets no key at all.
            if (staleMenuIds.size() > 0) {
                List<String> stringIds = new ArrayList<>();
                for (Long id : staleMenuIds) {
                    stringIds.add(Long.toString(id));
                }
                params.put("menu_id_list", stringIds);
            }

            if (staleGroupIds.size() > 0) {
                List<String> stringIds = new ArrayList<>();
                for (Long id : staleGroupIds) {
                    stringIds.add(Long.toString(id));
                }
                params.put("menu_group_id_list", stringIds);
            }

            if (staleItemIds.size() > 0) {
                List<String> stringIds = new ArrayList<>();
                for (Long id : staleItemIds) {
                    stringIds.add(Long.toString(id));
                }
                params.put("menu_item_id_list", stringIds);
            }

            // Any stale id triggers the resources request. The commit and the last-checked time
            // then wait for the resources parse.
            if (params.keySet().size() > 0) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WTRAPIv2Service service = WTRAPIv2Service.Holder.INSTANCE;
                        Map<Class<?>, Object> handlerInfo;
                        String restaurantIdString;
                        if (restaurant != null) {
                            handlerInfo = new HashMap<>();
                            handlerInfo.put(WTRRestaurant.class, restaurant);
                            restaurantIdString = Long.toString(restaurant.id);
                        } else {
                            restaurantIdString = "SEARCH";
                            handlerInfo = null;
                        }
                        Log.v("WTRAPIv2Service",
                                "WTRAPIv2Service.fetchMenuResources(restaurant, Map<String, List<String>>, WTRAPIv2Service.CompletionHandler) called for id: "
                                + restaurantIdString);
                        // The body is the params map as JSON, for example
                        // {"menu_item_id_list":["41","42"]}.
                        String path = "resources?" + service.getDefaultQueryParameters();
                        JSONObject body = new JSONObject(params);
                        // Code 7 with a non-null info map is the case that parseJSONResponse
                        // routes to parseFetchMenuResources.
                        AsyncHttpResponseHandler responseHandler = service.createResponseHandler(7, handlerInfo, completionHandler);
                        WTRAccessCredential credential = SessionManager.getInstance().getAccessCredential();
                        String bodyString = JsonUtils.stringify(body);
                        StringEntity entity;
                        // If the encoding is rejected, the entity falls back to null and the
                        // request is still sent.
                        try {
                            entity = new StringEntity(bodyString);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            entity = null;
                        }
                        // With an access credential, the body is posted directly with bearer and
                        // JSON content-type headers and the method returns. Without one, the
                        // request goes through sendRequest with "post2".
                        if (credential != null) {
                            BasicHeader[] headers = {new BasicHeader("Authorization", "Bearer " + credential.accessToken),
                                    new BasicHeader("Content-Type", "application/json")};
                            service.httpClient.post(WTRApplication.getContext(), WTRAPIv2Service.getAbsoluteUrl(path), headers, entity,
                                    "application/json", responseHandler);
                            return;
                        }
                        service.sendRequest("post2", path, 7, responseHandler);
                    }
                });
            } else {
                // Nothing is stale: stored rows are linked to the restaurant, any pending rows are
                // committed, and the restaurant is marked checked at the corrected time.
                createRelationshipsForRestaurant(restaurant, daoSession);
                commitDatabaseUpdate();
                // Recorded only on this path and in parseFetchMenuResources, so a restaurant whose
                // resources request fails stays stale.
                mRestaurantLastCheckedTimes.put(restaurant.id,
                        NtpClock.getInstance().getAverageOffset() + System.currentTimeMillis()
                );
                if (completionHandler != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The original info, still holding the restaurant, is handed back.
                            completionHandler.apiRequestCompleted(apiMethod, info);
                        }
                    });
                }
            }
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //5. MARK: FETCH MENU RESOURCES
    //----------------------------------------------------------------------------------------------

    private void parseFetchMenuResources(Object response, final int apiMethod, final Map<Class<?>, Object> info,
                                         final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Applies a resources response. The menu_list, menu_group_list and menu_item_list arrays
        // are each matched by id against stored rows found through the backbone maps, then
        // refreshed or created, and each row's hours are replaced. Afterwards join rows are
        // rebuilt, the restaurant is marked checked and everything is committed in one pass.
        // mMenuIds must already hold an entry for the restaurant; otherwise menuIds is null and
        // the size check throws.
        if (JSONObject.class.isAssignableFrom(response.getClass())) {
            JSONObject json = (JSONObject)response;
            final WTRRestaurant restaurant = (WTRRestaurant)info.get(WTRRestaurant.class);

            RestaurantMenuDaoSession daoSession = getGreenDaoHelper().getDaoSession();

            WTRMenuDao menuDao = daoSession.menuDao;
            WTRMenuGroupDao menuGroupDao = daoSession.menuGroupDao;
            WTRMenuItemDao menuItemDao = daoSession.menuItemDao;

            // All six pending lists are obtained before any work, so the hour helpers and
            // createRelationshipsForRestaurant find the same lists.
            List<Object> newMenus = (List<Object>)mPendingInserts.get(WTRMenu.class);
            if (newMenus == null) {
                newMenus = new ArrayList<>();
                mPendingInserts.put(WTRMenu.class, newMenus);
            }
            List<Object> newGroups = (List<Object>)mPendingInserts.get(WTRMenuGroup.class);
            if (newGroups == null) {
                newGroups = new ArrayList<>();
                mPendingInserts.put(WTRMenuGroup.class, newGroups);
            }
            List<Object> newItems = (List<Object>)mPendingInserts.get(WTRMenuItem.class);
            if (newItems == null) {
                newItems = new ArrayList<>();
                mPendingInserts.put(WTRMenuItem.class, newItems);
            }

            List<Object> updatedMenus = (List<Object>)mPendingUpdates.get(WTRMenu.class);
            if (updatedMenus == null) {
                updatedMenus = new ArrayList<>();
                mPendingUpdates.put(WTRMenu.class, updatedMenus);
            }
            List<Object> updatedGroups = (List<Object>)mPendingUpdates.get(WTRMenuGroup.class);
            if (updatedGroups == null) {
                updatedGroups = new ArrayList<>();
                mPendingUpdates.put(WTRMenuGroup.class, updatedGroups);
            }
            List<Object> updatedItems = (List<Object>)mPendingUpdates.get(WTRMenuItem.class);
            if (updatedItems == null) {
                updatedItems = new ArrayList<>();
                mPendingUpdates.put(WTRMenuItem.class, updatedItems);
            }

            // These empty defaults stay in place when the backbone listed no menus, no groups or
            // no items.
            List<WTRMenu> persistedMenus = new ArrayList<>();
            List<WTRMenuGroup> persistedGroups = new ArrayList<>();
            List<WTRMenuItem> persistedItems = new ArrayList<>();

            List<Long> menuIds = mMenuIds.get(restaurant.id);

            // Stored groups and items are looked up only through the backbone maps. Ids outside
            // those maps are not matched against stored rows here.
            if (menuIds.size() > 0) {
                persistedMenus = menuDao.queryBuilder().where(WTRMenuDao.Properties.Id.in(menuIds)).build().forCurrentThread().list();

                // Group ids are gathered from every menu's list, so a group shared by two menus
                // appears twice in the query list.
                List<Long> groupIds = new ArrayList<>();
                for (Long id: menuIds) {
                    if (mMenuGroupIds.get(id) != null) {
                        groupIds.addAll(mMenuGroupIds.get(id));
                    }
                }
                if (groupIds.size() > 0) {
                    persistedGroups = menuGroupDao.queryBuilder().where(WTRMenuGroupDao.Properties.Id.in(groupIds)).build().forCurrentThread().list();

                    List<Long> itemIds = new ArrayList<>();
                    for (Long id: groupIds) {
                        if (mMenuItemIds.get(id) != null) {
                            itemIds.addAll(mMenuItemIds.get(id));
                        }
                    }
                    if (itemIds.size() > 0) {
                        persistedItems = DaoBatchLoader.loadMenuItems(itemIds, menuItemDao);
                    }
                }
            }

            JSONObject currentJsonMenu;
            WTRMenu currentWtrMenu;
            JSONObject currentJsonGroup;
            WTRMenuGroup currentWtrGroup;
            JSONObject currentJsonItem;
            WTRMenuItem currentWtrItem;

            // A missing menu_list is skipped and menus stay as stored; the same holds for the
            // group and item lists.
            JSONArray menusArray = json.optJSONArray("menu_list");
            if (menusArray != null) {

                Long menuId;
                boolean menuPersisted;
                // seenIds keeps the first object for each menu id; later duplicates in the same
                // list are skipped.
                List<Long> seenIds = new ArrayList<>();
                for (int i = 0; i < menusArray.length(); i++) {
                    currentJsonMenu = menusArray.optJSONObject(i);
                    if (currentJsonMenu != null) {
                        menuId = Long.parseLong(currentJsonMenu.optString("id", "-1"));
                        if (menuId != -1) {
                            if (!seenIds.contains(menuId)) {
                                seenIds.add(menuId);
                            } else {
                                continue;
                            }
                            currentWtrMenu = null;
                            for (WTRMenu menu : persistedMenus) {
                                if (menu.id == menuId) {
                                    currentWtrMenu = menu;
                                    break;
                                }
                            }
                            if (currentWtrMenu != null) {
                                // Menus and groups refresh through fromJson, items through
                                // loadFromJson.
                                currentWtrMenu.fromJson(currentJsonMenu);
                                updatedMenus.add(currentWtrMenu);
                            } else {
                                menuPersisted = false;
                                // A constructor failure is logged and the menu is skipped, hours
                                // included, because currentWtrMenu stays null.
                                try {
                                    currentWtrMenu = new WTRMenu(currentJsonMenu);
                                    menuPersisted = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (menuPersisted) {
                                    newMenus.add(currentWtrMenu);
                                }
                            }
                            // Hours are replaced even when operational_hours is absent, which
                            // clears the stored hours for this menu.
                            JSONObject json2 = currentJsonMenu.optJSONObject("operational_hours");
                            if (currentWtrMenu != null) {
                                parseMenuHours(json2, currentWtrMenu, daoSession);
                            }
                        }
                    }
                }
            }

            JSONArray groupArray = json.optJSONArray("menu_group_list");
            if (groupArray != null) {
                Long groupId;
                boolean groupPersisted;
                List<Long> seenIds = new ArrayList<>();
                for (int i = 0; i < groupArray.length(); i++) {
                    currentJsonGroup = groupArray.optJSONObject(i);
                    if (currentJsonGroup != null) {
                        groupId = Long.parseLong(currentJsonGroup.optString("id", "-1"));
                        if (groupId != -1) {
                            if (!seenIds.contains(groupId)) {
                                seenIds.add(groupId);
                            } else {
                                continue;
                            }
                            currentWtrGroup = null;
                            for (WTRMenuGroup group : persistedGroups) {
                                if (group.id == groupId) {
                                    currentWtrGroup = group;
                                    break;
                                }
                            }
                            if (currentWtrGroup != null) {
                                currentWtrGroup.fromJson(currentJsonGroup);
                                updatedGroups.add(currentWtrGroup);
                            } else {
                                groupPersisted = false;
                                try {
                                    currentWtrGroup = new WTRMenuGroup(currentJsonGroup);
                                    groupPersisted = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (groupPersisted) {
                                    newGroups.add(currentWtrGroup);
                                }
                            }

                            JSONObject json2 = currentJsonGroup.optJSONObject("operational_hours");
                            if (currentWtrGroup != null) {
                                parseMenuGroupHours(json2, currentWtrGroup, daoSession);
                            }
                        }
                    }
                }
            }

            // Items are matched against the batch-loaded stored items and otherwise follow the
            // same pattern as menus and groups.
            JSONArray itemArray = json.optJSONArray("menu_item_list");
            if (itemArray != null) {
                Long itemId;
                boolean itemPersisted;
                List<Long> seenIds = new ArrayList<>();
                for (int i = 0; i < itemArray.length(); i++) {
                    currentJsonItem = itemArray.optJSONObject(i);
                    if (currentJsonItem != null) {
                        itemId = Long.parseLong(currentJsonItem.optString("id", "-1"));
                        if (itemId != -1) {
                            if (!seenIds.contains(itemId)) {
                                seenIds.add(itemId);
                            } else {
                                continue;
                            }
                            currentWtrItem = null;
                            for (WTRMenuItem item : persistedItems) {
                                if (item.id == itemId) {
                                    currentWtrItem = item;
                                    break;
                                }
                            }
                            if (currentWtrItem != null) {
                                currentWtrItem.loadFromJson(currentJsonItem);
                                updatedItems.add(currentWtrItem);
                            } else {
                                itemPersisted = false;
                                try {
                                    currentWtrItem = new WTRMenuItem(currentJsonItem);
                                    itemPersisted = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (itemPersisted) {
                                    newItems.add(currentWtrItem);
                                }
                            }

                            JSONObject json2 = currentJsonItem.optJSONObject("operational_hours");
                            if (currentWtrItem != null) {
                                parseMenuItemHours(json2, currentWtrItem, daoSession);
                            }
                        }
                    }
                }
            }
            // Runs before the commit, so the join rows can point at menus, groups and items that
            // are still only pending inserts.
            createRelationshipsForRestaurant(restaurant, daoSession);
            mRestaurantLastCheckedTimes.put(restaurant.id,
                    NtpClock.getInstance().getAverageOffset() + System.currentTimeMillis()
            );
            // Commits menus, groups, items, hours and join rows together.
            commitDatabaseUpdate();
            if (completionHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestCompleted(apiMethod, info);
                    }
                });
            }
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //6. MARK: FETCH SEARCH RESULTS
    //----------------------------------------------------------------------------------------------

    private void parseFetchSearchResults(SearchResult response, int apiMethod,
                                         WTRAPIv2Service.CompletionHandler completionHandler) {
    }

    //----------------------------------------------------------------------------------------------
    //7. MARK: FETCH FIREBASE TOKEN
    //----------------------------------------------------------------------------------------------

    private void parseFetchFirebaseToken(Object response, final int apiMethod,
                                         final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Hands the firebase_token field to the Firebase manager, which receives it even when it
        // is empty. The handler gets success only for a non-empty token; an empty or missing token
        // is reported as an invalid response.
        if (JSONObject.class.isAssignableFrom(response.getClass())) {

            JSONObject json = (JSONObject)response;
            // A missing field becomes the empty string.
            String firebaseToken = json.optString("firebase_token","");

            WTRFirebaseManager.getSharedManager(WTRApplication.getContext())
                    .setCustomToken(firebaseToken);

            if (completionHandler != null) {
                if (!firebaseToken.equals("")) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            completionHandler.apiRequestCompleted(apiMethod, null);
                        }
                    });
                } else {
                    cancelDatabaseUpdate();
                    String errorMessage;
                    if ("prod".equals("dev") && response != null) {
                        errorMessage = "Invalid server response.\n\n" + response.toString();
                    } else {
                        errorMessage = "Invalid server response.";
                    }
                    final String finalErrorMessage = errorMessage;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                        }
                    });
                }
            }
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //7. MARK: FETCH SEARCH RESULT RESOURCES
    //----------------------------------------------------------------------------------------------

    private void parseFetchSearchResultResources(Object response, final int apiMethod,
                                         WTRAPIv2Service.CompletionHandler completionHandler) {
    }

    //----------------------------------------------------------------------------------------------
    //8. MARK: FETCH GCM TOKEN
    //----------------------------------------------------------------------------------------------

    private void parseSendGcmToken(Object response, final int apiMethod,
                               final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Only logs the response at verbose level; no handler is called and nothing is stored.
        Log.v(TAG, "responseObject:" + response);
    }

    //----------------------------------------------------------------------------------------------
    //10. MARK: FETCH MENU ITEM FOR ID
    //----------------------------------------------------------------------------------------------

    private void parseFetchMenuItemForId(Object response, final int apiMethod, Map<Class<?>, Object> info,
                                         final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Wraps the single item object in an array for parseFetchMenuItemsForIds. info must hold
        // the requested ids under Long[].class.
        if (JSONObject.class.isAssignableFrom(response.getClass())) {
            JSONArray array = new JSONArray();
            array.put(response);
            parseFetchMenuItemsForIds(array, apiMethod, info, completionHandler);
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //11. MARK: FETCH MENU ITEMS FOR IDS
    //----------------------------------------------------------------------------------------------

    private void parseFetchMenuItemsForIds(Object response, final int apiMethod, Map<Class<?>, Object> info,
                                           final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Reconciles menu item objects with the stored rows for the requested ids. Matched items
        // are refreshed and queued as updates, the rest are built and queued as inserts, and each
        // item's hours are replaced. Unlike the options parse, no join rows are rebuilt and no
        // last-checked time is set; the handler gets null info.
        if (JSONArray.class.isAssignableFrom(response.getClass())) {

            JSONArray json = (JSONArray)response;
            RestaurantMenuDaoSession daoSession = getGreenDaoHelper().getDaoSession();

            WTRMenuItemDao menuItemDao = daoSession.menuItemDao;

            Long[] argIdsArray = (Long[])info.get(Long[].class);
            List<Long> itemIds = new ArrayList<>(Arrays.asList(argIdsArray));

            List<WTRMenuItem> items = DaoBatchLoader.loadMenuItems(itemIds, menuItemDao);

            List<Object> newItems = (List<Object>)mPendingInserts.get(WTRMenuItem.class);
            if (newItems == null) {
                newItems = new ArrayList<>();
                mPendingInserts.put(WTRMenuItem.class, newItems);
            }

            List<Object> updatedItems = (List<Object>)mPendingUpdates.get(WTRMenuItem.class);
            if (updatedItems == null) {
                updatedItems = new ArrayList<>();
                mPendingUpdates.put(WTRMenuItem.class, updatedItems);
            }

            Long itemId;
            WTRMenuItem currentItem;
            JSONObject currentJsonItem;
            boolean itemPersisted;
            for (int i=0; i<json.length(); i++) {
                currentItem = null;
                currentJsonItem = json.optJSONObject(i);
                if (currentJsonItem != null) {
                    itemId = Long.parseLong(currentJsonItem.optString("id", "-1"));
                    // Ids below zero are skipped; a non-numeric id throws.
                    if (itemId > -1) {
                        for (WTRMenuItem item : items) {
                            if (item.id == itemId) {
                                currentItem = item;
                                break;
                            }
                        }
                        if (currentItem != null) {
                            currentItem.loadFromJson(currentJsonItem);
                            updatedItems.add(currentItem);
                        } else {
                            itemPersisted = false;
                            try {
                                currentItem = new WTRMenuItem(currentJsonItem);
                                itemPersisted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (itemPersisted) {
                                newItems.add(currentItem);
                            }
                        }
                        if (currentItem != null) {
                            JSONObject json2 = currentJsonItem.optJSONObject("operational_hours");
                            parseMenuItemHours(json2, currentItem, daoSession);
                        }
                    }
                }
            }
            // Items and their hours are written here; the item's option links are not touched.
            commitDatabaseUpdate();
            if (completionHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestCompleted(apiMethod, null);
                    }
                });
            }
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //12. MARK: FETCH OPTIONS FOR ITEM
    //----------------------------------------------------------------------------------------------

    private void parseFetchOptions(Object response, final int apiMethod, final Map<Class<?>, Object> info,
                                   final WTRAPIv2Service.CompletionHandler completionHandler) {

        // Reconciles the option tree of one menu item. Each option lists option items under
        // modifier_items, each option item lists suboptions under modifiers, and each suboption
        // lists its own option items. A first walk records this tree in the four option maps and
        // gathers every id, then stored rows are batch-loaded. A second walk refreshes or creates
        // each node and replaces its hours. Join rows are then rebuilt, the item is marked checked
        // and everything is committed.
        if (JSONArray.class.isAssignableFrom(response.getClass())) {

            RestaurantMenuDaoSession daoSession = getGreenDaoHelper().getDaoSession();

            WTROptionDao optionDao = daoSession.optionDao;
            WTROptionItemDao optionItemDao = daoSession.optionItemDao;

            JSONArray json = (JSONArray)response;

            // info must hold the menu item under WTRMenuItem.class; the same map is returned to
            // the handler.
            WTRMenuItem item = (WTRMenuItem)info.get(WTRMenuItem.class);

            List<Object> newOptions = (List<Object>)mPendingInserts.get(WTROption.class);
            if (newOptions == null) {
                newOptions = new ArrayList<>();
                mPendingInserts.put(WTROption.class, newOptions);
            }
            List<Object> newOptionItems = (List<Object>)mPendingInserts.get(WTROptionItem.class);
            if (newOptionItems == null) {
                newOptionItems = new ArrayList<>();
                mPendingInserts.put(WTROptionItem.class, newOptionItems);
            }

            List<Object> updatedOptions = (List<Object>)mPendingUpdates.get(WTROption.class);
            if (updatedOptions == null) {
                updatedOptions = new ArrayList<>();
                mPendingUpdates.put(WTROption.class, updatedOptions);
            }
            List<Object> updatedOptionItems = (List<Object>)mPendingUpdates.get(WTROptionItem.class);
            if (updatedOptionItems == null) {
                updatedOptionItems = new ArrayList<>();
                mPendingUpdates.put(WTROptionItem.class, updatedOptionItems);
            }

            List<WTROption> options;
            List<WTROptionItem> optionItems;

            // Suboptions share optionIdsSet with top-level options, and suboption items share
            // optionItemIdsSet with option items, because each pair is stored in the same table.
            Set<Long> optionIdsSet = new HashSet<>();
            Set<Long> optionItemIdsSet = new HashSet<>();

            JSONObject currentJsonOption, currentJsonOptionItem, currentJsonSuboption, currentJsonSuboptionItem;
            List<Long> currentOptionItemIds;
            List<Long> currentSuboptionIds;
            List<Long> currentSuboptionItemIds;

            // Only top-level option ids go into this ordered list; it becomes the item's entry in
            // mOptionIds.
            List<Long> optionIds = new ArrayList<>();

            for (int i=0; i<json.length(); i++) {
                currentJsonOption = json.optJSONObject(i);
                if (currentJsonOption != null) {
                    long optionId = Long.parseLong(currentJsonOption.optString("id", "-1"));
                    // Unlike the menu parsers, ids are tested with > -1, so any negative id is
                    // skipped.
                    if (optionId > -1) {
                        if (!optionIdsSet.contains(optionId)) {
                            optionIdsSet.add(optionId);
                        }
                        if (!optionIds.contains(optionId)) {
                            optionIds.add(optionId);
                        }
                        JSONArray optionItems2 = currentJsonOption.optJSONArray("modifier_items");
                        if (optionItems2 != null) {
                            currentOptionItemIds = new ArrayList<>();
                            // As with the menu maps, the list is registered before it is filled,
                            // and an option seen twice ends with the item list from its later
                            // occurrence.
                            mOptionItemIds.put(optionId, currentOptionItemIds);
                            for (int j = 0; j < optionItems2.length(); j++) {
                                currentJsonOptionItem = optionItems2.optJSONObject(j);
                                if (currentJsonOptionItem != null) {
                                    long currentOptionItemId = Long.parseLong(currentJsonOptionItem.optString("id", "-1"));
                                    if (currentOptionItemId > -1) {
                                        if (!optionItemIdsSet.contains(currentOptionItemId)) {
                                            optionItemIdsSet.add(currentOptionItemId);
                                        }
                                        if (!currentOptionItemIds.contains(currentOptionItemId)) {
                                            currentOptionItemIds.add(currentOptionItemId);
                                        }
                                        JSONArray suboptions = currentJsonOptionItem.optJSONArray("modifiers");
                                        if (suboptions != null) {
                                            currentSuboptionIds = new ArrayList<>();
                                            mSuboptionIds.put(currentOptionItemId, currentSuboptionIds);
                                            for (int k = 0; k < suboptions.length(); k++) {
                                                currentJsonSuboption = suboptions.optJSONObject(k);
                                                if (currentJsonSuboption != null) {
                                                    long currentSuboptionId = Long.parseLong(currentJsonSuboption.optString("id", "-1"));
                                                    if (currentSuboptionId > -1) {
                                                        if (!optionIdsSet.contains(currentSuboptionId)) {
                                                            optionIdsSet.add(currentSuboptionId);
                                                        }
                                                        if (!currentSuboptionIds.contains(currentSuboptionId)) {
                                                            currentSuboptionIds.add(currentSuboptionId);
                                                        }
                                                        JSONArray optionItems3 = currentJsonSuboption.optJSONArray("modifier_items");
                                                        if (optionItems3 != null) {
                                                            currentSuboptionItemIds = new ArrayList<>();
                                                            // A suboption's items go to mSuboptionItemIds, not
                                                            // mOptionItemIds, so the relationship builder reads
                                                            // them at the fourth level.
                                                            mSuboptionItemIds.put(currentSuboptionId, currentSuboptionItemIds);
                                                            for (int l = 0; l < optionItems3.length(); l++) {
                                                                currentJsonSuboptionItem = optionItems3.optJSONObject(l);
                                                                if (currentJsonSuboptionItem != null) {
                                                                    long currentSuboptionItemId = Long.parseLong(currentJsonSuboptionItem.optString("id", "-1"));
                                                                    if (currentSuboptionItemId > -1) {
                                                                        if (!optionItemIdsSet.contains(currentSuboptionItemId)) {
                                                                            optionItemIdsSet.add(currentSuboptionItemId);
                                                                        }
                                                                        if (!currentSuboptionItemIds.contains(currentSuboptionItemId)) {
                                                                            currentSuboptionItemIds.add(currentSuboptionItemId);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Stored after the first walk, so createRelationshipsForMenuItem sees the top-level
            // order from this response.
            mOptionIds.put(item.id, optionIds);

            List<Long> ids = new ArrayList<>();
            ids.addAll(optionIdsSet);
            // Set order is lost here; the results are matched by id below, so order does not
            // matter.
            options = DaoBatchLoader.loadOptions(ids, optionDao);

            ids = new ArrayList<>();
            ids.addAll(optionItemIdsSet);
            optionItems = DaoBatchLoader.loadOptionItems(ids, optionItemDao);

            // Second walk over the same tree: each node is matched against the loaded rows,
            // refreshed or created, and has its hours replaced.
            for (int i=0; i<json.length(); i++) {
                currentJsonOption = json.optJSONObject(i);
                if (currentJsonOption != null) {
                    long optionId = Long.parseLong(currentJsonOption.optString("id", "-1"));
                    if (optionId > -1) {
                        // An option already waiting as an insert is skipped together with its
                        // whole subtree. Such an option comes from earlier in this response or
                        // from an earlier parse that was not committed.
                        boolean optionAlreadyParsed = false;
                        for (Object pendingOption : newOptions) {
                            if (((WTROption) pendingOption).id == optionId) {
                                optionAlreadyParsed = true;
                                break;
                            }
                        }
                        if (!optionAlreadyParsed) {
                            WTROption newOption = null;
                            for (WTROption currentOption2 : options) {
                                if (currentOption2.id == optionId) {
                                    newOption = currentOption2;
                                    break;
                                }
                            }
                            // Stored rows are refreshed and queued as updates. The check above
                            // looks only at pending inserts, not at pending updates.
                            if (newOption != null) {
                                newOption.loadFromJson(currentJsonOption);
                                updatedOptions.add(newOption);
                            } else {
                                boolean optionPersisted = false;
                                try {
                                    newOption = new WTROption(currentJsonOption);
                                    optionPersisted = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (optionPersisted) {
                                    newOptions.add(newOption);
                                }
                            }
                            // Hours are parsed only when an option object exists; a failed
                            // constructor leaves newOption null and skips them.
                            if (newOption!=null){
                                JSONObject json2 = currentJsonOption.optJSONObject("operational_hours");
                                parseOptionHours(json2, newOption, daoSession);
                            }
                            JSONArray currentOptionItems = currentJsonOption.optJSONArray("modifier_items");
                            if (currentOptionItems != null) {
                                for (int j = 0; j < currentOptionItems.length(); j++) {
                                    currentJsonOptionItem = currentOptionItems.optJSONObject(j);
                                    if (currentJsonOptionItem != null) {
                                        long optionItemId = Long.parseLong(currentJsonOptionItem.optString("id", "-1"));
                                        if (optionItemId > -1) {
                                            // Option items follow the same skip-if-pending-insert
                                            // rule, so an item shared by two options is built once
                                            // and its suboptions are walked once.
                                            boolean optionItemAlreadyParsed = false;
                                            for (Object pendingOptionItem : newOptionItems) {
                                                if (((WTROptionItem) pendingOptionItem).id == optionItemId) {
                                                    optionItemAlreadyParsed = true;
                                                    break;
                                                }
                                            }
                                            if (!optionItemAlreadyParsed) {
                                                WTROptionItem newOptionItem = null;
                                                for (WTROptionItem currentOptionItem2 : optionItems) {
                                                    if (currentOptionItem2.id == optionItemId) {
                                                        newOptionItem = currentOptionItem2;
                                                        break;
                                                    }
                                                }
                                                if (newOptionItem != null) {
                                                    newOptionItem.loadFromJson(currentJsonOptionItem);
                                                    updatedOptionItems.add(newOptionItem);
                                                } else {
                                                    boolean ooptionItemPersisted = false;
                                                    try {
                                                        newOptionItem = new WTROptionItem(currentJsonOptionItem);
                                                        ooptionItemPersisted = true;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (ooptionItemPersisted) {
                                                        newOptionItems.add(newOptionItem);
                                                    }
                                                }
                                                if (newOptionItem!=null) {
                                                    JSONObject json3 = currentJsonOptionItem.optJSONObject
                                                            ("operational_hours");
                                                    parseOptionItemHours(json3, newOptionItem, daoSession);
                                                }
                                                JSONArray currentSuboptions = currentJsonOptionItem.optJSONArray("modifiers");
                                                if (currentSuboptions != null) {
                                                    for (int k = 0; k < currentSuboptions.length(); k++) {
                                                        currentJsonSuboption = currentSuboptions.optJSONObject(k);
                                                        if (currentJsonSuboption != null) {
                                                            long suboptionId = Long.parseLong(currentJsonSuboption.optString("id", "-1"));
                                                            // Suboptions are matched against the same loaded
                                                            // options and queued in the same option lists as
                                                            // top-level options.
                                                            if (suboptionId > -1) {
                                                                boolean suboptionAlreadyParsed = false;
                                                                for (Object pendingOption : newOptions) {
                                                                    if (((WTROption) pendingOption).id == suboptionId) {
                                                                        suboptionAlreadyParsed = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if(!suboptionAlreadyParsed) {
                                                                    WTROption newOption2 = null;
                                                                    for (WTROption currentOption2 : options) {
                                                                        if (currentOption2.id == suboptionId) {
                                                                            newOption2 = currentOption2;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (newOption2 != null) {
                                                                        newOption2.loadFromJson(currentJsonSuboption);
                                                                        updatedOptions.add(newOption2);
                                                                    } else {
                                                                        boolean optionPersisted = false;
                                                                        try {
                                                                            newOption2 = new WTROption(currentJsonSuboption);
                                                                            optionPersisted = true;
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        if (optionPersisted) {
                                                                            newOptions.add(newOption2);
                                                                        }
                                                                    }
                                                                    if (newOption2!=null) {
                                                                        JSONObject json4 = currentJsonSuboption.optJSONObject
                                                                                ("operational_hours");
                                                                        parseOptionHours(json4, newOption2, daoSession);
                                                                    }

                                                                    JSONArray currentSuboptionItems = currentJsonSuboption.optJSONArray("modifier_items");

                                                                    if (currentSuboptionItems != null) {
                                                                        for (int l = 0; l < currentSuboptionItems.length(); l++) {
                                                                            currentJsonSuboptionItem = currentSuboptionItems.optJSONObject(l);
                                                                            if (currentJsonSuboptionItem != null) {
                                                                                long suboptionItemId = Long.parseLong(currentJsonSuboptionItem.optString("id", "-1"));
                                                                                if (suboptionItemId > -1) {
                                                                                    boolean suboptionItemAlreadyParsed = false;
                                                                                    for (Object pendingOptionItem : newOptionItems) {
                                                                                        if (((WTROptionItem) pendingOptionItem).id == suboptionItemId) {
                                                                                            suboptionItemAlreadyParsed = true;
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                    // Suboption items follow the option item rules at
                                                                                    // the deepest level; nothing below them is read.
                                                                                    if (!suboptionItemAlreadyParsed) {
                                                                                        WTROptionItem newSuboptionItem = null;
                                                                                        for (WTROptionItem currentSuboptionItem2 : optionItems) {
                                                                                            if (currentSuboptionItem2.id == suboptionItemId) {
                                                                                                newSuboptionItem = currentSuboptionItem2;
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                        if (newSuboptionItem!=null) {
                                                                                            newSuboptionItem.loadFromJson(currentJsonSuboptionItem);
                                                                                            updatedOptionItems.add(newSuboptionItem);
                                                                                        } else {
                                                                                            boolean suboptionItemPersisted = false;
                                                                                            try {
                                                                                                newSuboptionItem = new WTROptionItem(currentJsonSuboptionItem);
                                                                                                suboptionItemPersisted = true;
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                            if (suboptionItemPersisted){
                                                                                                newOptionItems.add(newSuboptionItem);
                                                                                            }
                                                                                        }
                                                                                        if (newSuboptionItem!=null) {
                                                                                            JSONObject json5 = currentJsonSuboptionItem.optJSONObject
                                                                                                    ("operational_hours");
                                                                                            parseOptionItemHours(json5, newSuboptionItem, daoSession);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Built before the commit, so the join rows can reference options and option items
            // that are still pending inserts.
            createRelationshipsForMenuItem(item, daoSession);
            // This recorded time makes isCachedDataStale report the item as fresh for the next ten
            // minutes.
            mMenuItemLastCheckedTimes.put(item.id,
                    NtpClock.getInstance().getAverageOffset() + System.currentTimeMillis()
            );
            commitDatabaseUpdate();
            if (completionHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestCompleted(apiMethod, info);
                    }
                });
            }
        } else {
            if (completionHandler != null) {
                cancelDatabaseUpdate();
                String errorMessage;
                if ("prod".equals("dev") && response != null) {
                    errorMessage = "Invalid server response.\n\n" + response.toString();
                } else {
                    errorMessage = "Invalid server response.";
                }
                final String finalErrorMessage = errorMessage;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.apiRequestFailed(apiMethod, finalErrorMessage);
                    }
                });
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //Helper Methods
    //----------------------------------------------------------------------------------------------

    private void createRelationshipsForRestaurant(WTRRestaurant restaurant,
                                                  RestaurantMenuDaoSession daoSession) {

        // Rebuilds the restaurant-to-menu, menu-to-group and group-to-item join rows for one
        // restaurant from the backbone maps. Existing join rows for the restaurant, its menus and
        // its groups are deleted at once. New rows are queued as pending inserts, with 1-based
        // positions taken from backbone order. Menus, groups and items are looked up among pending
        // inserts first and then among stored rows, so rows from the same response can be linked
        // before they are committed.
        WTRRestaurantsToMenusDao restaurantsToMenusDao = daoSession.restaurantsToMenusDao;
        WTRMenusToMenuGroupsDao menusToMenuGroupsDao = daoSession.menusToMenuGroupsDao;
        WTRMenuGroupsToMenuItemsDao menuGroupsToMenuItemsDao = daoSession.menuGroupsToMenuItemsDao;

        WTRMenuDao menuDao = daoSession.menuDao;
        WTRMenuGroupDao menuGroupDao = daoSession.menuGroupDao;
        WTRMenuItemDao menuItemDao = daoSession.menuItemDao;

        List<Object> newRestaurantMenus = (List<Object>)mPendingInserts.get(WTRRestaurantsToMenus.class);
        if (newRestaurantMenus == null) {
            newRestaurantMenus = new ArrayList<>();
            mPendingInserts.put(WTRRestaurantsToMenus.class, newRestaurantMenus);
        }
        List<Object> newMenuGroups = (List<Object>)mPendingInserts.get(WTRMenusToMenuGroups.class);
        if (newMenuGroups == null) {
            newMenuGroups = new ArrayList<>();
            mPendingInserts.put(WTRMenusToMenuGroups.class, newMenuGroups);
        }
        List<Object> newGroupItems = (List<Object>)mPendingInserts.get(WTRMenuGroupsToMenuItems.class);
        if (newGroupItems == null) {
            newGroupItems = new ArrayList<>();
            mPendingInserts.put(WTRMenuGroupsToMenuItems.class, newGroupItems);
        }

        List<Long> currentMenuIds = mMenuIds.get(restaurant.id);

        List<WTRMenu> menus = new ArrayList<>();

        // Pending inserts come before stored rows in each lookup list, so a newly built object
        // wins when an id appears in both.
        List<?> addedMenus = mPendingInserts.get(WTRMenu.class);
        // Stored menus for the backbone ids, queried before the commit; menus built in this parse
        // come from the pending list instead.
        List<WTRMenu> restaurantMenus = menuDao.queryBuilder().where(WTRMenuDao.Properties.Id.in(currentMenuIds)).build().forCurrentThread().list();

        if (addedMenus != null) {
            menus.addAll((List<WTRMenu>) addedMenus);
        }
        if (restaurantMenus != null) {
            menus.addAll(restaurantMenus);
        }

        // Groups and items start with the pending inserts; stored ones are appended below once
        // their ids are known.
        List<?> addedGroups = mPendingInserts.get(WTRMenuGroup.class);
        List<WTRMenuGroup> groups = new ArrayList<>();
        if (addedGroups != null) {
            groups.addAll((List<WTRMenuGroup>) addedGroups);
        }

        List<?> addedItems = mPendingInserts.get(WTRMenuItem.class);
        List<WTRMenuItem> items = new ArrayList<>();
        if (addedItems != null) {
            items.addAll((List<WTRMenuItem>) addedItems);
        }

        // The delete runs immediately, not through the pending maps, so cancelDatabaseUpdate does
        // not bring these rows back.
        restaurantsToMenusDao.queryBuilder().where(WTRRestaurantsToMenusDao.Properties.RestaurantId.eq(restaurant.id))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

        // With no menu ids, the restaurant is left with no menu links; the session cache is
        // cleared and nothing else is built.
        if (currentMenuIds == null || currentMenuIds.size() == 0) {
            Log.v(TAG, "No related menus for restaurant <" + restaurant.toString() + ">");
            daoSession.clear();
            return;
        }

        List<Long> currentGroupIds;
        List<Long> currentItemIds;

        if (currentMenuIds.size() > 0) {
            // Old menu-to-group and group-to-item rows for these menus and groups are deleted
            // before the new set is queued, so links to groups or items dropped by the server do
            // not remain.
            menusToMenuGroupsDao.queryBuilder().where(WTRMenusToMenuGroupsDao.Properties.MenuId.in(currentMenuIds)).buildDelete()
                    .forCurrentThread().executeDeleteWithoutDetachingEntities();

            currentGroupIds = new ArrayList<>();
            for (Long id : currentMenuIds) {
                if (mMenuGroupIds.get(id) != null) {
                    currentGroupIds.addAll(mMenuGroupIds.get(id));
                }
            }
            if (currentGroupIds.size() > 0) {

                menuGroupsToMenuItemsDao.queryBuilder().where(WTRMenuGroupsToMenuItemsDao.Properties.MenuGroupId.in(currentGroupIds))
                        .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

                List<WTRMenuGroup> restaurantMenuGroups = menuGroupDao.queryBuilder()
                        .where(WTRMenuGroupDao.Properties.Id.in(currentGroupIds)).build().forCurrentThread().list();
                if (restaurantMenuGroups!=null) {
                    groups.addAll(restaurantMenuGroups);
                }

                currentItemIds = new ArrayList<>();
                for (Long id : currentGroupIds) {
                    if (mMenuItemIds.get(id) != null) {
                        currentItemIds.addAll(mMenuItemIds.get(id));
                    }
                }

                if (currentItemIds.size() > 0) {
                    List<WTRMenuItem> restaurantMenuItems = DaoBatchLoader.loadMenuItems(currentItemIds,
                            menuItemDao);
                    if (restaurantMenuItems!=null) {
                        items.addAll(restaurantMenuItems);
                    }
                }
            }
        }

        WTRMenu currentMenu;
        WTRMenuGroup currentGroup;
        WTRMenuItem currentItem;
        // Positions count every id in backbone order, including ids that have no row, so they can
        // have gaps. Menus [10, 20, 30] with 20 missing get positions 1 and 3.
        int menuPosition = 0;
        int groupPosition;
        int itemPosition;
        // Walks the menus in backbone order, so positions follow the server's order.
        for (long menuId : currentMenuIds) {
            menuPosition++;
            currentMenu = null;
            for (WTRMenu menu : menus) {
                if (menu.id == menuId) {
                    currentMenu = menu;
                    break;
                }
            }
            if (currentMenu != null) {
                WTRRestaurantsToMenus rmr = new WTRRestaurantsToMenus();
                rmr.position = menuPosition;
                if (restaurant == null) {
                    throw new DaoException("To-one property 'restaurantId' has not-null constraint; cannot set to-one to null");
                }
                // Sets the to-one reference, its key and its resolved key together, as a greenDAO
                // generated setter does. Reading the to-one later then returns this object without
                // a query.
                synchronized (rmr) {
                    rmr.restaurant = restaurant;
                    rmr.restaurantId = restaurant.id;
                    rmr.restaurantResolvedKey = rmr.restaurantId;
                }
                if (currentMenu == null) {
                    throw new DaoException("To-one property 'menuId' has not-null constraint; cannot set to-one to null");
                }
                synchronized (rmr) {
                    rmr.menu = currentMenu;
                    rmr.menuId = currentMenu.id;
                    rmr.menuResolvedKey = rmr.menuId;
                }
                newRestaurantMenus.add(rmr);
                // Group ids for this menu. A menu whose backbone entry had no groups array gets no
                // group links.
                currentGroupIds = mMenuGroupIds.get(menuId);
                if (currentGroupIds != null) {
                    groupPosition = 0;
                    for (long groupId : currentGroupIds) {
                        groupPosition++;
                        currentGroup = null;
                        for (WTRMenuGroup group : groups) {
                            if (group.id == groupId) {
                                currentGroup = group;
                                break;
                            }
                        }
                        if (currentGroup != null) {
                            boolean relationshipFound = false;
                            // Skips a menu-group pair that is already queued. The group's items
                            // are then not visited again for that pair.
                            for (Object pendingRelationship : newMenuGroups) {
                                WTRMenusToMenuGroups tempRelationship = (WTRMenusToMenuGroups) pendingRelationship;
                                if (tempRelationship.menuGroupId == currentGroup.id &&
                                        tempRelationship.menuId == currentMenu.id) {
                                    relationshipFound = true;
                                    break;
                                }
                            }
                            if (!relationshipFound) {
                                WTRMenusToMenuGroups mmgr = new WTRMenusToMenuGroups();
                                mmgr.position = groupPosition;
                                if (currentMenu == null) {
                                    throw new DaoException("To-one property 'menuId' has not-null constraint; cannot set to-one to null");
                                }
                                synchronized (mmgr) {
                                    mmgr.menu = currentMenu;
                                    mmgr.menuId = currentMenu.id;
                                    mmgr.menuResolvedKey = mmgr.menuId;
                                }
                                if (currentGroup == null) {
                                    throw new DaoException("To-one property 'menuGroupId' has not-null constraint; cannot set to-one to null");
                                }
                                synchronized (mmgr) {
                                    mmgr.menuGroup = currentGroup;
                                    mmgr.menuGroupId = currentGroup.id;
                                    mmgr.menuGroupResolvedKey = mmgr.menuGroupId;
                                }
                                newMenuGroups.add(mmgr);
                                // Item positions restart at 1 for every group.
                                currentItemIds = mMenuItemIds.get(groupId);
                                if (currentItemIds != null) {
                                    itemPosition = 0;
                                    for (long itemId : currentItemIds) {
                                        itemPosition++;
                                        currentItem = null;
                                        for (WTRMenuItem item : items) {
                                            if (item.id == itemId) {
                                                currentItem = item;
                                                break;
                                            }
                                        }
                                        if (currentItem != null) {
                                            boolean relationshipFound2 = false;
                                            // Group-item pairs are checked against every queued
                                            // pair, not just this group's.
                                            for (Object pendingRelationship : newGroupItems) {
                                                WTRMenuGroupsToMenuItems tempRelationship = (WTRMenuGroupsToMenuItems) pendingRelationship;
                                                if (tempRelationship.menuItemId == currentItem.id &&
                                                        tempRelationship.menuGroupId == currentGroup.id) {
                                                    relationshipFound2 = true;
                                                    break;
                                                }
                                            }
                                            if (!relationshipFound2) {
                                                WTRMenuGroupsToMenuItems gir = new WTRMenuGroupsToMenuItems();
                                                gir.position = itemPosition;
                                                if (currentGroup == null) {
                                                    throw new DaoException("To-one property 'menuGroupId' has not-null constraint; cannot set to-one to null");
                                                }
                                                synchronized (gir) {
                                                    gir.menuGroup = currentGroup;
                                                    gir.menuGroupId = currentGroup.id;
                                                    gir.menuGroupResolvedKey = gir.menuGroupId;
                                                }
                                                if (currentItem == null) {
                                                    throw new DaoException("To-one property 'menuItemId' has not-null constraint; cannot set to-one to null");
                                                }
                                                synchronized (gir) {
                                                    gir.menuItem = currentItem;
                                                    gir.menuItemId = currentItem.id;
                                                    gir.menuItemResolvedKey = gir.menuItemId;
                                                }
                                                newGroupItems.add(gir);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Rebuilds four kinds of join rows for one menu item from the option maps: item to option,
     * option to option item, option item to suboption, and suboption to option item. Objects are
     * looked up only among pending inserts and pending updates, so this must run before the commit
     * empties those lists. Old join rows are deleted at once, and new ones are queued with 1-based
     * sortOrder values.
     */
    private void createRelationshipsForMenuItem(WTRMenuItem item, RestaurantMenuDaoSession daoSession) {

        WTRMenuItemsToOptionsDao menuItemsToOptionsDao
                = daoSession.menuItemsToOptionsDao;
        WTROptionsToOptionItemsDao optionsToOptionItemsDao
                = daoSession.optionsToOptionItemsDao;
        WTROptionItemsToSuboptionsDao optionItemsToSuboptionsDao
                = daoSession.optionItemsToSuboptionsDao;

        List<Object> newItemOptions = (List<Object>)mPendingInserts.get(WTRMenuItemOption.class);
        if (newItemOptions == null) {
            newItemOptions = new ArrayList<>();
            mPendingInserts.put(WTRMenuItemOption.class, newItemOptions);
        }

        List<Object> newOptionItems = (List<Object>)mPendingInserts.get(WTROptionToOptionItem.class);
        if (newOptionItems == null) {
            newOptionItems = new ArrayList<>();
            mPendingInserts.put(WTROptionToOptionItem.class, newOptionItems);
        }

        List<Object> newSuboptions = (List<Object>)mPendingInserts.get(WTROptionItemToSuboption.class);
        if (newSuboptions == null) {
            newSuboptions = new ArrayList<>();
            mPendingInserts.put(WTROptionItemToSuboption.class, newSuboptions);
        }

        List<Long> currentOptionIds = mOptionIds.get(item.id);
        // With no recorded options, the method returns before deleting anything, so the item's
        // existing join rows remain.
        if (currentOptionIds == null) {
            Log.v(TAG, "No options for menu item <"+item.toString()+">");
            daoSession.clear();
            return;
        }

        // Options come only from the pending lists built by parseFetchOptions, so only options
        // present in this response can be linked.
        List<WTROption> options = new ArrayList<>();

        List<?> addedOptions = mPendingInserts.get(WTROption.class);
        List<?> updatedOptions = mPendingUpdates.get(WTROption.class);
        if (addedOptions != null) {
            options.addAll((List<WTROption>) addedOptions);
        }
        if (updatedOptions != null) {
            options.addAll((List<WTROption>) updatedOptions);
        }

        // Immediate delete of the item's option links; the old links are gone from here on, even
        // if the update is later cancelled.
        menuItemsToOptionsDao.queryBuilder().where(WTRMenuItemsToOptionsDao.Properties.MenuItemId.eq(item.id)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

        // Option items are gathered the same way, from pending inserts and pending updates only.
        List<WTROptionItem> optionItems = new ArrayList<>();

        List<?> addedOptionItems = mPendingInserts.get(WTROptionItem.class);
        List<?> updatedOptionItems = mPendingUpdates.get(WTROptionItem.class);
        if (addedOptionItems != null) {
            optionItems.addAll((List<WTROptionItem>) addedOptionItems);
        }
        if (updatedOptionItems != null) {
            optionItems.addAll((List<WTROptionItem>) updatedOptionItems);
        }

        if (currentOptionIds.size() > 0) {

            // Clears old links level by level: option-to-option-item links for the top-level
            // options, then option-item-to-suboption links, then option-to-option-item links for
            // the suboptions. Each level uses the ids gathered at the level above.
            optionsToOptionItemsDao.queryBuilder().where(WTROptionsToOptionItemsDao.Properties.OptionId.in(currentOptionIds))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

            List<Long> allOptionItemIds = new ArrayList<>();
            for (Long id : currentOptionIds) {
                if (mOptionItemIds.get(id) != null) {
                    allOptionItemIds.addAll(mOptionItemIds.get(id));
                }
            }

            if (allOptionItemIds.size() > 0) {

                optionItemsToSuboptionsDao.queryBuilder().where(WTROptionItemsToSuboptionsDao.Properties.OptionItemId
                        .in(allOptionItemIds)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

                List<Long> allSuboptionIds = new ArrayList<>();
                for (Long id : allOptionItemIds) {
                    if (mSuboptionIds.get(id) != null) {
                        allSuboptionIds.addAll(mSuboptionIds.get(id));
                    }
                }

                if (allSuboptionIds.size() > 0) {
                    optionsToOptionItemsDao.queryBuilder().where(WTROptionsToOptionItemsDao.Properties.OptionId
                            .in(allSuboptionIds)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
                }
            }
        }

        WTROption currentOption;
        WTROptionItem currentOptionItem;
        WTROption currentSuboption;
        WTROptionItem currentSuboptionItem;

        // Worked example: options [5, 6, 7], where 6 was not parsed, get sortOrder 1 for 5 and 3
        // for 7, because the position counts every id.
        int position = 0;
        for (long id : currentOptionIds) {

            position++;

            currentOption = null;
            for (WTROption option : options) {
                if (option.id == id) {
                    currentOption = option;
                    break;
                }
            }

            if (currentOption != null) {
                WTRMenuItemOption relationship1 = new WTRMenuItemOption();
                relationship1.sortOrder = position;
                if (item == null) {
                    throw new DaoException("To-one property 'menuItemId' has not-null constraint; cannot set to-one to null");
                }
                synchronized (relationship1) {
                    relationship1.menuItem = item;
                    relationship1.menuItemId = item.id;
                    relationship1.menuItemResolvedKey = relationship1.menuItemId;
                }
                if (currentOption == null) {
                    throw new DaoException("To-one property 'optionId' has not-null constraint; cannot set to-one to null");
                }
                synchronized (relationship1) {
                    relationship1.option = currentOption;
                    relationship1.optionId = currentOption.id;
                    relationship1.optionResolvedKey = relationship1.optionId;
                }
                newItemOptions.add(relationship1);

                // Option item ids for this option, in response order; sortOrder restarts at 1 for
                // each option.
                List<Long> currentOptionItemIds = mOptionItemIds.get(id);
                if (currentOptionItemIds != null) {
                    int position2 = 0;
                    for (long optionItemId : currentOptionItemIds) {
                        position2++;
                        currentOptionItem = null;
                        for (WTROptionItem optionItem : optionItems) {
                            if (optionItem.id == optionItemId) {
                                currentOptionItem = optionItem;
                                break;
                            }
                        }
                        if (currentOptionItem != null) {
                            boolean relationshipFound = false;
                            // An option-item pair that is already queued is not added again, and
                            // its suboptions are not visited again.
                            for (Object pendingRelationship : newOptionItems) {
                                WTROptionToOptionItem rel2 = (WTROptionToOptionItem) pendingRelationship;
                                if (rel2.optionId == currentOption.id && rel2.optionItemId == currentOptionItem.id) {
                                    relationshipFound = true;
                                    break;
                                }
                            }
                            if (!relationshipFound) {
                                WTROptionToOptionItem relationship2 = new WTROptionToOptionItem();
                                relationship2.sortOrder = position2;
                                relationship2.setOption(currentOption);
                                relationship2.setOptionItem(currentOptionItem);
                                newOptionItems.add(relationship2);
                                // Suboptions of this option item are looked up in the same options
                                // list as top-level options.
                                List<Long> currentSuboptionIds = mSuboptionIds.get(optionItemId);
                                if (currentSuboptionIds != null) {
                                    int position3 = 0;
                                    for (long suboptionId : currentSuboptionIds) {
                                        position3++;
                                        currentSuboption = null;
                                        for (WTROption option : options) {
                                            if (option.id == suboptionId) {
                                                currentSuboption = option;
                                                break;
                                            }
                                        }
                                        if (currentSuboption != null) {
                                            boolean relationshipFound2 = false;
                                            for (Object pendingRelationship : newSuboptions) {
                                                WTROptionItemToSuboption rel3 = (WTROptionItemToSuboption) pendingRelationship;
                                                // Suboption links count as duplicates only when both
                                                // the suboption id and the option item id match.
                                                if (rel3.optionId == currentSuboption.id && rel3.optionItemId == currentOptionItem.id) {
                                                    relationshipFound2 = true;
                                                    break;
                                                }
                                            }
                                            if (!relationshipFound2) {
                                                WTROptionItemToSuboption relationship3 = new WTROptionItemToSuboption();
                                                relationship3.sortOrder = position3;
                                                if (currentOptionItem == null) {
                                                    throw new DaoException("To-one property 'optionItemId' has not-null constraint; cannot set to-one to null");
                                                }
                                                synchronized (relationship3) {
                                                    relationship3.optionItem = currentOptionItem;
                                                    relationship3.optionItemId = currentOptionItem.id;
                                                    relationship3.optionItemResolvedKey = relationship3.optionItemId;
                                                }
                                                if (currentSuboption == null) {
                                                    throw new DaoException("To-one property 'optionId' has not-null constraint; cannot set to-one to null");
                                                }
                                                synchronized (relationship3) {
                                                    relationship3.option = currentSuboption;
                                                    relationship3.optionId = currentSuboption.id;
                                                    relationship3.optionResolvedKey = relationship3.optionId;
                                                }
                                                newSuboptions.add(relationship3);

                                                // Suboption item ids come from mSuboptionItemIds and
                                                // are linked with WTROptionToOptionItem rows, like
                                                // top-level option items.
                                                List<Long> currentSuboptionItemIds = mSuboptionItemIds.get(suboptionId);
                                                if (currentSuboptionItemIds != null) {
                                                    int position4 = 0;
                                                    for (long suboptionItemId : currentSuboptionItemIds) {
                                                        position4++;
                                                        currentSuboptionItem = null;
                                                        for (WTROptionItem optionItem : optionItems) {
                                                            if (optionItem.id == suboptionItemId) {
                                                                currentSuboptionItem = optionItem;
                                                                break;
                                                            }
                                                        }
                                                        if (currentSuboptionItem != null) {
                                                            boolean relationshipFound3 = false;
                                                            // Checked against the same queue as top-level option
                                                            // items, because both become WTROptionToOptionItem
                                                            // rows.
                                                            for (Object pendingRelationship : newOptionItems) {
                                                                WTROptionToOptionItem rel2 = (WTROptionToOptionItem) pendingRelationship;
                                                                if (rel2.optionId == currentSuboption.id && rel2.optionItemId == currentSuboptionItem.id) {
                                                                    relationshipFound3 = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!relationshipFound3) {
                                                                WTROptionToOptionItem relationship4 = new WTROptionToOptionItem();
                                                                relationship4.sortOrder = position4;
                                                                relationship4.setOption(currentSuboption);
                                                                relationship4.setOptionItem(currentSuboptionItem);
                                                                newOptionItems.add(relationship4);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private void parseRestaurantHours(JSONObject operationalHours,
                                          WTRRestaurant restaurant,
                                          RestaurantMenuDaoSession daoSession) {
        // Replaces a restaurant's operating hours. Stored hours are deleted at once. Each key of
        // operational_hours is then read as a day number, and each object in its array becomes an
        // hour row linked to the restaurant and queued for insert. Example:
        // {"1":[{…},{…}],"x":[{…}]} queues two hours for day 1, while the "x" entry fails
        // Integer.parseInt inside the try and is logged and skipped. A null object only deletes.
        WTRRestaurantHourDao restaurantHourDao = daoSession.restaurantHourDao;
        List<Object> newHours = (List<Object>)mPendingInserts.get(WTRRestaurantHour.class);
        if (newHours == null) {
            newHours = new ArrayList<>();
            mPendingInserts.put(WTRRestaurantHour.class, newHours);
        }
        restaurantHourDao.queryBuilder().where(WTRRestaurantHourDao.Properties.RestaurantId.eq(restaurant.id))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        if (operationalHours!=null) {
            Iterator<String> days = operationalHours.keys();
            while (days.hasNext()) {
                String currentDay = days.next();
                JSONArray hours = operationalHours.optJSONArray(currentDay);
                JSONObject currentJsonHour;
                // Keys whose value is not an array are ignored.
                if (hours != null){
                    boolean hourPersisted;
                    WTRRestaurantHour currentHour;
                    for (int i=0; i<hours.length(); i++) {
                        currentJsonHour = hours.optJSONObject(i);
                        if (currentJsonHour != null) {
                            currentHour = null;
                            hourPersisted = false;
                            try {
                                // The day number comes from the key; the hour constructor reads
                                // everything else from the object.
                                currentHour = new WTRRestaurantHour(
                                        currentJsonHour,
                                        Integer.parseInt(currentDay)
                                );
                                hourPersisted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only hours built without an exception are linked and queued.
                            if (hourPersisted) {
                                if (restaurant == null) {
                                    throw new DaoException("To-one property 'restaurantId' has not-null constraint; cannot set to-one to null");
                                }
                                synchronized (currentHour) {
                                    currentHour.restaurant = restaurant;
                                    currentHour.restaurantId = restaurant.id;
                                    currentHour.restaurantResolvedKey = currentHour.restaurantId;
                                }
                                newHours.add(currentHour);
                            }
                        }
                    }
                }
            }
        }
        Log.e("test","test");
    }

    /**
     * Same replace-then-queue pattern as restaurant hours, keyed by the menu id and linked to the
     * menu; hours of other menus are untouched.
     */
    private void parseMenuHours(JSONObject operationalHours,
                                      WTRMenu menu,
                                      RestaurantMenuDaoSession daoSession) {
        WTRMenuHourDao menuHourDao = daoSession.menuHourDao;
        List<Object> newHours = (List<Object>)mPendingInserts.get(WTRMenuHour.class);
        if (newHours == null) {
            newHours = new ArrayList<>();
            mPendingInserts.put(WTRMenuHour.class, newHours);
        }
        // Called once per menu in parseFetchMenuResources, so a menu without operational_hours
        // ends up with no hours.
        menuHourDao.queryBuilder().where(WTRMenuHourDao.Properties.MenuId.eq(menu.id))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        if (operationalHours!=null) {
            Iterator<String> days = operationalHours.keys();
            while (days.hasNext()) {
                String currentDay = days.next();
                JSONArray hours = operationalHours.optJSONArray(currentDay);
                JSONObject currentJsonHour;
                if (hours != null){
                    boolean hourPersisted;
                    WTRMenuHour currentHour;
                    for (int i=0; i<hours.length(); i++) {
                        currentJsonHour = hours.optJSONObject(i);
                        if (currentJsonHour != null) {
                            currentHour = null;
                            hourPersisted = false;
                            try {
                                currentHour = new WTRMenuHour(
                                        currentJsonHour,
                                        Integer.parseInt(currentDay)
                                );
                                hourPersisted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (hourPersisted) {
                                if (menu == null) {
                                    throw new DaoException("To-one property 'menuId' has not-null constraint; cannot set to-one to null");
                                }
                                synchronized (currentHour) {
                                    currentHour.menu = menu;
                                    currentHour.menuId = menu.id;
                                    currentHour.menuResolvedKey = currentHour.menuId;
                                }
                                newHours.add(currentHour);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Group hours follow the same pattern, keyed by the menu group id.
     */
    private void parseMenuGroupHours(JSONObject operationalHours,
                                     WTRMenuGroup menuGroup, RestaurantMenuDaoSession daoSession) {
        WTRMenuGroupHourDao menuGroupHourDao = daoSession.menuGroupHourDao;
        List<Object> newHours = (List<Object>)mPendingInserts.get(WTRMenuGroupHour.class);
        if (newHours == null) {
            newHours = new ArrayList<>();
            mPendingInserts.put(WTRMenuGroupHour.class, newHours);
        }
        menuGroupHourDao.queryBuilder().where(WTRMenuGroupHourDao.Properties.MenuGroupId.eq(menuGroup.id))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        if (operationalHours!=null) {
            Iterator<String> days = operationalHours.keys();
            while (days.hasNext()) {
                String currentDay = days.next();
                JSONArray hours = operationalHours.optJSONArray(currentDay);
                JSONObject currentJsonHour;
                if (hours != null) {
                    boolean hourPersisted;
                    WTRMenuGroupHour currentHour;
                    for (int i=0; i<hours.length(); i++) {
                        currentJsonHour = hours.optJSONObject(i);
                        if (currentJsonHour != null) {
                            currentHour = null;
                            hourPersisted = false;
                            try {
                                currentHour = new WTRMenuGroupHour(
                                        currentJsonHour,
                                        Integer.parseInt(currentDay)
                                );
                                hourPersisted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (hourPersisted) {
                                if (menuGroup == null) {
                                    throw new DaoException("To-one property 'menuGroupId' has not-null constraint; cannot set to-one to null");
                                }
                                synchronized (currentHour) {
                                    currentHour.menuGroup = menuGroup;
                                    currentHour.menuGroupId = menuGroup.id;
                                    currentHour.menuGroupResolvedKey = currentHour.menuGroupId;
                                }
                                newHours.add(currentHour);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Item hours follow the same pattern. Both item parsers call it for new items and for
     * refreshed items.
     */
    private void parseMenuItemHours(JSONObject operationalHours,
                                          WTRMenuItem menuItem,
                                          RestaurantMenuDaoSession daoSession) {
        WTRMenuItemHourDao menuItemHourDao = daoSession.menuItemHourDao;
        List<Object> newHours = (List<Object>)mPendingInserts.get(WTRMenuItemHour.class);
        if (newHours == null) {
            newHours = new ArrayList<>();
            mPendingInserts.put(WTRMenuItemHour.class, newHours);
        }
        menuItemHourDao.queryBuilder().where(WTRMenuItemHourDao.Properties.MenuItemId.eq(menuItem.id))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        if (operationalHours!=null) {
            Iterator<String> days = operationalHours.keys();
            while (days.hasNext()) {
                String currentDay = days.next();
                JSONArray hours = operationalHours.optJSONArray(currentDay);
                JSONObject currentJsonHour;
                if (hours != null) {
                    boolean hourPersisted;
                    WTRMenuItemHour currentHour;
                    for (int i = 0; i < hours.length(); i++) {
                        currentJsonHour = hours.optJSONObject(i);
                        if (currentJsonHour != null) {
                            currentHour = null;
                            hourPersisted = false;
                            try {
                                currentHour = new WTRMenuItemHour(
                                        currentJsonHour,
                                        Integer.parseInt(currentDay)
                                );
                                hourPersisted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (hourPersisted) {
                                if (menuItem == null) {
                                    throw new DaoException("To-one property 'menuItemId' has not-null constraint; cannot set to-one to null");
                                }
                                synchronized (currentHour) {
                                    currentHour.menuItem = menuItem;
                                    currentHour.menuItemId = menuItem.id;
                                    currentHour.menuItemResolvedKey = currentHour.menuItemId;
                                }
                                newHours.add(currentHour);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Option hours, used for both top-level options and suboptions because they share one table.
     */
    private void parseOptionHours(JSONObject operationalHours,
                                    WTROption option,
                                    RestaurantMenuDaoSession daoSession) {
        WTROptionHourDao optionHourDao = daoSession.optionHourDao;
        List<Object> newHours = (List<Object>)mPendingInserts.get(WTROptionHour.class);
        if (newHours == null) {
            newHours = new ArrayList<>();
            mPendingInserts.put(WTROptionHour.class, newHours);
        }
        optionHourDao.queryBuilder().where(WTROptionHourDao.Properties.OptionId.eq(option.id))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        if (operationalHours!=null) {
            Iterator<String> days = operationalHours.keys();
            while (days.hasNext()) {
                String currentDay = days.next();
                JSONArray hours = operationalHours.optJSONArray(currentDay);
                JSONObject currentJsonHour;
                if (hours != null){
                    boolean hourPersisted;
                    WTROptionHour currentHour;
                    for (int i=0; i<hours.length(); i++) {
                        currentJsonHour = hours.optJSONObject(i);
                        if (currentJsonHour != null) {
                            currentHour = null;
                            hourPersisted = false;
                            try {
                                currentHour = new WTROptionHour(
                                        currentJsonHour,
                                        Integer.parseInt(currentDay)
                                );
                                hourPersisted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (hourPersisted) {
                                if (option == null) {
                                    throw new DaoException("To-one property 'optionId' has not-null constraint; cannot set to-one to null");
                                }
                                synchronized (currentHour) {
                                    currentHour.option = option;
                                    currentHour.optionId = option.id;
                                    currentHour.optionResolvedKey = currentHour.optionId;
                                }
                                newHours.add(currentHour);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Option item hours, used for both option items and suboption items.
     */
    private void parseOptionItemHours(JSONObject operationalHours,
                                      WTROptionItem optionItem,
                                      RestaurantMenuDaoSession daoSession) {
        WTROptionItemHourDao optionItemHourDao = daoSession.optionItemHourDao;
        List<Object> newHours = (List<Object>)mPendingInserts.get(WTROptionItemHour.class);
        if (newHours == null) {
            newHours = new ArrayList<>();
            mPendingInserts.put(WTROptionItemHour.class, newHours);
        }
        optionItemHourDao.queryBuilder()
                .where(WTROptionItemHourDao.Properties.OptionItemId.eq(optionItem.id)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        if (operationalHours!=null) {
            Iterator<String> days = operationalHours.keys();
            while (days.hasNext()) {
                String currentDay = days.next();
                JSONArray hours = operationalHours.optJSONArray(currentDay);
                JSONObject currentJsonHour;
                if (hours != null){
                    boolean hourPersisted;
                    WTROptionItemHour currentHour;
                    for (int i=0; i<hours.length(); i++) {
                        currentJsonHour = hours.optJSONObject(i);
                        if (currentJsonHour != null) {
                            currentHour = null;
                            hourPersisted = false;
                            try {
                                currentHour = new WTROptionItemHour(
                                        currentJsonHour,
                                        Integer.parseInt(currentDay)
                                );
                                hourPersisted = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (hourPersisted) {
                                if (optionItem == null) {
                                    throw new DaoException("To-one property 'optionItemId' has not-null constraint; cannot set to-one to null");
                                }
                                synchronized (currentHour) {
                                    currentHour.optionItem = optionItem;
                                    currentHour.optionItemId = optionItem.id;
                                    currentHour.optionItemResolvedKey = currentHour.optionItemId;
                                }
                                newHours.add(currentHour);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups restaurants into chains by their comma-separated chainIds. contains and indexOf rely
     * on RestaurantChain's equals; when a match is found, the restaurant is added to the existing
     * chain's list. Restaurants with null or empty chainIds each get their own chain with a null
     * id.
     */
    private List<RestaurantChain> convertRestaurantListToChains(List<WTRRestaurant> array) {

        RestaurantChain chain;
        String[] chainIds;
        List<RestaurantChain> chains = new ArrayList<>();
        for (WTRRestaurant restaurant : array) {
            if (restaurant.chainIds != null && !restaurant.chainIds.equals("")) {
                if (restaurant.chainIds.contains(",")) {
                    // split does not trim, so "4, 9" yields "4" and " 9", and the restaurant joins
                    // one chain for each piece.
                    chainIds = restaurant.chainIds.split(",");
                    for (String chainId : chainIds) {
                        // A new chain is built for each id. It is discarded when an equal chain
                        // already exists, and the restaurant is appended to that chain's list
                        // instead.
                        chain = new RestaurantChain(chainId, restaurant, null);
                        if (chains.contains(chain)) {
                            chains.get(chains.indexOf(chain)).getRestaurants().add(restaurant);
                        } else {
                            chains.add(chain);
                        }
                    }
                } else {
                    chain = new RestaurantChain(restaurant.chainIds, restaurant, null);
                    if (!chains.contains(chain)) {
                        chains.add(chain);
                    } else {
                        chains.get(chains.indexOf(chain)).getRestaurants().add(restaurant);
                    }
                }
            } else {
                // Added without a contains check, so each such restaurant stays in a chain of its
                // own.
                chain = new RestaurantChain(null, restaurant, null);
                chains.add(chain);
            }
        }
        return chains;
    }

    /**
     * Collects ids from an array of objects, skipping entries that are not objects and ids below
     * zero. When unique is set, repeats are dropped and first-seen order is kept. A null array
     * returns null, not an empty list, and a non-numeric id throws.
     */
    private List<Long> parseIds(JSONArray json, boolean unique) {
        if (json==null) {
            return null;
        }
        List<Long> returnList = new ArrayList<>();
        JSONObject currentJson;
        long id;
        for (int i=0; i<json.length(); i++) {
            currentJson = json.optJSONObject(i);
            if (currentJson != null) {
                id = Long.parseLong(currentJson.optString("id","-1"));
                if (id > -1) {
                    if (!returnList.contains(id) || !unique) {
                        returnList.add(id);
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * Writes all queued rows. Each non-empty insert list goes in one insertInTx per class, then
     * each update list in one updateInTx per class; both maps are then replaced and the session's
     * cached entities cleared. Class order follows HashMap iteration. If a DAO call or
     * getDaoForClass throws, the maps are not reset, and the queued rows stay for the next commit
     * or cancel.
     */
    private void commitDatabaseUpdate() {

        for (Class<?> cls: mPendingInserts.keySet()) {
            List<Object> objects = (List<Object>)mPendingInserts.get(cls);
            // Empty lists are skipped, so a class a parser registered but gave no rows needs no
            // DAO call.
            if (objects.size() > 0) {
                Log.v(TAG, "Inserting " + objects.size() + " objects of type " + cls.toString());
                AbstractDao dao = getDaoForClass(cls);
                dao.insertInTx(objects);
            }
        }
        mPendingInserts = new HashMap<Class<?>, List<?>>();

        // Updates go only after every insert list has been written.
        for (Class<?> cls: mPendingUpdates.keySet()) {
            List<Object> objects = (List<Object>)mPendingUpdates.get(cls);
            if (objects.size() > 0) {
                Log.v(TAG, "Updating " + objects.size() + " objects of type " + cls.toString());
                AbstractDao dao = getDaoForClass(cls);
                dao.updateInTx(objects);
            }
        }
        mPendingUpdates = new HashMap<Class<?>, List<?>>();

        RestaurantMenuDaoSession daoSession = getGreenDaoHelper().getDaoSession();
        // Clearing the session drops its cached entity objects, so later queries build fresh
        // objects from the database.
        daoSession.clear();
    }

    /**
     * Throws away queued inserts and updates. Deletes already run by the hour and relationship
     * helpers are not undone.
     */
    private void cancelDatabaseUpdate() {
        mPendingInserts = new HashMap<Class<?>, List<?>>();
        mPendingUpdates = new HashMap<Class<?>, List<?>>();
    }

    /**
     * Maps an entity class to its DAO with isAssignableFrom, so a subclass gets its parent's DAO
     * and the first matching branch wins. It covers the entity, hour and join classes this parser
     * queues, plus WTRBeacon. Any other class throws IllegalArgumentException, which aborts
     * commitDatabaseUpdate.
     */
    private AbstractDao getDaoForClass(Class<?> cls) {

        RestaurantMenuDaoSession daoSession = getGreenDaoHelper().getDaoSession();

        if (WTRRestaurant.class.isAssignableFrom(cls)) {
            return daoSession.restaurantDao;
        } else if (WTRMenu.class.isAssignableFrom(cls)) {
            return daoSession.menuDao;
        } else if (WTRMenuGroup.class.isAssignableFrom(cls)) {
            return daoSession.menuGroupDao;
        } else if (WTRMenuItem.class.isAssignableFrom(cls)) {
            return daoSession.menuItemDao;
        } else if (WTROption.class.isAssignableFrom(cls)) {
            return daoSession.optionDao;
        } else if (WTROptionItem.class.isAssignableFrom(cls)) {
            return daoSession.optionItemDao;
        } else if (WTRBeacon.class.isAssignableFrom(cls)) {
            return daoSession.beaconDao;
        }
        else if (WTRRestaurantHour.class.isAssignableFrom(cls)) {
            return daoSession.restaurantHourDao;
        } else if (WTRMenuHour.class.isAssignableFrom(cls)) {
            return daoSession.menuHourDao;
        } else if (WTRMenuGroupHour.class.isAssignableFrom(cls)) {
            return daoSession.menuGroupHourDao;
        } else if (WTRMenuItemHour.class.isAssignableFrom(cls)) {
            return daoSession.menuItemHourDao;
        } else if (WTROptionHour.class.isAssignableFrom(cls)) {
            return daoSession.optionHourDao;
        } else if (WTROptionItemHour.class.isAssignableFrom(cls)) {
            return daoSession.optionItemHourDao;
        }
        else if (WTRRestaurantsToMenus.class.isAssignableFrom(cls)) {
            return daoSession.restaurantsToMenusDao;
        } else if (WTRMenusToMenuGroups.class.isAssignableFrom(cls)) {
            return daoSession.menusToMenuGroupsDao;
        } else if (WTRMenuGroupsToMenuItems.class.isAssignableFrom(cls)) {
            return daoSession.menuGroupsToMenuItemsDao;
        } else if (WTRMenuItemOption.class.isAssignableFrom(cls)) {
            return daoSession.menuItemsToOptionsDao;
        } else if (WTROptionToOptionItem.class.isAssignableFrom(cls)) {
            return daoSession.optionsToOptionItemsDao;
        } else if (WTROptionItemToSuboption.class.isAssignableFrom(cls)) {
            return daoSession.optionItemsToSuboptionsDao;
        } else {
            throw new IllegalArgumentException("No DAO for class: " + cls.toString());
        }

    }

}
