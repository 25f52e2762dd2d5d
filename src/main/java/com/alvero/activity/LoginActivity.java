/*
 * Hosts the login fragment and decides where Back leads. refreshNavigationState reads an integer
 * return target from the launching intent's extras and passes it to the fragment. onBackPressed
 * clears the email and names held in the CreateAccount singleton, then rebuilds a task stack with
 * RestaurantListActivity at the bottom and the screen for that target on top. Target 4 rebuilds
 * the join-group confirmation screen from the CurrentInvitation singleton, and target 5 rebuilds
 * the campaign screen from CampaignHelper.
 */
package com.alvero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.LoginFragment;
import com.alvero.model.CampaignHelper;
import com.alvero.model.CreateAccount;
import com.alvero.model.CurrentInvitation;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.ordermodels.Group;
import com.alvero.model.ordermodels.Invitation;

public class LoginActivity extends SingleFragmentActivity {
    /**
     * 0, the default, sends Back to the restaurant list alone; values 1 to 5 pick the screen
     * stacked above the list in onBackPressed.
     */
    private int returnTarget = 0;

    // Hook methods

    @Override
    protected final String getFragmentTag() {
        return "LoginFragment";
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
        // key is missing, the default 0 is used.
        return LoginFragment.newInstance(returnTarget);
    }


    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() is used without a null check, so the layout set up by
        // super.onCreate must provide an action bar.
        getSupportActionBar().setTitle(R.string.login_sign_in);

    }


    // Overridables

    @Override
    public void onBackPressed() {
        // Resets the account details kept in the CreateAccount singleton to empty strings, so they
        // do not carry over to a later visit.
        CreateAccount.getInstance().setEmail("");
        CreateAccount.getInstance().setFirstName("");
        CreateAccount.getInstance().setLastName("");
        Intent targetIntent = new Intent(this, RestaurantListActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing RestaurantListActivity in the task has the
        // activities above it cleared instead of a second list being stacked.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent[] intentArray;
        // startActivities launches the array in order with the last intent in front. For example,
        // target 2 gives the list with StartGroupActivity on top, so Back from that screen lands
        // on the list.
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
                // Without a stored invitation, the confirmation screen cannot be rebuilt, so only
                // the join-group screen goes above the list.
                if (currentInvitation != null) {
                    Group group = currentInvitation.getGroup();
                    String leaderName = currentInvitation.getLeader().getName();
                    Intent intent2 = new Intent(this, JoinGroupConfirmActivity.class);
                    intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", currentInvitation.getRestaurant().getName());
                    intent2.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", currentInvitation.getRestaurant().getId());
                    // The numeric group code is sent as a string extra.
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
