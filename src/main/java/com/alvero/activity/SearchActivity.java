package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.SearchFragment;

/**
 * Search screen started from the restaurant list. Its toolbar holds the search view and the cancel
 * button that SearchFragment looks up in the activity.
 */
public class SearchActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return SearchFragment.newInstance();
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_search;
    }
}
