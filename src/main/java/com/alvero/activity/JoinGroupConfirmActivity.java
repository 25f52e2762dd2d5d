/*
 * Builds the group confirmation fragment from eight intent extras, all named with one shared
 * prefix, and hosts it under the tag "JoinGroupConfirmFragment".
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvero.fragment.JoinGroupConfirmFragment;

/**
 * Hosts JoinGroupConfirmFragment, which shows the terms of the group being joined. Its starters put
 * the invitation into extras named com.alvero.fragments.JoinGroupConfirmActivity.*.
 */
public class JoinGroupConfirmActivity extends SingleFragmentActivity {
    /**
     * Key prefix; for example, the group code is read from this prefix followed by "groupCode".
     */
    private static final String EXTRA = "com.alvero.fragments.JoinGroupConfirmActivity.";

    @Override
    protected final String getFragmentTag() {
        return "JoinGroupConfirmFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        Bundle extras = getIntent().getExtras();
        // With no extras, an empty Bundle makes every getter return its default: null for strings,
        // false, 0.0 and 0, instead of failing on null.
        if (extras == null) {
            extras = new Bundle();
        }
        return JoinGroupConfirmFragment.newInstance(extras.getString(EXTRA + "groupCode"),
                extras.getString(EXTRA + "leaderName"), extras.getBoolean(EXTRA + "leaderBuying"),
                extras.getDouble(EXTRA + "amountPerUserLimit"), extras.getDouble(EXTRA + "totalAmountLimit"),
                extras.getInt(EXTRA + "numberUsersLimit"), extras.getString(EXTRA + "restaurantName"),
                extras.getString(EXTRA + "restaurantId"));
    }
}
