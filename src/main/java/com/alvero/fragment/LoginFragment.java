/*
 * Runs the login screen. The user signs in with an email and password, which are checked as they
 * are typed, or with a Facebook access token. Both paths build a UserLogin and pass it to
 * loginService.login. The reply arrives on the loginResponses stream, which
 * subscribeForNetworkRequests hands to LoginSubscriber, and each terminal event re-subscribes to a
 * renewed stream. On a 200 reply the user is stored in SessionManager and identified with Sift and
 * mParticle. A Facebook login also updates the user record, and then returnTo picks the activity
 * stack to launch. Errors are matched on their message text to choose between inline field errors,
 * a toast, or a jump to registration.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApi;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.IdentityApiResult;
import com.mparticle.identity.IdentityHttpResponse;
import com.mparticle.identity.TaskFailureListener;
import com.mparticle.identity.TaskSuccessListener;
import com.alvero.R;
import com.alvero.activity.CampaignActivity;
import com.alvero.activity.JoinGroupActivity;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.RegisterActivity;
import com.alvero.activity.RegisterNameActivity;
import com.alvero.activity.ResetPasswordActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SelectOrderTypeActivity;
import com.alvero.activity.StartGroupActivity;
import com.facebook.GraphResponse;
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

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import siftscience.android.Sift;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Implements TextWatcher itself, so the username and password fields share one afterTextChanged.
 * That method re-runs isFormValid after every edit to either field.
 */
public class LoginFragment extends WTRFragment implements TextWatcher {

    /**
     * Thirty seconds, the wait before identifyUser tries again after mParticle reports
     * UNKNOWN_ERROR.
     */
    private static final long IDENTIFY_RETRY_DELAY_MILLIS = 30000;

    private TextView createAccountButton;
    private Button forgotPasswordButton;
    private Button signInButton;
    private LinearLayout facebookButton;
    private EditText usernameField;
    EditText passwordField;
    private TextView usernameError;
    private TextView passwordError;
    View usernameUnderline;
    View passwordUnderline;
    FrameLayout progressContainer;
    private FrameLayout loginContainer;
    private InputMethodManager inputMethodManager;

    private UsersApiClient userService;

    /**
     * Fully qualified because the simple name LoginManager is taken by the Facebook SDK import.
     * This instance receives UserLogin objects through login and supplies the response streams
     * that LoginSubscriber watches.
     */
    com.alvero.auth.LoginManager loginService;
    SessionManager userSessionManager;
    /**
     * Gets the activity results that onActivityResult forwards, so the Facebook callback
     * registered against it in onCreateView can fire.
     */
    CallbackManager callbackManager;
    /**
     * The live subscription to login responses. LoginSubscriber replaces it each time a stream
     * completes or fails, and unsubscribeFromNetworkRequests releases it.
     */
    private Subscription subscription;

    /**
     * Built only when a Facebook login succeeds before any Profile is cached. It stops tracking on
     * the first profile change it sees.
     */
    ProfileTracker profileTracker;

    /**
     * Set from the Graph response, or from the cached Profile as a fallback. A Facebook login that
     * finds no account copies these into CreateAccount.
     */
    String email;
    String firstName;
    String lastName;

    /**
     * Set true when the Facebook callback succeeds and false on an email sign-in. onNext reads it
     * to decide whether to push the Facebook identity and image to the user record.
     */
    boolean fromFacebook = false;
    /**
     * Chooses what opens after login: 0 the restaurant list, 1 order review then order type, 2
     * start group, 3 join group, 4 join group with an optional confirm screen, 5 a campaign. Any
     * other value opens the list. It stays 0 when no argument was given.
     */
    int returnTo = 0;

    /**
     * Puts returnTo in the argument bundle under the same key that onCreate reads, so the value
     * survives when the fragment is recreated.
     */
    public static LoginFragment newInstance (int returnTo){
        LoginFragment fragment = new LoginFragment();
        Bundle b = new Bundle();
        b.putInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to",returnTo);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The containsKey check keeps the default of 0 when the fragment was built without
        // newInstance.
        if(arguments != null && arguments.containsKey("com.alvero.fragments.user_agreement_fragment.account_created_return_to")){
            returnTo = arguments.getInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to");
        }
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.login_title);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The instance is retained across configuration changes, so fields such as returnTo,
        // fromFacebook and the subscription carry over while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // A new app LoginManager is made each time the view is created. The sign-in buttons call
        // login on it, and LoginSubscriber renews its streams from it.
        loginService = new com.alvero.auth.LoginManager();
        userService = UsersApiClient.getInstance();
        userSessionManager = SessionManager.getInstance();



        createAccountButton = (TextView) view.findViewById(R.id.login_create_button);
        forgotPasswordButton = (Button) view.findViewById(R.id.login_forgot_password);
        signInButton = (Button) view.findViewById(R.id.sign_in_button);

        usernameField = (EditText) view.findViewById(R.id.username_edit);
        usernameUnderline = (View) view.findViewById(R.id.login_username_underline);
        passwordUnderline = (View) view.findViewById(R.id.register_password_underline);

        usernameError = (TextView) view.findViewById(R.id.username_incorrect);
        passwordError = (TextView) view.findViewById(R.id.password_incorrect);
        facebookButton = (LinearLayout) view.findViewById(R.id.login_facebook_button);


        // Both fields register this fragment as their watcher, so afterTextChanged updates the
        // sign-in button whichever field changed.
        usernameField.addTextChangedListener(this);
        // The underline turns the medium text colour while the field has focus and returns to
        // separator gray when focus leaves.
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    usernameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.waitr_medium_text));
                }else{
                    usernameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.waitr_separator_inset_gray));
                }
            }
        });

        passwordField = (EditText) view.findViewById(R.id.password_edit);
        passwordField.addTextChangedListener(this);
        // Same focus colouring as the username field, applied to the password underline.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_medium_text));
                }else{
                    passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
                }
            }
        });
        AppCompatCheckBox showPassword = (AppCompatCheckBox) view.findViewById(R.id.register_show_password_checkbox);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The cursor is saved first because the setInputType and setText calls below move
                // the selection. It is put back at the end.
                int cursorPosition = passwordField.getSelectionStart();
                if(b){
                    // Adding the VISIBLE_PASSWORD variation shows the text in plain form. The else
                    // branch leaves only the password variation, which masks it again.
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // The current text is set again inside a span that loads the medium font from
                // assets, so the text keeps that font after the input type change.
                CalligraphyTypefaceSpan span = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf"));
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(passwordField.getText().toString());
                // The span covers the full text, from 0 to its length. On an empty field it is
                // zero-length.
                builder.setSpan( span,0, passwordField.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                passwordField.setText(builder, TextView.BufferType.SPANNABLE);

                // Puts the saved cursor back. For example, a cursor at 4 in an 8-character
                // password stays at 4 instead of moving to the start of the field.
                passwordField.setSelection(cursorPosition);
            }
        });

        // Applies the focus colours once at creation, because the focus listeners only run on
        // later focus changes.
        if(usernameField.hasFocus()){
            usernameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.waitr_medium_text));
        }else{
            usernameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.waitr_separator_inset_gray));
        }
        if(passwordField.hasFocus()){
            passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.waitr_medium_text));
        }else{
            passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.waitr_separator_inset_gray));
        }
        progressContainer = (FrameLayout) view.findViewById(R.id.login_progress_container);
        loginContainer = (FrameLayout) view.findViewById(R.id.login_container);

        // A new callback manager is made each time the view is built. The Facebook callback below
        // is registered on it, and onActivityResult feeds it.
        callbackManager = new CallbackManagerImpl();

        // Registers on the Facebook SDK's LoginManager singleton, not on the app's loginService
        // field. The callback decides how a Facebook login continues into the app login.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // A success callback alone is not enough. Without a current access token, the user
                // is told so and sent to the manual name registration screen.
                if(AccessToken.getCurrentAccessToken() != null){

                    fromFacebook = true;
                    final AccessToken accessToken = loginResult.getAccessToken();

                    // If no Profile is cached yet, the Graph request waits until the tracker sees
                    // one. Otherwise it runs at once. Both branches parse the result and log in
                    // the same way.
                    if(Profile.getCurrentProfile() == null){
                        progressContainer.setVisibility(View.VISIBLE);

                        // waits for the profile to be loaded before requesting the user's data
                        profileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                // Tracking stops at the first profile change, so the Graph request
                                // and the server login run only once for this callback.
                                profileTracker.stopTracking();
                                GraphRequest request = GraphRequest.newMeRequest(
                                        accessToken,
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(
                                                    JSONObject object, GraphResponse response) {
                                                // A null object skips parsing. A missing key throws
                                                // JSONException, which is caught, so the names may
                                                // stay unset and fall through to the check below.
                                                if(object != null) try {
                                                    email = object.getString("email");

                                                    // The name is split on single spaces and only the
                                                    // first two parts are used. For example, "Ann Lee
                                                    // Smith" gives first "Ann" and last "Lee", while a
                                                    // one-word name leaves both unchanged.
                                                    String[] parsed = object.getString("name").split( " ");
                                                    if(parsed.length > 1){
                                                        firstName = parsed[0];
                                                        lastName = parsed[1];
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // Fallback order: the cached Profile names first,
                                                // otherwise empty strings. Either way both fields
                                                // are set before the server login, and later
                                                // registration can copy them.
                                                if(firstName == null || lastName == null){
                                                    if(Profile.getCurrentProfile() != null){
                                                        firstName = Profile.getCurrentProfile().getFirstName();
                                                        lastName = Profile.getCurrentProfile().getLastName();
                                                    }else{
                                                        firstName = "";
                                                        lastName = "";
                                                    }
                                                }

                                                // login into server
                                                UserLogin userLogin = new UserLogin();
                                                UserLoginIdentity userLoginIdentity = new UserLoginIdentity();
                                                // This path sets only the Facebook user id and
                                                // token. No email or password is set, unlike the
                                                // sign-in button path.
                                                userLoginIdentity.setUid(accessToken.getUserId());
                                                userLoginIdentity.setToken(accessToken.getToken());
                                                userLogin.setIdentity(userLoginIdentity);

                                                // The result is not returned here. It arrives later
                                                // on loginService's response stream, which
                                                // LoginSubscriber handles.
                                                loginService.login(userLogin);
                                            }
                                        });
                                Bundle parameters = new Bundle();
                                // Fields requested from the Graph "me" endpoint. The callback
                                // reads back only email and name.
                                parameters.putString("fields", "id,name,email,gender, birthday");
                                request.setParameters(parameters);
                                // Runs asynchronously. onCompleted above does the parsing and the
                                // login once the response returns.
                                request.executeAsync();
                            }
                        };



                    }else{
                        // The progress overlay stays up until an error path, the post-login user
                        // update, or a detached fragment hides it.
                        progressContainer.setVisibility(View.VISIBLE);
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object, GraphResponse response) {
                                        if(object != null) try {
                                            email = object.getString("email");

                                            String[] parsed = object.getString("name").split( " ");
                                            if(parsed.length > 1){
                                                firstName = parsed[0];
                                                lastName = parsed[1];
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if(firstName == null || lastName == null){
                                            if(Profile.getCurrentProfile() != null){
                                                firstName = Profile.getCurrentProfile().getFirstName();
                                                lastName = Profile.getCurrentProfile().getLastName();
                                            }else{
                                                firstName = "";
                                                lastName = "";
                                            }
                                        }

                                        // login into server
                                        UserLogin userLogin = new UserLogin();
                                        UserLoginIdentity userLoginIdentity = new UserLoginIdentity();
                                        userLoginIdentity.setUid(accessToken.getUserId());
                                        userLoginIdentity.setToken(accessToken.getToken());
                                        userLogin.setIdentity(userLoginIdentity);

                                        loginService.login(userLogin);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }



                }else{

                    // isAdded guards the Toast and startActivity calls, which need an attached
                    // activity. getActivity is null once the fragment is detached.
                    if(isAdded()){
                        Toast.makeText(getActivity(),"We couldn't grab your facebook information properly", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getActivity(), RegisterNameActivity.class);
                        // Forwards returnTo under the LoginActivity extra key so the registration
                        // screen receives the same destination.
                        i.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", returnTo);
                        startActivity(i);
                    }

                }
            }

            @Override
            public void onCancel() {
                Log.e("test","test");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("test","test");
                // The error is only shown while the fragment is attached. Otherwise it is just
                // logged.
                if(isAdded()){
                    ErrorToaster.getInstance().showError(getActivity(),e);
                }
            }
        });


        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any current Facebook session first, so each tap asks the SDK for a new
                // login with the email and public_profile read permissions.
                LoginManager.getInstance().logOut();
                // Passing the fragment sends the SDK's result to this fragment's onActivityResult,
                // which hands it on to callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList("email", "public_profile"));
            }
        });

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", returnTo);
                startActivity(intent);
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Intent resetPasswordIntent = new Intent(getActivity(), ResetPasswordActivity.class);
                // Request code 1000 lets onActivityResult pick out the result of the
                // reset-password screen.
                startActivityForResult(resetPasswordIntent, 1000);

            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                // The overlay covers the form while the login request is pending. LoginSubscriber
                // hides it on errors.
                progressContainer.setVisibility(View.VISIBLE);

                UserLogin userLogin = new UserLogin();
                userLogin.setEmail(usernameField.getText().toString().replace(" ",""));
                userLogin.setPassword(passwordField.getText().toString());
                // Cleared so that a success from this attempt skips the Facebook identity and
                // image update in onNext.
                fromFacebook = false;
                loginService.login(userLogin);
                // Hides the keyboard using the fragment's window token so the progress overlay
                // isn't covered.
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


            }
        });

        // Sets the button's starting state from the current field text, because afterTextChanged
        // only runs on later edits.
        if(!isFormValid()){
            signInButton.setEnabled(false);
            signInButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        }else{
            signInButton.setEnabled(true);
            signInButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu before the super call, so the login screen shows no option items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only an OK result from request 1000 shows the reset dialog. Every other result,
        // including a cancelled reset, goes to the Facebook callback manager.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
            AlertDialog diaBox = new AlertDialog.Builder(getActivity())
                    .setTitle("Password Reset")
                    .setMessage("An email has been sent to the email that you provided.")
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
            diaBox.show();
        }else{
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }

    }

    private boolean isFormValid(){
        String userName = usernameField.getText().toString();
        if(Patterns.EMAIL_ADDRESS.matcher(userName).matches() && passwordField.getText().length() > 0){
            return true;
        }

        return false;

    }


    /**
     * Fragment implementation
     */
    @Override
    public String getSubTag() {
        return LoginFragment.class.getSimpleName() + ".TAG";
    }

    @Override
    protected void subscribeForNetworkRequests() {
        // Subscribes on a new thread and delivers on the main thread, so LoginSubscriber can
        // update views directly.
        Observable<Response<User>> observable = loginService.loginResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        subscription = observable.subscribe(new LoginSubscriber());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        // The subscription is null until subscribeForNetworkRequests has run, so the check avoids
        // a NullPointerException.
        if(subscription != null){
            subscription.unsubscribe();
        }
    }
    /**
     * TextWatcher implementation
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change to either field. The button is disabled with muted text until
        // isFormValid passes, then enabled with white text.
        if(!isFormValid()){
            signInButton.setEnabled(false);
            signInButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.muted_white));

        }else{
            signInButton.setEnabled(true);
            signInButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Handles one login response stream. On completion or error it swaps itself for a new
     * LoginSubscriber on renewLoginResponses, so later sign-in attempts are still observed.
     */
    final class LoginSubscriber extends Subscriber<Response<User>> {

        @Override
        public void onCompleted() {
            // The finished stream is released before the field is overwritten. The renewed stream
            // subscribes on the io scheduler, not the new thread used first.
            subscription.unsubscribe();
            Observable<Response<User>> loginResponseObservable = loginService.renewLoginResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            subscription = loginResponseObservable.subscribe(new LoginSubscriber());

            Log.e("Login User","in onCompleted");
        }

        @Override
        public void onError(final Throwable e) {

            // Re-subscribing comes first, before any retry below calls loginService.login again.
            // This way a new subscriber already holds the renewed stream.
            subscription.unsubscribe();
            Observable<Response<User>> loginResponseObservable = loginService.renewLoginResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            subscription = loginResponseObservable.subscribe(new LoginSubscriber());

            // A login failure is logged to analytics only when there is a message to send.
            if(e.getMessage() != null){
                AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logUserLoginFailed(e.getMessage(),getActivity());
            }
            // An HTTP error body of either exception type that contains "verify the identity"
            // refreshes the Facebook token and logs in again. It shows no error right away.
            if((e instanceof HttpRefreshResponseException && ((HttpRefreshResponseException)e).responseBody.contains("verify the identity")) || (e instanceof HttpResponseException && ((HttpResponseException)e).responseBody.contains("verify the identity"))){
                // refresh the Facebook token and log in again with it
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        // log back into server

                        progressContainer.setVisibility(View.INVISIBLE);
                        // Same identity-only login as the first Facebook attempt, using the
                        // refreshed token's user id and token.
                        UserLogin userLogin = new UserLogin();
                        UserLoginIdentity userLoginIdentity = new UserLoginIdentity();
                        userLoginIdentity.setUid(accessToken.getUserId());
                        userLoginIdentity.setToken(accessToken.getToken());
                        userLogin.setIdentity(userLoginIdentity);

                        loginService.login(userLogin);
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        // Refresh failed, so the overlay comes down and the original login error
                        // is handled just like the branch below.
                        progressContainer.setVisibility(View.INVISIBLE);

                        // A current Facebook token with "email" in the message means no account
                        // matches. The stored names, plus the email if known, go into
                        // CreateAccount before registration opens with add_password set to false.
                        if(isAdded() && AccessToken.getCurrentAccessToken() != null && e.getMessage().toLowerCase().contains("email")){
                            Toast.makeText(getActivity(),"There are no existing accounts tied to this account.", Toast.LENGTH_LONG).show();
                            CreateAccount.getInstance().setFirstName(firstName);
                            CreateAccount.getInstance().setLastName(lastName);
                            if(email != null){
                                CreateAccount.getInstance().setEmail(email);
                            }
                            Intent resetPasswordIntent = new Intent(getActivity(),RegisterNameActivity.class);
                            resetPasswordIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", returnTo);
                            resetPasswordIntent.putExtra("com.alvero.activities.LoginActivity.add_password",false);
                            startActivity(resetPasswordIntent);
                        }else if(isAdded()){
                            // Matching ignores case. "Invalid Email" marks the username field and
                            // "Wrong password" marks the password field. A message with both words
                            // marks both fields, and one with neither clears both and shows a
                            // toast.
                            if(e.getMessage().toLowerCase().contains("email")){
                                usernameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                                usernameError.setText(e.getMessage());
                                usernameError.setVisibility(View.VISIBLE);
                            }else{
                                usernameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
                                usernameError.setVisibility(View.GONE);
                            }

                            if(e.getMessage().toLowerCase().contains("password")){
                                passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                                passwordError.setText(e.getMessage());
                                passwordError.setVisibility(View.VISIBLE);
                            }else{
                                passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
                                passwordError.setVisibility(View.GONE);
                            }
                            // The toast appears only when neither field took the message, so one
                            // message is never shown twice.
                            if(!e.getMessage().toLowerCase().contains("password") && !e.getMessage().toLowerCase().contains("email")){
                                ErrorToaster.getInstance().showError(getActivity(),e);
                            }
                        }
                    }
                });

            }else if(e.getMessage() != null && !e.getMessage().contains("We were unable to log you in.")){
                progressContainer.setVisibility(View.INVISIBLE);

                // Same registration hand-off as after a failed token refresh: a Facebook token
                // plus "email" in the message sends the user to create an account.
                if(isAdded() && AccessToken.getCurrentAccessToken() != null && e.getMessage().toLowerCase().contains("email")){
                    Toast.makeText(getActivity(),"There are no existing accounts tied to this account.", Toast.LENGTH_LONG).show();
                    CreateAccount.getInstance().setFirstName(firstName);
                    CreateAccount.getInstance().setLastName(lastName);
                    if(email != null){
                        CreateAccount.getInstance().setEmail(email);
                    }
                    Intent resetPasswordIntent = new Intent(getActivity(),RegisterNameActivity.class);
                    resetPasswordIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", returnTo);
                    resetPasswordIntent.putExtra("com.alvero.activities.LoginActivity.add_password",false);
                    startActivity(resetPasswordIntent);
                }else if(isAdded()){
                    // The inline field error handling here matches the token-refresh failure
                    // branch above, word for word in its checks.
                    if(e.getMessage().toLowerCase().contains("email")){
                        usernameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                        usernameError.setText(e.getMessage());
                        usernameError.setVisibility(View.VISIBLE);
                    }else{
                        usernameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
                        usernameError.setVisibility(View.GONE);
                    }

                    if(e.getMessage().toLowerCase().contains("password")){
                        passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                        passwordError.setText(e.getMessage());
                        passwordError.setVisibility(View.VISIBLE);
                    }else{
                        passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
                        passwordError.setVisibility(View.GONE);
                    }
                    if(!e.getMessage().toLowerCase().contains("password") && !e.getMessage().toLowerCase().contains("email")){
                        ErrorToaster.getInstance().showError(getActivity(),e);
                    }
                }


            }else{
                // The fallback for null messages and the generic failure text: hide the overlay
                // and show the toast.
                progressContainer.setVisibility(View.INVISIBLE);
                if(isAdded()){
                    ErrorToaster.getInstance().showError(getActivity(),e);
                }
            }


        }

        @Override
        public void onNext(Response<User> response) {
            Log.e("Login User","in OnNext");
            // Only status 200 counts as success. Any other code reaches no branch in this method.
            if(response.code() == 200 ){
                AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logUserLogin(getActivity());

                // we need to possibly have the user identify with mparticle
                User user = response.body();

                // Sift may not be set up. When it is, the user id is attached before the identity
                // call.
                if (Sift.get() != null) {
                    Sift.get().setUserId(user.getId());
                }

                // The mParticle identify call is asynchronous and retries by itself. Navigation
                // below does not wait for it.
                identifyUser(LoginFragment.this,user);



                // The user is stored before LoggedInEvent is posted, so subscribers that read
                // SessionManager see the user who just logged in.
                SessionManager.getInstance().currentUser = response.body();

                EventBus.getDefault().post(new LoggedInEvent());

                // Clears registration data collected earlier, such as names copied in by a failed
                // Facebook login.
                CreateAccount.getInstance().reset();



                // Needs both a current token and fromFacebook. An email login stays on the else
                // branch even when a Facebook token is still cached.
                if(AccessToken.getCurrentAccessToken() != null && fromFacebook){
                    UpdatedUser updatedUser = new UpdatedUser();
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    UserLoginIdentity userLoginIdentity = new UserLoginIdentity();
                    userLoginIdentity.setUid(accessToken.getUserId());
                    userLoginIdentity.setToken(accessToken.getToken());
                    // The update always carries the current Facebook uid and token. The profile
                    // image is added only under the condition below.
                    updatedUser.setIdentity(userLoginIdentity);
                    // Replace the image with the formatted Facebook image string when it is null,
                    // or when it mentions "facebook" but not this token's user id. In every other
                    // case it is kept. For example, an image path without "facebook" is kept,
                    // while a Facebook path carrying another user id is replaced.
                    if(user.getProfileImage() == null || (user.getProfileImage().contains("facebook") && !(user.getProfileImage().contains("facebook") && AccessToken.getCurrentAccessToken() != null && user.getProfileImage().contains(AccessToken.getCurrentAccessToken().getUserId())))){
                        // The app's format string gets the current token's user id as its only
                        // argument.
                        updatedUser.setProfileImage(String.format(getResources().getString(R.string.profile_image_facebook_string),AccessToken.getCurrentAccessToken().getUserId()));

                    }else{
                        // profile image stays unchanged
                    }


                    // A Facebook login navigates only after this update returns 200. Either
                    // callback hides the overlay.
                    Observable<Response<User>> observable = userService.updateUser(user.getId(), updatedUser).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
                    observable.subscribe(new Subscriber<Response<User>>() {
                        @Override
                        public void onCompleted() {
                            Log.e("Update User","on Complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the overlay is hidden and the error shown, but nothing
                            // opens, so the user stays on this screen while already stored as
                            // logged in.
                            progressContainer.setVisibility(View.GONE);

                            ErrorToaster.getInstance().showError(getActivity(),e);

                        }

                        @Override
                        public void onNext(Response<User> response) {
                            Log.e("Update User","in OnNext");

                            progressContainer.setVisibility(View.GONE);
                            // Only a 200 replaces the session user with the updated record and
                            // moves on.
                            if(response.code() == 200){
                                userSessionManager.currentUser = response.body();

                                if(isAdded()){
                                    Intent restaurantListIntent = new Intent(getActivity(),RestaurantListActivity.class);
                                    // If a restaurant list activity is already in the task, the
                                    // activities above it are cleared instead of a second list
                                    // being stacked.
                                    restaurantListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Each startActivities array puts the restaurant list first.
                                    // The last intent is shown, and Back walks down through the
                                    // earlier ones to the list.
                                    switch(returnTo){
                                        case 0:
                                            startActivity(restaurantListIntent);
                                            break;
                                        case 1:
                                            Intent orderReview = new Intent(getActivity(),OrderReviewActivity.class);
                                            Intent orderType = new Intent(getActivity(),SelectOrderTypeActivity.class);

                                            // Add a stack of intents.
                                            Intent[] orderTypeIntents = { restaurantListIntent, orderReview, orderType};
                                            // Opens three activities at once. The order type
                                            // screen is on top, with order review and the list
                                            // behind it.
                                            getActivity().startActivities(orderTypeIntents);
                                            break;
                                        case 2:
                                            Intent orderTypeGroup = new Intent(getActivity(),StartGroupActivity.class);

                                            // Add a stack of intents.
                                            Intent[] groupOrderStack = { restaurantListIntent, orderTypeGroup};
                                            getActivity().startActivities(groupOrderStack);

                                            break;
                                        case 3:
                                            Intent joinGroup = new Intent(getActivity(),JoinGroupActivity.class);

                                            // Add a stack of intents.
                                            Intent[] joinOrderStack = { restaurantListIntent, joinGroup};
                                            getActivity().startActivities(joinOrderStack);
                                            break;
                                        case 4:

                                            // The confirm intent is built only when
                                            // CurrentInvitation holds an invitation. Otherwise it
                                            // stays null and the stack ends at the join screen.
                                            Intent joinGroupConfrimIntent = null;
                                            Invitation invitation = CurrentInvitation.getInstance().getInvitation();
                                            if(invitation != null){
                                                Group group = invitation.getGroup();
                                                String leaderName = invitation.getLeader().getName();

                                                Intent i = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                                i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invitation.getRestaurant().getName());
                                                i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invitation.getRestaurant().getId());
                                                // The numeric group code is sent as a string, so
                                                // 1234 becomes "1234".
                                                i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                                i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName",leaderName);
                                                i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
                                                i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                                i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                                i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());
                                                joinGroupConfrimIntent = i;
                                            }

                                            // With an invitation the stack is list, join, confirm.
                                            // Without one it is just list and join.
                                            if(joinGroupConfrimIntent != null){
                                                Intent joinGroupIntent = new Intent(getActivity(),JoinGroupActivity.class);

                                                // Add a stack of intents.
                                                Intent[] groupJoinOrderStackWithConfirm = { restaurantListIntent, joinGroupIntent, joinGroupConfrimIntent};
                                                getActivity().startActivities(groupJoinOrderStackWithConfirm);
                                            }else{
                                                Intent joinGroupIntent = new Intent(getActivity(),JoinGroupActivity.class);

                                                // Add a stack of intents.
                                                Intent[] groupJoinOrderStackWithoutConfirm = { restaurantListIntent, joinGroupIntent};
                                                getActivity().startActivities(groupJoinOrderStackWithoutConfirm);

                                            }
                                            break;
                                        case 5:

                                            // The campaign comes from CampaignHelper. Its id and
                                            // title become extras for CampaignActivity on top of
                                            // the list.
                                            Campaign validCampaign = CampaignHelper.getInstance().getValidCampaign();
                                            Intent intent = new Intent(getActivity(), CampaignActivity.class);
                                            intent.putExtra("campaign_id", validCampaign.getId());
                                            intent.putExtra("campaign_toolbar_title",validCampaign.getTitle());

                                            Intent[] campaignIntentStack = { restaurantListIntent, intent};
                                            getActivity().startActivities(campaignIntentStack);
                                            break;
                                        // Any returnTo outside 0 to 5 falls back to the restaurant
                                        // list alone.
                                        default:
                                            startActivity(restaurantListIntent);
                                    }



                                }else{
                                    // When the fragment is detached nothing opens, and only the
                                    // overlay is hidden.
                                    progressContainer.setVisibility(View.GONE);

                                }
                            }
                        }
                    });
                }else{
                    // Email logins, and Facebook logins without a current token, navigate at once
                    // using the same returnTo mapping, with no user update.
                    if(isAdded()){
                        Intent restaurantListIntent = new Intent(getActivity(),RestaurantListActivity.class);
                        restaurantListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Cases match the Facebook branch above. Each array again puts the
                        // cleared-top restaurant list first.
                        switch(returnTo){
                            case 0:
                                startActivity(restaurantListIntent);
                                break;
                            case 1:
                                Intent orderReview = new Intent(getActivity(),OrderReviewActivity.class);
                                Intent orderType = new Intent(getActivity(),SelectOrderTypeActivity.class);

                                // Add a stack of intents.
                                Intent[] orderTypeIntents = { restaurantListIntent, orderReview, orderType};
                                getActivity().startActivities(orderTypeIntents);
                                break;
                            case 2:
                                Intent orderTypeGroup = new Intent(getActivity(),StartGroupActivity.class);

                                // Add a stack of intents.
                                Intent[] groupOrderStack = { restaurantListIntent, orderTypeGroup};
                                getActivity().startActivities(groupOrderStack);

                                break;
                            case 3:
                                Intent joinGroup = new Intent(getActivity(),JoinGroupActivity.class);

                                // Add a stack of intents.
                                Intent[] joinOrderStack = { restaurantListIntent, joinGroup};
                                getActivity().startActivities(joinOrderStack);
                                break;
                            case 4:

                                // The invitation is read again here. A null invitation drops the
                                // confirm screen from the stack.
                                Intent joinGroupConfrimIntent = null;
                                Invitation invitation = CurrentInvitation.getInstance().getInvitation();
                                if(invitation != null){
                                    Group group = invitation.getGroup();
                                    String leaderName = invitation.getLeader().getName();

                                    Intent i = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                                    i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", invitation.getRestaurant().getName());
                                    i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", invitation.getRestaurant().getId());
                                    i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", Integer.toString(group.getGroupCode()));
                                    i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName",leaderName);
                                    i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
                                    i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
                                    i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
                                    i.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());
                                    joinGroupConfrimIntent = i;
                                }

                                if(joinGroupConfrimIntent != null){
                                    Intent joinGroupIntent = new Intent(getActivity(),JoinGroupActivity.class);

                                    // Add a stack of intents.
                                    Intent[] groupJoinOrderStackWithConfirm = { restaurantListIntent, joinGroupIntent, joinGroupConfrimIntent};
                                    getActivity().startActivities(groupJoinOrderStackWithConfirm);
                                }else{
                                    Intent joinGroupIntent = new Intent(getActivity(),JoinGroupActivity.class);

                                    // Add a stack of intents.
                                    Intent[] groupJoinOrderStackWithoutConfirm = { restaurantListIntent, joinGroupIntent};
                                    getActivity().startActivities(groupJoinOrderStackWithoutConfirm);

                                }
                                break;

                            case 5:

                                // Same campaign stack as in the Facebook branch: the list, with
                                // CampaignActivity on top.
                                Campaign validCampaign = CampaignHelper.getInstance().getValidCampaign();
                                Intent intent = new Intent(getActivity(), CampaignActivity.class);
                                intent.putExtra("campaign_id", validCampaign.getId());
                                intent.putExtra("campaign_toolbar_title",validCampaign.getTitle());

                                Intent[] campaignIntentStack = { restaurantListIntent, intent};
                                getActivity().startActivities(campaignIntentStack);
                                break;
                            default:
                                startActivity(restaurantListIntent);
                        }
                    }else{
                        // Detached with nothing to open, so only the overlay is cleared.
                        progressContainer.setVisibility(View.GONE);
                    }
                }

            }
        }
    }



    /**
     * Static, with the fragment and user passed in, so the delayed retry can call it again with
     * the same two values. It does nothing when mParticle is not initialised.
     */
    static void identifyUser(final LoginFragment loginFragment, final User user){
        if(MParticle.getInstance() != null){
            IdentityApiRequest identityApiRequest = null;

            // With at least one identity, only the uid at index 0 is sent as the Facebook
            // identity. With none, only the email and customer id are sent.
            if(user.getIdentities().size() > 0){
                identityApiRequest = IdentityApiRequest.withEmptyUser()
                .email(user.getEmail())
                .customerId(user.getId())
                .userIdentity(MParticle.IdentityType.Facebook, user.getIdentities().get(0).getUid())
                .build();
            }else{
                identityApiRequest = IdentityApiRequest.withEmptyUser()
                        .email(user.getEmail())
                        .customerId(user.getId())
                        .build();
            }

            // Asks mParticle to log in with the built request. The listeners below get the outcome
            // asynchronously, and the success listener takes no action.
            MParticle.getInstance().Identity().login(identityApiRequest)
                    .addFailureListener(new TaskFailureListener() {
                        @Override
                        public void onFailure(IdentityHttpResponse result) {
                            // UNKNOWN_ERROR (likely offline) repeats the whole identify call after a
                            // pause. THROTTLE_ERROR and every other code end the attempt.
                            if(result.getHttpCode() == IdentityApi.UNKNOWN_ERROR){
                                // Posts to the main looper and calls identifyUser again after
                                // IDENTIFY_RETRY_DELAY_MILLIS. Each further UNKNOWN_ERROR
                                // schedules another 30-second wait.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> identifyUser(loginFragment, user), IDENTIFY_RETRY_DELAY_MILLIS);
                            }else if(result.getHttpCode() == IdentityApi.THROTTLE_ERROR){

                            }
                        }
                    })
                    .addSuccessListener(new TaskSuccessListener() {
                        @Override
                        public void onSuccess(@NonNull IdentityApiResult result) {

                        }
                    });
        }
    }
}
