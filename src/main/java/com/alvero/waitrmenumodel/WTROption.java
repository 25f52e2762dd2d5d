/*
 * Represents an option group with minimum and maximum selection counts, built from columns or from
 * JSON by loadFromJson. Its enabled option items are fetched lazily through the DAO session in
 * join-table order and cached. validate checks the selection bounds against that item count and
 * throws InvalidOptionStateException when the option cannot be satisfied, which
 * WTRMenuItem.getValidOptions uses to filter options.
 */
package com.alvero.waitrmenumodel;

import com.alvero.model.InvalidOptionStateException;
import com.alvero.utility.NtpClock;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WTROption extends DatedEntity {

    public long id;
    public String name;
    /**
     * Holds 99 after a JSON load when the key is absent or its value is 0.
     */
    public int maximumSelected;
    public int minimumSelected;
    public int type;

    String note;
    Date updated;
    boolean disabled;

    public WTROption() {
    }

    public WTROption(long id, boolean disabled, Date updated, String name, String note, int maximumSelected, int minimumSelected, int type) {
        this.id = id;
        this.disabled = disabled;
        this.updated = updated;
        this.name = name;
        this.note = note;
        this.maximumSelected = maximumSelected;
        this.minimumSelected = minimumSelected;
        this.type = type;
    }

    public WTROption(JSONObject json_object) throws JSONException {
        this.id = Long.parseLong(json_object.getString("id"));
        this.loadFromJson(json_object);
    }

    /**
     * Leaves id untouched. A missing type or minimum becomes 0, and a missing note or name becomes
     * an empty string.
     */
    public final void loadFromJson(JSONObject json_object) {
        this.updated = NtpClock.getInstance().getCurrentTime();

        this.name = json_object.optString("name");
        this.note = json_object.optString("note");
        this.type = json_object.optInt("type", 0);
        this.minimumSelected = json_object.optInt("minimum_selected", 0);
        this.maximumSelected = json_object.optInt("maximum_selected", 99);

        // A zero maximum from JSON is read as no limit and becomes 99, so {"maximum_selected":0}
        // ends as 99; negative values are kept and are rejected later by validate.
        if(this.maximumSelected == 0){
            this.maximumSelected = 99;
        }

        // Missing "is_disabled" means disabled, matching the other menu entities.
        this.disabled = json_object.optBoolean("is_disabled", true);

    }

    @Override
    public final void setUpdated(Date updated) {
        this.updated = updated;
    }


    /**
     * Uses the same lazy, check-then-store caching as the menu item getters: items are joined
     * through the option-to-item table, disabled items are left out, and the rest are ordered by
     * Position ascending.
     */
    public final List<WTROptionItem> getOptionItems() {
        if (this.optionItems == null) {
            if (this.daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WTROptionItemDao targetDao = this.daoSession.optionItemDao;
            String sql = ", WTROPTIONS_TO_OPTION_ITEMS J, WTROPTION S WHERE S."
                    + WTROptionDao.Properties.Id.columnName + "=? " +
                    "AND J." + WTROptionsToOptionItemsDao.Properties.OptionId.columnName + "=S." + WTROptionDao.Properties.Id.columnName + ' ' +
                    "AND J." + WTROptionsToOptionItemsDao.Properties.OptionItemId.columnName + "=T."
                    + WTROptionItemDao.Properties.Id.columnName + ' ' +
                    "AND T." + WTROptionItemDao.Properties.Disabled.columnName + "=0 " +
                    "ORDER BY J." + WTROptionsToOptionItemsDao.Properties.Position.columnName + " ASC";
            Query<WTROptionItem> query = targetDao.queryRawCreate(sql, id);
            List<WTROptionItem> optionItemsNew = query.forCurrentThread().list();
            synchronized (this) {
                if (this.optionItems == null) {
                    this.optionItems = optionItemsNew;
                }
            }
        }
        return this.optionItems;
    }

    /**
     * Returns true or throws; it never returns false. The checks run in order: minimum 2 with
     * maximum 1 fails the bounds check; minimum 3 with two enabled items fails the count check;
     * minimum 0 with no items reaches the zero-items check. A detached option throws DaoException
     * from getOptionItems before any of these checks.
     */
    public final boolean validate() throws InvalidOptionStateException {
        int minimumSelections = this.minimumSelected;
        int maximumSelections = this.maximumSelected;
        int optionItemCount = this.getOptionItems().size();
        if (maximumSelections < minimumSelections
                || minimumSelections < 0
                || maximumSelections < 0) {
            throw new InvalidOptionStateException(this, "INVALID OPTION <id=" + this.id
                    + ">: Invalid value for minimum / maximum selections");
        }

        if (minimumSelections > optionItemCount) {
            throw new InvalidOptionStateException(this, "INVALID OPTION <id=" + this.id
                    + ">: Minimum selections greater than number of enabled option items.");
        }

        if (optionItemCount == 0) {
            throw new InvalidOptionStateException(this, "INVALID OPTION <id=" + this.id
                    + ">: Has zero enabled option items.");
        }

        return true;
    }


    /** Used to resolve relations */
    transient RestaurantMenuDaoSession daoSession;
    transient WTROptionDao wTROptionDao;
    /**
     * Lazy cache for getOptionItems; it is null until first use and is not refreshed afterwards.
     */
    private List<WTROptionItem> optionItems;


}
