/*
 * Registration landing screen offering email sign-up, Facebook sign-up, sign-in, and the terms and
 * privacy pages. The Facebook path runs through FacebookLoginCallback, possibly
 * ProfileReadyCallback, then FacebookProfileCallback, which fill this fragment's name and email
 * fields and call authService.login. LoginObserver handles the backend answer. On 200 it stores
 * the user, posts LoggedInEvent and either rebuilds an activity stack or first updates the profile
 * image through UpdateUserObserver. On error it retries with a refreshed token or opens
 * RegisterNameActivity with CreateAccount pre-filled. accountCreatedReturnTo picks which stack is
 * rebuilt.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.alvero.R;
import com.alvero.activity.CampaignActivity;
import com.alvero.activity.JoinGroupActivity;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.LoginActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.PrivacyActivity;
import com.alvero.activity.RegisterNameActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SelectOrderTypeActivity;
import com.alvero.activity.StartGroupActivity;
import com.alvero.activity.UserAgreementActivity;
import com.alvero.auth.LoginManager;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CampaignHelper;
import com.alvero.model.CreateAccount;
import com.alvero.model.CurrentInvitation;
import com.alvero.model.LoggedInEvent;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTRFragment;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.ordermodels.Group;
import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.model.usermodels.UserLoginIdentity;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpRefreshResponseException;
import com.alvero.utility.HttpResponseException;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterLandingFragment extends WTRFragment{

    /**
     * Package-private so the Facebook callbacks can show it and LoginObserver and
     * UpdateUserObserver can hide it.
     */
    FrameLayout progressContainer;
    private Button registerEmailButton;
    private LinearLayout facebookButton;
    private TextView termsOfUseButton;
    private TextView privacyPolicyButton;
    private TextView signInButton;
    /**
     * Set by FacebookLoginCallback only when no Facebook profile is loaded yet;
     * ProfileReadyCallback stops it once the profile change arrives.
     */
    com.facebook.ProfileTracker profileTracker;
    private CallbackManager callbackManager;
    /**
     * firstName, lastName and email are filled by FacebookProfileCallback and copied into
     * CreateAccount when login finds no account.
     */
    String firstName;
    String lastName;
    String email;
    /**
     * Holds the current login subscription; LoginObserver replaces it after each terminal event,
     * and unsubscribeFromNetworkRequests cancels whichever one is current.
     */
    private Subscription subscription;
    /**
     * Assigned in onCreateView; UpdateUserObserver stores the updated user through it.
     */
    SessionManager userSession;
    private UsersApiClient userUpdateApi;
    /**
     * Created in onCreateView, so subscribeForNetworkRequests and FacebookProfileCallback need the
     * view to have been created first.
     */
    LoginManager authService;
    /**
     * Stays 0 by default, which takes the default branch in both navigation switches; 1 to 5 pick
     * the stacks built in LoginObserver.onNext and UpdateUserObserver.onNext.
     */
    int accountCreatedReturnTo = 0;

    public static RegisterLandingFragment newInstance(int accountCreatedReturnTo){
        Bundle args = new Bundle();
        // The same key must be used in onCreate to read the value back.
        args.putInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to", accountCreatedReturnTo);

        RegisterLandingFragment fragment = new RegisterLandingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();

        // Without arguments, or without the key, the field stays 0.
        if (arguments != null && arguments.containsKey("com.alvero.fragments.user_agreement_fragment.account_created_return_to")){
            accountCreatedReturnTo = arguments.getInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to");
        }

        // Needed for onCreateOptionsMenu below to be called.
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.register_title);
        // Keeps this instance, with its fields, across configuration changes of the host activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        // The same singleton SessionManager that LoginObserver writes the logged-in user into.
        userSession = SessionManager.getInstance();
        userUpdateApi = UsersApiClient.getInstance();

        registerEmailButton = (Button) view.findViewById(R.id.register_landing_email_button);
        facebookButton = (LinearLayout) view.findViewById(R.id.register_landing_facebook_button);
        termsOfUseButton = (TextView) view.findViewById(R.id.register_landing_terms_of_use_button);
        privacyPolicyButton = (TextView) view.findViewById(R.id.register_landing_privacy_policy_button);
        signInButton = (TextView) view.findViewById(R.id.register_landing_sign_in_button);
        progressContainer = (FrameLayout) view.findViewById(R.id.login_progress_container);

        authService = new LoginManager();

        // Collects activity results for the Facebook SDK; it only sees them because
        // onActivityResult forwards each one.
        callbackManager = new CallbackManagerImpl();
        // The SDK LoginManager is a singleton, so registering here routes Facebook login results
        // to a callback bound to this fragment.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logOut clears the current token and profile first, so the login starts fresh; it
                // is also why FacebookLoginCallback may find no profile yet and wait for one.
                com.facebook.login.LoginManager.getInstance().logOut();
                // Passing the fragment makes the login result arrive in this fragment's
                // onActivityResult; the "email" permission is what lets the Graph request return
                // the email field.
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(RegisterLandingFragment.this, Arrays.asList("email", "public_profile"));

                //when the login button is clicked, there is a login call back
                //then get the profile information
            }
        });

        //This is where we are going to put all the click listeners for the different buttons
        registerEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                Intent registerNameIntent = new Intent(getActivity(), RegisterNameActivity.class);
                // Same return-to extra key as used by FacebookLoginCallback and LoginObserver.
                registerNameIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", accountCreatedReturnTo);
                startActivity(registerNameIntent);
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                Intent restaurantListIntent = new Intent(getActivity(), RestaurantListActivity.class);
                // With CLEAR_TOP, an existing RestaurantListActivity in the task has everything
                // above it removed instead of getting a second copy.
                restaurantListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", accountCreatedReturnTo);

                // startActivities puts the last intent on top, so LoginActivity shows and Back
                // returns to the restaurant list.
                Intent[] stackedIntents = {restaurantListIntent, loginIntent};
                getActivity().startActivities(stackedIntents);
            }
        });

        termsOfUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Intent userAgreementIntent = new Intent(getActivity(), UserAgreementActivity.class);
                startActivity(userAgreementIntent);
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Intent privacyIntent = new Intent(getActivity(), PrivacyActivity.class);
                startActivity(privacyIntent);
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item the host activity added, so this screen shows no menu actions.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the Facebook login result never reaches FacebookLoginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getSubTag() {
        // Yields "RegisterLandingFragment.TAG".
        return RegisterLandingFragment.class.getSimpleName() + ".TAG";
    }

    @Override
    protected void subscribeForNetworkRequests() {
        // Observed on the main thread because LoginObserver changes views and starts activities.
        Observable<Response<User>> loginObservable = authService.loginResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        subscription = loginObservable.subscribe(new LoginObserver());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        // Null until subscribeForNetworkRequests has run.
        if(subscription != null){
            subscription.unsubscribe();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_register_landing;
    }

    /**
     * An Rx subscriber stops after onCompleted or onError, so each terminal handler unsubscribes
     * and attaches a new LoginObserver to renewLoginResponses(); later login attempts, such as the
     * token-refresh retry below, are still observed.
     */
    final class LoginObserver extends Subscriber<Response<User>> {
        @Override
        public void onCompleted() {
            subscription.unsubscribe();
            //Then we resubscribe to the login call
            subscription = authService.
                    renewLoginResponses().
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new LoginObserver());
            Log.e("Login User", "in onCompleted");
        }

        @Override
        public void onError(Throwable error) {
            // Resubscribes before handling the error so the retry login started below has an
            // observer.
            subscription.unsubscribe();
            subscription = authService.
                    renewLoginResponses().
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new LoginObserver());

            // For example an HttpResponseException whose body contains "verify the identity" takes
            // this branch; any other error type, or a body without that phrase, goes to the else
            // branch.
            if((error instanceof HttpRefreshResponseException && ((HttpRefreshResponseException) error).responseBody.contains("verify the identity")) ||
               (error instanceof HttpResponseException && ((HttpResponseException) error).responseBody.contains("verify the identity"))){
                // Refresh the Facebook token and retry the login with it
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback()
                {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken)
                    {
                        progressContainer.setVisibility(View.INVISIBLE);
                        UserLogin user = new UserLogin();
                        UserLoginIdentity identity = new UserLoginIdentity();
                        identity.setUid(accessToken.getUserId());
                        identity.setToken(accessToken.getToken());
                        user.setIdentity(identity);
                        // The answer arrives at the LoginObserver subscribed just above.
                        authService.login(user);
                    }

                    @Override
                    public void OnTokenRefreshFailed(com.facebook.FacebookException exception)
                    {
                        // Refreshing failed, so the user is treated as new and sent to
                        // registration with what Facebook returned.
                        progressContainer.setVisibility(View.INVISIBLE);

                        if(RegisterLandingFragment.this.isAdded()){
                            Toast.makeText(getActivity(), "There are no existing accounts tied to this account.", Toast.LENGTH_LONG).show();

                            // The names come from FacebookProfileCallback, which may have set them
                            // to empty strings.
                            CreateAccount.getInstance().setFirstName(firstName);
                            CreateAccount.getInstance().setLastName(lastName);
                            if(email != null){
                                CreateAccount.getInstance().setEmail(email);
                            }
                            Intent registerNameActivitiy = new Intent(getActivity(), RegisterNameActivity.class);
                            registerNameActivitiy.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", accountCreatedReturnTo);
                            registerNameActivitiy.putExtra("com.alvero.activities.LoginActivity.add_password", false);
                            startActivity(registerNameActivitiy);
                        }
                    }
                });
            } else{
                // A null message counts as not matching. A message containing "We were unable to
                // log you in." hides the progress and shows the error, with no navigation.
                if(error.getMessage() == null || !error.getMessage().contains("We were unable to log you in.")){
                    progressContainer.setVisibility(View.INVISIBLE);
                    ErrorToaster.getInstance().showError(getActivity(), error);

                    // The toast and navigation need an attached fragment; the error toast above is
                    // shown before this check.
                    if(RegisterLandingFragment.this.isAdded()){
                        Toast.makeText(getActivity(), "There are no existing accounts tied to this account.", Toast.LENGTH_LONG).show();

                        CreateAccount.getInstance().setFirstName(firstName);
                        CreateAccount.getInstance().setLastName(lastName);
                        if(email != null){
                            CreateAccount.getInstance().setEmail(email);
                        }
                        Intent registerNameActivitiy = new Intent(getActivity(), RegisterNameActivity.class);
                        registerNameActivitiy.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", accountCreatedReturnTo);
                        registerNameActivitiy.putExtra("com.alvero.activities.LoginActivity.add_password", false);
                        startActivity(registerNameActivitiy);
                    }
                }else{
                    progressContainer.setVisibility(View.INVISIBLE);
                    if(RegisterLandingFragment.this.isAdded()){
                        ErrorToaster.getInstance().showError(getActivity(), error);
                    }
                }
            }
        }

        @Override
        public void onNext(Response<User> loginResponse) {
            Log.e("Login User", "in OnNext");

            // Only status 200 is acted on; any other code leaves the progress overlay as it is and
            // does nothing.
            if (loginResponse.code() == 200) {
                AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logUserLogin(getActivity());
                User currentUser = loginResponse.body();
                // The profile-image update path below reads the id from this stored user.
                SessionManager.getInstance().currentUser = loginResponse.body();
                //EventBus implementation
                EventBus.getDefault().post(new LoggedInEvent());

                // Keep the profile image unless it is missing or belongs to another Facebook user
                if(currentUser.getProfileImage() != null &&
                        (!currentUser.getProfileImage().contains("facebook") ||
                                (currentUser.getProfileImage().contains("facebook") &&
                                        AccessToken.getCurrentAccessToken()!=null && currentUser.getProfileImage().contains(AccessToken.getCurrentAccessToken().getUserId())))){

                    // Example: an image address containing "facebook" and user id 123 passes when
                    // the current token's user id is 123; an address without "facebook" passes
                    // with no token check.
                    if(isAdded()){

                        Intent restaurantListIntent = new Intent(getActivity(), RestaurantListActivity.class);
                        restaurantListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Rebuild the back stack for the screen that sent the user here
                        switch (accountCreatedReturnTo){
                            // startActivities places the last intent on top:
                            // SelectOrderTypeActivity shows, with OrderReviewActivity and then the
                            // restaurant list behind it.
                            case 1:
                                Intent orderReviewIntent = new Intent(getActivity(), OrderReviewActivity.class);
                                Intent selectOrderTypeIntent = new Intent(getActivity(), SelectOrderTypeActivity.class);

                                Intent[] stackedIntents = {restaurantListIntent, orderReviewIntent, selectOrderTypeIntent};
                                getActivity().startActivities(stackedIntents);

                                break;
                            // Code 2: StartGroupActivity over the restaurant list.
                            case 2:
                                Intent startGroupIntent = new Intent(getActivity(), StartGroupActivity.class);

                                Intent[] stackedIntentsStartGroup = {restaurantListIntent, startGroupIntent};
                                getActivity().startActivities(stackedIntentsStartGroup);

                                break;
                            // Code 3: JoinGroupActivity over the restaurant list.
                            case 3:
                                Intent joinGroupIntent = new Intent(getActivity(), JoinGroupActivity.class);

                                Intent[] stackedIntentsJoinGroup = {restaurantListIntent, joinGroupIntent};
                                getActivity().startActivities(stackedIntentsJoinGroup);
                                break;
                            // Code 4: with a stored invitation, the confirmation screen is stacked
                            // on JoinGroupActivity and gets the restaurant, group code, leader and
                            // limits as extras; without one only JoinGroupActivity is opened.
                            case 4:
                                Invitation invitation = CurrentInvitation.getInstance().getInvitation();
                                if (invitation != null) {
                                    Group group = invitation.getGroup();
                                    String leaderName = invitation.getLeader().getName();

                                    Intent joinGroupCofirmationIntent = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                    joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invitation.getRestaurant().getName());
                                    joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invitation.getRestaurant().getId());
                                    // The group code is sent as a String, e.g. 4821 becomes
                                    // "4821".
                                    joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                    joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                                    joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", (group.getIsLeaderBuying()));
                                    joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                    joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                    joinGroupCofirmationIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());

                                    Intent joinGroupIntentWithConfirmation = new Intent(getActivity(), JoinGroupActivity.class);

                                    Intent[] stackedIntentsJoinGroupConfirm = {restaurantListIntent, joinGroupIntentWithConfirmation, joinGroupCofirmationIntent};
                                    getActivity().startActivities(stackedIntentsJoinGroupConfirm);
                                } else {
                                    Intent joinGroupIntentNullInvitation = new Intent(getActivity(), JoinGroupActivity.class);

                                    Intent[] stackedIntentsJoinGroupWihoutConfirm = {restaurantListIntent, joinGroupIntentNullInvitation};
                                    getActivity().startActivities(stackedIntentsJoinGroupWihoutConfirm);
                                }

                                break;
                            case 5:
                                // Code 5: opens the campaign from CampaignHelper, passing its id
                                // and title.
                                Campaign campaign = CampaignHelper.getInstance().getValidCampaign();
                                Intent campaignActivityIntent = new Intent(getActivity(), CampaignActivity.class);
                                campaignActivityIntent.putExtra("campaign_id", campaign.getId());
                                campaignActivityIntent.putExtra("campaign_toolbar_title", campaign.getTitle());

                                Intent[] stackedCampaignIntent = {restaurantListIntent, campaignActivityIntent};
                                getActivity().startActivities(stackedCampaignIntent);

                                break;

                            // Covers 0 and any value outside 1 to 5: only the restaurant list is
                            // started.
                            default:
                                startActivity(restaurantListIntent);
                                break;
                        }

                    }
                } else {
                    // Reached when the profile image is null, or is a Facebook image that does not
                    // contain the current token's user id. The new image string is formatted from
                    // profile_image_facebook_string.
                    UpdatedUser userWithProfileImage = new UpdatedUser();
                    // Builds the image address from the profile_image_facebook_string format, with
                    // the current token's user id filled into its format specifier.
                    userWithProfileImage.setProfileImage(String.format(getResources().getString(R.string.profile_image_facebook_string),AccessToken.getCurrentAccessToken().getUserId()));
                    // Sends the update for the user stored above; UpdateUserObserver hides the
                    // overlay and, on success, does the same navigation as the switch above.
                    Observable<Response<User>> updatedUser = userUpdateApi.updateUser(SessionManager.getInstance().currentUser.getId(),  userWithProfileImage).
                            subscribeOn(Schedulers.newThread()).
                            observeOn(AndroidSchedulers.mainThread());
                    updatedUser.subscribe(new UpdateUserObserver(RegisterLandingFragment.this));
                }
            }


        }
    }
}
