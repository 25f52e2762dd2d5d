/*
 * Settings screen for Swipe N' Buy: an on/off switch, four default-tip buttons, and selectable
 * lists of the session user's phones, addresses and cards. Each user action builds a small update
 * object and sends one request through the users API on a new thread, observed on the main thread.
 * The result goes to a dedicated subscriber class that receives this fragment and reads its
 * package-private fields (loading view, adapters, session, selectedPosition) to write the server's
 * answer into the session's cached user. The loading view is shown before each request and hidden
 * by the subscriber on success or error. Views are set up only when a user is logged in; otherwise
 * the screen opens the restaurant list and finishes.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.alvero.R;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.adapter.CreditCardAdapter2;
import com.alvero.adapter.SelectableAddressAdapter;
import com.alvero.adapter.SelectablePhoneAdapter;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.SwipeNBuyHelper;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.NewAddress;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;

import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SwipeNBuySettingsFragment extends BaseFragment2 {
  public static final String TAG = SwipeNBuySettingsFragment.class.getSimpleName() + ".TAG";
  private UsersApiClient usersApi;
  private SwipeNBuyHelper swipeNBuyHelper;

  /**
   * Package-private so the update subscribers can clear a list's selection after a failed request.
   */
  SelectablePhoneAdapter phoneAdapter;
  SelectableAddressAdapter addressAdapter;
  CreditCardAdapter2 cardAdapter;
  /**
   * Shared session singleton; subscribers replace currentUser or edit its lists in place, and each
   * listener reads currentUser at tap time.
   */
  SessionManager userSession;

  /**
   * Index of the row last tapped in any of the three lists; all three listeners overwrite this one
   * field, and the matching subscriber uses it to replace that row in the cached list. Starts from
   * the "address_position" argument, or -1 when that key is absent.
   */
  int selectedPosition;
  private String parentFragment;

  /**
   * Bound by ButterKnife in onCreateView, so these are null until the view exists.
   */
  @BindView(R.id.auto_checkout_switch) Switch mOneTapEnabledSwitch;
  @BindView(R.id.auto_checkout_phone_recycler_view) RecyclerView mTelephoneNumberRecyclerView;
  @BindView(R.id.auto_checkout_address_recycler_view) RecyclerView mAddressRecyclerView;
  @BindView(R.id.auto_checkout_card_recycler_view) RecyclerView mCreditCardRecyclerView;
  /**
   * Overlay made visible before every request and hidden by whichever subscriber handles the
   * result.
   */
  @BindView(R.id.auto_checkout_fragment_loading_view) View mLoadingView;

  /**
   * Segmented tip control; the select methods draw exactly one button filled, or resetTipButtons
   * draws none.
   */
  @BindView(R.id.ten_percent_button) Button mTenButton;
  @BindView(R.id.fifteen_percent_button) Button mFiftenButton;
  @BindView(R.id.twenty_percent_button) Button mTwentyButton;
  @BindView(R.id.twenty_five_percent_button) Button mTwentyFiveButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    getActivity().setTitle("Swipe N' Buy Settings");
    // Keeping the instance keeps field values such as selectedPosition across configuration
    // changes while the view is rebuilt.
    setRetainInstance(true);
    usersApi = UsersApiClient.getInstance();
    userSession = SessionManager.getInstance();
    // The fragment needs an arguments bundle; getString and getInt are called on it directly.
    Bundle b = getArguments();
    parentFragment = b.getString("parent_fragment");
    selectedPosition = b.getInt("address_position", -1);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(getLayoutResId(), container, false);
    ButterKnife.bind(this, rootView);
    swipeNBuyHelper = new SwipeNBuyHelper();

    // setupViews dereferences currentUser throughout, so with no logged-in user it is skipped and
    // the restaurant list is opened instead, with FLAG_ACTIVITY_CLEAR_TOP, before this activity
    // finishes.
    if (SessionManager.getInstance().currentUser == null) {
      if (isAdded()) {
        Toast.makeText(getActivity(), "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG)
            .show();
      }
      Intent i = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
      getActivity().finish();
    } else {
      setupViews(rootView);
    }

    // The inflated view is returned on both paths, so the framework still receives a view while
    // the activity is finishing.
    return rootView;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Removing every item already added leaves this screen without menu actions.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow finishes the whole host activity rather than popping this fragment.
      case android.R.id.home:
        getActivity().finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Draws the stored settings and installs every listener; it needs the views already bound and a
   * non-null currentUser.
   */
  private void setupViews(View rootView) {
    // The state is set before the listener is attached, so restoring it does not send an update
    // request.
    mOneTapEnabledSwitch.setChecked(swipeNBuyHelper.getIsEnabled());

    // Compares the gratuity's string form with fixed literals: a value printing as "0.15"
    // highlights the fifteen button, while one printing as "0.18" or "0.150" falls to default and
    // leaves all four as outlines.
    switch (SessionManager.getInstance().currentUser.getDefaultGratuity().toString()) {
      case "0.1":
        selectTenPercent();
        break;
      case "0.15":
        selectFifteenPercent();
        break;
      case "0.2":
        selectTwentyPercent();
        break;
      case "0.25":
        selectTwentyFivePercent();
        break;
      default:
        resetTipButtons();
        break;
    }

    /*
      Setup Listeners
     */
    mOneTapEnabledSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
      User currentUser;
      UpdatedUser updatedUser = new UpdatedUser();
      currentUser = userSession.currentUser;

      mLoadingView.setVisibility(View.VISIBLE);
      updatedUser.setIsOneTapEnabled(isChecked);

      if (isChecked) {
        AnalyticsSDKHelper.getInstance(getActivity()).logSwipeNBuyEnabled();
      } else {
        AnalyticsSDKHelper.getInstance(getActivity()).logSwipeNBuyDisabled();
      }

      // The request runs on a new thread and its result is delivered on the main thread, because
      // the subscribers change views.
      Observable<Response<User>> call =
          usersApi.updateUser(currentUser.getId(), updatedUser).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
      Subscriber<Response<User>> callback = new UserUpdateSubscriber(SwipeNBuySettingsFragment.this);
      call.subscribe(callback);
    });

    // Each tip button sends only the new gratuity; the highlight changes in TipUpdateSubscriber
    // from the value the server returns, so a failed request leaves the previous button drawn.
    mTenButton.setOnClickListener(view1 -> {
      view1.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
      UpdatedUser updatedUser = new UpdatedUser();
      User currentUser = userSession.currentUser;

      mLoadingView.setVisibility(View.VISIBLE);
      updatedUser.setDefaultGratuity(0.10);

      Observable<Response<User>> call = usersApi.updateUser(currentUser.getId(), updatedUser)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread());
      Subscriber<Response<User>> callback = new TipUpdateSubscriber(SwipeNBuySettingsFragment.this);
      call.subscribe(callback);
    });

    mFiftenButton.setOnClickListener(view1 -> {
      view1.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
      UpdatedUser updatedUser = new UpdatedUser();
      User currentUser;
      currentUser = userSession.currentUser;

      mLoadingView.setVisibility(View.VISIBLE);
      updatedUser.setDefaultGratuity(0.15);

      Observable<Response<User>> call =
          usersApi.updateUser(currentUser.getId(), updatedUser).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
      Subscriber<Response<User>> callback = new TipUpdateSubscriber(SwipeNBuySettingsFragment.this);
      call.subscribe(callback);
    });

    mTwentyButton.setOnClickListener(view1 -> {
      view1.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
      UpdatedUser updatedUser = new UpdatedUser();
      User currentUser;
      currentUser = userSession.currentUser;

      mLoadingView.setVisibility(View.VISIBLE);
      updatedUser.setDefaultGratuity(0.20);

      Observable<Response<User>> call =
          usersApi.updateUser(currentUser.getId(), updatedUser).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
      Subscriber<Response<User>> callback = new TipUpdateSubscriber(SwipeNBuySettingsFragment.this);
      call.subscribe(callback);
    });

    mTwentyFiveButton.setOnClickListener(view1 -> {
      view1.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
      UpdatedUser updatedUser = new UpdatedUser();
      User currentUser;
      currentUser = userSession.currentUser;

      mLoadingView.setVisibility(View.VISIBLE);
      updatedUser.setDefaultGratuity(0.25);

      Observable<Response<User>> call =
          usersApi.updateUser(currentUser.getId(), updatedUser).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
      Subscriber<Response<User>> callback = new TipUpdateSubscriber(SwipeNBuySettingsFragment.this);
      call.subscribe(callback);
    });

    // Vertical scrolling is turned off and auto-measure on, so each list lays out all of its rows
    // at full height instead of scrolling by itself.
    mTelephoneNumberRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
      @Override public boolean canScrollVertically() {
        return false;
      }
    });

    User currentUser = userSession.currentUser;
    mTelephoneNumberRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
    // Built from the list currentUser holds at setup time; a later replacement of currentUser by
    // the tip or switch subscribers does not rebuild this adapter.
    phoneAdapter = new SelectablePhoneAdapter(userSession.currentUser.getPhones());

    // A tap re-sends the tapped phone with isDefault true, keyed by its id; selectedPosition is
    // stored first because PhoneUpdateSubscriber reads it to know which cached entry to replace.
    phoneAdapter.listener = (phone, position) -> {
      rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
      selectedPosition = position;
      NewPhone updatedPhone = new NewPhone();
      updatedPhone.setPhoneNumber(phone.getPhoneNumber());
      updatedPhone.setLabel(phone.getLabel());
      updatedPhone.setIsDefault(true);

      mLoadingView.setVisibility(View.VISIBLE);
      Observable<Response<Phone>> call = usersApi.addPhone(userSession.currentUser.getId(), phone.getId(), updatedPhone)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread());
      PhoneUpdateSubscriber callback = new PhoneUpdateSubscriber(SwipeNBuySettingsFragment.this);
      call.subscribe(callback);
    };

    // Rows the server already marks as default are flagged clicked before the adapter is attached,
    // so the current defaults show as selected on first draw.
    for (int i = 0; i < currentUser.getPhones().size(); i++) {
      if (currentUser.getPhones().get(i).getIsDefault()) currentUser.getPhones().get(i).setClicked(true);
    }
    mTelephoneNumberRecyclerView.setAdapter(phoneAdapter);

    mAddressRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
      @Override public boolean canScrollVertically() {
        return false;
      }
    });

    mAddressRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
    addressAdapter = new SelectableAddressAdapter(userSession.currentUser.getAddresses());

    // Same flow as the phone list: the tapped address is re-sent as a NewAddress with isDefault
    // true, and AddressUpdateSubscriber replaces the row at selectedPosition.
    addressAdapter.listener = (address, position) -> {
      rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
      selectedPosition = position;
      NewAddress updatedAddress = new NewAddress();
      updatedAddress.setLine1(address.getLine1());
      updatedAddress.setLine2(address.getLine2());
      updatedAddress.setCity(address.getCity());
      updatedAddress.setState(address.getState());
      updatedAddress.setZip(address.getZip());
      updatedAddress.setNotes(address.getNotes());
      updatedAddress.setLabel(address.getLabel());
      updatedAddress.setLocation(address.getLocation());
      // The country is always sent as "US" rather than copied from the tapped address.
      updatedAddress.setCountry("US");
      updatedAddress.setIsDefault(true);

      mLoadingView.setVisibility(View.VISIBLE);
      Observable<Response<Address>> call =
          usersApi.addAddress(userSession.currentUser.getId(), address.getId(), updatedAddress)
              .subscribeOn(Schedulers.newThread())
              .observeOn(AndroidSchedulers.mainThread());
      AddressUpdateSubscriber callback = new AddressUpdateSubscriber(SwipeNBuySettingsFragment.this);
      call.subscribe(callback);
    };

    // Marks the current default address as selected before the list is shown.
    for (int i = 0; i < currentUser.getAddresses().size(); i++) {
      if (currentUser.getAddresses().get(i).getIsDefault()) currentUser.getAddresses().get(i).setClicked(true);
    }

    mAddressRecyclerView.setAdapter(addressAdapter);
    mCreditCardRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
      @Override public boolean canScrollVertically() {
        return false;
      }
    });

    mCreditCardRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
    cardAdapter = new CreditCardAdapter2(userSession.currentUser.getCards());

    // For a card only the nickname and the default flag are sent, in a new Card object keyed by
    // the tapped card's id.
    cardAdapter.listener = (card, position) -> {
      rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
      selectedPosition = position;
      Card updatedCard = new Card();
      updatedCard.setNickname(card.getNickname());
      updatedCard.setIsDefault(true);

      mLoadingView.setVisibility(View.VISIBLE);
      Observable<Response<Card>> call = usersApi.addCard(userSession.currentUser.getId(), card.getId(), updatedCard)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread());
      CardUpdateSubscriber callback = new CardUpdateSubscriber(SwipeNBuySettingsFragment.this);
      call.subscribe(callback);
    };

    // Marks the current default card as selected before the list is shown.
    for (int i = 0; i < currentUser.getCards().size(); i++) {
      if (currentUser.getCards().get(i).getIsDefault()) currentUser.getCards().get(i).setClicked(true);
    }

    mCreditCardRecyclerView.setAdapter(cardAdapter);
  }

  /**
   * Each select method sets all four buttons, so the result does not depend on the previous state
   * or call order. Here ten gets the filled left-rounded drawable and white text; the others get
   * outlines, with the end buttons keeping their rounded corners.
   */
  final void selectTenPercent() {
    mTenButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_primary_rounded_left));
    mTenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

    mFiftenButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border));
    mFiftenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mTwentyButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border));
    mTwentyButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mTwentyFiveButton.setBackground(
        ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border_rounded_right));
    mTwentyFiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
  }

  /**
   * Fifteen gets the filled middle drawable and white text; the other three become outlines.
   */
  final void selectFifteenPercent() {
    mTenButton.setBackground(
        ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border_rounded_left));
    mTenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mFiftenButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_primary));
    mFiftenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

    mTwentyButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border));
    mTwentyButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mTwentyFiveButton.setBackground(
        ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border_rounded_right));
    mTwentyFiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
  }

  /**
   * Twenty gets the filled middle drawable and white text; the other three become outlines.
   */
  final void selectTwentyPercent() {
    mTenButton.setBackground(
        ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border_rounded_left));
    mTenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mFiftenButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border));
    mFiftenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mTwentyButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_primary));
    mTwentyButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

    mTwentyFiveButton.setBackground(
        ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border_rounded_right));
    mTwentyFiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
  }

  /**
   * Twenty-five gets the filled right-rounded drawable and white text; the other three become
   * outlines.
   */
  final void selectTwentyFivePercent() {
    mTenButton.setBackground(
        ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border_rounded_left));
    mTenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mFiftenButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border));
    mFiftenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mTwentyButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border));
    mTwentyButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mTwentyFiveButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_primary_rounded_right));
    mTwentyFiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
  }

  /**
   * All four drawn as outlines, used when the stored gratuity matches none of the four choices.
   */
  final void resetTipButtons() {
    mTenButton.setBackground(
        ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border_rounded_left));
    mTenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mFiftenButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border));
    mFiftenButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mTwentyButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border));
    mTwentyButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

    mTwentyFiveButton.setBackground(
        ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_green_border_rounded_right));
    mTwentyFiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
  }

  /**
   * Layout inflated in onCreateView.
   */
  @Override public int getLayoutResId() {
    return R.layout.fragment_one_tap_settings;
  }

  /**
   * Both hooks are empty; this screen's requests are subscribed directly from the listeners set up
   * in setupViews.
   */
  @Override protected void subscribeForNetworkRequests() {

  }

  @Override protected void unsubscribeFromNetworkRequests() {

  }
}
