/*
 * Tests the opening-hours check and the list's ordering with hand-built hours instead of server
 * data. hour builds a WTRRestaurantHour in seconds after midnight and at builds exact moments in
 * one known week. restaurant stores a restaurant, with or without hours, in the app's greenDAO
 * session, so isOpenAt, given only a date, has stored hours to go by.
 */
package com.alvero.restaurants;

import com.alvero.model.WTRApplication;
import com.alvero.utility.RestaurantDistanceComparator;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;
import com.alvero.waitrmenumodel.WTRAvailabilityHour;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantHour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Opening hours (days 1 = Monday .. 7 = Sunday, seconds after midnight) and the list's order:
 * ids 100 and 706 first, then open before closed, then nearest first.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantRulesTest {

    /**
     * Hours are multiplied by 3600, so 22 becomes 79200 and an end of 26 becomes 93600, past the
     * 86400 seconds of one day. The constructor takes the closing time before the opening time.
     */
    private static WTRRestaurantHour hour(long restaurantId, int day, int fromHour, int toHour) {
        return new WTRRestaurantHour(null, false, new Date(), "", restaurantId, day, toHour * 3600, "", "null", fromHour * 3600);
    }

    /** A moment of the week of Monday 1 January 2024, in the device time zone. */
    private static Calendar at(int dayOfMonth, int hourOfDay, int minute) {
        // clear() drops every field of the current time, seconds and milliseconds included, so
        // each moment is exact to the minute.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.JANUARY, dayOfMonth, hourOfDay, minute);
        return calendar;
    }

    @Test
    public void availabilityCountsTodaysPeriodsAndLastNightsPeriodPastMidnight() {
        // Monday 11-22, Friday 22-2 (past midnight, so its end is stored as 26:00)
        List<WTRRestaurantHour> hours = Arrays.asList(hour(1, 1, 11, 22), hour(1, 5, 22, 26));

        // Monday 12:00 and exactly 22:00 both give 1, so the end is inclusive; 22:30 gives -1,
        // after that day's period; Tuesday, with no period, gives 0.
        assertEquals(1, WTRAvailabilityHour.checkAvailability(at(1, 12, 0), hours));
        assertEquals(1, WTRAvailabilityHour.checkAvailability(at(1, 22, 0), hours));
        assertEquals(-1, WTRAvailabilityHour.checkAvailability(at(1, 22, 30), hours));
        assertEquals(0, WTRAvailabilityHour.checkAvailability(at(2, 12, 0), hours));
        // Saturday 1:30 is 5400 seconds, or 91800 counted from Friday, which is within Friday's
        // end of 93600, so it gives 1; at 2:30 (95400) it has ended and Saturday has no period, so
        // 0.
        assertEquals(1, WTRAvailabilityHour.checkAvailability(at(6, 1, 30), hours));
        assertEquals(0, WTRAvailabilityHour.checkAvailability(at(6, 2, 30), hours));

        // half an hour ahead: 21:15 -> 21:45 still open, 21:45 -> 22:15 closed
        assertEquals(1, WTRAvailabilityHour.checkAvailabilityHalfHour(at(1, 21, 15), hours));
        assertEquals(-1, WTRAvailabilityHour.checkAvailabilityHalfHour(at(1, 21, 45), hours));
    }

    @Test
    public void restaurantIsOpenByItsStoredHoursAndSortsOpenThenNearest() {
        // The restaurants go into the app's own database, so the application must be a
        // WTRApplication.
        RestaurantMenuDaoSession session = ((WTRApplication) RuntimeEnvironment.getApplication())
                .getGreenDaoMenuDbHelper().getDaoSession();
        // All sit on longitude -90, and their latitudes lie 0.01, 0.20, 0.001 and 1.0 from the
        // user's 30.0.
        WTRRestaurant nearOpen = restaurant(session, 1, 30.01, true);
        WTRRestaurant farOpen = restaurant(session, 2, 30.20, true);
        WTRRestaurant nearestClosed = restaurant(session, 3, 30.001, false);
        WTRRestaurant pinned = restaurant(session, 706, 31.0, false);
        Date mondayNoon = at(1, 12, 0).getTime();

        assertTrue(nearOpen.isOpenAt(mondayNoon));
        assertFalse(nearOpen.isOpenAt(at(1, 23, 0).getTime()));
        assertFalse(nearestClosed.isOpenAt(mondayNoon));

        List<WTRRestaurant> list = new ArrayList<>(Arrays.asList(farOpen, nearestClosed, nearOpen, pinned));
        Collections.sort(list, new RestaurantDistanceComparator(30.0, -90.0, mondayNoon));
        // Id 706 comes first although it is farthest and has no hours; the two open ones follow
        // nearest first; the closed one comes last although it is nearest.
        assertEquals(Arrays.asList(pinned, nearOpen, farOpen, nearestClosed), list);
    }

    private static WTRRestaurant restaurant(RestaurantMenuDaoSession session, long id, double latitude, boolean hasHours) {
        WTRRestaurant restaurant = new WTRRestaurant();
        restaurant.id = id;
        restaurant.name = "Restaurant " + id;
        restaurant.latitude = latitude;
        restaurant.longitude = -90.0;
        restaurant.fetchedAt = new Date();
        // The restaurant is inserted before its hours, which refer to it by id.
        session.getRestaurantDao().insert(restaurant);
        if (hasHours) {
            // Only restaurants with hours get Monday 11 to 22; without any, isOpenAt reports
            // closed.
            session.restaurantHourDao.insert(hour(id, 1, 11, 22));
        }
        return restaurant;
    }
}
