/*
 * Join row that links a menu item to an option and exposes sortOrder as its Positioned position,
 * with fields for the linked objects and their keys beside the raw ids.
 */
package com.alvero.waitrmenumodel;

public class WTRMenuItemOption extends Positioned {

    Long id;
    public long menuItemId;
    public long optionId;
    public int sortOrder;

    public WTRMenuItemOption() {
    }

    public WTRMenuItemOption(Long id, long menuItemId, long optionId, int sortOrder) {
        this.id = id;
        this.menuItemId = menuItemId;
        this.optionId = optionId;
        this.sortOrder = sortOrder;
    }

    /**
     * The position is the stored sortOrder, returned unchanged.
     */
    @Override
    public final int getPosition() {

        return this.sortOrder;
    }

    transient RestaurantMenuDaoSession daoSession;
    transient WTRMenuItemsToOptionsDao wTRMenuItemsToOptionsDao;
    public WTRMenuItem menuItem;
    public Long menuItemResolvedKey;
    public WTROption option;
    public Long optionResolvedKey;
}
