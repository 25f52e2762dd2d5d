/*
 * Shows the registration step where the user enters an email, and enables the next button only
 * while the text fully matches the platform email pattern. Depending on the addPassword argument,
 * the button either stores the email in the shared CreateAccount singleton and opens the password
 * screen, or builds a NewUser with a generated password and registers it at once through
 * UserRegistration. Results come back on userCreator's response stream, which
 * subscribeForNetworkRequests binds to AccountCreateSubscriber on the main thread. A success saves
 * the session and starts an activity stack chosen by accountCreatedReturnTo. A failure retries
 * once without attribution details, routes to the existing-account screen, or shows the error.
 */
package com.alvero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.alvero.R;
import com.alvero.activity.CampaignActivity;
import com.alvero.activity.JoinGroupActivity;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.RegisterEmailFoundActivity;
import com.alvero.activity.RegisterPasswordActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SelectOrderTypeActivity;
import com.alvero.activity.StartGroupActivity;
import com.alvero.auth.UserRegistration;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CampaignHelper;
import com.alvero.model.CreateAccount;
import com.alvero.model.CurrentAttributionHelper;
import com.alvero.model.CurrentInvitation;
import com.alvero.model.LoggedInEvent;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTRFragment;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.ordermodels.Group;
import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLoginIdentity;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.PasswordGenerator;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own TextWatcher so every edit to the email field re-runs the validity check that
 * drives the next button.
 */
public class RegisterEmailFragment extends WTRFragment implements  TextWatcher {

    private Button nextButton;
    private EditText emailField;
    private TextView titleView;
    private TextView stepCountView;
    private InputMethodManager inputMethodManager;
    /**
     * Created once in onCreate; the register calls and the response stream both go through this
     * one object, so the subscriber sees the results of the requests this fragment sends.
     */
    private UserRegistration userCreator;
    /**
     * Current subscription to userCreator's responses; AccountCreateSubscriber replaces it each
     * time a stream terminates, and unsubscribeFromNetworkRequests releases it.
     */
    private Subscription subscription;
    private FrameLayout progressContainer;
    private FrameLayout loginContainer;

    /**
     * Chooses the activity stack opened after a successful registration: 0 is the restaurant list
     * alone, 1 to 5 add screens on top of it, and any other value falls back to the list.
     */
    private int accountCreatedReturnTo = 0;
    /**
     * True sends the user on to a password step; false registers immediately with a generated
     * password.
     */
    private boolean addPassword = true;
    /**
     * Package-private so EmailFocusListener can recolor it on focus changes.
     */
    View emailUnderline;

    /**
     * Set when a request carries attribution details; onError uses it to retry once without them
     * and clears it, so a second failure shows the error instead of retrying again.
     */
    private boolean usingAttribution = false;

    /**
     * Both options go into the fragment arguments, so they survive re-creation by the framework;
     * onCreate reads them back under the same keys.
     */
    public static RegisterEmailFragment newInstance(int accountCreatedReturnTo, boolean addPassword) {
        RegisterEmailFragment fragment = new RegisterEmailFragment();
        Bundle args = new Bundle();
        args.putInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to", accountCreatedReturnTo);
        args.putBoolean("com.alvero.fragments.user_agreement_fragment.add_password", addPassword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_register_email;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only the return-to key is checked; when it is present the add-password flag is read as
        // well, otherwise both keep their field defaults of 0 and true.
        if (args != null && args.containsKey("com.alvero.fragments.user_agreement_fragment.account_created_return_to")) {
            accountCreatedReturnTo = args.getInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to");
            addPassword = args.getBoolean("com.alvero.fragments.user_agreement_fragment.add_password");
        }

        // The options menu is requested only so that onCreateOptionsMenu can clear it.
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.login_title);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Retaining the instance keeps userCreator and any pending registration alive across
        // configuration changes, while the views are rebuilt in onCreateView.
        setRetainInstance(true);
        userCreator = new UserRegistration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutResId(), container, false);

        nextButton = (Button) view.findViewById(R.id.register_next_step);

        emailField = (EditText) view.findViewById(R.id.register_email);
        emailField.addTextChangedListener(this);
        emailUnderline = view.findViewById(R.id.register_email_underline);

        titleView = (TextView) view.findViewById(R.id.register_email_title);
        // The title's format string is filled with the first name stored earlier in the shared
        // CreateAccount.
        titleView.setText(String.format(getActivity().getResources().getString(R.string.register_email_title), CreateAccount.getInstance().getFirstName()));

        stepCountView = (TextView) view.findViewById(R.id.register_max_step);
        // The step count and button label follow addPassword: with a password step the flow has 3
        // steps and the button says next, without one it has 2 steps and the button finishes the
        // flow.
        if(isAdded()) {
            if (addPassword) {
                stepCountView.setText("3");
                nextButton.setText(getActivity().getResources().getString(R.string.register_next_step));
            } else {
                stepCountView.setText("2");
                nextButton.setText(getActivity().getResources().getString(R.string.register_done));
            }
        }

        // The listener handles later focus changes; the check below sets the starting color,
        // because no focus event fires for the state the view begins in.
        emailField.setOnFocusChangeListener(new EmailFocusListener(this));
        if(emailField.hasFocus()) emailUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_medium_text)); //medium
        else
            emailUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));

        //Pre-populate the email if one was already entered
        if(!CreateAccount.getInstance().getEmail().equals(""))
            emailField.setText(CreateAccount.getInstance().getEmail());

        // The progress overlay covers the form while a registration request is in flight and is
        // hidden when a result arrives.
        progressContainer = (FrameLayout) view.findViewById(R.id.login_progress_container);
        loginContainer = (FrameLayout) view.findViewById(R.id.login_container);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                // With a password step, only the email is stored and the password screen carries
                // accountCreatedReturnTo forward; no request is sent from here.
                if(addPassword) {
                    CreateAccount.getInstance().setEmail(emailField.getText().toString());
                    Intent enterPasswordIntent = new Intent(getActivity(), RegisterPasswordActivity.class);
                    enterPasswordIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", accountCreatedReturnTo);
                    startActivity(enterPasswordIntent);
                } else {
                    // Otherwise the account is created now, and the overlay stays visible until
                    // AccountCreateSubscriber hides it.
                    progressContainer.setVisibility(View.VISIBLE);

                    CreateAccount newUser = CreateAccount.getInstance();
                    newUser.setEmail(emailField.getText().toString());

                    //The user does not pick a password here, so a generated one is sent,
                    //together with the Facebook identity if there is one
                    NewUser newUser1 = new NewUser();
                    newUser1.setEmail(newUser.getEmail());
                    newUser1.setPassword(PasswordGenerator.generate());
                    newUser1.setFirstName(newUser.getFirstName());
                    newUser1.setLastName(newUser.getLastName());
                    // Only when a Facebook session is current does the request carry its user id
                    // and token as a login identity, plus a profile image string formatted from
                    // that user id.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        UserLoginIdentity identity = new UserLoginIdentity();
                        identity.setUid(AccessToken.getCurrentAccessToken().getUserId());
                        identity.setToken(AccessToken.getCurrentAccessToken().getToken());
                        newUser1.setIdentity(identity);
                        String image = String.format(getResources().getString(R.string.profile_image_facebook_string), AccessToken.getCurrentAccessToken().getUserId());
                        newUser1.setProfileImage(image);
                    }

                    // The first attempt includes attribution details, and usingAttribution records
                    // this so onError can retry without them.
                    CurrentAttributionHelper attributionHelper = CurrentAttributionHelper.getInstance();
                    newUser1.setAttributionDetail(attributionHelper.createAttributionDetail());
                    usingAttribution = true;
                    // Nothing is returned here; the outcome arrives on userCreator's response
                    // stream and is handled by AccountCreateSubscriber.
                    userCreator.register(newUser1);
                }
            }
        });

        if(!isEmailValid()) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes any items already in the menu, so this screen shows no menu entries.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The whole text must match the platform email pattern, not just part of it, so an empty
     * field, a leading space or a missing domain such as name@ fails.
     */
    private boolean isEmailValid() {
        String email = emailField.getText().toString();
        Matcher m = Patterns.EMAIL_ADDRESS.matcher(email);
        return m.matches();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Runs after every edit, including the setText pre-fill in onCreateView, so the button is
     * enabled only while the field holds a full address.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if(!isEmailValid()) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }
    }

    @Override
    public String getSubTag() {
        // Built from the class's simple name with a .TAG suffix.
        return RegisterEmailFragment.class.getSimpleName()+".TAG";
    }

    /**
     * Work is subscribed on a new thread and observed on the main thread, so the subscriber can
     * update views directly.
     */
    @Override
    protected void subscribeForNetworkRequests() {
        //After this user has initiated a registration request, we will see observables emitted
        //to this fragment from the userCreator. This listens for these events.
        Observable<Response<User>> userResponse = userCreator.userResponses
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        subscription = userResponse.subscribe(new AccountCreateSubscriber());

    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        // Null until a subscription has been made.
        if(subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * A Subscriber that has terminated receives no more events, so both terminal callbacks drop
     * the old subscription and subscribe a fresh one to renewUserResponses. This keeps the
     * fragment listening for the next register call.
     */
    final class AccountCreateSubscriber extends Subscriber<Response> {
        @Override
        public void onCompleted() {
            subscription.unsubscribe();
            subscription = userCreator.renewUserResponses()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AccountCreateSubscriber());
            Log.e("Create User", "in onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            subscription.unsubscribe();
            subscription = userCreator.renewUserResponses()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AccountCreateSubscriber());
            // The overlay is hidden before the failure is examined; the retry path shows it again.
            progressContainer.setVisibility(View.GONE);
            //Any error other than an existing account: retry once without attribution, else show it
            if(isAdded() && (e.getMessage() == null || !e.getMessage().contains("A user with this email already exists"))) {
                // Only the first failure of an attributed request is retried. The same fields are
                // rebuilt with a newly generated password but without attribution details, and
                // usingAttribution is cleared so that a further failure reaches the error toast.
                if (usingAttribution) {
                    // The retry is reported to Crashlytics as a non-fatal exception.
                    Crashlytics.logException(new HttpResponseException("Attempting to create account without attribution"));

                    progressContainer.setVisibility(View.VISIBLE);

                    CreateAccount newUser = CreateAccount.getInstance();
                    newUser.setEmail(emailField.getText().toString());

                    //The user does not pick a password here, so a generated one is sent,
                    //together with the Facebook identity if there is one
                    NewUser newUser1 = new NewUser();
                    newUser1.setEmail(newUser.getEmail());
                    newUser1.setPassword(PasswordGenerator.generate());
                    newUser1.setFirstName(newUser.getFirstName());
                    newUser1.setLastName(newUser.getLastName());
                    if (AccessToken.getCurrentAccessToken() != null) {
                        UserLoginIdentity identity = new UserLoginIdentity();
                        identity.setUid(AccessToken.getCurrentAccessToken().getUserId());
                        identity.setToken(AccessToken.getCurrentAccessToken().getToken());
                        newUser1.setIdentity(identity);
                        String image = String.format(getResources().getString(R.string.profile_image_facebook_string), AccessToken.getCurrentAccessToken().getUserId());
                        newUser1.setProfileImage(image);
                    }

                    usingAttribution = false;
                    userCreator.register(newUser1);
                } else {
                    // This runs when the failing request had no attribution details, which
                    // includes the failed retry.
                    ErrorToaster.getInstance().showError(getActivity(), e);
                }
            } else if(isAdded()){
                //The account already exists
                Intent registerFoundIntent = new Intent(getActivity(), RegisterEmailFoundActivity.class);
                // When the message contains the duplicate-email text, the user goes to the
                // found-account screen, whether or not attribution was used. That screen gets
                // accountCreatedReturnTo and the add_facebook extra set to true.
                registerFoundIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", accountCreatedReturnTo);
                registerFoundIntent.putExtra("com.alvero.activities.LoginActivity.add_facebook", true);
                startActivity(registerFoundIntent);
            }
        }

        @Override
        public void onNext(Response response) {
            Log.e("Create User", "in OnNext");
            // Only a 200 response counts as success; other codes take no action in this method.
            if(response.code() == 200){
                User currentUser = (User) response.body();
                Token token = currentUser.getToken();
                // The session singleton is updated before LoggedInEvent is posted, so handlers of
                // that event see the new user as logged in.
                SessionManager.getInstance().currentUser = currentUser;
                SessionManager.getInstance().isUserLoggedIn = true;

                AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logAccountCreation(false, "Facebook", getActivity());

                // The token lifetimes are multiplied by 1000 for values named in milliseconds; for
                // example, 3600 becomes 3600000. The multiplication by 1000L is done in long
                // arithmetic, so it does not wrap as an int would.
                Long expiresInMills = token.getExpiresIn().intValue() * 1000L;
                Long refreshExpiresIn = token.getRefreshExpiresIn().intValue() * 1000L;
                SessionManager.getInstance().saveCredentials("waitr_user", currentUser.getEmail(), currentUser.getId(), token.getAccessToken(), expiresInMills, token.getRefreshToken(), refreshExpiresIn);

                //Let the world know that we are logged in now
                EventBus.getDefault().post(new LoggedInEvent());

                progressContainer.setVisibility(View.GONE);
                // Navigation needs an attached activity, since getActivity() is used for every
                // intent below.
                if(isAdded()) {
                    Intent intent = new Intent(getActivity(), RestaurantListActivity.class);

                    // If a restaurant list is already in the task, CLEAR_TOP finishes the
                    // activities above it, including these registration screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Each non-default case passes an array to startActivities with the restaurant
                    // list first, so the last intent is shown and pressing back walks down toward
                    // the list. For example, case 1 stacks the list, then order review, then
                    // order-type selection on top.
                    switch (accountCreatedReturnTo) {
                        case 0: // restaurant list
                            startActivity(intent);
                            break;
                        case 1: // order review
                            Intent review = new Intent(getActivity(), OrderReviewActivity.class);
                            Intent selectOrder = new Intent(getActivity(), SelectOrderTypeActivity.class);
                            Intent[] totalIntent = new Intent[3];
                            totalIntent[0] = intent;
                            totalIntent[1] = review;
                            totalIntent[2] = selectOrder;
                            getActivity().startActivities(totalIntent);
                            break;
                        case 2: // start group
                            Intent startGroup = new Intent(getActivity(), StartGroupActivity.class);
                            Intent[] totalIntent1 = new Intent[2];
                            totalIntent1[0] = intent;
                            totalIntent1[1] = startGroup;
                            getActivity().startActivities(totalIntent1);
                            break;
                        case 3: // join group
                            Intent joinGroup = new Intent(getActivity(), JoinGroupActivity.class);
                            Intent[] totalIntent2 = new Intent[2];
                            totalIntent2[0] = intent;
                            totalIntent2[1] = joinGroup;
                            getActivity().startActivities(totalIntent2);
                            break;
                        case 4: // confirm joining the invited group
                            CurrentInvitation currentInvitation = CurrentInvitation.getInstance();
                            Invitation invitation = currentInvitation.getInvitation();
                            // Without a stored invitation, the join-group screen opens alone on
                            // top of the list instead of the confirm screen.
                            if (invitation != null) {
                                Group group = invitation.getGroup();
                                String leaderName = invitation.getLeader().getName();
                                // The confirm screen gets the restaurant, the group code as a
                                // string, the leader's name and the group limits from the
                                // invitation, and it sits above a join-group screen.
                                Intent joinConfirm = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                joinConfirm.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invitation.getRestaurant().getName());
                                joinConfirm.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invitation.getRestaurant().getId());
                                joinConfirm.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                joinConfirm.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                                joinConfirm.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
                                joinConfirm.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                joinConfirm.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                joinConfirm.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());

                                Intent joinGroup1 = new Intent(getActivity(), JoinGroupActivity.class);
                                Intent[] totalIntent3 = new Intent[3];
                                totalIntent3[0] = intent;
                                totalIntent3[1] = joinGroup1;
                                totalIntent3[2] = joinConfirm;
                                getActivity().startActivities(totalIntent3);
                            } else {
                                Intent joinGroup2 = new Intent(getActivity(), JoinGroupActivity.class);
                                Intent[] totalIntent5 = new Intent[2];
                                totalIntent5[0] = intent;
                                totalIntent5[1] = joinGroup2;
                                getActivity().startActivities(totalIntent5);
                            }
                            break;
                        case 5: // campaign
                            CampaignHelper campaignHelper = CampaignHelper.getInstance();
                            // The campaign returned here supplies the id and toolbar title for the
                            // campaign screen, which opens above the list.
                            Campaign campaign = campaignHelper.getValidCampaign();
                            Intent campaignIntent = new Intent(getActivity(), CampaignActivity.class);
                            campaignIntent.putExtra("campaign_id", campaign.getId());
                            campaignIntent.putExtra("campaign_toolbar_title", campaign.getTitle());

                            Intent[] totalIntent4 = new Intent[2];
                            totalIntent4[0] = intent;
                            totalIntent4[1] = campaignIntent;
                            getActivity().startActivities(totalIntent4);
                            break;
                        // Any other value opens the restaurant list alone, the same as case 0.
                        default:
                            startActivity(intent);
                            break;
                    }
                } else {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        }
    }
}
