package com.alvero.model;

import com.alvero.model.ordermodels.Invitation;

/**
 * The group order invitation the user is joining, kept while they log in or register.
 */
public class CurrentInvitation {

    private static CurrentInvitation sInstance;
    private Invitation mInvitation;

    public static CurrentInvitation getInstance() {

        synchronized (CurrentInvitation.class) {
            if (sInstance == null) {
                sInstance = new CurrentInvitation();
            }
            return sInstance;
        }
    }

    private CurrentInvitation() {}

    public Invitation getInvitation() {
        return mInvitation;
    }

    public void setInvitation(final Invitation invitation) {
        mInvitation = invitation;
    }
}
