/*
 * Shows SearchResultFragment for a search tag taken from the intent. It uses
 * SingleFragmentActivity's default null fragment tag and default home-button setting.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.SearchResultFragment;

public class SearchResultActivity extends SingleFragmentActivity {

    /**
     * Creates a new instance of {@link SearchResultActivity}
     */
    public SearchResultActivity() {
        super();
    }

    @Override
    protected final Fragment refreshNavigationState() {
        final Bundle extras = getIntent().getExtras();
        // With no extras the fragment gets an empty tag. With extras but no searchTag key,
        // getString returns null and that null is passed on.
        String searchTag = "";
        if (extras != null) {

            searchTag = extras.getString("com.alvero.activities.SearchResultActivity.searchTag");
        }
        return SearchResultFragment.newInstance(searchTag);
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_search_result;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }
}
