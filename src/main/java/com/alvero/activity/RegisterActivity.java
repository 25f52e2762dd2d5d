/*
 * Hosts the registration landing fragment and handles Back the same way as LoginActivity. It reads
 * the same return-target extra key, passes it to the fragment, and on Back clears CreateAccount's
 * email and names. It then rebuilds a task stack with the restaurant list at the bottom and the
 * screen for that target in front.
 */
package com.alvero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.RegisterLandingFragment;
import com.alvero.model.CampaignHelper;
import com.alvero.model.CreateAccount;
import com.alvero.model.CurrentInvitation;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.ordermodels.Group;
import com.alvero.model.ordermodels.Invitation;

public class RegisterActivity extends SingleFragmentActivity {
	/**
	 * 0, the default, means Back opens only the restaurant list; values 1 to 5 choose the screen
	 * placed above it.
	 */
	private int returnTarget = 0;

    // Hook methods

    @Override
    protected final String getFragmentTag() {
        return "RegisterFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_register;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
		// Retrieve the extras for this activity, it carries the returnTarget
		returnTarget = getIntent().getExtras().getInt("com.alvero.activities.LoginActivity.account_created_return_to", 0);

        // getExtras() is dereferenced directly, so the launching intent must carry extras; if the
        // key is missing, 0 is used.
        return RegisterLandingFragment.newInstance(returnTarget);
    }


    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// No null check on the action bar, so the layout must provide one.
		getSupportActionBar().setTitle(R.string.register_title);
    }


    // Overridables

    @Override
	public void onBackPressed() {
		// Empties the shared account details so a later registration does not start with stale
		// values.
		CreateAccount.getInstance().setEmail("");
		CreateAccount.getInstance().setFirstName("");
		CreateAccount.getInstance().setLastName("");

		Intent targetIntent = new Intent(this, RestaurantListActivity.class);
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent[] intentArray;
		// startActivities puts the last intent in front. For example, target 3 starts the list and
		// then JoinGroupActivity, so the user sees the join-group screen with the list behind it.
		switch (returnTarget) {
			case 1:
				intentArray = new Intent[] { targetIntent, new Intent(this, OrderReviewActivity.class) };
				startActivities(intentArray);
				break;
			case 2:
				intentArray = new Intent[] {targetIntent, new Intent(this, StartGroupActivity.class) };
				startActivities(intentArray);
				break;
			case 3:
				intentArray = new Intent[] { targetIntent, new Intent(this, JoinGroupActivity.class) };
				startActivities(intentArray);
				break;
			case 4:
				// Try and recover the invitation from the CurrentInvitation object and return to it
				Invitation currentInvitation = CurrentInvitation.getInstance().getInvitation();
				// Without a stored invitation, only the join-group screen is placed above the
				// list.
				if (currentInvitation != null) {
					Group group = currentInvitation.getGroup();
					String leaderName = currentInvitation.getLeader().getName();
					Intent intent2 = new Intent(this, JoinGroupConfirmActivity.class);
					intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", currentInvitation.getRestaurant().getName());
					intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", currentInvitation.getRestaurant().getId());
					// The numeric group code travels as a string extra.
					intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
					intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
					intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
					intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
					intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
					intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());

					// Three levels: the list, the join-group screen, and the rebuilt confirmation
					// screen in front.
					Intent[] intentArray2 = new Intent[] { targetIntent, new Intent(this, JoinGroupActivity.class), intent2 };
					startActivities(intentArray2);
				} else {
					Intent[] intentArray3 = new Intent[] { targetIntent, new Intent(this, JoinGroupActivity.class) };
					startActivities(intentArray3);
				}
				break;
			case 5:
				// Try and recover the Campaign obejct from the CampaignHelper singleton
				Campaign campaign = CampaignHelper.getInstance().getValidCampaign();
				Intent campaignIntent = new Intent(this, CampaignActivity.class);
				campaignIntent.putExtra("campaign_id", campaign.getId());
				campaignIntent.putExtra("campaign_toolbar_title", campaign.getTitle());
				Intent[] intentArray4 = new Intent[] { targetIntent, campaignIntent };
				startActivities(intentArray4);
				break;
			default:
				// Any other target, including 0, opens only the restaurant list.
				startActivity(targetIntent);
		}
	}
}
