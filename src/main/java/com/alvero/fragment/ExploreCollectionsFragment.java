/*
 * Shows the explore-collections layout inside ProfileActivity, with an options menu whose settings
 * item opens ProfileSettingsActivity.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alvero.R;
import com.alvero.activity.ProfileActivity;
import com.alvero.activity.ProfileSettingsActivity;

public final class ExploreCollectionsFragment extends BaseFragment {

    public static ExploreCollectionsFragment newInstance() { return new ExploreCollectionsFragment(); }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view =  inflater.inflate(R.layout.fragment_explore_collections, container, false);

        // The cast requires the host to be a ProfileActivity; the host's backHandler is set to
        // null when this view is created.
        this.setHasOptionsMenu(true);
        ((ProfileActivity) this.getActivity()).backHandler = null;

        return view;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The recent-orders menu is inflated into the existing menu without clearing it first.
        inflater.inflate(R.menu.menu_recent_orders_actions, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the settings item is handled here; any other item goes to the default handling.
        if (item.getItemId() == R.id.action_settings)
        {
            this.startActivity(new Intent(this.getActivity(), ProfileSettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
