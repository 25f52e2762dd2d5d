/*
 * Hosts the editor for the collection whose id comes in the intent and hands the back button to
 * it. onBackPressed calls the hosted fragment's handleBack instead of finishing, so the fragment
 * decides when the screen closes.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.CollectionEditFragment;

/**
 * Edits one collection (extra "com.alvero.fragments.collection_fragment_collectionid"). Back is
 * left to the fragment, which first closes its delete sheet.
 */
public class CollectionEditActivity extends SingleFragmentActivity {

    /**
     * Implemented by the hosted fragment.
     */
    public interface CollectionEditCallback {
        /**
         * Called on every back press. The activity does not call super.onBackPressed itself, so
         * closing the screen is up to the implementer.
         */
        void handleBack();
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return CollectionEditFragment.newInstance(getIntent().getStringExtra("com.alvero.fragments.collection_fragment_collectionid"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.collections_edit_title);
        }
    }

    /**
     * Whatever fragment sits in the container must implement CollectionEditCallback, because it is
     * cast to that type without a check.
     */
    @Override
    public void onBackPressed() {
        ((CollectionEditCallback) getSupportFragmentManager().findFragmentById(getContainerId())).handleBack();
    }
}
