/*
 * Supplies a fixed three-tab pager: each position from 0 to 2 maps to a newly created fragment in
 * getItem and to a localized tab label in getPageTitle, resolved through the stored Context.
 * FragmentStatePagerAdapter asks for these on demand, so the cases in both switches and the value
 * of getCount must stay in step.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvero.R;
import com.alvero.fragment.CollectionListFragment;
import com.alvero.fragment.ExploreCollectionsFragment;
import com.alvero.fragment.RecentOrdersFragment;

public final class CollectionsPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;

    public CollectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public final Fragment getItem(int i) {
        // Positions outside 0 to 2 yield null, and getCount returning 3 keeps the pager from
        // asking for them.
        switch (i) {
            case 0:
                return CollectionListFragment.newInstance();
            case 1:
                return RecentOrdersFragment.newInstance();
            case 2:
                return ExploreCollectionsFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        switch (i) {
            case 0:
                return context.getString(R.string.tablayout_collections);
            case 1:
                return context.getString(R.string.tablayout_recent_orders);
            case 2:
                return context.getString(R.string.tablayout_explore_collections);
            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        return 3;
    }
}
