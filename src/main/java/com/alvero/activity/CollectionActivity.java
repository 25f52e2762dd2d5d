package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.CollectionFragment;

/**
 * One collection's restaurants (extra "com.alvero.fragments.collection_fragment_collectionid").
 * Its layout carries the banner (favorites_layout) that CollectionFragment shows after a
 * restaurant is added or removed.
 */
public class CollectionActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return CollectionFragment.newInstance(getIntent().getStringExtra("com.alvero.fragments.collection_fragment_collectionid"), true);
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_collection;
    }
}
