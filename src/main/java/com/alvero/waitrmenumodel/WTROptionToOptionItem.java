/*
 * Join row that links an option to one of its option items, ordered by sortOrder through
 * Positioned. Its two setters keep the linked object, its raw id and a cached key in step, and
 * they refuse null because both links are required.
 */
package com.alvero.waitrmenumodel;

import de.greenrobot.dao.DaoException;

public class WTROptionToOptionItem extends Positioned {

    Long id;
    public long optionId;
    public long optionItemId;
    public int sortOrder;

    public WTROptionToOptionItem() {
    }

    public WTROptionToOptionItem(Long id, long optionId, long optionItemId, int sortOrder) {
        this.id = id;
        this.optionId = optionId;
        this.optionItemId = optionItemId;
        this.sortOrder = sortOrder;
    }

    @Override
    public final int getPosition() {

        return this.sortOrder;
    }

    /**
     * Null is rejected with DaoException before any field changes. The object, optionId and
     * optionFk are then set together under the lock, so another synchronized reader never sees
     * them out of step.
     */
    public final void setOption(WTROption option) {
        if (option == null) {
            throw new DaoException("To-one property 'optionId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.option = option;
            optionId = option.id;
            optionFk = optionId;
        }
    }

    /**
     * Works like setOption for the item side: null is refused, and optionItem, optionItemId and
     * optionItemFk change together.
     */
    public final void setOptionItem(WTROptionItem optionItem) {
        if (optionItem == null) {
            throw new DaoException("To-one property 'optionItemId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.optionItem = optionItem;
            optionItemId = optionItem.id;
            optionItemFk = optionItemId;
        }
    }

    transient RestaurantMenuDaoSession daoSession;
    transient WTROptionsToOptionItemsDao wTROptionsToOptionItemsDao;
    private WTROption option;
    /**
     * Copies of the id last set through setOption and setOptionItem.
     */
    private Long optionFk;
    private WTROptionItem optionItem;
    private Long optionItemFk;
}
