/*
 * Represents a single choice inside an option, with a base price and its own nested suboptions,
 * built from columns or from JSON. Its price hours and its enabled suboptions are loaded lazily
 * through the DAO session and cached. getDisplayPrice prefers the lowest price from the hours in
 * force now and falls back to the base price.
 */
package com.alvero.waitrmenumodel;

import com.alvero.utility.NtpClock;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WTROptionItem extends DatedEntity {

    public long id;
    public String name;
    public String description;

    /**
     * Price is kept as text; a JSON load without "price" stores "0.0".
     */
    String price;
    boolean disabled;
    Date updated;

    public WTROptionItem() {
    }

    public WTROptionItem(long id, boolean disabled, Date updated, String name, String description,
                         String price) {
        this.id = id;
        this.disabled = disabled;
        this.updated = updated;
        this.name = name;
        this.description = description;
        this.price = price;
    }

    @Override
    public final void setUpdated(Date updated) {
        this.updated = updated;
    }


    /**
     * Loads the hours by this item's id with the same check-then-store caching, and throws
     * DaoException when detached.
     */
    private List<WTROptionItemHour> getHours() {
        if (this.hours == null) {
            if (this.daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<WTROptionItemHour> hoursNew = this.daoSession.optionItemHourDao.loadByOptionItemId(this.id);
            synchronized (this) {
                if (this.hours == null) {
                    this.hours = hoursNew;
                }
            }
        }
        return this.hours;
    }

    public WTROptionItem(JSONObject json_object) throws JSONException {
        this.id = Long.parseLong(json_object.getString("id"));
        this.loadFromJson(json_object);
    }

    /**
     * Reads only name, price and disabled; description is never set from JSON, so it stays null
     * for items built by the JSON constructor.
     */
    public final void loadFromJson(JSONObject json_object) {
        this.updated = NtpClock.getInstance().getCurrentTime();

        this.name = json_object.optString("name");
        this.price = json_object.optString("price", "0.0");
        this.disabled = json_object.optBoolean("is_disabled", true);
    }


    /**
     * Suboptions are options joined through the item-to-suboption table; disabled ones are left
     * out and the rest are ordered by Position ascending.
     */
    public final List<WTROption> getSuboptions() {
        if (this.suboptions == null) {
            if (this.daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WTROptionDao targetDao = this.daoSession.optionDao;
            String sql = ", WTROPTION_ITEMS_TO_SUBOPTIONS J, WTROPTION_ITEM S WHERE S."
                    + WTROptionItemDao.Properties.Id.columnName + "=? " +
                    "AND J." + WTROptionItemsToSuboptionsDao.Properties.OptionItemId.columnName + "=S."
                    + WTROptionItemDao.Properties.Id.columnName + ' ' +
                    "AND J." + WTROptionItemsToSuboptionsDao.Properties.OptionId.columnName + "=T."
                    + WTROptionDao.Properties.Id.columnName + ' ' +
                    "AND T." + WTROptionDao.Properties.Disabled.columnName + "=0 " +
                    "ORDER BY J." + WTROptionItemsToSuboptionsDao.Properties.Position.columnName + " ASC";
            Query<WTROption> query = targetDao.queryRawCreate(sql, id);
            List<WTROption> suboptionsNew = query.forCurrentThread().list();
            synchronized (this) {
                if (this.suboptions == null) {
                    this.suboptions = suboptionsNew;
                }
            }
        }
        return this.suboptions;
    }


    /**
     * Reads the time in the device's default calendar rather than a restaurant's. The lowest price
     * can be computed up to three times with the same inputs, and a null or "null" result returns
     * the base price instead.
     */
    public final String getDisplayPrice() {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(NtpClock.getInstance().getCurrentTime());

        if (WTRAvailabilityHour.getLowestPrice(timeCalendar, this.getHours()) == null ||
                WTRAvailabilityHour.getLowestPrice(timeCalendar, this.getHours()).equals("null")) {
            return this.price;
        } else {
            return WTRAvailabilityHour.getLowestPrice(timeCalendar, this.getHours());
        }
    }

    /** Used to resolve relations */
    transient RestaurantMenuDaoSession daoSession;
    transient WTROptionItemDao wTROptionItemDao;
    /**
     * Lazy caches for getHours and getSuboptions, each null until its getter first runs.
     */
    private List<WTROptionItemHour> hours;
    private List<WTROption> suboptions;

}
