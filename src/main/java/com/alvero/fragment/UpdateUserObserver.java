/*
 * Handles the reply to the profile-image update that LoginObserver sends after a successful login.
 * Both the success and error paths hide the fragment's progress overlay, and errors are shown
 * through ErrorToaster. A 200 reply replaces the session's current user with the returned one.
 * While the fragment is attached, it also rebuilds the activity stack chosen by
 * fragment.accountCreatedReturnTo, matching the stacks LoginObserver builds when no update is
 * needed.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alvero.activity.CampaignActivity;
import com.alvero.activity.JoinGroupActivity;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SelectOrderTypeActivity;
import com.alvero.activity.StartGroupActivity;
import com.alvero.model.CampaignHelper;
import com.alvero.model.CurrentInvitation;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.ordermodels.Group;
import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.usermodels.User;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;

import rx.Subscriber;

final class UpdateUserObserver extends Subscriber<Response<User>>{
    /**
     * The fragment's package-private progressContainer, userSession and accountCreatedReturnTo are
     * read directly through this reference.
     */
    final RegisterLandingFragment fragment;

    UpdateUserObserver(RegisterLandingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
        Log.e("Update User", "on Complete");
    }

    @Override
    public void onError(Throwable error) {
        // The overlay is hidden before the error is shown, so it does not stay visible after a
        // failed update.
        fragment.progressContainer.setVisibility(View.GONE);
        ErrorToaster.getInstance().showError(fragment.getActivity(), error);
    }

    @Override
    public void onNext(Response<User> userResponse) {
        Log.e("Update User", "in OnNext");
        fragment.progressContainer.setVisibility(View.GONE);

        // Non-200 replies fall through with the overlay already hidden and no navigation.
        if(userResponse.code() == 200){
            User user = userResponse.body();
            // userSession is the SessionManager singleton taken in onCreateView, so this replaces
            // the user LoginObserver stored.
            fragment.userSession.currentUser = user;

            // After detach getActivity() returns null, so navigation is skipped.
            if(fragment.isAdded()){
                Intent restaurantListIntent = new Intent(fragment.getActivity(), RestaurantListActivity.class);
                // CLEAR_TOP drops anything above an existing RestaurantListActivity rather than
                // stacking a second one.
                restaurantListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Rebuild the back stack for the screen that sent the user here
                switch (fragment.accountCreatedReturnTo){
                    case 1:
                        Intent orderReviewIntent = new Intent(fragment.getActivity(), OrderReviewActivity.class);
                        Intent selectOrderTypeIntent = new Intent(fragment.getActivity(), SelectOrderTypeActivity.class);

                        // The last intent is on top, so SelectOrderTypeActivity shows first and
                        // Back leads to OrderReviewActivity, then the restaurant list.
                        Intent[] stackedIntents = {restaurantListIntent, orderReviewIntent, selectOrderTypeIntent};
                        fragment.getActivity().startActivities(stackedIntents);

                        break;
                    case 2:
                        Intent startGroupIntent = new Intent(fragment.getActivity(), StartGroupActivity.class);

                        Intent[] stackedIntentsStartGroup = {restaurantListIntent, startGroupIntent};
                        fragment.getActivity().startActivities(stackedIntentsStartGroup);

                        break;
                    case 3:
                        Intent joinGroupIntent = new Intent(fragment.getActivity(), JoinGroupActivity.class);

                        Intent[] stackedIntentsJoinGroup = {restaurantListIntent, joinGroupIntent};
                        fragment.getActivity().startActivities(stackedIntentsJoinGroup);
                        break;
                    case 4:
                        Invitation invitation = CurrentInvitation.getInstance().getInvitation();
                        // Without a stored invitation there is nothing to confirm, so only
                        // JoinGroupActivity is stacked.
                        if (invitation != null) {
                            Group group = invitation.getGroup();
                            String leaderName = invitation.getLeader().getName();

                            Intent joinGroupCofirmationIntent = new Intent(fragment.getActivity(), JoinGroupConfirmActivity.class);
                            joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invitation.getRestaurant().getName());
                            joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invitation.getRestaurant().getId());
                            // The group code is passed as a String, e.g. 4821 becomes "4821".
                            joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                            joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                            joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", (group.getIsLeaderBuying()));
                            joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                            joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                            joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());

                            Intent joinGroupIntentWithConfirmation = new Intent(fragment.getActivity(), JoinGroupActivity.class);

                            Intent[] stackedIntentsJoinGroupConfirm = {restaurantListIntent, joinGroupIntentWithConfirmation, joinGroupCofirmationIntent};
                            fragment.getActivity().startActivities(stackedIntentsJoinGroupConfirm);
                        } else {
                            Intent joinGroupIntentNullInvitation = new Intent(fragment.getActivity(), JoinGroupActivity.class);

                            Intent[] stackedIntentsJoinGroupWihoutConfirm = {restaurantListIntent, joinGroupIntentNullInvitation};
                            fragment.getActivity().startActivities(stackedIntentsJoinGroupWihoutConfirm);
                        }

                        break;
                    case 5:
                        // The campaign's id and title become extras for CampaignActivity.
                        Campaign campaign = CampaignHelper.getInstance().getValidCampaign();
                        Intent campaignActivityIntent = new Intent(fragment.getActivity(), CampaignActivity.class);
                        campaignActivityIntent.putExtra("campaign_id", campaign.getId());
                        campaignActivityIntent.putExtra("campaign_toolbar_title", campaign.getTitle());

                        Intent[] stackedCampaignIntent = {restaurantListIntent, campaignActivityIntent};
                        fragment.getActivity().startActivities(stackedCampaignIntent);

                        break;

                    default:
                        // Covers 0 and any value outside 1 to 5.
                        fragment.startActivity(restaurantListIntent);
                        break;
                }

            }
        }
    }
}
