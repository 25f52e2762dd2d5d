/*
 * Holds one restaurant's data, parsed from a JSON object or filled from the database, and answers
 * questions about it: distance from the user, opening hours, order methods and a display address.
 * Static lists of chains and restaurants, shared process-wide, are stored by setChains and
 * setRestaurants and sorted by distance from the location held by WTRApplication, using the NTP
 * clock for the current time. A static isSorting flag makes a sort skip, and the list be returned
 * unsorted, while another sort is marked as running. Hours and menus are loaded lazily through an
 * attached DAO session, and time checks use a calendar cached per instance in the restaurant's own
 * time zone.
 */
package com.alvero.waitrmenumodel;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.alvero.model.CampaignHelper;
import com.alvero.model.RestaurantChain;
import com.alvero.model.WTRApplication;
import com.alvero.model.WtrOrderMethod;
import com.alvero.utility.ChainComparator;
import com.alvero.utility.NtpClock;
import com.alvero.utility.PhoneNumberFormatter;
import com.alvero.utility.RestaurantDistanceComparator;
import com.alvero.utility.fuzzysearch.FuzzyMatcher;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WTRRestaurant extends DatedEntity implements Serializable {

	/**
	 * Replaced wholesale by setChains; getChains may return this list itself or a copy with a
	 * campaign chain in front.
	 */
	private static List<RestaurantChain> chains = new ArrayList<RestaurantChain>();
	/**
	 * Replaced wholesale by setRestaurants; searchRestaurants returns this same list when no
	 * criteria are given, so callers share it.
	 */
	private static List<WTRRestaurant> restaurants = new ArrayList<WTRRestaurant>();
	/**
	 * Set only while a sort runs; any other sort request that sees it set skips sorting instead of
	 * waiting.
	 */
	private static boolean isSorting;

	public WTRRestaurant() {

	}

	public WTRRestaurant(long id, boolean disabled, Date fetchedAt, String name, String addressLine1,
			String addressLine2, boolean barAreaEntryRequired, String extraText, String city, String country,
			String cuisineType, String disclaimer, String notes, String description, double latitude,
			String details, String logoUrl, double longitude, String orderMethodsFallback, String phone,
			String zipCode, String coverUrl, double taxRate, String state, int orderMethodsMask, String timeZoneId,
			String websiteUrl, String chainIds) {
		this.id = id;
		this.disabled = disabled;
		this.fetchedAt = fetchedAt;
		this.name = name;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.barAreaEntryRequired = barAreaEntryRequired;
		this.extraText = extraText;
		this.city = city;
		this.country = country;
		this.cuisineType = cuisineType;
		this.disclaimer = disclaimer;
		this.notes = notes;
		this.description = description;
		this.latitude = latitude;
		this.details = details;
		this.logoUrl = logoUrl;
		this.longitude = longitude;
		this.orderMethodsFallback = orderMethodsFallback;
		this.phone = phone;
		this.zipCode = zipCode;
		this.coverUrl = coverUrl;
		this.taxRate = taxRate;
		this.state = state;
		this.orderMethodsMask = orderMethodsMask;
		this.timeZoneId = timeZoneId;
		this.websiteUrl = websiteUrl;
		this.chainIds = chainIds;
	}

	/**
	 * Negative only for the placeholder restaurant getChains builds for a campaign chain, which
	 * uses -1.
	 */
	public long id;

	public long getId() {
		return id;
	}

	/**
	 * Maps the DatedEntity update time onto fetchedAt, which loadFromJson also sets from the NTP
	 * clock.
	 */
	@Override
	public final void setUpdated(Date updated) {
		fetchedAt = updated;
	}

	public boolean disabled;
	public String name;
	public String chainIds;
	public String addressLine1;
	public String addressLine2;
	public String city;
	public String state;
	public String zipCode;
	String country;
	public String coverUrl;

	public double latitude;
	public double longitude;
	public String phone;
	String websiteUrl;
	public String logoUrl;
	/** Tax rate; 0 if no tax rate was given */
	public double taxRate;
	/**
	 * Bit flags tested against WtrOrderMethod values in getOrderMethodsText; 0 means no methods
	 * were supplied.
	 */
	public int orderMethodsMask;	// WtrOrderMethod
	public String cuisineType;
	public Date fetchedAt;

	String disclaimer;
	String notes;
	String description;
	String details;

	/**
	 *
	 * @param id the ID of the restaurant
	 * @return the {@code RestaurantChain} for the given {@code id}, or {@code null} if a chain or restaurant with that ID
	 *   could not be found
	 */
	public static RestaurantChain findChainById(long id) {
		// The argument is a restaurant ID, not a chain ID: each chain's restaurants are scanned
		// and the first chain containing a matching restaurant wins.
		for (RestaurantChain chain : chains) {
			for (WTRRestaurant restaurant : chain.getRestaurants()) {
				if (restaurant.id == id) {
					return chain;
				}
			}
		}
		return null;
	}

	boolean barAreaEntryRequired;
	String extraText;
	String orderMethodsFallback;

	private Calendar calendar;
	private TimeZone timeZone;
	String timeZoneId;

	/**
	 * Throws JSONException when "id" is absent and NumberFormatException when it is not a decimal
	 * long, so no object is built from such input.
	 */
	public WTRRestaurant(JSONObject json) throws JSONException {
		id = Long.parseLong(json.getString("id"));
		loadFromJson(json);
	}

	/**
	 * Can refill an existing object; fields under "address" keep their old values when the
	 * response has no address object.
	 */
	public final void loadFromJson(JSONObject json) {
		fetchedAt = NtpClock.getInstance().getCurrentTime();

		name = json.optString("name");
		// A missing flag counts as disabled, so the restaurant is only enabled when the JSON says
		// so.
		disabled = json.optBoolean("is_disabled", true);
		cuisineType = json.optString("cuisine_type");
		description = json.optString("description");
		disclaimer = json.optString("disclaimer");
		coverUrl = json.optString("cover_url");

		JSONObject addressObj = json.optJSONObject("address");

		if (addressObj != null) {
			addressLine1 = addressObj.optString("line_1");
			// Android's optString turns a JSON null into the text "null", so that text is mapped
			// back to an empty line.
			if (addressLine1.equals("null")) {
				addressLine1 = "";
			}

			addressLine2 = addressObj.optString("line_2");
			if (addressLine2.equals("null")) {
				addressLine2 = "";
			}

			city = addressObj.optString("city");
			state = addressObj.optString("state");
			zipCode = addressObj.optString("zip");
			country = addressObj.optString("country");

			// Missing coordinates default to 0, which distance methods then measure from as a real
			// point.
			latitude = addressObj.optDouble("latitude", 0);
			longitude = addressObj.optDouble("longitude", 0);
		}

		// Only digits are kept, so "(555) 123-4567" would be stored as "5551234567".
		phone = PhoneNumberFormatter.stripNonDigits(json.optString("phone", ""));
		websiteUrl = json.optString("website_url");
		logoUrl = json.optString("logo_url");

		taxRate = json.optDouble("tax_rate", 0);

		orderMethodsMask = json.optInt("supported_order_methods", 0);


		barAreaEntryRequired = json.optBoolean("is_bar_area_entry_required", false);

		timeZoneId = json.optString("time_zone");
		JSONArray idArray = json.optJSONArray("restaurant_chain_id_list");

		if (name.contains("Twins")) {
			Log.e("test", "test");
		}

		if (idArray != null && idArray.length() > 0) {
			Log.e("test", "test");
		}

		// IDs are joined with commas: ["3","7"] builds "3,7," and the substring below trims it to
		// "3,7".
		chainIds = "";

		// A missing array throws on idArray.length(), and an empty one makes substring(0, -1)
		// throw; both land in the catch and leave an empty string.
		try {
			for (int i = 0; i < idArray.length(); i++) {
				chainIds += idArray.get(i).toString() + ",";
			}
			chainIds = chainIds.substring(0, chainIds.length() - 1);
		} catch (Exception e) {
			chainIds = "";
		}
	}

	/**
	 * Get the chains and sort them if desired. A valid campaign's chain is put first.
	 *
	 * @return list of chains
	 */
	public static List<RestaurantChain> getChains(boolean sort) {
		// Sorts each chain's restaurants and then the chains themselves in place, so the stored
		// list keeps the new order.
		WTRApplication appContext = (WTRApplication)WTRApplication.getContext();

		// Simple check to prevent setter/getter to be invoked at the same time
		if (sort && chains.size() > 0 && !isSorting) {
			isSorting = true;

			final double latitude = appContext.getLatitude();
			final double longitude = appContext.getLongitude();

			final Date now = NtpClock.getInstance().getCurrentTime();

			for (RestaurantChain chain : chains) {
				// Sort restaurants for each RestaurantChain object
				Collections.sort(chain.getRestaurants(),
						new RestaurantDistanceComparator(latitude, longitude, now));
			}
			// Sort RestaurantChain objects in chains list
			Collections.sort(chains, new ChainComparator(latitude, longitude, now));


			isSorting = false;
		}

		CampaignHelper campaignHelper = CampaignHelper.getInstance();
		if (campaignHelper.hasValidCampaign() && campaignHelper.getValidCampaign() != null
				&& !campaignHelper.isCancelled()) {

			// The placeholder restaurant exists only to give the campaign chain an entry with ID
			// -1; it has no address or hours.
			WTRRestaurant dummyCampaignRestaurant = new WTRRestaurant();
			dummyCampaignRestaurant.id = -1;
			RestaurantChain campaignChain = new RestaurantChain(null, dummyCampaignRestaurant,
					campaignHelper.getValidCampaign());

			// The campaign chain is added to a copy, leaving the stored chains list untouched; it
			// is only prepended when RestaurantChain.equals finds no equal chain already present.
			List<RestaurantChain> chainsWithCampaignChain = new ArrayList<RestaurantChain>(chains);
			if (!chainsWithCampaignChain.contains(campaignChain)) {
				chainsWithCampaignChain.add(0, campaignChain);
			}
			return chainsWithCampaignChain;
		}

		return chains;
	}

	/**
	 * @return chains without sorting them
	 */
	public static List<RestaurantChain> getChainsDefault() {
		return getChains(false);
	}

	/**
	 * Stores the chains and sorts them by distance
	 *
	 * @param newChains the new list of chains
	 */
	public static void setChains(List<RestaurantChain> newChains) {
		// Chains are stored first and sorted afterwards, so a sort skipped because isSorting is
		// set leaves them in the caller's order.
		chains = newChains;

		if (chains.size() > 0 && !isSorting) {
			isSorting = true;

			WTRApplication appContext = (WTRApplication)WTRApplication.getContext();

			final double latitude = appContext.getLatitude();
			final double longitude = appContext.getLongitude();

			final Date now = NtpClock.getInstance().getCurrentTime();

			for (RestaurantChain chain : chains) {
				// Sort restaurants for each RestaurantChain object
				Collections.sort(chain.getRestaurants(),
						new RestaurantDistanceComparator(latitude, longitude, now));
			}
			// Sort RestaurantChain objects in chains list
			Collections.sort(chains, new ChainComparator(latitude, longitude, now));

			isSorting = false;
		}

	}

	/**
	 * search for restaurants
	 */
	public static List<WTRRestaurant> searchRestaurants(boolean sort, String criteria) {
		// With no stored restaurants the stored (empty) list is returned whatever the criteria.
		if (restaurants.size() > 0) {
			if (!criteria.equals("")) {
				// A restaurant matches when the similarity percent of its lowercased name,
				// description or cuisine type is strictly above 75; the criteria string is passed
				// as given.
				int threshold = 75;
				List<WTRRestaurant> ret = new ArrayList<WTRRestaurant>();
				for (int i = 0; i < restaurants.size(); i++) {
					if (FuzzyMatcher.similarityPercent(restaurants.get(i).name.toLowerCase(),
							criteria) > threshold
							|| FuzzyMatcher.similarityPercent(
									restaurants.get(i).description.toLowerCase(), criteria) > threshold
							|| FuzzyMatcher.similarityPercent(
									restaurants.get(i).cuisineType.toLowerCase(), criteria) > threshold) {
						ret.add(restaurants.get(i));
					}
				}

				// Only the filtered copy is sorted here; the stored list keeps its order.
				if (sort && !isSorting) {
					isSorting = true;

					WTRApplication appContext = (WTRApplication) WTRApplication.getContext();

					Collections.sort(ret, new RestaurantDistanceComparator(appContext.getLatitude(),
							appContext.getLongitude(), NtpClock.getInstance().getCurrentTime()));

					isSorting = false;
				}
				return ret;
			} else {
				if (sort && !isSorting) {
					isSorting = true;

					WTRApplication appContext = (WTRApplication) WTRApplication.getContext();

					// Empty criteria means no filter, so the shared stored list itself is sorted
					// in place and returned.
					Collections.sort(restaurants, new RestaurantDistanceComparator(appContext.getLatitude(),
							appContext.getLongitude(), NtpClock.getInstance().getCurrentTime()));

					isSorting = false;
				}
				return restaurants;
			}
		}
		return restaurants;
	}

	/**
	 * @return restaurants without sorting them
	 */
	public static List<WTRRestaurant> getRestaurants() {
		return searchRestaurants(false, "");
	}

	public static void setRestaurants(List<WTRRestaurant> newRestaurants) {
		restaurants = newRestaurants;

		if (restaurants.size() > 0 && !isSorting) {
			isSorting = true;

			WTRApplication appContext = (WTRApplication)WTRApplication.getContext();
			// The coordinates used for this sort are also recorded on the application as the sort
			// location.
			appContext.setLatitudeSort(appContext.getLatitude());
			appContext.setLongitudeSort(appContext.getLongitude());

			NtpClock client = NtpClock.getInstance();
			// The clock's last sync time is moved to device time plus the average offset before
			// the comparator reads the current time.
			client.lastSyncTime = new Date(System.currentTimeMillis() + client.getAverageOffset());

			Collections.sort(WTRRestaurant.restaurants, new RestaurantDistanceComparator(appContext.getLatitude(),
					appContext.getLongitude(), NtpClock.getInstance().getCurrentTime()));

			isSorting = false;
		}
	}

	/**
	 * Resolved once and cached; a null or empty ID falls back to the device default zone, and
	 * Java's TimeZone maps an unknown ID to GMT.
	 */
	private TimeZone getTimeZone() {
		if (timeZone == null) {
			if (timeZoneId == null || timeZoneId.equals("")) {
				timeZone = TimeZone.getDefault();
			} else {
				timeZone = TimeZone.getTimeZone(timeZoneId);
			}
		}
		return timeZone;
	}

	public final Calendar getCalendar() {
		return getCalendarAt(NtpClock.getInstance().getCurrentTime());
	}

	/**
	 * One calendar instance is reused and reset on every call, so a Calendar returned earlier
	 * changes when any time check runs again.
	 */
	private Calendar getCalendarAt(Date time) {
		if (calendar == null) {
			calendar = new GregorianCalendar(getTimeZone(), Locale.US);
		}

		calendar.setTime(time);
		return calendar;
	}

	/** Used for active entity operations. */
	transient RestaurantMenuDaoSession daoSession;

	/** Used for active entity operations. */
	transient WTRRestaurantDao dao;

	private List<WTRRestaurantHour> hours;

	private List<WTRMenu> menus;

	/**
	 * To-many relationship, resolved on first access.
	 */
	public final List<WTRRestaurantHour> getHours() {
		// Loaded once per instance; if two threads load at once, the first list stored inside the
		// lock is kept and the other is dropped.
		if (hours == null) {
			// An entity not loaded through the DAO has no session and cannot resolve its hours.
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			List<WTRRestaurantHour> hoursNew = daoSession.restaurantHourDao.queryByRestaurantId(id);
			synchronized (this) {
				if (hours == null) {
					hours = hoursNew;
				}
			}
		}
		return hours;
	}

	/**
	 * To-many relationship, resolved on first access. Only menus that are not disabled are returned, ordered by their
	 * position.
	 */
	public final List<WTRMenu> getMenus() {
		if (menus == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			// Joins the restaurant-to-menu table with the restaurant table, binding this
			// restaurant's ID to the single placeholder, keeps menus whose disabled column is 0
			// and orders them by join-table position; T is the alias greenDAO gives the menu
			// table.
			List<WTRMenu> menusNew = daoSession.menuDao.queryRawCreate(", WTRRESTAURANTS_TO_MENUS J, WTRRESTAURANT S WHERE S."
					+ WTRRestaurantDao.Properties.Id.columnName + "=? AND J."
					+ WTRRestaurantsToMenusDao.Properties.RestaurantId.columnName + "=S."
					+ WTRRestaurantDao.Properties.Id.columnName + " AND J."
					+ WTRRestaurantsToMenusDao.Properties.MenuId.columnName + "=T."
					+ WTRMenuDao.Properties.Id.columnName + " AND T."
					+ WTRMenuDao.Properties.Disabled.columnName + "=0 ORDER BY J."
					+ WTRRestaurantsToMenusDao.Properties.Position.columnName + " ASC", new Object[]{Long.valueOf(id)})
					.forCurrentThread().list();
			synchronized (this) {
				if (menus == null) {
					menus = menusNew;
				}
			}
		}
		return menus;
	}

	/**
	 * Meters in one statute mile, used to turn Location.distanceBetween results into miles.
	 */
	private static final float FLOAT_MILES_IN_METERS = 1609.34f;

	/**
	 * Get distance in miles between userLocation and this restaurant
	 * @return distance
	 */
	public final float getDistanceMiles() {
		if (id == 77 || id == 100) {
			return 0.0f;
		}

		WTRApplication appContext = (WTRApplication) WTRApplication.getContext();
		double userLatitude = appContext.getLatitude();
		double userLongitude = appContext.getLongitude();

		float[] results = new float[3];
		// Fills results[0] with the distance in meters; the bearing slots are unused.
		Location.distanceBetween(userLatitude, userLongitude, latitude, longitude, results);

		// Convert meters to miles and cap
		float ret = results[0] / FLOAT_MILES_IN_METERS;
		// Results are capped at 999.8 miles: 1,609,340 meters gives 1000 miles, so 999.8 is
		// returned.
		if (ret <= 999.8f) {
			return ret;
		}
		return 999.8f;
	}

	/**
	 * Get distance from a specific coordinate to restaurant
	 *
	 * @param newLatitude  location in latitude
	 * @param newLongitude location in longitude
	 * @return Distance in miles
	 */
	public final float getDistanceMilesFrom(float newLatitude, float newLongitude) {
		if (id == 77 || id == 100) {
			return 0.0f;
		}

		float[] results = new float[3];
		// The float arguments are widened to double, so precision is limited to what a float
		// holds.
		Location.distanceBetween(newLatitude, newLongitude, latitude, longitude, results);

		// Convert meters to miles and cap
		float ret = results[0] / FLOAT_MILES_IN_METERS;
		if (ret <= 999.8f) {
			return ret;
		}
		return 999.8f;
	}

	/**
	 * Get distance in a string compatible with TextView
	 * @return String formatted distance
	 */
	public final String getDistanceText() {
		// Always one decimal with a period separator, for example 2.46 miles becomes "2.5" and the
		// cap prints "999.8".
		return String.format(Locale.US, "%.1f", getDistanceMiles());
	}

	/**
	 * Check to see if restaurant will be open at a certain time
	 * @param date	the time to check against restaurants availability hours
	 * @return	true if the availability check returns 1
	 */
	public final boolean isOpenAt(Date date) {
		// Evaluates the hours at the given instant in the restaurant's own time zone; only a check
		// result of 1 counts as open.
		return WTRAvailabilityHour.checkAvailability(getCalendarAt(date), getHours()) == 1;
	}

	public final boolean isAvailableAt(Date now) {
		// Returns true for every result of the half-hour check other than 1, the reverse of the
		// test isOpenAt uses.
		return WTRAvailabilityHour.checkAvailabilityHalfHour(getCalendarAt(now), getHours()) != 1;
	}

	/**
	 * Is the store open at the current time?
	 * @return boolean if restaurant open
	 */
	public final boolean isOpenNow() {
		return isOpenAt(NtpClock.getInstance().getCurrentTime());
	}

	public final boolean isAvailableNow() {
		return isAvailableAt(NtpClock.getInstance().getCurrentTime());
	}

	private WTRAvailabilityHour getAvailabilityAt(Date date) {
		// Hours are loaded through getHours, so this also throws DaoException for a detached
		// entity.
		return WTRAvailabilityHour.findCurrentHour(getCalendarAt(date), getHours());
	}

	/**
	 * Get current AvailabilityHour
	 * @return AvailabilityHour for the current time
	 */
	public final WTRAvailabilityHour getAvailabilityNow() {
		return getAvailabilityAt(NtpClock.getInstance().getCurrentTime());
	}

	/**
	 * Get restaurant formatted WtrOrderMethod String
	 * @return String listing order methods
	 */
	public final String getOrderMethodsText() {
		String ret = "";

		int mask = orderMethodsMask;

		// Methods are appended in a fixed order (dine in, carryout, delivery, bar) regardless of
		// the mask's bit order.
		if ((mask & WtrOrderMethod.ORDER_METHOD_DINE_IN.getValue()) != 0) {
			ret = "Dine In";
		}

		if ((mask & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue()) != 0) {
			ret += (ret.equals("") ? "Carryout" : " & Carryout");
		}

		if ((mask & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) != 0) {
			ret += (ret.equals("") ? "Delivery" : " & Delivery");
		}

		if ((mask & WtrOrderMethod.ORDER_METHOD_BAR.getValue()) != 0) {
			ret += (ret.equals("") ? "Bar" : " & Bar");
		}

		// Every " &" before the last one becomes ",": "Dine In & Carryout & Delivery" becomes
		// "Dine In, Carryout & Delivery". The loop bound is recomputed each pass because each
		// replacement shortens the text by one.
		if (ret.contains("&")) {
			StringBuilder sb = new StringBuilder(ret);
			for (int i = 0; i < sb.lastIndexOf("&"); i++) {
				if (sb.charAt(i) == '&') {
					sb.replace(i - 1, i + 1, ",");
				}
			}

			ret = sb.toString();
		}

		// Falls back to the server-supplied text only when no known bit is set, and to "Coming
		// Soon" when that is also null or empty.
		if (ret.equals("")) {
			ret = orderMethodsFallback;
		}

		if (ret == null || ret.equals("")) {
			ret = "Coming Soon";
		}

		return ret;
	}

	/**
	 * Get formatted Address String
	 * @return String containing both address lines
	 */
	public final String getAddressText() {
		String line1 = addressLine1;
		String line2 = addressLine2;

		// Joins both lines when both are non-empty, for example "12 Main St, Suite 4", and
		// otherwise returns whichever one is present.
		if (line1 != null && !line1.equals("")) {
			if (line2 != null && !line2.equals("")) {
				return line1 + ", " + line2;
			} else {
				return line1;
			}
		} else if (line2 != null && !line2.equals("")) {
			return line2;
		} else {
			// This fixed text is returned, rather than null, when both lines are null or empty.
			return "INVALID ADDRESS";
		}
	}

	/**
	 * Get coordinates for google maps LatLng object
	 * @return LatLng
	 */
	public final LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

}
