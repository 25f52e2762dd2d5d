/*
 * Shows the signed-in user's profile header above a pager of collection pages, opening on the
 * second page when the launching intent asks for recent orders. Selecting a tab moves the pager
 * and lets only that page's fragment contribute an options menu. If the SessionManager has no
 * current user, the activity shows a toast, returns to the restaurant list and finishes. Back goes
 * to backHandler when one is set; otherwise the activity finishes.
 */
package com.alvero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.adapter.CollectionsPagerAdapter;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.SessionManager;

public class ProfileActivity extends ViewPagerActivity {
	/**
	 * Null by default. When set from outside, it takes over Back completely.
	 */
	public BackPressHandler backHandler;

	// Hook methods

	@Override
	protected final int getLayoutResId() {
		return R.layout.activity_profile;
	}

	@Override
	protected final boolean isTabbed() {
		return false;
	}

	public interface BackPressHandler {
		void handleBack();
	}


	// Lifecycle methods

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras or a missing key both mean starting on the first page.
		boolean openWithRecentOrders =
				(getIntent().getExtras() != null) &&
						getIntent().getExtras().getBoolean("open_with_recent_orders", false);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle("Profile");

		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final TabLayout tabs = (TabLayout) findViewById(R.id.favorites_tabs);

		final CollectionsPagerAdapter adapter = new CollectionsPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(adapter);
		// ViewPager treats limits below 1 as 1, so one page on each side is still kept.
		pager.setOffscreenPageLimit(0);
		// Before any tab event, only page 0 has an options menu.
		updatePageMenus(adapter, 0);

		tabs.setupWithViewPager(pager);
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public final void onTabSelected(TabLayout.Tab e) {
				pager.setCurrentItem(e.getPosition());
				updatePageMenus(adapter, e.getPosition());
			}

			@Override
			public final void onTabUnselected(TabLayout.Tab e) {}

			@Override
			public final void onTabReselected(TabLayout.Tab e) {}
		});


		// If loading with recent orders, jump to Recent Orders fragment.
		if (openWithRecentOrders) {
			pager.setCurrentItem(1);
		} else {
			pager.setCurrentItem(0);
		}

		// Guard against being logged out.
		if (SessionManager.getInstance().currentUser == null) {
			Toast.makeText(this, "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG).show();
			Intent targetIntent = new Intent(this.getApplicationContext(), RestaurantListActivity.class);
			targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(targetIntent);
			// Finishing after starting the list keeps this profile out of the stack. The return
			// skips filling the views from a null user.
			finish();
			return;
		}

		final TextView profileName = (TextView) findViewById(R.id.profile_page_name);
		final TextView profileEmail = (TextView) findViewById(R.id.profile_page_email);
		final ImageView profileImageView = (ImageView) findViewById(R.id.profile_image);
		User profile = SessionManager.getInstance().currentUser;
		profileName.setText(SessionManager.getInstance().getUserFullName());
		profileEmail.setText(profile.getEmail());
		if (profile.getProfileImage()!=null) {
			final float scale = getResources().getDisplayMetrics().density;
			// Converts 96 dp to a square pixel size; for example, a density of 2.0 gives 192 by
			// 192 pixels.
			int pixels = (int) (96*scale);
			Picasso.with(this)
				.load(profile.getProfileImage())
			.resize(pixels,pixels)
				.centerCrop()
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.networkPolicy(NetworkPolicy.NO_CACHE)
			.into(profileImageView, new Callback() {

				@Override
				public final void onSuccess() {
					profileImageView.setVisibility(View.VISIBLE);
				}

				@Override
				public final void onError() {
					// A failed load hides the view rather than leaving an empty image area.
					profileImageView.setVisibility(View.GONE);
				}
			});
		} else {
			profileImageView.setVisibility(View.GONE);
		}
	}

	private void updatePageMenus(CollectionsPagerAdapter adapter, int tab) {
		for (int i=0; i<adapter.getCount(); i++) {
			// Only the fragment at index tab reports an options menu. invalidateOptionsMenu then
			// rebuilds the toolbar from that setting.
			adapter.getItem(i).setHasOptionsMenu(i==tab);
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onBackPressed() {
        if (backHandler != null) {
            // The handler decides what Back does; the activity does not finish on its own in this
            // branch.
            backHandler.handleBack();
        } else {
            finish();
        }
    }
}
