/*
 * Signs in a user whose email already has an account, using the email held in the shared
 * CreateAccount state and the password typed here, and then sends them on to the screen they were
 * heading for. onCreate reads the routing code and the Facebook-link flag from the arguments and
 * registers a Facebook login callback. onCreateView wires the password field, whose validity
 * enables the button. A click pushes a UserLogin into the login repository, whose responses reach
 * LoginSubscriber through the subscription made in subscribeForNetworkRequests. A 200 response
 * stores the user in SessionManager and then does one of three things: attaches the current
 * Facebook token through updateUser, starts a Facebook login, or routes straight to the next
 * screens. Every route builds an activity stack rooted at RestaurantListActivity, chosen by
 * accountCreatedReturnTo.
 */
package com.alvero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.alvero.R;
import com.alvero.activity.CampaignActivity;
import com.alvero.activity.JoinGroupActivity;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SelectOrderTypeActivity;
import com.alvero.activity.StartGroupActivity;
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

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class RegisterEmailFoundFragment extends WTRFragment implements TextWatcher {

    /**
     * Bundle key for the routing code. Codes 0 to 5 each pick a different stack of activities to
     * open after sign-in, and any other value falls to the default branch, which opens only the
     * restaurant list.
     */
    private static final String REGISTRATION_FRAGMENT_ACCOUNT_CREATED_RETURN_TO = "com.alvero.fragments.user_agreement_fragment.account_created_return_to";
    /**
     * Bundle key for the flag that relabels the button and, after a successful login, attaches the
     * current Facebook access token to the account.
     */
    private static final String REGISTRATION_FRAGMENT_ADD_FACEBOOK = "com.alvero.fragments.user_agreement_fragment.add_facebook";

    /**
     * Routing code read from the arguments in onCreate. It stays 0 when no arguments carry it,
     * which opens just the restaurant list.
     */
    int accountCreatedReturnTo = 0;
    /**
     * When true, and a Facebook access token exists at login time, LoginSubscriber sends that
     * token as a login identity through updateUser before routing.
     */
    private boolean addFacebook = false;

    private Button nextButton;
    private TextView titleText;
    EditText passwordField;
    View passwordUnderline;

    /**
     * Overlay made visible when a login request starts. The error and non-200 paths hide it again,
     * and routing leaves it up while new activities open.
     */
    FrameLayout progressContainer;

    private InputMethodManager inputMethodManager;
    private FrameLayout loginContainer;

    /**
     * Request/response pipe for email login: login() submits a request and loginResponses emits
     * the server responses. After that stream ends, renewLoginResponses supplies a new one.
     */
    private com.alvero.auth.LoginManager loginRepository;
    /**
     * Current subscription to the login response stream. LoginSubscriber replaces it whenever the
     * stream ends, so this field always points at the live one.
     */
    private Subscription subscription;

    /**
     * Client used only to attach a Facebook identity to the signed-in account.
     */
    private UsersApiClient userService;

    SessionManager userSession;

    /**
     * Receives Facebook login results forwarded from onActivityResult and dispatches them to the
     * callback registered in onCreate.
     */
    CallbackManager callbackManager;

    public RegisterEmailFoundFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the routing code and the Facebook flag into the arguments Bundle, so they are restored
     * when the system recreates the fragment.
     */
    public static RegisterEmailFoundFragment newInstance(int accountCreatedReturnTo, boolean addFacebook) {
        RegisterEmailFoundFragment fragment = new RegisterEmailFoundFragment();
        Bundle args = new Bundle();
        args.putInt(REGISTRATION_FRAGMENT_ACCOUNT_CREATED_RETURN_TO, accountCreatedReturnTo);
        args.putBoolean(REGISTRATION_FRAGMENT_ADD_FACEBOOK, addFacebook);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Because the fragment retains its instance, this runs once per instance. The repository,
     * clients and the single Facebook callback registration therefore live as long as the fragment
     * object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only the routing key is checked. If it is present without the Facebook key, getBoolean
        // returns false and addFacebook stays off.
        if (args != null && args.containsKey(REGISTRATION_FRAGMENT_ACCOUNT_CREATED_RETURN_TO)) {
            accountCreatedReturnTo = args.getInt(REGISTRATION_FRAGMENT_ACCOUNT_CREATED_RETURN_TO);
            addFacebook = args.getBoolean(REGISTRATION_FRAGMENT_ADD_FACEBOOK);
        }

        // Indicates that this fragment should handle the appbar
        setHasOptionsMenu(true);
        // Update app bar
        getActivity().setTitle(R.string.register_manual_title);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Retained across configuration changes, so fields such as loginRepository, subscription
        // and callbackManager survive a rotation while the views are rebuilt in onCreateView.
        setRetainInstance(true);

        loginRepository = new com.alvero.auth.LoginManager();
        userService = UsersApiClient.getInstance();
        userSession = SessionManager.getInstance();

        // One callback manager per fragment instance. onActivityResult must forward to this same
        // object for the registered callback below to fire.
        callbackManager = new CallbackManagerImpl();

        // The Facebook login only starts after the email login has already succeeded (see
        // LoginSubscriber). So success, cancel and error all clear the registration state and
        // route onward in the same way, and no outcome blocks the user.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object loginResult) {
                // Routing needs a live activity. If the fragment is detached when the result
                // arrives, it only hides the progress overlay.
                if (isAdded()) {
                    // Clean up session
                    CreateAccount.getInstance().reset();

                    // Root of every route. CLEAR_TOP reuses an existing RestaurantListActivity in
                    // the task and finishes the activities above it, so this sign-in screen leaves
                    // the back stack.
                    Intent intent = new Intent(getActivity(), RestaurantListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Example: code 1 starts the restaurant list, then the order review, then the
                    // order type selection. The last intent in the array is shown, and Back walks
                    // down to the list. Codes 2 and 3 do the same with the group start and group
                    // join screens.
                    switch (accountCreatedReturnTo) {
                        case 0:
                            startActivity(intent);
                            break;
                        case 1:
                            // startActivities opens the array as one stack with the last element
                            // on top, so the order of the array is the back-navigation order.
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), OrderReviewActivity.class), new Intent(getActivity(), SelectOrderTypeActivity.class)});
                            break;
                        case 2:
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), StartGroupActivity.class)});
                            break;
                        case 3:
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                            break;
                        // Code 4 resumes joining a group from the invitation held in
                        // CurrentInvitation. With an invitation, the confirm screen opens on top
                        // of the join screen, prefilled with restaurant, leader and group limits.
                        // Without one, only the join screen opens.
                        case 4: {
                            Invitation invite = CurrentInvitation.getInstance().getInvitation();

                            if (invite != null) {
                                Group group = invite.getGroup();
                                String leaderName = invite.getLeader().getName();
                                Intent returnIntent = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invite.getRestaurant().getName());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invite.getRestaurant().getId());
                                // The group code is passed as a String, so the confirm screen must
                                // read it with getStringExtra, not as an int.
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class), returnIntent});
                            } else {
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                            }
                            break;
                        }
                        // Code 5 opens the campaign screen above the restaurant list, using the
                        // campaign CampaignHelper returns, identified by id and titled with its
                        // title.
                        case 5: {
                            Campaign campaign = CampaignHelper.getInstance().getValidCampaign();
                            Intent returnIntent = new Intent(getActivity(), CampaignActivity.class);
                            returnIntent.putExtra("campaign_id", campaign.getId());
                            returnIntent.putExtra("campaign_toolbar_title", campaign.getTitle());
                            getActivity().startActivities(new Intent[]{intent, returnIntent});
                        }
                        break;
                        // Unknown codes behave like code 0 and open only the restaurant list.
                        default:
                            startActivity(intent);
                            break;
                    }

                } else {
                    // Detached fragment: no navigation is possible, so the overlay is hidden to
                    // leave the screen usable if it is shown again.
                    progressContainer.setVisibility(View.GONE);
                }
            }

            // A cancelled Facebook login still routes onward, because the email sign-in before it
            // already succeeded and stored the user.
            @Override
            public void onCancel() {
                if (isAdded()) {
                    // Clean up session
                    CreateAccount.getInstance().reset();

                    Intent intent = new Intent(getActivity(), RestaurantListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    switch (accountCreatedReturnTo) {
                        case 0:
                            startActivity(intent);
                            break;
                        case 1:
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), OrderReviewActivity.class), new Intent(getActivity(), SelectOrderTypeActivity.class)});
                            break;
                        case 2:
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), StartGroupActivity.class)});
                            break;
                        case 3:
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                            break;
                        case 4: {
                            Invitation invite = CurrentInvitation.getInstance().getInvitation();

                            if (invite != null) {
                                Group group = invite.getGroup();
                                String leaderName = invite.getLeader().getName();
                                Intent returnIntent = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invite.getRestaurant().getName());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invite.getRestaurant().getId());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class), returnIntent});
                            } else {
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                            }
                            break;
                        }
                        case 5: {
                            Campaign campaign = CampaignHelper.getInstance().getValidCampaign();
                            Intent returnIntent = new Intent(getActivity(), CampaignActivity.class);
                            returnIntent.putExtra("campaign_id", campaign.getId());
                            returnIntent.putExtra("campaign_toolbar_title", campaign.getTitle());
                            getActivity().startActivities(new Intent[]{intent, returnIntent});
                        }
                        break;
                        default:
                            startActivity(intent);
                            break;
                    }
                } else {
                    progressContainer.setVisibility(View.GONE);
                }
            }

            // A failed Facebook login also routes onward. The account is already signed in by
            // email, so the error is neither shown nor retried.
            @Override
            public void onError(FacebookException exception) {
                if (isAdded()) {
                    // Clean up session
                    CreateAccount.getInstance().reset();

                    Intent intent = new Intent(getActivity(), RestaurantListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    switch (accountCreatedReturnTo) {
                        case 0:
                            startActivity(intent);
                            break;
                        case 1:
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), OrderReviewActivity.class), new Intent(getActivity(), SelectOrderTypeActivity.class)});
                            break;
                        case 2:
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), StartGroupActivity.class)});
                            break;
                        case 3:
                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                            break;
                        case 4: {
                            Invitation invite = CurrentInvitation.getInstance().getInvitation();

                            if (invite != null) {
                                Group group = invite.getGroup();
                                String leaderName = invite.getLeader().getName();
                                Intent returnIntent = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invite.getRestaurant().getName());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invite.getRestaurant().getId());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class), returnIntent});
                            } else {
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                            }
                            break;
                        }
                        case 5: {
                            Campaign campaign = CampaignHelper.getInstance().getValidCampaign();
                            Intent returnIntent = new Intent(getActivity(), CampaignActivity.class);
                            returnIntent.putExtra("campaign_id", campaign.getId());
                            returnIntent.putExtra("campaign_toolbar_title", campaign.getTitle());
                            getActivity().startActivities(new Intent[]{intent, returnIntent});
                        }
                        break;
                        default:
                            startActivity(intent);
                            break;
                    }
                } else {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilt on each view creation, including after rotation of the retained instance. The
     * listeners and the initial button and underline states are therefore set here rather than in
     * onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(getLayoutResId(), container, false);

        nextButton = (Button)view.findViewById(R.id.register_next_step);

        titleText = (TextView)view.findViewById(R.id.register_email_title);

        passwordField = (EditText)view.findViewById(R.id.register_password);
        // The fragment itself is the watcher. afterTextChanged rechecks isPasswordValid on every
        // edit and enables or disables the button.
        passwordField.addTextChangedListener(this);

        passwordUnderline = view.findViewById(R.id.register_password_underline);

        // The title fills the format string with the first name and then the email from the shared
        // CreateAccount state, in that order.
        titleText.setText(String.format(getActivity().getString(R.string.register_email_found_title), CreateAccount.getInstance().getFirstName(), CreateAccount.getInstance().getEmail()));

        // In linking mode the same button signs in and then links Facebook, so only its label
        // changes here.
        if (addFacebook) {
            nextButton.setText(R.string.register_link_accounts);
        } else {
            nextButton.setText(R.string.login_sign_in_button);
        }

        // The underline takes the darker text color while the field has focus and the separator
        // gray otherwise.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_medium_text));
                } else {
                    passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
                }
            }
        });

        // Toggles between masked and plain password display without losing the cursor or the typed
        // text.
        AppCompatCheckBox showPasswordCheckbox = (AppCompatCheckBox)view.findViewById(R.id.register_show_password_checkbox);

        showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keep the cursor position across the input type change
                int selection = passwordField.getSelectionStart();

                // The class and variation flags are combined. TYPE_CLASS_TEXT alone would drop the
                // password variation and its masking behavior.
                if (isChecked) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Restores the cursor saved above, because changing the input type can move it.
                passwordField.setSelection(selection);

                // Add back Calligraphy
                CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf"));
                // Rebuilds the whole current text with a typeface span from 0 to its length. For
                // "abc12345" the span covers 0 to 8, and EXCLUSIVE_EXCLUSIVE keeps characters
                // typed later at either end outside the span.
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(passwordField.getText().toString());
                sb.setSpan(typefaceSpan, 0, passwordField.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // setText replaces the buffer and also fires afterTextChanged, which rechecks the
                // button. Because it resets the cursor, the selection is restored again on the
                // next line.
                passwordField.setText(sb, TextView.BufferType.SPANNABLE);
                passwordField.setSelection(selection);
            }
        });

        // Sets the underline color once for the current focus state, since the focus listener only
        // fires on later changes.
        if (passwordField.hasFocus()) {
            passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_medium_text));
        } else {
            passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
        }

        progressContainer = (FrameLayout)view.findViewById(R.id.login_progress_container);
        loginContainer = (FrameLayout)view.findViewById(R.id.login_container);

        // Submits the stored email with the typed password. The button is only enabled while
        // isPasswordValid holds, so short or malformed passwords never reach the request.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(
                        HapticFeedbackConstants.KEYBOARD_TAP);

                // Shown before the request so the user cannot act while the login is in flight.
                progressContainer.setVisibility(View.VISIBLE);

                // Request sign in
                UserLogin userLogin = new UserLogin();
                userLogin.setEmail(CreateAccount.getInstance().getEmail());
                userLogin.setPassword(passwordField.getText().toString());
                // Returns no result here. The response arrives asynchronously on loginResponses
                // and is handled by LoginSubscriber, which subscribeForNetworkRequests attaches.
                loginRepository.login(userLogin);

            }
        });

        // Applies the initial button state. After a rotation the restored field may already hold a
        // valid password, and no text change would occur to trigger the watcher.
        if (!isPasswordValid()) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }

        return view;
    }

    /**
     * Clearing the menu before the super call means the fragment shows no action items of its own
     * or from its activity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing out any menu inflated by the parent activity.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Valid means at least 8 characters, no space, at least one digit and at least one ASCII
     * letter. For example, "abcd1234" passes, "abc1234" fails on length, "abcd 1234" fails on the
     * space, "12345678" has no letter and "abcdefgh" has no digit.
     */
    private boolean isPasswordValid() {
        String passcode = passwordField.getText().toString();

        if (passcode.length() < 8) {
            return false;
        }

        if (passcode.contains(" ")) {
            return false;
        }

        // String.matches must match the entire string, so each pattern is wrapped in ".*" to look
        // for a digit or a letter anywhere.
        return passcode.matches(".*\\d.*") && passcode.matches(".*[a-zA-Z]+.*");
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit, including the setText in the show-password toggle, and keeps the
     * button's enabled state and color in step with the password rules.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!isPasswordValid()) {
            nextButton.setEnabled(false);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
        } else {
            nextButton.setEnabled(true);
            nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }
    }

    /**
     * Tag made from the class's simple name plus ".TAG".
     */
    @Override
    public String getSubTag() {
        return RegisterEmailFoundFragment.class.getSimpleName() + ".TAG";
    }

    /**
     * The login response stream is subscribed on a new thread and observed on the main thread, so
     * LoginSubscriber can update views and start activities directly.
     */
    @Override
    protected void subscribeForNetworkRequests() {
        Observable<Response<User>> loginObservable = loginRepository.loginResponses
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        subscription = loginObservable.subscribe(
                new LoginSubscriber());
    }

    /**
     * Guards against a null subscription, which happens when no subscription has been made yet.
     */
    @Override
    protected void unsubscribeFromNetworkRequests() {
        if (subscription != null)
            subscription.unsubscribe();
    }

    /**
     * The Facebook login is started with this fragment, so its result comes back here and must
     * reach callbackManager for the registered callback to run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to the Facebook callback manager
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_register_email_found;
    }
    /**
     * Handles each email login response. It is a raw Subscriber, so every emission is cast to
     * Response<User>. Because the stream ends after onError or onCompleted, both of those methods
     * resubscribe a fresh instance.
     */
    final class LoginSubscriber extends Subscriber {

        @Override
        public void onNext(Object response) {
            // Unchecked cast. loginResponses is typed as Response<User> where it is subscribed, so
            // every emission should be of that type.
            Response<User> loginResponse =(Response<User>)response;
            Log.e("Login User", "in OnNext");
            // Status 200 goes on with the sign-in; any other hides the overlay and shows an error.
            if (loginResponse.code() == 200) {

                // Records the successful login before any branching, so linking, Facebook login
                // and direct routing all count it.
                AnalyticsSDKHelper
                        .getInstance(WTRApplication.getContext())
                        .logUserLogin(getActivity());

                User response_user = loginResponse.body();
                response_user.getToken();

                // The user is stored in the session before the event is posted, so event
                // subscribers that read currentUser see the new user.
                SessionManager.getInstance().currentUser = loginResponse.body();
                // Alert all subscribing objects in the event bus that user has logged in
                EventBus.getDefault().post(new LoggedInEvent());

                // Check if we're adding a Facebook account
                if (addFacebook && AccessToken.getCurrentAccessToken() != null) {
                    // Get token
                    UpdatedUser updateUser = new UpdatedUser();

                    // Reads the token that Facebook already holds on the device. This branch only
                    // runs when it is non-null, which the condition above ensures.
                    AccessToken fbTokenObj = AccessToken.getCurrentAccessToken();
                    UserLoginIdentity identity = new UserLoginIdentity();
                    // The Facebook user id and access token form the identity sent to the server
                    // to link the two accounts.
                    identity.setUid(fbTokenObj.getUserId());
                    identity.setToken(fbTokenObj.getToken());

                    updateUser.setIdentity(identity);

                    // Updates the account just signed in, using the id from the login response
                    // body.
                    Observable<Response<User>> updateUserObservable = userService.updateUser(response_user.getId(), updateUser)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread());

                    // Handles the account update. On a 200 response it replaces the session user
                    // with the updated one and routes; otherwise it shows the server message.
                    final Subscriber updateUserSubscribe = new Subscriber() {
                        @Override
                        public void onCompleted() {
                            Log.e("Update User", "on Complete");
                        }

                        @Override
                        public void onError(Throwable error) {
                            // A transport failure leaves the user signed in but unlinked. The
                            // overlay is hidden so they can try again.
                            progressContainer.setVisibility(View.GONE);
                            ErrorToaster.getInstance().showError(getActivity(), error);
                        }

                        @Override
                        public void onNext(Object response) {
                            Response<User> updateResponse = (Response<User>)response;
                            Log.e("Update User", "in OnNext");
                            // Hide progress bar
                            progressContainer.setVisibility(View.GONE);
                            // Only a 200 response replaces the session user. Any other code keeps
                            // the user from the login response and only shows the response
                            // message.
                            if (updateResponse.code() == 200) {
                                userSession.currentUser = updateResponse.body();

                                // The overlay was already hidden above, so this branch only needs
                                // to decide whether navigation is possible.
                                if (isAdded()) {
                                    // Clean up session
                                    CreateAccount.getInstance().reset();

                                    Intent intent = new Intent(getActivity(), RestaurantListActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    switch (accountCreatedReturnTo) {
                                        case 0:
                                            startActivity(intent);
                                            break;
                                        case 1:
                                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), OrderReviewActivity.class), new Intent(getActivity(), SelectOrderTypeActivity.class)});
                                            break;
                                        case 2:
                                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), StartGroupActivity.class)});
                                            break;
                                        case 3:
                                            getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                                            break;
                                        case 4: {
                                            Invitation invite = CurrentInvitation.getInstance().getInvitation();

                                            if (invite != null) {
                                                Group group = invite.getGroup();
                                                String leaderName = invite.getLeader().getName();
                                                Intent returnIntent = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invite.getRestaurant().getName());
                                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invite.getRestaurant().getId());
                                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
                                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                                returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());
                                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class), returnIntent});
                                            } else {
                                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                                            }
                                            break;
                                        }
                                        case 5: {
                                            Campaign campaign = CampaignHelper.getInstance().getValidCampaign();
                                            Intent returnIntent = new Intent(getActivity(), CampaignActivity.class);
                                            returnIntent.putExtra("campaign_id", campaign.getId());
                                            returnIntent.putExtra("campaign_toolbar_title", campaign.getTitle());
                                            getActivity().startActivities(new Intent[]{intent, returnIntent});
                                        }
                                        break;
                                        default:
                                            startActivity(intent);
                                            break;
                                    }

                                } else {
                                    progressContainer.setVisibility(View.GONE);
                                }
                            } else {
                                ErrorToaster.getInstance().showError(getActivity(), new Exception(updateResponse.message()));
                            }
                        }
                    };

                    // The returned Subscription is not kept in the subscription field, so
                    // unsubscribeFromNetworkRequests does not cancel this update.
                    updateUserObservable.subscribe(updateUserSubscribe);
                } else if (response_user.getIdentities().size() > 0 && AccessToken.getCurrentAccessToken() == null) {
                    // User has FB account but passes in email for login, call FB login activity so we
                    // have token attached for future interaction
                    LoginManager.getInstance().logOut();
                    // Example: a login response with one identity and no token on the device
                    // reaches this branch. The Facebook login result goes through onActivityResult
                    // to the callback from onCreate, which routes whether it succeeds, is
                    // cancelled or fails. The overlay stays up until then.
                    LoginManager.getInstance().logInWithReadPermissions(RegisterEmailFoundFragment.this, Arrays.asList("email", "public_profile", "user_friends"));
                } else {
                    // Reached when no linking was requested, or no token exists to link, and no
                    // Facebook login is needed. It routes directly, just like the Facebook
                    // callbacks.
                    if (isAdded()) {
                        CreateAccount.getInstance().reset();
                        // Clearing CreateAccount first discards the registration data, such as the
                        // email and first name, once sign-in is done.
                        Intent intent = new Intent(getActivity(), RestaurantListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Figure out what to do
                        switch (accountCreatedReturnTo) {
                            // Same routing table as the Facebook callbacks and the account-update
                            // path: code to activity stack, with unknown codes opening the
                            // restaurant list alone.
                            case 0:
                                startActivity(intent);
                                break;
                            case 1:
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), OrderReviewActivity.class), new Intent(getActivity(), SelectOrderTypeActivity.class)});
                                break;
                            case 2:
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), StartGroupActivity.class)});
                                break;
                            case 3:
                                getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                                break;
                            case 4: {
                                Invitation invite = CurrentInvitation.getInstance().getInvitation();

                                if (invite != null) {
                                    Group group = invite.getGroup();
                                    String leaderName = invite.getLeader().getName();
                                    Intent returnIntent = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                    returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invite.getRestaurant().getName());
                                    returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invite.getRestaurant().getId());
                                    returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                    returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                                    returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
                                    returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                    returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                    returnIntent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());
                                    getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class), returnIntent});
                                } else {
                                    getActivity().startActivities(new Intent[]{intent, new Intent(getActivity(), JoinGroupActivity.class)});
                                }
                                break;
                            }
                            case 5: {
                                Campaign campaign = CampaignHelper.getInstance().getValidCampaign();
                                Intent returnIntent = new Intent(getActivity(), CampaignActivity.class);
                                returnIntent.putExtra("campaign_id", campaign.getId());
                                returnIntent.putExtra("campaign_toolbar_title", campaign.getTitle());
                                getActivity().startActivities(new Intent[]{intent, returnIntent});
                            }
                            break;
                            default:
                                startActivity(intent);
                                break;
                        }
                    }else {
                        // Detached fragment: no navigation, only the overlay is hidden.
                        progressContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                // Any non-200 code, such as a rejected password, hides the overlay and shows the
                // response's status message so the user can retry.
                progressContainer.setVisibility(View.GONE);
                ErrorToaster.getInstance().showError(getActivity(), new Exception(loginResponse.message()));
            }

        }

        /**
         * An Rx stream that has delivered onError emits nothing more. A new response stream is
         * taken from the repository and a new LoginSubscriber attached, so the next button press
         * is still handled.
         */
        @Override
        public void onError(Throwable error) {
            subscription.unsubscribe();
            subscription = loginRepository.renewLoginResponses()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new LoginSubscriber());

            // The overlay is hidden before the error is shown, so the form can be used for a
            // retry.
            progressContainer.setVisibility(View.INVISIBLE);
            ErrorToaster.getInstance().showError(getActivity(), error);

        }

        /**
         * Completion also ends the stream, so the same renewal keeps a live subscriber for later
         * login attempts.
         */
        @Override
        public void onCompleted() {
            subscription.unsubscribe();
            subscription = loginRepository.renewLoginResponses()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new LoginSubscriber());

            Log.e("Login User", "in onCompleted");
        }
    }

}
