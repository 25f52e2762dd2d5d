/*
 * Tests the greenDAO menu database and how WTRJSONResponseParser writes v2 responses into it. Each
 * test hands the parser JSON built here with an API method number and an info map, idles the main
 * looper, then reads back rows through the DAOs; the handler records every completed method number
 * in completed and fails the test on any failure call. The restaurant helper builds a restaurant
 * object whose hours all fall under day "1".
 */
package com.alvero.model;

import android.database.Cursor;
import android.os.Looper;

import com.alvero.service.WTRAPIv2Service;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu database (greenDAO schema) and how WTRJSONResponseParser reconciles v2 responses into it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDatabaseTest {

    /**
     * The parser is shared across tests; its staleness check is read before and after a parse.
     */
    private final WTRJSONResponseParser parser = WTRJSONResponseParser.getSharedInstance();
    private final List<Integer> completed = new ArrayList<>();
    /**
     * Each completed call appends its method number, so tests can assert both how many calls
     * finished and which ones.
     */
    private final WTRAPIv2Service.CompletionHandler handler = new WTRAPIv2Service.CompletionHandler() {
        @Override
        public void apiRequestCompleted(int apiMethod, Map<Class<?>, Object> info) {
            completed.add(apiMethod);
        }

        @Override
        public void apiRequestFailed(int apiMethod, String errorMessage) {
            fail(errorMessage);
        }
    };

    private static WTRGreenDaoHelper helper() {
        return ((WTRApplication) RuntimeEnvironment.getApplication()).getGreenDaoMenuDbHelper();
    }

    @Test
    public void theSchemaHasItsTwentyTwoTables() {
        // Counts the tables whose names start with WTR, so internal SQLite tables are left out.
        Cursor cursor = helper().getDaoMaster().getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? AND name LIKE ?", new String[]{"table", "WTR%"});
        assertEquals(22, cursor.getCount());
        cursor.close();
        // One DAO per table: the session's DAO count matches the 22 tables.
        assertEquals(22, helper().getDaoSession().getAllDaos().size());
    }

    @Test
    public void aRestaurantParsedTwiceIsUpdatedNotDuplicated() throws Exception {
        // The first answer has two periods (11:00-14:00 and 17:00-22:00); the second replaces them
        // with one, 10:00-23:30.
        parser.parseJSONResponse(restaurant(9001, "Old Name", "11:00", "14:00", "17:00", "22:00"), 2, ids(9001), handler);
        parser.parseJSONResponse(restaurant(9001, "New Name", "10:00", "23:30"), 2, ids(9001), handler);
        // Idled before reading, so the parser's main-looper work, including the handler calls
        // checked in completed, has run.
        shadowOf(Looper.getMainLooper()).idle();

        WTRRestaurantDao dao = helper().getDaoSession().restaurantDao;
        List<WTRRestaurant> rows = dao.queryBuilder().where(WTRRestaurantDao.Properties.Id.eq(9001L)).list();
        assertEquals(1, rows.size());
        assertEquals("New Name", rows.get(0).name);
        // The hours of the first answer are replaced, not added to.
        assertEquals(1, rows.get(0).getHours().size());
        // Start times are stored in seconds since midnight: 10:00 gives 10 × 3600 = 36000.
        assertEquals(10 * 3600, rows.get(0).getHours().get(0).getStartTime());
        // Two parses of method 2, each completed once.
        assertEquals(Arrays.asList(2, 2), completed);
    }

    @Test
    public void aBackboneOfFreshRowsIsLinkedLocallyAndMarksTheRestaurantFresh() throws Exception {
        RestaurantMenuDaoSession session = helper().getDaoSession();
        WTRRestaurant restaurant = new WTRRestaurant(restaurant(9002, "Diner"));
        session.restaurantDao.insert(restaurant);
        session.menuDao.insert(new WTRMenu(new JSONObject("{\"id\":71,\"name\":\"Lunch\",\"is_disabled\":false}")));
        session.menuGroupDao.insert(new WTRMenuGroup(new JSONObject("{\"id\":72,\"name\":\"Soups\",\"is_disabled\":false}")));
        session.menuItemDao.insert(new WTRMenuItem(new JSONObject("{\"id\":73,\"name\":\"Gumbo\",\"price\":\"7.50\",\"is_disabled\":false}")));
        // Rows inserted directly leave the restaurant stale until the backbone below is parsed.
        assertTrue(parser.isCachedDataStale(9002, WTRRestaurant.class));

        // Every server time (1000 s) is older than the rows just stored, so nothing is requested.
        JSONArray backbone = new JSONArray("[{\"id\":71,\"last_updated_date\":1000,\"groups\":[{\"id\":72,"
                + "\"last_updated_date\":1000,\"items\":[{\"id\":73,\"last_updated_date\":1000}]}]}]");
        Map<Class<?>, Object> info = new HashMap<>();
        info.put(WTRRestaurant.class, restaurant);
        // Method 4 takes the restaurant object from the info map rather than a list of ids.
        parser.parseJSONResponse(backbone, 4, info, handler);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(4), completed);
        assertFalse(parser.isCachedDataStale(9002, WTRRestaurant.class));
        WTRRestaurant stored = session.restaurantDao.load(9002L);
        WTRMenu menu = stored.getMenus().get(0);
        assertEquals(71, menu.id);
        WTRMenuGroup group = menu.getMenuGroups().get(0);
        assertEquals(72, group.id);
        // An empty search string returns the group's items, here the single item 73.
        assertEquals(73, group.searchMenuItems("").get(0).id);
    }

    private static JSONObject restaurant(long id, String name, String... periods) throws Exception {
        JSONArray hours = new JSONArray();
        // Periods are taken in start-end pairs; an odd count would index past the end.
        for (int i = 0; i < periods.length; i += 2) {
            hours.put(new JSONObject().put("period", new JSONArray().put(periods[i]).put(periods[i + 1])));
        }
        return new JSONObject().put("id", id).put("name", name).put("is_disabled", false)
                .put("restaurant_chain_id_list", new JSONArray())
                .put("operational_hours", new JSONObject().put("1", hours));
    }

    private static Map<Class<?>, Object> ids(long id) {
        Map<Class<?>, Object> info = new HashMap<>();
        // The parser reads the restaurant ids under the Long[] key.
        info.put(Long[].class, new Long[]{id});
        return info;
    }
}
