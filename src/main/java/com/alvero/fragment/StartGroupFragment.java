/*
 * Collects the settings for a group order and submits them. The settings are the chosen
 * restaurant, whether the leader is buying, and three optional limits: head count, amount per
 * person and total amount. Each limit is a pair of check boxes that act like radio buttons. The
 * next menu item calls submitGroupOrder, which builds a NewGroup from the form and reads the
 * shared WTROrderedItemsStore. Depending on login and the stored order state, it makes the
 * existing order a group order, leaves or cancels that order first, or creates a new order that
 * carries the group. Replies come back on four OrderCreation observables, and the inner
 * subscribers hide the loading overlay. They then open the confirm screen or, after a leave or
 * cancel succeeds, reset the store's order flags and run submitGroupOrder again. Every subscriber
 * resubscribes to a renewed stream after a terminal event.
 */
package com.alvero.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.CreateGroupConfirmActivity;
import com.alvero.activity.RegisterActivity;
import com.alvero.auth.OrderCreation;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CurrencyTextWatcher;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lifecycle order matters. onCreate reads the arguments and loads the restaurant, onCreateView
 * binds the views and creates orderService, and subscribeForNetworkRequests then reads that
 * orderService. The CurrencyTextWatcher callback is implemented only so this fragment can be
 * passed to the watchers.
 */
public final class StartGroupFragment
        extends BaseFragment2
        implements CurrencyTextWatcher.Callback{
    /**
     * Stored by onCreateOptionsMenu and null before then. The restaurant picker button hides the
     * next item through it, and onDisplay shows it again.
     */
    private Menu menu;
    /**
     * Set from the arguments in onCreate or later by setRestaurant. While it is null,
     * submitGroupOrder only shows a toast and sends nothing.
     */
    private WTRRestaurant restaurant;
    /**
     * A new instance is made on each onCreateView. Its four response observables are what the
     * inner subscribers listen to.
     */
    private OrderCreation orderService;
    /**
     * Looked up in the activity's layout, not the fragment's. It is shown just before each request
     * and hidden by the subscribers.
     */
    private FrameLayout loadingOverlay;
    private ScrollView scrollView;

    private TextView restaurantNameTextView;
    private Button selectRestaurantButton;
    private CheckBox yesBuyingCheckBox;
    private CheckBox noBuyingCheckBox;
    private View limitsContainerView;
    private CheckBox numberPeopleNoLimitCheckBox;
    private CheckBox numberPeopleYesLimitCheckBox;
    private EditText numberPeopleLimitEditText;
    private CheckBox perPersonNoLimitCheckBox;
    private CheckBox perPersonYesLimitCheckBox;
    private EditText perPersonLimitEditText;
    private CheckBox totalAmountNoLimitCheckBox;
    private CheckBox totalAmountYesLimitCheckBox;
    private EditText totalAmountLimitEditText;

    /**
     * Both watchers are kept as fields so that the No-limit handlers can switch them off while
     * they empty the amount fields.
     */
    private CurrencyTextWatcher perPersonWatcher;
    private CurrencyTextWatcher totalAmountWatcher;

    /**
     * Each subscription field is replaced whenever its subscriber gets onCompleted or onError,
     * because a finished RxJava subscriber receives nothing more.
     */
    private Subscription createGroupOrderSubscription;

    private Subscription groupOrderSubscription;

    private Subscription cancelOrderSubscription;

    private Subscription deleteMemberSubscription;

    /**
     * Read from the arguments in onCreate. It decides whether the restaurant picker button is
     * visible.
     */
    private boolean showButton;

    /**
     * Argument key for showButton. The restaurant id uses the literal key "restaurant_id" instead.
     */
    private static final String SHOW_BUTTON = "com.alvero.fragments.StartGroupFragment.showButton";

    /**
     * Packs both values into the arguments so that they survive fragment re-creation. Passing -1
     * as the id means no restaurant, because onCreate treats -1 as absent; for example,
     * newInstance(-1, true) gives a null restaurant and a visible picker button.
     */
    public static StartGroupFragment newInstance(long startRestaurantId, boolean showButton) {
        StartGroupFragment fragment = new StartGroupFragment();
        Bundle args = new Bundle();
        args.putLong("restaurant_id", startRestaurantId);
        args.putBoolean(SHOW_BUTTON, showButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_start_group;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing key also yields -1, so a missing id and the value -1 both leave restaurant
        // null.
        long restaurantId = args.getLong("restaurant_id", -1);
        if (restaurantId != -1) {
            // Queries the restaurant DAO by primary key. An id that matches no row leaves
            // restaurant null, and the name label then keeps its placeholder.
            WTRRestaurantDao restaurantDao = ((WTRApplication)WTRApplication.getContext())
                    .getGreenDaoMenuDbHelper().getDaoSession().getRestaurantDao();
            WTRRestaurant restaurant = restaurantDao.queryBuilder().where(
                    WTRRestaurantDao.Properties.Id.eq(restaurantId)).build().unique();
            this.restaurant = restaurant;
        }
        showButton = args.getBoolean(SHOW_BUTTON, false);
        // Without this call, onCreateOptionsMenu is never invoked, menu stays null and the next
        // item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);

        orderService = new OrderCreation(getActivity());

        // Found through getActivity(), so the hosting activity's layout must contain
        // start_group_load or this field is null.
        loadingOverlay = (FrameLayout)getActivity().findViewById(R.id.start_group_load);

        scrollView = (ScrollView)rootView.findViewById(R.id.fragment_start_group_scrollView);
        restaurantNameTextView = (TextView)rootView.findViewById(R.id.fragment_start_group_restaurantNameTextView);
        selectRestaurantButton = (Button)rootView.findViewById(R.id.fragment_start_group_selectRestaurantButton);
        yesBuyingCheckBox = (CheckBox)rootView.findViewById(R.id.fragment_start_group_yesBuyingCheckBox);
        noBuyingCheckBox = (CheckBox)rootView.findViewById(R.id.fragment_start_group_noBuyingCheckBox);
        limitsContainerView = rootView.findViewById(R.id.fragment_start_group_limitsContainerView);
        numberPeopleNoLimitCheckBox = (CheckBox)rootView.findViewById(R.id.fragment_start_group_numberPeopleNoLimitCheckBox);
        numberPeopleYesLimitCheckBox = (CheckBox)rootView.findViewById(R.id.fragment_start_group_numberPeopleYesLimitCheckBox);
        numberPeopleLimitEditText = (EditText)rootView.findViewById(R.id.fragment_start_group_numberPeopleLimitEditText);
        perPersonNoLimitCheckBox = (CheckBox)rootView.findViewById(R.id.fragment_start_group_perPersonNoLimitCheckBox);
        perPersonYesLimitCheckBox = (CheckBox)rootView.findViewById(R.id.fragment_start_group_perPersonYesLimitCheckBox);
        perPersonLimitEditText = (EditText)rootView.findViewById(R.id.fragment_start_group_perPersonLimitEditText);
        totalAmountNoLimitCheckBox = (CheckBox)rootView.findViewById(R.id.fragment_start_group_totalAmountNoLimitCheckBox);
        totalAmountYesLimitCheckBox = (CheckBox)rootView.findViewById(R.id.fragment_start_group_totalAmountYesLimitCheckBox);
        totalAmountLimitEditText = (EditText)rootView.findViewById(R.id.fragment_start_group_totalAmountLimitEditText);

        // The placeholder is replaced only by a non-null, non-empty name. setRestaurant applies
        // the same rule.
        restaurantNameTextView.setText("(No Location Selected)");
        if (restaurant != null) {
            String restaurantName = restaurant.name;
            if (restaurantName != null && !restaurantName.equals("")) {
                restaurantNameTextView.setText(restaurantName);
            }
        }

        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        if (showButton) {
            selectRestaurantButton.setVisibility(View.VISIBLE);
        } else {
            selectRestaurantButton.setVisibility(View.GONE);
        }

        // The starting state is leader buying with no limit of any kind. This matches what
        // submitGroupOrder sends when nothing is changed: isLeaderBuying true and all three
        // maximums at 0.
        yesBuyingCheckBox.setChecked(true);
        numberPeopleNoLimitCheckBox.setChecked(true);
        perPersonNoLimitCheckBox.setChecked(true);
        totalAmountNoLimitCheckBox.setChecked(true);

        // The next item is hidden before the picker is pushed, and onDisplay makes it visible
        // again when this fragment shows. Nothing happens if there is no back stack manager.
        selectRestaurantButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View selectRestaurantButton) {
                BackStackManager backStackManager = getBackStackManager();
                if (backStackManager != null) {
                    if (menu != null) {
                        MenuItem nextMenuItem = menu.findItem(R.id.menu_item_next);
                        if (nextMenuItem != null) {
                            nextMenuItem.setVisible(false);
                        }
                    }
                    backStackManager.pushFragment(SelectRestaurantFragment.newInstance(), "SelectRestaurantFragment");
                }
            }
        });

        // One listener serves both buying boxes and branches on the clicked id. A CheckBox toggles
        // itself before its click listener runs, so setting the clicked box checked again means
        // tapping an already checked box leaves it checked. The other box is always cleared.
        CheckBox.OnClickListener buyingCheckBoxOnClickListener = new CheckBox.OnClickListener() {
            public void onClick(View buyingCheckBox) {
                switch (buyingCheckBox.getId()) {
                    case R.id.fragment_start_group_noBuyingCheckBox:
                        noBuyingCheckBox.setChecked(true);
                        yesBuyingCheckBox.setChecked(false);
                        // Hiding the limits is only visual. submitGroupOrder reads the limit boxes
                        // only when yesBuyingCheckBox is checked, so values typed earlier are
                        // ignored in the not-buying case.
                        limitsContainerView.setVisibility(View.GONE);
                        break;
                    case R.id.fragment_start_group_yesBuyingCheckBox:
                        yesBuyingCheckBox.setChecked(true);
                        noBuyingCheckBox.setChecked(false);
                        limitsContainerView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        yesBuyingCheckBox.setOnClickListener(buyingCheckBoxOnClickListener);
        noBuyingCheckBox.setOnClickListener(buyingCheckBoxOnClickListener);

        // The same switch body is installed on both boxes of the pair, and the clicked box's id
        // picks the branch. Choosing No empties the count and drops the keyboard and focus.
        numberPeopleNoLimitCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_start_group_numberPeopleNoLimitCheckBox:
                        numberPeopleNoLimitCheckBox.setChecked(true);
                        numberPeopleYesLimitCheckBox.setChecked(false);
                        numberPeopleLimitEditText.setText("");
                        hideKeyboard(numberPeopleLimitEditText);
                        break;
                    case R.id.fragment_start_group_numberPeopleYesLimitCheckBox:
                        numberPeopleYesLimitCheckBox.setChecked(true);
                        numberPeopleNoLimitCheckBox.setChecked(false);
                        // showKeyboard takes focus first. That fires the field's focus listener,
                        // which sets the same Yes and No state again.
                        showKeyboard(numberPeopleLimitEditText);
                        break;
                }
            }
        });
        // Same body as the No box's listener. Clicking the Yes box takes the Yes branch.
        numberPeopleYesLimitCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_start_group_numberPeopleNoLimitCheckBox:
                        numberPeopleNoLimitCheckBox.setChecked(true);
                        numberPeopleYesLimitCheckBox.setChecked(false);
                        numberPeopleLimitEditText.setText("");
                        hideKeyboard(numberPeopleLimitEditText);
                        break;
                    case R.id.fragment_start_group_numberPeopleYesLimitCheckBox:
                        numberPeopleYesLimitCheckBox.setChecked(true);
                        numberPeopleNoLimitCheckBox.setChecked(false);
                        showKeyboard(numberPeopleLimitEditText);
                        break;
                }
            }
        });

        // Same pattern as the head-count pair, except the per-person watcher is turned off while
        // the field is emptied and turned back on right after.
        perPersonNoLimitCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_start_group_perPersonNoLimitCheckBox:
                        perPersonNoLimitCheckBox.setChecked(true);
                        perPersonYesLimitCheckBox.setChecked(false);
                        // The setActive(false) and setActive(true) calls stay paired around
                        // setText, so the watcher is inactive only while the field is being
                        // emptied.
                        perPersonWatcher.setActive(false);
                        perPersonLimitEditText.setText("");
                        perPersonWatcher.setActive(true);
                        hideKeyboard(perPersonLimitEditText);
                        break;
                    case R.id.fragment_start_group_perPersonYesLimitCheckBox:
                        perPersonYesLimitCheckBox.setChecked(true);
                        perPersonNoLimitCheckBox.setChecked(false);
                        showKeyboard(perPersonLimitEditText);
                        break;
                }
            }
        });
        // Identical to the No box's listener, so either box of the pair gives the same result for
        // the same id.
        perPersonYesLimitCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_start_group_perPersonNoLimitCheckBox:
                        perPersonNoLimitCheckBox.setChecked(true);
                        perPersonYesLimitCheckBox.setChecked(false);
                        perPersonWatcher.setActive(false);
                        perPersonLimitEditText.setText("");
                        perPersonWatcher.setActive(true);
                        hideKeyboard(perPersonLimitEditText);
                        break;
                    case R.id.fragment_start_group_perPersonYesLimitCheckBox:
                        perPersonYesLimitCheckBox.setChecked(true);
                        perPersonNoLimitCheckBox.setChecked(false);
                        showKeyboard(perPersonLimitEditText);
                        break;
                }
            }
        });

        // Total-amount pair. It uses totalAmountWatcher the same way the per-person pair uses
        // perPersonWatcher.
        totalAmountNoLimitCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_start_group_totalAmountNoLimitCheckBox:
                        totalAmountNoLimitCheckBox.setChecked(true);
                        totalAmountYesLimitCheckBox.setChecked(false);
                        totalAmountWatcher.setActive(false);
                        totalAmountLimitEditText.setText("");
                        totalAmountWatcher.setActive(true);
                        hideKeyboard(totalAmountLimitEditText);
                        break;
                    case R.id.fragment_start_group_totalAmountYesLimitCheckBox:
                        totalAmountYesLimitCheckBox.setChecked(true);
                        totalAmountNoLimitCheckBox.setChecked(false);
                        showKeyboard(totalAmountLimitEditText);
                        break;
                }
            }
        });
        // Same body as the listener above. The clicked box's id decides between clearing the total
        // and opening the keyboard on it.
        totalAmountYesLimitCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_start_group_totalAmountNoLimitCheckBox:
                        totalAmountNoLimitCheckBox.setChecked(true);
                        totalAmountYesLimitCheckBox.setChecked(false);
                        totalAmountWatcher.setActive(false);
                        totalAmountLimitEditText.setText("");
                        totalAmountWatcher.setActive(true);
                        hideKeyboard(totalAmountLimitEditText);
                        break;
                    case R.id.fragment_start_group_totalAmountYesLimitCheckBox:
                        totalAmountYesLimitCheckBox.setChecked(true);
                        totalAmountNoLimitCheckBox.setChecked(false);
                        showKeyboard(totalAmountLimitEditText);
                        break;
                }
            }
        });
        // Focusing the field selects Yes, so typing a number without tapping Yes still counts.
        // Losing focus does not switch back to No.
        numberPeopleLimitEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    numberPeopleYesLimitCheckBox.setChecked(true);
                    numberPeopleNoLimitCheckBox.setChecked(false);
                }
            }
        });
        // Each limit field gets the Done action, so the keyboard shows Done rather than moving to
        // another field.
        numberPeopleLimitEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Each watcher is built for one field, with this fragment as its callback. It must be
        // added as a text listener to take effect.
        perPersonWatcher = new CurrencyTextWatcher(perPersonLimitEditText, this);
        perPersonLimitEditText.addTextChangedListener(perPersonWatcher);

        // Gives the per-person field the same focus rule as the head-count field.
        perPersonLimitEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    perPersonYesLimitCheckBox.setChecked(true);
                    perPersonNoLimitCheckBox.setChecked(false);
                }
            }
        });
        perPersonLimitEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Separate watcher instance for the total field, so the two amount fields can be switched
        // off independently.
        totalAmountWatcher = new CurrencyTextWatcher(totalAmountLimitEditText, this);
        totalAmountLimitEditText.addTextChangedListener(totalAmountWatcher);

        // Focusing the total field checks its Yes box.
        totalAmountLimitEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    totalAmountYesLimitCheckBox.setChecked(true);
                    totalAmountNoLimitCheckBox.setChecked(false);
                }
            }
        });
        totalAmountLimitEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        return rootView;
    }

    /**
     * Runs when this fragment is displayed again, for example after the restaurant picker. It
     * restores the title and makes the next item visible again after the picker button hid it.
     */
    @Override
    public void onDisplay() {
        super.onDisplay();
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Start Group");
        }
        if (menu != null) {
            MenuItem nextMenuItem = menu.findItem(R.id.menu_item_next);
            if (nextMenuItem != null) {
                nextMenuItem.setVisible(true);
            }
        }
    }

    /**
     * The menu is cleared first so that items left by other fragments do not sit next to this one.
     * The reference is kept for the show and hide logic.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_fragment_order_method, menu);
        this.menu = menu;
    }

    /**
     * The next item triggers submitGroupOrder. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_item_next:
                submitGroupOrder();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Left empty. The watchers' changes are read from the fields when the form is submitted.
     */
    @Override
    public void currencyEditTextChanged(EditText currencyEditText) {
    }

    /**
     * Uses restaurantNameTextView, so onCreateView must already have run. Passing null resets the
     * label to the placeholder, and submitGroupOrder then rejects the form.
     */
    public void setRestaurant(WTRRestaurant restaurant) {
        this.restaurant = restaurant;
        restaurantNameTextView.setText("(No Location Selected)");
        if (this.restaurant != null) {
            String restaurantName = this.restaurant.name;
            if (restaurantName != null && !restaurantName.equals("")) {
                restaurantNameTextView.setText(restaurantName);
            }
        }
    }

    /**
     * The keyboard is requested only if the view actually took focus.
     */
    private void showKeyboard(View v) {
        if (v.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the keyboard through the view's window token, then drops focus so the focus listeners
     * can run again the next time the field is touched.
     */
    private void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();
    }

    /**
     * Does nothing without a back stack manager. Otherwise it checks the restaurant, stores it,
     * builds the group and checks login. It then sends exactly one request: convert the existing
     * order to a group order, leave it, cancel it, or create a new order. The cancel and leave
     * subscribers call this method again, so it must rebuild everything from the current form and
     * store state on each call.
     */
    private void submitGroupOrder() {
        BackStackManager backStackManager = getBackStackManager();
        if (backStackManager != null) {
            if (restaurant == null) {
                Toast.makeText(getActivity(), "Please select a restaurant to continue.", Toast.LENGTH_SHORT).show();
            } else {
                // The restaurant is stored before the login check, so it is recorded even when the
                // login dialog stops the submit.
                WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(restaurant);
                final NewGroup group = new NewGroup();
                // A limit of 0 stands for "no limit". For example, Yes with "8" gives max people
                // 8, Yes with an empty field gives 0, and a checked No box gives 0 whatever the
                // field holds.
                if (yesBuyingCheckBox.isChecked()) {
                    group.setIsLeaderBuying(true);
                    if (numberPeopleYesLimitCheckBox.isChecked()) {
                        String numberOfPeople = numberPeopleLimitEditText.getText().toString();
                        if (!numberOfPeople.equals("")) {
                            group.setMaxNumberOfPeople(Integer.parseInt(numberOfPeople));
                        } else {
                            group.setMaxNumberOfPeople(0);
                        }
                    } else {
                        group.setMaxNumberOfPeople(0);
                    }
                    if (perPersonYesLimitCheckBox.isChecked()) {
                        String maxAmountPerMember = perPersonLimitEditText.getText().toString();
                        if (!maxAmountPerMember.equals("")) {
                            // The amount text is parsed as a double. For example, "12.50" becomes
                            // 12.5, and an empty field falls back to 0.0.
                            group.setMaxAmountMember(Double.parseDouble(maxAmountPerMember));
                        } else {
                            group.setMaxAmountMember(0.0);
                        }
                    } else {
                        group.setMaxAmountMember(0.0);
                    }
                    if (totalAmountYesLimitCheckBox.isChecked()) {
                        String maxAmountOrder = totalAmountLimitEditText.getText().toString();
                        if (!maxAmountOrder.equals("")) {
                            group.setMaxAmountOrder(Double.parseDouble(maxAmountOrder));
                        } else {
                            group.setMaxAmountOrder(0.0);
                        }
                    } else {
                        group.setMaxAmountOrder(0.0);
                    }
                } else {
                    // When the leader is not buying, none of the three limit setters is called.
                    group.setIsLeaderBuying(false);
                }
                SessionManager session = SessionManager.getInstance();
                // When the user is not logged in, a dialog offers registration and nothing is
                // sent. After logging in, the user must press next again.
                if(!session.loggedIn) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Not Logged In")
                            .setMessage("You need to login to start a group order.")
                            .setPositiveButton(
                                    "Login/Sign Up", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(getActivity(), RegisterActivity.class);
                                            // RegisterActivity receives the return-to extra with
                                            // the value 2 under this key.
                                            intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 2);
                                            startActivity(intent);
                                        }
                                    }
                            )
                            .setNegativeButton("Cancel", null)
                            .create().show();
                }
                else {
                    //checks to see if an order has been created or not
                    if (WTROrderedItemsStore.getInstance(getActivity()).getOrderCreated() == true) {
                        //an existing order for this restaurant without a group becomes the group order; otherwise it is left or cancelled first
                        FirebaseOrder currentOrder = WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder();
                        // The restaurant's long id is compared as a string with the stored order's
                        // restaurant id. For example, id 42 matches "42". The stored order also
                        // needs no existing group.
                        if(currentOrder != null && (currentOrder.getRestaurant().getId().equals(String.valueOf(restaurant.id))) && currentOrder.getGroup() == null) {
                            // The overlay is shown just before each request and is hidden by
                            // whichever subscriber handles the reply.
                            loadingOverlay.setVisibility(View.VISIBLE);
                            orderService.createGroupOrder(WTROrderedItemsStore.getInstance(getActivity()).getOrderId(), group);
                        }
                        else{
                            // The cancellation object is built here but sent only in the branch
                            // where the current user owns the check.
                            NewCancellation newCancellation = new NewCancellation();
                            newCancellation.setReason("Existing order was deleted");
                            // A user who does not own the check goes through updateStatus with the
                            // stored group code and user key. The owner cancels the whole order
                            // and marks it as just cancelled.
                            if (WTROrderedItemsStore.getInstance(getActivity()).ownsCheck() == false) {
                                loadingOverlay.setVisibility(View.VISIBLE);
                                orderService.updateStatus(WTROrderedItemsStore.getInstance(getActivity()).getGroupOrderCode(), WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
                            }
                            else {
                                loadingOverlay.setVisibility(View.VISIBLE);
                                WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCancelled(true);
                                orderService.cancelOrder(WTROrderedItemsStore.getInstance(getActivity()).getOrderId(), newCancellation);
                            }
                        }
                    }
                    else {
                        // Runs when the store has no created order. If convertToNewOrder returns
                        // null, nothing is sent and the overlay stays hidden.
                        NewOrder order = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
                        if(order != null){
                            boolean resetBasedOnRestaurant = false;
                            // Checks every item of every member without stopping early. A single
                            // item whose restaurant id differs from the order's restaurant id sets
                            // the flag. For example, with order restaurant "42" and items from
                            // "42" and "7", the cart is reset.
                            for(int i = 0; i < order.getMembers().size(); i++) {
                                for(int j = 0; j < ((NewMemberOrder) order.getMembers().get(i)).getItems().size(); j++) {
                                    if (!order.getRestaurant().getId().equals(((NewOrderItem) ((NewMemberOrder) order.getMembers().get(i)).getItems().get(j)).getRestaurantId())) {
                                        resetBasedOnRestaurant = true;
                                    }
                                }
                            }
                            if (resetBasedOnRestaurant == true) {
                                // After the hard reset, the chosen restaurant is stored again and
                                // the order is rebuilt from the store, so the group is attached to
                                // the rebuilt order.
                                WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
                                WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(restaurant);
                                order = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
                            }
                            order.setGroup(group);
                            // The just-created flag is set before the request goes out.
                            WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCreated(true);
                            loadingOverlay.setVisibility(View.VISIBLE);
                            orderService.createOrder(order);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs orderService, which onCreateView creates. Each stream does its work on a new thread
     * and delivers on the main thread, so the subscribers can touch views and start activities.
     */
    @Override
    protected void subscribeForNetworkRequests() {
        Observable createGroupOrderResponses = orderService.createOrderResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        createGroupOrderSubscription = createGroupOrderResponses.subscribe(new CreateGroupOrderSubscriber());

        Observable groupOrderResponses = orderService.groupOrderResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        groupOrderSubscription = groupOrderResponses.subscribe(new GroupOrderSubscriber());

        Observable cancelOrderResponses = orderService.cancellationResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        cancelOrderSubscription = cancelOrderResponses.subscribe(new CancelOrderSubscriber());

        // The status stream is handled by DeleteMemberSubscriber.
        Observable statusResonses = orderService.statusResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        deleteMemberSubscription = statusResonses.subscribe(new DeleteMemberSubscriber());

    }

    /**
     * Each field is checked for null because a subscription may never have been made.
     */
    @Override
    protected void unsubscribeFromNetworkRequests() {
        if (createGroupOrderSubscription != null) {
            createGroupOrderSubscription.unsubscribe();
        }
        if(groupOrderSubscription != null) {
            groupOrderSubscription.unsubscribe();
        }
        if(cancelOrderSubscription != null) {
            cancelOrderSubscription.unsubscribe();
        }
        if(deleteMemberSubscription != null) {
            deleteMemberSubscription.unsubscribe();
        }
    }

    /**
     * Handles replies from createOrderResponses. After a terminal event it unsubscribes and
     * subscribes a fresh instance to renewCreateOrderResponses(), so the fragment keeps listening
     * for later submits. The renewed stream runs on the io scheduler instead of a new thread.
     */
    final class CreateGroupOrderSubscriber extends Subscriber<Response<Order>> {

        @Override
        public void onCompleted() {
            createGroupOrderSubscription.unsubscribe();
            createGroupOrderSubscription = orderService.renewCreateOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CreateGroupOrderSubscriber());
            Log.e("Create Group Order", "in onCompleted");
        }

        @Override
        public void onNext(Response<Order> response) {
            Log.e("Group Order", "in OnNext");
            loadingOverlay.setVisibility(View.GONE);
            // Only HTTP 200 is acted on. Any other code just removes the overlay and leaves the
            // form in place.
            if (response.code() == 200) {
                // The group code from the reply is stored as a string, for example 1234 becomes
                // "1234". The store then looks up the current user's active order using the stored
                // user key.
                WTROrderedItemsStore.getInstance(getActivity()).setGroupOrderCode(Integer.toString(response.body().getGroup().getGroupCode()));
                WTROrderedItemsStore.getInstance(getActivity()).findUserActiveOrder(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
                // The analytics event records the restaurant and whether the leader is buying,
                // read from the check box as it is at reply time.
                AnalyticsSDKHelper.getInstance(getActivity()).logStartGroupOrder(
                        restaurant, yesBuyingCheckBox.isChecked(), getActivity()
                );
                Intent intent = new Intent(getActivity(), CreateGroupConfirmActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onError(Throwable e) {
            loadingOverlay.setVisibility(View.GONE);
            // The error path renews the subscription before it shows the error.
            createGroupOrderSubscription.unsubscribe();
            createGroupOrderSubscription = orderService.renewCreateOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CreateGroupOrderSubscriber());
            ErrorToaster.getInstance().showError(getActivity(), e);
        }
    }


    /**
     * Handles replies from groupOrderResponses in the same way, but on success it only stores the
     * group code and opens the confirm screen. There is no active-order lookup and no analytics
     * call.
     */
    final class GroupOrderSubscriber extends Subscriber<Response<Order>> {

        @Override
        public void onCompleted() {
            groupOrderSubscription.unsubscribe();
            groupOrderSubscription = orderService.renewGroupOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new GroupOrderSubscriber());
        }

        @Override
        public void onNext(Response<Order> response) {
            Log.e("Group Order", "in OnNext");
            loadingOverlay.setVisibility(View.GONE);
            if (response.code() == 200) {
                WTROrderedItemsStore.getInstance(getActivity()).setGroupOrderCode(Integer.toString(response.body().getGroup().getGroupCode()));
                Intent intent = new Intent(getActivity(), CreateGroupConfirmActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onError(Throwable e) {
            loadingOverlay.setVisibility(View.GONE);
            groupOrderSubscription.unsubscribe();
            groupOrderSubscription = orderService.renewGroupOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new GroupOrderSubscriber());
            ErrorToaster.getInstance().showError(getActivity(), e);
        }
    }

    /**
     * Handles replies from cancellationResponses. Both terminal events renew the subscription on a
     * new thread, the same scheduler the first subscription used.
     */
    final class CancelOrderSubscriber extends Subscriber<Response<?>> {

        @Override
        public void onCompleted() {
            Log.e("Cancel Order", "in onCompleted");
            cancelOrderSubscription.unsubscribe();
            cancelOrderSubscription = orderService.renewCancellationResponses().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CancelOrderSubscriber());
        }

        @Override
        public void onNext(Response<?> response) {
            Log.e("CancelOrder", "in OnNext");
            // On 200 the store is marked as having no created order and no ordered restaurant, and
            // submitGroupOrder runs again. submitGroupOrder checks the order-created flag first
            // and stores the restaurant again itself.
            if (response.code() == 200) {
                loadingOverlay.setVisibility(View.GONE);
                WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCreated(true);
                WTROrderedItemsStore.getInstance(getActivity()).setOrderCreated(false);
                WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(null);
                submitGroupOrder();
            }
        }

        @Override
        public void onError(Throwable e) {
            cancelOrderSubscription.unsubscribe();
            cancelOrderSubscription = orderService.renewCancellationResponses().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CancelOrderSubscriber());
            loadingOverlay.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), e);
        }
    }

    /**
     * Handles replies from statusResponses. Unlike the other subscribers, its onCompleted also
     * hides the overlay.
     */
    final class DeleteMemberSubscriber extends Subscriber<Response<?>> {

        @Override
        public void onCompleted() {
            Log.e("Delete Member", "in onCompleted");
            deleteMemberSubscription.unsubscribe();
            deleteMemberSubscription = orderService.renewStatusResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteMemberSubscriber());
            loadingOverlay.setVisibility(View.GONE);
        }

        @Override
        public void onNext(Response<?> response) {
            Log.e("Delete Member", "in OnNext");
            if (response.code() == 200) {
                loadingOverlay.setVisibility(View.GONE);
                // On success the subscription is renewed before the store is reset and
                // submitGroupOrder runs again. The order-created flag is cleared before that call.
                deleteMemberSubscription.unsubscribe();
                deleteMemberSubscription = orderService.renewStatusResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteMemberSubscriber());
                WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCreated(true);
                WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(null);
                WTROrderedItemsStore.getInstance(getActivity()).setOrderCreated(false);
                submitGroupOrder();
            }
        }

        @Override
        public void onError(Throwable e) {
            deleteMemberSubscription.unsubscribe();
            deleteMemberSubscription = orderService.renewStatusResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteMemberSubscriber());
            loadingOverlay.setVisibility(View.GONE);
            // other HTTP errors are shown with their message here
            if (e instanceof HttpResponseException &&  (!"\uD83E\uDD14 Member doesn't belong to the order.".equals(e.getMessage()))){
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            loadingOverlay.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), e);
        }
    }
}
