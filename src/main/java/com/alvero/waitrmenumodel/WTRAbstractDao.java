package com.alvero.waitrmenumodel;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * What the menu database's DAOs share: their rows may be updated, and they are always re-read
 * through queries, never refreshed in place.
 */
public abstract class WTRAbstractDao<T, K> extends AbstractDao<T, K> {

    protected WTRAbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Not used: rows are always re-read through queries, never refreshed in place. */
    @Override
    public final void readEntity(Cursor cursor, T entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
