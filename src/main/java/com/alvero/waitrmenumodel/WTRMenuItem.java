/*
 * Holds one menu item's columns, filled either from the column-per-argument constructor or from a
 * JSON object by loadFromJson, which also stamps the update time from NtpClock. The item's hours,
 * groups and options are loaded lazily through the attached DAO session and cached on first
 * access, so a detached item throws DaoException when any of them is first asked for.
 * getValidOptions keeps only the options whose own validate passes. Availability and price checks
 * combine the item's hours with the restaurant's calendar, and fall back to the group's
 * availability or the base price when the hours give no answer.
 */
package com.alvero.waitrmenumodel;

import android.util.Log;

import com.alvero.model.InvalidOptionStateException;
import com.alvero.utility.LogRunnable;
import com.alvero.utility.NtpClock;
import com.alvero.utility.PapertrailLogger;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable is used as a raw type, so compareTo receives an Object and casts it itself.
 */
public class WTRMenuItem extends DatedEntity implements Comparable {

    public long id;
    public String name;
    public String description;
    public String price;
    public String imageUrl;
    /**
     * Set to -1.0 by loadFromJson when "tax_rate" is absent or not a number.
     */
    public Double taxRate;
    /**
     * Set to -1 by loadFromJson when "lead_time" is absent or not a number.
     */
    public Long leadTime;
    /**
     * Time of the last JSON load, taken from NtpClock, or whatever setUpdated or the full
     * constructor supplied.
     */
    public Date updated;

    int calories;
    int orderMethods;
    String tags;
    String notes;
    int sortOrder;
    /**
     * Defaults to true when the JSON has no "is_disabled", so an item is treated as disabled
     * unless the feed says otherwise.
     */
    boolean disabled;
    boolean glutenFree;
    boolean kosher;
    boolean vegetarian;
    boolean vegan;
    boolean halal;
    boolean special;
    boolean alcoholic;

    public WTRMenuItem() {
    }

    public long getId() {
        return id;
    }

    /**
     * Assigns every column one to one; the hours, groups and options caches stay null until their
     * getters run.
     */
    public WTRMenuItem(long id, boolean disabled, Date updated, String name, boolean alcoholic, String tags,
                       int calories, String description, boolean glutenFree, boolean halal, String imageUrl,
                       boolean kosher, Long leadTime, int sortOrder, String notes, String price, boolean special,
                       int orderMethods, Double taxRate, boolean vegan, boolean vegetarian) {
        this.id = id;
        this.disabled = disabled;
        this.updated = updated;
        this.name = name;
        this.alcoholic = alcoholic;
        this.tags = tags;
        this.calories = calories;
        this.description = description;
        this.glutenFree = glutenFree;
        this.halal = halal;
        this.imageUrl = imageUrl;
        this.kosher = kosher;
        this.leadTime = leadTime;
        this.sortOrder = sortOrder;
        this.notes = notes;
        this.price = price;
        this.special = special;
        this.orderMethods = orderMethods;
        this.taxRate = taxRate;
        this.vegan = vegan;
        this.vegetarian = vegetarian;
    }

    /**
     * The id must be present; getString throws JSONException when the key is missing, and
     * Long.parseLong throws NumberFormatException when the text is not a whole number.
     */
    public WTRMenuItem(JSONObject json_object) throws JSONException {
        this.id = Long.parseLong(json_object.getString("id"));
        this.loadFromJson(json_object);
    }

    /**
     * Leaves id untouched, so it can refresh an existing item in place. Every other field uses an
     * opt call, so a missing key yields the default shown rather than an exception; optString
     * yields an empty string for a missing name or description.
     */
    public final void loadFromJson(JSONObject json_object) {
        this.updated = NtpClock.getInstance().getCurrentTime();

        this.name = json_object.optString("name");
        this.price = json_object.optString("price", "0.0");
        this.calories = json_object.optInt("calories", 0);
        this.taxRate = json_object.optDouble("tax_rate", -1.0);
        this.leadTime = json_object.optLong("lead_time", -1);
        this.description = json_object.optString("description");
        this.disabled = json_object.optBoolean("is_disabled", true);
        this.special = json_object.optBoolean("is_special", false);
        this.vegetarian = json_object.optBoolean("is_vegetarian", false);
        this.vegan = json_object.optBoolean("is_vegan", false);
        this.kosher = json_object.optBoolean("is_kosher", false);
        this.halal = json_object.optBoolean("is_halal", false);
        this.alcoholic = json_object.optBoolean("is_alcoholic", false);
        this.glutenFree = json_object.optBoolean("is_gluten_free", false);
        this.imageUrl = json_object.optString("image_url");
        // A JSON null comes back from optString as the four-letter text "null"; turning it into an
        // empty string makes compareTo and other callers treat the item as having no image.
        if (this.imageUrl != null && this.imageUrl.equals("null")) {
            this.imageUrl = "";
        }
        this.orderMethods = json_object.optInt("supported_order_methods", 0);

    }

    @Override
    public final void setUpdated(Date updated) {
        this.updated = updated;

    }

    /**
     * Queries the hours outside the lock, then stores them only if no other thread has stored a
     * list first. Two threads on a first call may both query, but every caller afterwards gets the
     * same cached list, which is never refreshed.
     */
    public final List<WTRMenuItemHour> getHours() {
        if (this.hours == null) {
            if (this.daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<WTRMenuItemHour> hoursNew = this.daoSession.menuItemHourDao.getHoursByMenuItemId(this.id);
            synchronized (this) {
                if (this.hours == null) {
                    this.hours = hoursNew;
                }
            }
        }
        return this.hours;
    }

    public final List<WTRMenuGroup> getGroups() {
        if (this.groups == null) {
            if (this.daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WTRMenuGroupDao targetDao = this.daoSession.menuGroupDao;
            // The text continues the DAO's own select on the group table aliased T. It joins the
            // group-to-item table J and the item table S, binds this item's id to the single
            // placeholder, and leaves out disabled groups.
            String sql = ", WTRMENU_GROUPS_TO_MENU_ITEMS J, WTRMENU_ITEM S WHERE S."
                    + WTRMenuItemDao.Properties.Id.columnName + "=? " +
                    "AND J." + WTRMenuGroupsToMenuItemsDao.Properties.MenuItemId.columnName + "=S." + WTRMenuItemDao.Properties.Id.columnName + ' ' +
                    "AND J." + WTRMenuGroupsToMenuItemsDao.Properties.MenuGroupId.columnName + "=T."
                    + WTRMenuGroupDao.Properties.Id.columnName + ' ' +
                    "AND T." + WTRMenuGroupDao.Properties.Disabled.columnName + "=0";

            Query<WTRMenuGroup> query = targetDao.queryRawCreate(sql, id);
            // forCurrentThread returns a query instance bound to the calling thread, so the query
            // can be run from whichever thread calls this getter.
            List<WTRMenuGroup> groupsNew = query.forCurrentThread().list();
            synchronized (this) {
                if (this.groups == null) {
                    this.groups = groupsNew;
                }
            }
        }
        return this.groups;
    }

    public final List<WTROption> getOptions() {
        if (this.options == null) {
            if (this.daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WTROptionDao targetDao = this.daoSession.optionDao;
            // Same join shape as getGroups but through the item-to-option table, leaving out
            // disabled options and ordering by the join row's Position ascending.
            String sql = ", WTRMENU_ITEMS_TO_OPTIONS J, WTRMENU_ITEM S WHERE S."
                    + WTRMenuItemDao.Properties.Id.columnName + "=? " +
                    "AND J." + WTRMenuItemsToOptionsDao.Properties.MenuItemId.columnName + "=S." + WTRMenuItemDao.Properties.Id.columnName + ' ' +
                    "AND J." + WTRMenuItemsToOptionsDao.Properties.OptionId.columnName + "=T."
                    + WTROptionDao.Properties.Id.columnName + ' ' +
                    "AND T." + WTROptionDao.Properties.Disabled.columnName + "=0 " +
                    "ORDER BY J." + WTRMenuItemsToOptionsDao.Properties.Position.columnName + " ASC";

            Query<WTROption> query = targetDao.queryRawCreate(sql, id);
            List<WTROption> optionsNew = query.forCurrentThread().list();
            synchronized (this) {
                if (this.options == null) {
                    this.options = optionsNew;
                }
            }
        }
        return this.options;
    }

    /**
     * Keeps list order and drops each option whose validate throws InvalidOptionStateException;
     * other exceptions, such as a DaoException from a detached option, are not caught here and
     * reach the caller.
     */
    public final List<WTROption> getValidOptions() {
        List<WTROption> allOptions = this.getOptions();
        List<WTROption> validOptions = new ArrayList<>();
        for (WTROption option : allOptions) {
            try {
                option.validate();
                validOptions.add(option);
            } catch (InvalidOptionStateException e) {
                Log.e("WTRMenuItem", e.getMessage());
                PapertrailLogger logger = PapertrailLogger.InstanceHolder.INSTANCE;
                String message = e.getMessage();
                LogRunnable logRunnable = new LogRunnable(logger, message);
                // The remote log message is handed to the logger's executor rather than sent
                // inline, so the loop goes on to the next option at once.
                logger.executor.execute(logRunnable);
            }
        }
        return validOptions;
    }

    @Override
    public int compareTo(Object o) {


        // Any argument that is not a WTRMenuItem raises ClassCastException here.
        WTRMenuItem whatToCompare = (WTRMenuItem) o;

        boolean thisHasImage = false;
        boolean targetHasImage = false;
        if (this.imageUrl != null && !this.imageUrl.equals("")) {
            thisHasImage = true;
        }

        if (whatToCompare.imageUrl != null && !whatToCompare.imageUrl.equals("")) {
            targetHasImage = true;
        }

        if (this.description != null && !this.description.equals("")) {

        }

        if (whatToCompare.description != null && !whatToCompare.description.equals("")) {

        }

        int nameComparison = this.name.compareTo(whatToCompare.name);

        // When both items have an image, or neither has, the result is 0, so names never affect
        // the order.
        if (thisHasImage != false && targetHasImage) {
            return 0;
        } else if (thisHasImage == false && targetHasImage == false) {
            return 0;
        }

        // One has an image and one doesn't
        if (thisHasImage == true) {
            // Only this item has an image: the result is minus the sign of this id, so id 5 gives
            // -1 and this item sorts first, while id 0 gives 0.
            return Long.signum(this.id) * -1;
        }

        // Only the other item has an image: the result is the sign of its id, so id 7 gives 1 and
        // this item sorts after it.
        return Long.signum(whatToCompare.id);

    }

    /**
     * The time is read in the restaurant's calendar before the item's hours are checked. A result
     * of -1 forbids the item, 1 allows it, and 0 or any other value defers to the group's own
     * availability for the same restaurant, menu and time.
     */
    public final boolean isAvailableAt(WTRRestaurant restaurant, WTRMenu menu, WTRMenuGroup group, Date time) {

        // If this menuItem is for some reason not associated with any restaurant or menu,
        // return false
        if (restaurant == null || menu == null || group == null) {
            return false;
        }

        Calendar timeCalendar = restaurant.getCalendar();
        timeCalendar.setTime(time);

        // getHours throws DaoException when the item has no DAO session.
        switch (WTRAvailabilityHour.checkAvailability(timeCalendar, this.getHours())) {
            case -1:
                return false;
            case 1:
                return true;
            case 0:
            default:
                return group.isAvailable(restaurant, menu, time);
        }
    }

    /**
     * Uses the NTP-corrected time rather than the device clock.
     */
    public final boolean isAvailable(WTRRestaurant restaurant, WTRMenu menu, WTRMenuGroup group) {
        return isAvailableAt(restaurant, menu, group, NtpClock.getInstance().getCurrentTime());
    }

    /**
     * Falls back to the base price when there is no restaurant, no calendar, no hours, or no
     * usable lowest price. Otherwise it returns the lowest price from the hours that apply at the
     * given time.
     */
    private String getPriceAt(WTRRestaurant restaurant, Date time) {
        if (restaurant == null) {
            return this.price;
        }
        Calendar timeCalendar = restaurant.getCalendar();
        if (timeCalendar == null) {
            return this.price;
        }
        // The calendar is cloned before setTime, so the restaurant's own calendar keeps its time.
        timeCalendar = (Calendar) timeCalendar.clone();
        timeCalendar.setTime(time);

        List<WTRMenuItemHour> hours = this.getHours();

        if (hours == null || hours.size() == 0) {
            return this.price;
        }

        String price = WTRAvailabilityHour.getLowestPrice(timeCalendar, hours);

        // Both a real null and the text "null" count as no price, so either falls back to the base
        // price.
        if (price == null || price.equals("null")) {
            return this.price;
        }

        return price;
    }

    /**
     * Prices the item at the current NTP time in the restaurant's calendar.
     */
    public final String getPrice(WTRRestaurant restaurant) {
        return getPriceAt(restaurant, NtpClock.getInstance().getCurrentTime());
    }

    /** Used to resolve relations */
    transient RestaurantMenuDaoSession daoSession;
    transient WTRMenuItemDao wTRMenuItemDao;
    /**
     * Lazy caches for getHours, getGroups and getOptions; each is null until its getter first
     * runs.
     */
    private List<WTRMenuItemHour> hours;
    private List<WTRMenuGroup> groups;
    private List<WTROption> options;
}
