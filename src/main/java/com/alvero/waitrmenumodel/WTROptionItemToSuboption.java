/*
 * Join row that links an option item to a suboption, with the row's sortOrder serving as its
 * Positioned position. It also holds fields for the linked objects and their keys.
 */
package com.alvero.waitrmenumodel;

public class WTROptionItemToSuboption extends Positioned {

    Long id;
    public long optionId;
    public long optionItemId;
    public int sortOrder;

    public WTROptionItemToSuboption() {
    }

    public WTROptionItemToSuboption(Long id, long optionId, long optionItemId, int sortOrder) {
        this.id = id;
        this.optionId = optionId;
        this.optionItemId = optionItemId;
        this.sortOrder = sortOrder;
    }

    /**
     * The position is the stored sortOrder, so suboptions sort by it.
     */
    @Override
    public final int getPosition() {

        return this.sortOrder;
    }

    transient RestaurantMenuDaoSession daoSession;
    transient WTROptionItemsToSuboptionsDao wTROptionItemsToSuboptionsDao;
    public WTROption option;
    public Long optionResolvedKey;
    public WTROptionItem optionItem;
    public Long optionItemResolvedKey;
}
