/*
 * Performs the final registration step: it validates a password, builds a NewUser from the
 * CreateAccount session plus that password, and sends it through UserRegistration.register.
 * Results arrive on the userResponses observable, which subscribeForNetworkRequests subscribes to,
 * and CreateUserSubscriber handles them on the main thread. On success it stores the user and
 * tokens in SessionManager, resets the session, and posts LoggedInEvent. It then opens an activity
 * stack chosen by returnTo. On failure it retries once without attribution detail, opens the
 * email-found screen for a duplicate email, or shows the error.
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
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alvero.R;
import com.alvero.activity.CampaignActivity;
import com.alvero.activity.JoinGroupActivity;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.RegisterEmailFoundActivity;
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
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class RegisterPasswordFragment extends WTRFragment implements TextWatcher {

	private EditText passwordField;
	View passwordUnderline;
	private Button nextButton;
	private FrameLayout progressContainer;
	private FrameLayout loginContainer;

	private AppCompatCheckBox showPasswordCheckBox;

	/**
	 * Created in onCreate; subscribeForNetworkRequests reads its userResponses, so it must exist
	 * before that hook runs.
	 */
	private UserRegistration createUserService;

	/**
	 * Chooses which activity stack opens after a successful registration; 0 by default.
	 */
	private int returnTo = 0;
	/**
	 * True while a request that carries attribution detail is pending. onError uses it to decide
	 * whether one retry without attribution is still available.
	 */
	private boolean useAttribution = false;

	// rx subscriptions
	private Subscription subscription;
	private InputMethodManager inputMethodManager;

	/**
	 * Only the return-to value is passed in; this step takes no add-password flag.
	 */
	public static RegisterPasswordFragment newInstance(int returnTo) {
		RegisterPasswordFragment fragment = new RegisterPasswordFragment();
		Bundle args = new Bundle();
		args.putInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to", returnTo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createUserService = new UserRegistration();

		Bundle args = getArguments();
		if (args != null && args.containsKey("com.alvero.fragments.user_agreement_fragment.account_created_return_to")) {
			returnTo = args.getInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to");
		}

		setHasOptionsMenu(true);

		getActivity().setTitle(R.string.login_title);

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Retain this fragment across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_register_password;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(getLayoutResId(), container, false);

		nextButton = (Button) view.findViewById(R.id.register_next_step);
		passwordField = (EditText) view.findViewById(R.id.register_password);
		passwordField.addTextChangedListener(this);
		passwordUnderline = (View) view.findViewById(R.id.register_password_underline);
		showPasswordCheckBox = (AppCompatCheckBox) view.findViewById(R.id.register_show_password_checkbox);

		progressContainer = (FrameLayout) view.findViewById(R.id.create_account_progress_container);
		loginContainer = (FrameLayout) view.findViewById(R.id.login_container);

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

		if (passwordField.hasFocus()) {
			passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_medium_text));
		} else {
			passwordUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
		}

		// The click re-checks isAdded and the password rules even though the button is disabled
		// for invalid input.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

				// make call to server for account creation
				if (isAdded()) {
					if(isPasswordValid()){
						// The progress overlay stays up until CreateUserSubscriber hides it in
						// onNext or onError.
						progressContainer.setVisibility(View.VISIBLE);

						CreateAccount currentSession = CreateAccount.getInstance();

						NewUser newUser = new NewUser();
						newUser.setEmail(currentSession.getEmail());
						newUser.setPassword(passwordField.getText().toString());
						newUser.setFirstName(currentSession.getFirstName());
						newUser.setLastName(currentSession.getLastName());
						// The first attempt includes attribution detail; setting useAttribution
						// lets a failure fall back to one attempt without it.
						newUser.setAttributionDetail(CurrentAttributionHelper.getInstance().createAttributionDetail());
						useAttribution = true;

						// No result is returned here; the server's answer comes back through the
						// observable that CreateUserSubscriber listens to.
						createUserService.register(newUser);
					} else {
						Toast.makeText(getActivity(), "Invalid input for password", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

		// Toggling visibility changes the input type, then puts the whole text back with a font
		// span loaded from the assets and restores the cursor.
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The cursor position is saved first because re-setting the text below moves the
				// cursor.
				int selectionStart = passwordField.getSelectionStart();
				if (isChecked) {
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(
						TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf"));
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				spannable.append(passwordField.getText().toString());
				// The span covers the whole password; with empty text it spans 0 to 0.
				spannable.setSpan(typefaceSpan, 0, passwordField.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				passwordField.setText(spannable, EditText.BufferType.SPANNABLE);
				passwordField.setSelection(selectionStart);
			}
		});

		// Sets the initial button state from the current field contents.
		if (!isPasswordValid()) {
			nextButton.setEnabled(false);
			nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
		} else {
			nextButton.setEnabled(true);
			nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		}

		return view;
	}

	/*
	 * clear the options from the activity
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A password must have at least 8 characters, no space, and at least one digit and one ASCII
	 * letter. For example, "abcdefg1" passes, "abcdefgh" fails for lacking a digit, and "abc
	 * 1234x" fails on the space. Only the space character is rejected, so a tab is allowed.
	 */
	private boolean isPasswordValid() {
		String password = passwordField.getText().toString();

		if (password.length() < 8) {
			return false;
		} else if(password.contains(" ")){
			return false;
		} else if (!password.matches(".*\\d.*") || !password.matches(".*[a-zA-Z]+.*")) {
			// Password needs a number and a letter
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs after each password edit so the button follows isPasswordValid.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// enable or disable button based on whether the password is valid
		if (!isPasswordValid()) {
			nextButton.setEnabled(false);
			nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
		} else {
			nextButton.setEnabled(true);
			nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		}
	}

	@Override
	public String getSubTag() {
		// Produces "RegisterPasswordFragment.TAG".
		return RegisterPasswordFragment.class.getSimpleName() + ".TAG";
	}

	@Override
	protected void subscribeForNetworkRequests() {
		// Work is subscribed on a new thread, but results are observed on the main thread because
		// the subscriber updates views and starts activities.
		Observable<Response<User>> userResponseObservable = createUserService.userResponses.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());

		subscription = userResponseObservable.subscribe(new CreateUserSubscriber());
	}

	@Override
	protected void unsubscribeFromNetworkRequests() {
		// Guards against a hook call before any subscription was made.
		if (subscription != null) {
			subscription.unsubscribe();
		}
	}

	/**
	 * After a terminal event (completed or error) the stream can deliver nothing more. Each
	 * handler therefore subscribes a fresh subscriber to renewUserResponses, so a later register
	 * call still reaches this fragment.
	 */
	private final class CreateUserSubscriber extends Subscriber<Response<User>> {
		@Override
		public void onCompleted() {
			// The old subscription is dropped and replaced, so the field always holds the live one
			// for unsubscribeFromNetworkRequests.
			subscription.unsubscribe();
			Observable<Response<User>> userResponseObservable = createUserService.renewUserResponses().subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			subscription = userResponseObservable.subscribe(new CreateUserSubscriber());

			Log.e("Create User", "in onCompleted");
		}

		@Override
		public void onError(Throwable e) {
			subscription.unsubscribe();
			Observable<Response<User>> userResponseObservable = createUserService.renewUserResponses().subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			subscription = userResponseObservable.subscribe(new CreateUserSubscriber());


			// Account-creation failure is reported to analytics only when the error has a message.
			if (e.getMessage() != null) {
				AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logAccountCreationFailed(e.getMessage(), getActivity());
			}

			progressContainer.setVisibility(View.GONE);

			// There are three outcomes. A duplicate-email message opens the email-found screen.
			// Any other error retries once without attribution if the failed attempt carried it.
			// Otherwise the error is shown.
			if (isAdded() && (e.getMessage() == null || !e.getMessage().contains("A user with this email already exists"))) {
				if (useAttribution) {
					// Records a non-fatal report before retrying with the same session data and
					// password but no attribution detail.
					Crashlytics.logException(new HttpResponseException("Attempting to create account without attribution"));
					progressContainer.setVisibility(View.VISIBLE);
					// Cleared before the retry so a second failure goes to the error toaster
					// instead of retrying again.
					useAttribution = false;
					CreateAccount currentSession = CreateAccount.getInstance();

					NewUser newUser = new NewUser();
					newUser.setEmail(currentSession.getEmail());
					newUser.setPassword(passwordField.getText().toString());
					newUser.setFirstName(currentSession.getFirstName());
					newUser.setLastName(currentSession.getLastName());

					createUserService.register(newUser);
				} else {
					// In this case there was an error and tried to create account without attribution
					ErrorToaster.getInstance().showError(getActivity(), e);
				}
			} else {
				// Reached for a duplicate email or when the fragment is detached; the screen only
				// opens while the fragment is added.
				if (isAdded()) {
					Intent registrationFoundIntent = new Intent(getActivity(), RegisterEmailFoundActivity.class);
					registrationFoundIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", returnTo);
					registrationFoundIntent.putExtra("com.alvero.activities.LoginActivity.add_facebook", false);
					startActivity(registrationFoundIntent);
				}
			}
		}

		@Override
		public void onNext(Response<User> response) {
			Log.e("Create User", "in OnNext");
			// Only a 200 response is acted on here; any other code leaves the screen as it is.
			if (response.code() == 200) {
				User user = response.body();
				Token token = user.getToken();

				// The user is marked logged in before the credentials are saved and before
				// LoggedInEvent is posted, so listeners see the new user.
				SessionManager.getInstance().currentUser = user;
				SessionManager.getInstance().isUserLoggedIn = true;

				// log account creation
				AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logAccountCreation(false, "email", getActivity());

				// The token lifetimes are multiplied by 1000 for the millisecond parameters; for
				// example, 3600 becomes 3600000.
				Long accessExpiresMillis = token.getExpiresIn() * 1000L;
				Long refreshExpiresMillis = token.getRefreshExpiresIn() * 1000L;

				// save the session credentials
				SessionManager.getInstance().saveCredentials("waitr_user", user.getEmail(),
						user.getId(), token.getAccessToken(), accessExpiresMillis,
						token.getRefreshToken(), refreshExpiresMillis);

				// Reset the account creation data
				CreateAccount.getInstance().reset();
				// Posted after the credentials are saved and the session is reset, so subscribers
				// observe the logged-in state.
				EventBus.getDefault().post(new LoggedInEvent());
				progressContainer.setVisibility(View.GONE);

				if (isAdded()) {
					// start RestaurantListActivity with the back button
					Intent mainActivity = new Intent(getActivity(), RestaurantListActivity.class);
					// Clears any activities above an existing RestaurantListActivity so the
					// restaurant list becomes the bottom of the new stack.
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Intent addCreditCardActivity;
					// The mapping is 0 for the restaurant list alone, 1 for checkout, 2 to start a
					// group, 3 to join a group, 4 to join from the current invitation and 5 for a
					// donation campaign; any other value opens the list. With startActivities, the
					// last intent is shown and earlier ones become its back stack.
					switch (returnTo){
						case 0:
							startActivity(mainActivity);
							break;
						// checkout
						case 1:
							addCreditCardActivity = new Intent(getActivity(), OrderReviewActivity.class);
							// The resulting stack from bottom to top is restaurant list, order
							// review, then order type selection, which is shown first.
							Intent selectOrderTypeActivity = new Intent(getActivity(), SelectOrderTypeActivity.class);
							Intent[] orderReviewStack = new Intent[]{mainActivity, addCreditCardActivity,
									selectOrderTypeActivity};
							getActivity().startActivities(orderReviewStack);
							break;
						// start group activity
						case 2:
							addCreditCardActivity = new Intent(getActivity(), StartGroupActivity.class);
							Intent[] startGroupActivityStack = new Intent[]{mainActivity, addCreditCardActivity};
							getActivity().startActivities(startGroupActivityStack);
							break;

						// join group activity
						case 3:
							addCreditCardActivity = new Intent(getActivity(), JoinGroupActivity.class);
							Intent[] joinGroupActivityStack = new Intent[]{mainActivity, addCreditCardActivity};
							getActivity().startActivities(joinGroupActivityStack);
							break;

						// join the group of the current invitation
						case 4:
							// The invitation comes from the shared CurrentInvitation singleton;
							// its group, leader and restaurant fill the confirmation screen's
							// extras.
							Invitation groupInvitation = CurrentInvitation.getInstance().getInvitation();

							if (groupInvitation != null) {
								Group group = groupInvitation.getGroup();
								String leaderName = groupInvitation.getLeader().getName();

								// The numeric group code is passed as a string extra.
								String groupCode = Integer.toString(group.getGroupCode());

								// prepare intent
								Intent joinGroupConfirmActivity = new Intent(getActivity(), JoinGroupConfirmActivity.class);
								joinGroupConfirmActivity.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", groupInvitation.getRestaurant().getName());
								joinGroupConfirmActivity.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", groupInvitation.getRestaurant().getId());
								joinGroupConfirmActivity.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode", groupCode);
								joinGroupConfirmActivity.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
								joinGroupConfirmActivity.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying", group.getIsLeaderBuying());
								joinGroupConfirmActivity.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit", group.getMaxAmountMember());
								joinGroupConfirmActivity.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit", group.getMaxAmountOrder());
								joinGroupConfirmActivity.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit", group.getMaxNumberOfPeople());

								addCreditCardActivity = new Intent(getActivity(), JoinGroupActivity.class);
								Intent[] subscribeGroupActivityStack = new Intent[]{mainActivity, addCreditCardActivity, joinGroupConfirmActivity};
								getActivity().startActivities(subscribeGroupActivityStack);
							} else {
								// the invitation may be missing
								addCreditCardActivity = new Intent(getActivity(), JoinGroupActivity.class);
								Intent[] subscribeGroupActivityStack = new Intent[]{mainActivity, addCreditCardActivity};
								getActivity().startActivities(subscribeGroupActivityStack);
							}
							break;

						// donation campaign
						case 5:
							// The campaign's id and title are passed so the campaign screen can
							// load it and set its toolbar title.
							Campaign campaign = CampaignHelper.getInstance().getValidCampaign();

							Intent donateActivity = new Intent(getActivity(), CampaignActivity.class);
							donateActivity.putExtra("campaign_id", campaign.getId());
							donateActivity.putExtra("campaign_toolbar_title", campaign.getTitle());

							Intent[] campaignActivityStack = new Intent[]{mainActivity, donateActivity};
							getActivity().startActivities(campaignActivityStack);
							break;

						default:
							startActivity(mainActivity);
							break;
					}
				} else {
					progressContainer.setVisibility(View.GONE);
				}
			}
		}
	}
}
