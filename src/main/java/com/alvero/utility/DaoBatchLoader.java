/*
 * Each of the three public loaders passes its DAO and Id property to one generic load, which
 * queries the ids in slices and joins the results in slice order.
 */
package com.alvero.utility;

import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRMenuItemDao;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionDao;
import com.alvero.waitrmenumodel.WTROptionItem;
import com.alvero.waitrmenumodel.WTROptionItemDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads entities by id in batches, so a long id list never exceeds SQLite's limit of 999 bound
 * parameters in one statement.
 */
public final class DaoBatchLoader {

    /**
     * This stays well under the 999 limit, since each batch binds one parameter per id.
     */
    private static final int BATCH_SIZE = 500;

    private DaoBatchLoader() {
    }

    public static List<WTRMenuItem> loadMenuItems(List<Long> ids, WTRMenuItemDao dao) {
        return load(ids, dao, WTRMenuItemDao.Properties.Id);
    }

    public static List<WTROption> loadOptions(List<Long> ids, WTROptionDao dao) {
        return load(ids, dao, WTROptionDao.Properties.Id);
    }

    public static List<WTROptionItem> loadOptionItems(List<Long> ids, WTROptionItemDao dao) {
        return load(ids, dao, WTROptionItemDao.Properties.Id);
    }

    private static <T> List<T> load(List<Long> ids, AbstractDao<T, Long> dao, Property idProperty) {
        List<T> entities = new ArrayList<>();
        // For example, 1,200 ids give the slices 0–500, 500–1000 and 1000–1200; an empty list runs
        // no query and returns an empty list.
        for (int start = 0; start < ids.size(); start += BATCH_SIZE) {
            List<Long> batch = ids.subList(start, Math.min(start + BATCH_SIZE, ids.size()));
            // Rows come back in the database's order, not the ids' order; ids with no row are
            // skipped.
            entities.addAll(dao.queryBuilder().where(idProperty.in(batch)).build().forCurrentThread().list());
        }
        return entities;
    }
}
