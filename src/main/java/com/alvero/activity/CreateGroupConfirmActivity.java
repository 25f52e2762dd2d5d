/*
 * Hosts the screen shown after a group is created, with the fragment registered under its own tag.
 * The toolbar is titled "Group Created" once the base onCreate has run.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.fragment.CreateGroupConfirmFragment;

/**
 * Hosts CreateGroupConfirmFragment: the code of the group just started, and sharing it.
 */
public class CreateGroupConfirmActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        // Tag under which the hosted fragment can be looked up by name.
        return "CreateGroupConfirmFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return CreateGroupConfirmFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the theme has no action bar, in which case no title is set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Group Created");
        }
    }
}
