package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.JoinGroupFragment;

/**
 * Hosts JoinGroupFragment, where a signed-in user enters a group code (drawer item "Join Group").
 */
public class JoinGroupActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        return "JoinGroupFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return JoinGroupFragment.newInstance();
    }

    @Override
    protected final boolean showsHomeButton() {
        return true;
    }
}
