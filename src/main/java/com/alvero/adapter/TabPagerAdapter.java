/*
 * Backs a two-page pager of search results and reads the page titles from string resources through
 * the supplied context.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.alvero.R;
import com.alvero.fragment.SearchItemResultsFragment;
import com.alvero.fragment.SearchResultsFragment;

/**
 * Two fixed tabs: position 0 holds restaurant results and 1 holds item results. Both fragments are
 * created with the adapter; instantiateItem keeps the fields on the ones the pager holds.
 */
public final class TabPagerAdapter extends FragmentStatePagerAdapter
{
	/**
	 * getItem hands out these eager instances, but instantiateItem may swap them for fragments the
	 * FragmentManager restored.
	 */
	public SearchResultsFragment restaurantsFragment = SearchResultsFragment.newInstance();
	public SearchItemResultsFragment itemsFragment = SearchItemResultsFragment.newInstance();
	private Context context;

	public TabPagerAdapter(FragmentManager fm, Context context)
	{
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position)
	{
		switch (position)
		{
			case 0:
				return restaurantsFragment;
			case 1:
				return itemsFragment;
		}
		// Any position other than 0 or 1 yields null; getCount keeps the pager to those two.
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The item from super is either a fragment restored from saved state or the one from
		// getItem. Storing it keeps the public fields on the fragment actually attached.
		Object item = super.instantiateItem(container, position);
		if (position == 0)
			restaurantsFragment = (SearchResultsFragment) item;
		else if (position == 1)
			itemsFragment = (SearchItemResultsFragment) item;
		return item;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		switch (position)
		{
			case 0:
				return context.getString(R.string.tablayout_restaurants);
			case 1:
				return context.getString(R.string.tablayout_items);
		}

		// Titles follow the same two positions as getItem; any other position gets null.
		return null;
	}

	@Override
	public int getCount()
	{
		return 2;
	}
}
