/*
 * Collects the timing, phone number and, for delivery, the address and driver notes for an order
 * already held in WTROrderedItemsStore, checks them, and hands off to PaymentActivity.
 * onCreateView reads the order method and lead time from the store and wires the now/later toggle,
 * the date and time fields, the phone and address buttons and the confirm button. Confirm runs a
 * fixed chain: phone present, address present for delivery, validateOrder's timing and
 * opening-hours checks, an item availability check at the chosen time, then for delivery an
 * asynchronous availability request that sets the fee before submitOrder. submitOrder writes the
 * chosen details and a new NewSubmission into the store and starts payment. The submitting flag
 * and loadingView are shared by these steps, and each early exit resets both.
 */
package com.alvero.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alvero.R;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.PaymentActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.model.WTRFirebaseManager;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.deliverymodels.DeliveryAvailability;
import com.alvero.model.ordermodels.Location;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewOrderSubmission;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.usermodels.Address;
import com.alvero.service.retrofit.deliveriesapi.DeliveriesService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.NtpClock;
import com.alvero.utility.PhoneNumberFormatter;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public final class CarryoutFragment extends BaseFragment2 {

    /**
     * Rounded to two decimals from the delivery availability response and copied into the store by
     * submitOrder. It is only set on a 200 response in the delivery path.
     */
    private BigDecimal deliveryFee;
    private WtrOrderMethod orderMethod;
    private Address deliveryAddress;
    private String telephoneNumber;
    /**
     * Cleared whenever setDeliveryAddress runs.
     */
    private boolean addressPending = false;
    /**
     * True when the user picked "later" or the store has a positive lead time. It decides whether
     * the date and time fields are parsed and whether a ready-by time is sent.
     */
    private boolean futureOrder;
    /**
     * Set on each confirm click: current NTP time, or the parsed picker text for a future order.
     * submitOrder reads it, so it must be assigned before submitOrder runs.
     */
    private Date futureOrderTime;
    /**
     * Filled only when the store's lead time is above zero. validateOrder reuses both values to
     * rebuild the same "soonest available" message shown in the label.
     */
    private int leadTimeCount;
    private String leadTimeUnit = "day";
    private InputMethodManager inputMethodManager;

    private TextView carryoutNowText;
    private TextView carryoutLaterText;
    private LinearLayout carryoutNowButton;
    private LinearLayout carryoutLaterButton;
    private TextView pickupTimeLabel;
    private Button addressButton;
    private Button phoneButton;
    /**
     * Holds text written by onDateSet as two-digit month, two-digit day and four-digit year joined
     * by slashes. It is joined with the time field by a space and parsed with NtpClock's local
     * format.
     */
    EditText datePicker;
    /**
     * Holds text written by onTimeSet in 12-hour form with seconds fixed at zero and an AM or PM
     * suffix.
     */
    EditText timePicker;
    private LinearLayout dateContainerView;
    private View addressContainerView;
    private View driverInstructionsContainerView;
    private EditText driverInstructionsEditText;
    private Button confirmDetailsButton;
    private TextView titleLabel;
    private TextView instructionsMemo;
    private LinearLayout buttonLayout;
    private TextView futureOrderOnlyTextView;
    private TextView soonestAvailableTimeLabel;
    View loadingView;
    /**
     * Kept so onDestroyView can cancel an in-flight availability request before its callbacks
     * touch views that no longer exist.
     */
    private Subscription availabilitySubscription;
    /**
     * Guards the confirm button against a second submission while the chain is running. Each
     * failure branch sets it back to false.
     */
    boolean submitting = false;

    public static CarryoutFragment newInstance() {
        CarryoutFragment fragment = new CarryoutFragment();
        return fragment;
    }

    public CarryoutFragment() {
        // Required empty public constructor
    }

    /**
     * Starts in "now" mode; onCreateView may switch to future mode when the store reports a lead
     * time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        futureOrder = false;

        // Used by the confirm handler to hide the soft keyboard before showing the loader.
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Both network hooks are left empty; the only request this fragment makes is the availability
     * call, which is tracked and cancelled through availabilitySubscription instead.
     */
    @Override
    protected void subscribeForNetworkRequests() {

    }

    @Override
    protected void unsubscribeFromNetworkRequests() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        // The order method is read once per view creation. It drives the title, which containers
        // show, the address check on confirm and the branch taken in submitOrder.
        orderMethod = WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod();

        titleLabel = (TextView)rootView.findViewById(R.id.fragment_carryout_titleLabel);
        carryoutNowButton = (LinearLayout)rootView.findViewById(R.id.carryout_now_button);
        carryoutNowText = (TextView)rootView.findViewById(R.id.carryout_now_text);
        carryoutLaterButton = (LinearLayout)rootView.findViewById(R.id.carryout_later_button);
        carryoutLaterText = (TextView)rootView.findViewById(R.id.carryout_later_text);
        pickupTimeLabel = (TextView)rootView.findViewById(R.id.fragment_carryout_pickupTimeLabel);
        phoneButton = (Button)rootView.findViewById(R.id.fragment_carryout_phoneButton);
        dateContainerView = (LinearLayout)rootView.findViewById(R.id.fragment_carryout_dateContainerView);
        datePicker = (EditText)rootView.findViewById(R.id.fragment_carryout_datePicker);
        timePicker = (EditText)rootView.findViewById(R.id.fragment_carryout_timePicker);
        addressContainerView = rootView.findViewById(R.id.fragment_carryout_addressContainerView);
        addressButton = (Button)rootView.findViewById(R.id.fragment_carryout_addressButton);
        driverInstructionsContainerView = rootView.findViewById(R.id.fragment_carryout_driverInstructionsContainerView);
        driverInstructionsEditText = (EditText)rootView.findViewById(R.id.fragment_carryout_driverInstructionsEditText);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.carryout_button_layout);
        futureOrderOnlyTextView = (TextView) rootView.findViewById(R.id.future_order_only_textview);
        instructionsMemo = (TextView) rootView.findViewById(R.id.fragment_carryout_instructions_memo);
        soonestAvailableTimeLabel = (TextView) rootView.findViewById(R.id.soonest_available_time_label);

        // These two settings let the instructions field wrap onto as many lines as the user types
        // instead of scrolling sideways.
        driverInstructionsEditText.setHorizontallyScrolling(false);
        driverInstructionsEditText.setMaxLines(Integer.MAX_VALUE);
        driverInstructionsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-evaluates the memo under the instructions field, including edits
                // made in code such as formatAddress filling in saved notes.
                updateInstructionsMemo();
            }
        });
        // The watcher only fires on later changes, so the memo is set once here for the starting
        // text.
        updateInstructionsMemo();

        confirmDetailsButton = (Button) rootView.findViewById(R.id.confirm_details_button);

        loadingView = rootView.findViewById(R.id.fragment_carryout_loadingView);

        // Populate views

        setFutureOrderSelected(futureOrder);

        // Carryout hides the address and driver-notes sections. Delivery shows them and swaps the
        // time label text. Any other method shows the placeholder title and hides both sections.
        if (orderMethod == WtrOrderMethod.ORDER_METHOD_CARRYOUT) {
            titleLabel.setText(getActivity().getResources().getString(R.string.carryout_carryout));
            addressContainerView.setVisibility(View.GONE);
            driverInstructionsContainerView.setVisibility(View.GONE);
        } else if (orderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY) {
            titleLabel.setText(getActivity().getResources().getString(R.string.carryout_delivery));
            pickupTimeLabel.setText(getActivity().getResources().getString(R.string.delivery_later_label));
            addressContainerView.setVisibility(View.VISIBLE);
            driverInstructionsContainerView.setVisibility(View.VISIBLE);
        } else {
            titleLabel.setText("UNKNOWN");
            addressContainerView.setVisibility(View.GONE);
            driverInstructionsContainerView.setVisibility(View.GONE);
        }

        carryoutNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFutureOrderSelected(false);
            }
        });

        carryoutLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFutureOrderSelected(true);
            }
        });

        confirmDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a submission is in progress, further taps are ignored until submitting is
                // cleared.
                if(!submitting) {
                    submitting = true;
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    loadingView.setVisibility(View.VISIBLE);
                    // An empty string counts as missing, the same as null.
                    boolean hasPhoneNumber = (telephoneNumber != null && !telephoneNumber.equals(""));
                    if (!hasPhoneNumber) {

                        Toast.makeText(getActivity(), "Please ensure telephone number is correctly filled and try again.", Toast.LENGTH_SHORT).show();
                        submitting = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        return;
                    }

                    // The address is required only for delivery. This check guarantees
                    // deliveryAddress is non-null when the delivery branch below reads its
                    // location.
                    if (orderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY) {
                        boolean hasAddress = (deliveryAddress != null);
                        if (!hasAddress) {

                            Toast.makeText(getActivity(), "Please input a valid address and try again.", Toast.LENGTH_SHORT).show();
                            submitting = false;
                            loadingView.setVisibility(View.INVISIBLE);
                            return;
                        }
                    }


                    // Validate the order

                    if (!validateOrder()) {
                        submitting = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        // The error has already been presented to the user

                        return;
                    }


                    // VALIDATE THAT ALL ITEMS STILL IN STOCK HERE
                    futureOrderTime = NtpClock.getInstance().getCurrentTime();
                    if (futureOrder) {
                        String dateString = datePicker.getText() + " " + timePicker.getText();

                        try {
                            futureOrderTime = NtpClock.getLocalFormat().parse(dateString);
                        } catch (ParseException e) {
                            futureOrderTime = NtpClock.getInstance().getCurrentTime();
                        }
                    }
                    // Ordered items are checked against the chosen time. Any hit stops the chain
                    // before the network request or submission.
                    List<?> unavailableItems = WTROrderedItemsStore.getInstance(getActivity()).getUnavailableUnorderedItems(futureOrderTime);
                    if(unavailableItems.size() > 0){
                        submitting = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        // When the store can name the members who own the unavailable items, those
                        // names are listed. Otherwise a generic message is shown.
                        List<String> usersWithUnavailableItems = WTROrderedItemsStore.getInstance(getActivity()).getUnavailableItemUsers(futureOrderTime);
                        if(usersWithUnavailableItems != null) {
                            String usersToast = "The following group members have items that are unavailable: ";
                            List<String> listedUsers = new ArrayList<String>();
                            for (String s : usersWithUnavailableItems) {
                                // A name already listed is skipped, so duplicates appear once.
                                if (!listedUsers.contains(s)) {
                                    // A comma separates each name from the one before it.
                                    if (!listedUsers.isEmpty()) {
                                        usersToast = usersToast + ", ";
                                    }
                                    usersToast = usersToast + s;
                                    listedUsers.add(s);
                                }
                            }
                        Toast.makeText(getActivity(), usersToast, Toast.LENGTH_SHORT).show();
                        } else{
                            Toast.makeText(getActivity(), "Order contains items that are unavailable.", Toast.LENGTH_SHORT).show();

                        }
                    } else{
                        // Check delivery availability

                        if (orderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY) {
                            // Coordinates are narrowed to float for the availability request.
                            com.alvero.model.usermodels.Location deliveryLocation = deliveryAddress.getLocation();
                            float lat = deliveryLocation.getLat().floatValue();
                            float lon = deliveryLocation.getLon().floatValue();

                            // Null readyBy asks about delivering now. In future mode the chosen
                            // time is sent in whole Unix seconds, for example 1,700,000,000,500 ms
                            // becomes "1700000000".
                            String readyBy = null;
                            if (futureOrder) {
                                readyBy = String.valueOf(futureOrderTime.getTime() / 1000);
                            }
                            // The restaurant id is narrowed to int for the request.
                            long restaurantId = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().id;
                            // The request runs on a new background thread and its results arrive
                            // on the main thread, so the callbacks can update views directly.
                            Observable<Response<DeliveryAvailability>> observer = DeliveriesService.getInstance().fetchDeliveryAvailability(lat, lon, readyBy, (int) restaurantId, false)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread());
                            availabilitySubscription = observer.subscribe(new Subscriber<Response<DeliveryAvailability>>() {
                                @Override
                                public void onCompleted() {
                                    Log.e("DeliveryAvailability", "on Complete");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure the loader is hidden and the flag is reset. The
                                    // error is shown only while the fragment is still attached,
                                    // because getActivity may be null after detaching.
                                    loadingView.setVisibility(View.GONE);
                                    submitting = false;

                                    if (CarryoutFragment.this.isAdded()) {
                                        ErrorToaster.getInstance().showError(CarryoutFragment.this.getActivity(), e);
                                    }
                                }

                                @Override
                                public void onNext(Response<DeliveryAvailability> response) {
                                    Log.e("DeliveryAvailability", "in OnNext");
                                    // The flag is cleared before submitOrder, which hides the
                                    // loader itself on success.
                                    submitting = false;
                                    // Only a 200 reaches submitOrder. Any other code hides the
                                    // loader and shows an error.
                                    if (response.code() == 200) {
                                        //Calculate and set delivery fee here
                                        deliveryFee = new BigDecimal(response.body().getPrice().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);

                                        submitOrder();

                                    } else {
                                        loadingView.setVisibility(View.GONE);
                                        if (CarryoutFragment.this.isAdded()) {
                                            Toast.makeText(getActivity(), "Unable to confirm delivery availability. Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        }
                        else{
                            // Carryout needs no availability request and goes straight to
                            // submission.
                            submitOrder();
                        }
                    }
                }
            }
        }); // setOnClickListener

        datePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on today, moved forward by the number of whole days in the lead
                // time. Lead time is in minutes and the division is integer: 2000 minutes moves
                // one day, 2880 moves two, and anything under 1440 leaves today.
                Calendar cal = Calendar.getInstance();
                if(WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() >= 1440){
                    cal.add(Calendar.DAY_OF_MONTH, (int) (WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() / 1440));
                }
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker arg0, int year, int month, int day) {
                                // The dialog's month is zero-based, so one is added. Month and day
                                // are padded to two digits, for example month 2 and day 7 become
                                // "03/07/".
                                String monthString = Integer.toString(month + 1);
                                String dayString = Integer.toString(day);
                                if (monthString.length() == 1) {
                                    monthString = "0" + monthString;
                                }
                                if (dayString.length() == 1) {
                                    dayString = "0" + dayString;
                                }
                                datePicker.setText(monthString + "/" + dayString + "/" + Integer.toString(year));
                            }

                        }, year, month, day);
                datePickerDialog.setTitle("Select Pickup Date");
                datePickerDialog.show();
            }
        });

        timePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens at now plus the lead time when it exceeds 120 minutes,
                // otherwise at now plus two hours. For example a 180-minute lead opens three hours
                // ahead.
                Calendar cal = Calendar.getInstance();
                if(WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() > 120){
                    cal.add(Calendar.MINUTE, WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime().intValue());
                } else{
                    cal.add(Calendar.HOUR_OF_DAY, 2);
                }

                int hours = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker arg0, int hours, int minutes) {
                                // Converts the dialog's 24-hour value to 12-hour text: 0 becomes
                                // 12 AM, 12 stays 12 PM, and 13 becomes 1 PM. Minutes are padded,
                                // so 13:05 is written as "1:05:00 PM".
                                int finalHours = hours % 12;
                                if(finalHours == 0){
                                    finalHours = 12;
                                }
                                String hoursString = Integer.toString(finalHours);
                                String minutesString = Integer.toString(minutes);
                                String ampm = (hours > 11)? "PM" : "AM";

                                if (minutesString.length() == 1) {
                                    minutesString = "0" + minutesString;
                                }
                                timePicker.setText(hoursString + ":" + minutesString + ":00 " + ampm);
                            }

                        }, hours, minutes, false);
                timePickerDialog.setTitle("Select Pickup Time");
                timePickerDialog.show();
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number picker is pushed onto the fragment back stack only when a back-stack
                // manager is available. Otherwise the tap does nothing.
                BaseFragment2.BackStackManager bsm = getBackStackManager();

                if (bsm != null) {
                    bsm.pushFragment(SelectTelephoneNumberFragment.newInstance(), "SelectTelephoneNumberFr");
                }
            }
        }); // setOnClickListener

        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An IllegalStateException from pushing the address picker is logged and
                // swallowed, so the tap does nothing instead of crashing.
                try {
                    BaseFragment2.BackStackManager bsm = getBackStackManager();

                    if (bsm != null) {
                        bsm.pushFragment(SelectAddressFragment.newInstance(), "SelectAddressFragment");
                    }
                } catch (IllegalStateException e){
                    Log.d("ABSDIALOGFRAG", "Exception", e);
                }
            }
        }); // setOnClickListener

        WTRFirebaseManager.getSharedManager(getActivity());

        // If the store has lost the ordered restaurant, a reload from saved state is tried first.
        // When that also fails, the loss is logged to Crashlytics and the user is sent back.
        if(WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() == null) {
            // Try to restore the restaurant from saved state
            WTROrderedItemsStore.getInstance(getActivity()).getSavedRestaurant();
            if (WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() == null) {
                if(isAdded()) {
                    Toast.makeText(getActivity(), "The app accidentally forgot the restaurant you were ordering from. Please try again.", Toast.LENGTH_LONG).show();
                    String crashlyticsMessage = "Message: The app accidentally forgot the restaurant you were ordering from. Please try again.  userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                    Crashlytics.logException(new HttpResponseException(crashlyticsMessage));
                    // Two activities are started together. The restaurant list is brought forward
                    // with CLEAR_TOP, dropping the activities above it, and the order review
                    // screen is placed on top of it.
                    Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Intent orderintent = new Intent(getActivity(), OrderReviewActivity.class);

                    getActivity().startActivities(new Intent[]{intent, orderintent});
                    // Returning here skips the lead-time setup below, since the user is leaving
                    // this screen.
                    return rootView;
                }
            } else {
                Log.e("Carryout", "Fetched Restaurant");
            }
        }
        // A positive lead time forces future mode and hides the now/later buttons, so the user can
        // only schedule. The label then tells the soonest time in the largest fitting unit.
        if(WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() > 0) {
            setFutureOrderSelected(true);
            buttonLayout.setVisibility(View.GONE);
            futureOrderOnlyTextView.setVisibility(View.VISIBLE);
            Long leadTime = WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime();
            // Buckets are in minutes. Under 1440 is counted in whole hours, at least one. 1440 is a
            // day, 2160 is a day and a half, 8640 is six days, 10080 is a week and 14400 is ten
            // days. For example, 4320 gives 3 "days" and 10080 gives round(1.0) = 1 "week".
            if (leadTime < 1440) {
                // Minutes are divided by 60.0 and rounded. For example 90 gives 1.5, which rounds
                // to 2 "hours". 20 gives 0.33, which rounds to 0 and is raised to 1 "hour" by
                // Math.max.
                leadTimeCount = Math.max(1, Math.round((float) (leadTime.intValue() / 60.0)));
                leadTimeUnit = (leadTimeCount == 1) ? "hour" : "hours";
            } else if (leadTime >= 1440 && leadTime < 2160) {
                leadTimeUnit = "day";
                // For example 1500 minutes is 1.04 days and rounds to 1 "day".
                leadTimeCount = Math.round((float) (leadTime.intValue() / 1440.0));
            } else if (leadTime >= 2160 && leadTime < 8640) {
                leadTimeUnit = "days";
                // For example 4000 minutes is 2.78 days and rounds to 3 "days".
                leadTimeCount = Math.round((float) (leadTime.intValue() / 1440.0));
            } else if (leadTime >= 8640 && leadTime < 14400) {
                leadTimeUnit = "week";
                // Counted in 10080-minute weeks. For example 8640 is 0.86 and rounds to 1 "week".
                leadTimeCount = Math.round((float) (leadTime.intValue() / 10080.0));
            } else {
                leadTimeUnit = "weeks";
                // Also counted in weeks, for example 20160 minutes gives 2 "weeks".
                leadTimeCount = Math.round((float) (leadTime.intValue() / 10080.0));
            }
            // The resource string receives the count as US-formatted digits and the unit word.
            // validateOrder builds the same text for its lead-time toast.
            soonestAvailableTimeLabel.setText(String.format(getActivity().getResources().getString(R.string.soonest_available_time), String.format(Locale.US, "%d", leadTimeCount), leadTimeUnit));
        } else {
            soonestAvailableTimeLabel.setVisibility(View.GONE);
        }
        return rootView;
    } // onCreateView()

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_carryout;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the request stops its callbacks from running against this view after it is
        // gone. The flag is reset so a rebuilt view can submit again.
        if (availabilitySubscription != null) {
            availabilitySubscription.unsubscribe();
            availabilitySubscription = null;
            submitting = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes any items added earlier, so this screen shows none of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onDisplay() {

        super.onDisplay();
        // Turning on the options menu here makes onCreateOptionsMenu run, which clears the menu.
        // The cast assumes the host is an AppCompatActivity.
        this.setHasOptionsMenu(true);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar ab = activity.getSupportActionBar();

        if (ab != null) {
            ab.setTitle("Details");
        }
    }

    private void updateInstructionsMemo(){
        // Matching ignores case and looks for "leave" or "drop" anywhere in the text. For example
        // "Please leave at door" or "Drop-off at gate" show the standard memo.
        if(driverInstructionsEditText.getText().toString().toLowerCase().contains("leave") || driverInstructionsEditText.getText().toString().toLowerCase().contains("drop off") || driverInstructionsEditText.getText().toString().toLowerCase().contains("dropoff") || driverInstructionsEditText.getText().toString().toLowerCase().contains("drop-off") || driverInstructionsEditText.getText().toString().toLowerCase().contains("drop")){
            instructionsMemo.setVisibility(View.VISIBLE);
            // With a signed-in user, the memo includes their first name, and a typeface span
            // loaded from the app's font assets covers the first five characters plus the name's
            // length. For example a three-letter name spans characters 0 to 8.
            if(SessionManager.getInstance().currentUser != null) {
                SpannableStringBuilder sp = new SpannableStringBuilder();
                CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf"));
                instructionsMemo.setText(String.format(getActivity().getResources().getString(R.string.label_driver_instructions_memo), SessionManager.getInstance().currentUser.getFirstName()));
                sp.append(instructionsMemo.getText());
                sp.setSpan(typefaceSpan, 0, 5 + SessionManager.getInstance().currentUser.getFirstName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                instructionsMemo.setText(sp, TextView.BufferType.SPANNABLE);
            }
            else{
                // Without a signed-in user the word "friends" fills the name slot and no span is
                // applied.
                instructionsMemo.setText(String.format(getActivity().getResources().getString(R.string.label_driver_instructions_memo), "friends"));
            }
        }else {
            // Empty notes show the alternate "faster" memo with the same name and span handling.
            // Any other non-matching text hides the memo.
            if(driverInstructionsEditText.getText().toString().equals("")){
                instructionsMemo.setVisibility(View.VISIBLE);
                if(SessionManager.getInstance().currentUser != null) {
                    SpannableStringBuilder sp = new SpannableStringBuilder();
                    CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf"));
                    instructionsMemo.setText(String.format(getActivity().getResources().getString(R.string.label_driver_instructions_memo_faster), SessionManager.getInstance().currentUser.getFirstName()));
                    sp.append(instructionsMemo.getText());
                    sp.setSpan(typefaceSpan, 0, 5 + SessionManager.getInstance().currentUser.getFirstName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    instructionsMemo.setText(sp, TextView.BufferType.SPANNABLE);
                }
                else{
                    instructionsMemo.setText(String.format(getActivity().getResources().getString(R.string.label_driver_instructions_memo_faster), "friends"));
                }
            }else {
                instructionsMemo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * set the phone number and updates the buttontext
     * @param telephoneNumber the telephone number
     */
    public void setTelephoneNumber(String telephoneNumber) {
        // A null number shows the prompt text. Otherwise the button shows the formatted number,
        // while the field keeps the raw value, which submitOrder formats again.
        this.telephoneNumber = telephoneNumber;

        if (this.telephoneNumber != null) {
            phoneButton.setText(PhoneNumberFormatter.formatPhoneNumber(this.telephoneNumber));
        } else {
            phoneButton.setText("Enter Number");
        }
    }

    /**
     * set the address and updates the addressbuttontext
     * @param deliveryAddress the address;
     */
    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
        // Changing the address clears the pending flag.
        this.addressPending = false;

        if (this.deliveryAddress != null) {
            // formatAddress also copies the address notes into the driver instructions field,
            // replacing what the user typed.
            addressButton.setText(formatAddress());
        } else {
            addressButton.setText("Enter Address");
        }
    }

    /**
     * get the a single string representation of the address
     * @return the string representation of the address
     */
    private String formatAddress() {
        String line1 = this.deliveryAddress.getLine1();
        String line2 = this.deliveryAddress.getLine2();
        String city = this.deliveryAddress.getCity();
        String state = this.deliveryAddress.getState();
        String zip = this.deliveryAddress.getZip();
        String notes = this.deliveryAddress.getNotes();
        // Setting this text triggers the instructions watcher, so the memo updates to match the
        // saved notes.
        driverInstructionsEditText.setText(notes);

        String addr = "";

        if ((line1 != null) && !line1.equals("")) {
            addr += line1;

            if ((line2 != null) && !line2.equals("")) {
                addr += "\n";
                addr += line2;
            }
        } else {
            if ((line2 != null) && !line2.equals("")) {
                addr += line2;
            } else {
                addr += "<NO STREET>";
            }
        }

        String lastLine = city + ", " + state + " " + zip;
        addr += "\n" + lastLine;

        return addr;
    }

    /**
     * sets if the order is for now or later
     * @param selected boolean for future order or not
     */
    private void setFutureOrderSelected(boolean selected) {
        // Nothing changes while the fragment is detached, because the highlight methods need
        // getActivity.
        if (isAdded()) {
            futureOrder = selected;
            ViewGroup.LayoutParams layoutParams = dateContainerView.getLayoutParams();
            if (selected) {
                // The date and time row is shown by letting it size to its content. Height 0 hides
                // it while it stays in the layout.
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                highlightLaterOption();

            } else {
                layoutParams.height = 0;
                highlightNowOption();
            }

            dateContainerView.setLayoutParams(layoutParams);
        }
    }

    private void highlightNowOption() {
        // Marks the "now" option as selected: it gets the rounded primary background with white
        // text, and the "later" option gets the bordered white background with light text.
        carryoutNowButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_primary_rounded));
        carryoutNowText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        carryoutLaterButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_grey_border_rounded));
        carryoutLaterText.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_light_text));
    }

    private void highlightLaterOption() {
        // The mirror of highlightNowOption: "later" gets the primary background and white text,
        // "now" the bordered look.
        carryoutNowButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_grey_border_rounded));
        carryoutNowText.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_light_text));
        carryoutLaterButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_primary_rounded));
        carryoutLaterText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    /**
     *
     * @return if valid order
     */
    private boolean validateOrder() {
        // Checks in order: restaurant known, then for future orders the chosen time against the
        // past, the two-hour minimum, the lead time, the one-week maximum and opening hours, and
        // for immediate orders whether the restaurant is open now. The first failing check shows a
        // toast and returns false.
        WTRRestaurant restaurant = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant();

        Log.e("VerifyingOpen", "in method");
        Log.e("mIsFutureOrder", Boolean.toString(futureOrder));

        if(WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() == null){
            // Try to restore the restaurant from saved state
            WTROrderedItemsStore.getInstance(getActivity()).getSavedRestaurant();
            if (WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() != null) {
                restaurant = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant();
                Log.e("Carryout", "Fetched Restaurant");
            }
        }

        // Sanity check the WTROrderedItemsStore Restaurant object. This should not be null.

        if (restaurant != null) {
            if (futureOrder) {
                Date currentTime = NtpClock.getInstance().getCurrentTime();

                // This parse fills a local copy only. The confirm handler parses the same text
                // again into the field after validation passes.
                String dateString = datePicker.getText() + " " + timePicker.getText();
                Date futureOrderTime;

                try {
                    futureOrderTime = NtpClock.getLocalFormat().parse(dateString);
                } catch (ParseException e) {
                    Log.e("CarryoutFragment", "Unable to parse date from string <" + dateString + ">", e);
                    // Unparseable text falls back to now, which then fails the two-hour check
                    // below.
                    futureOrderTime = currentTime;
                }


                Log.e("futureOrderTime", Long.toString(futureOrderTime.getTime()));



                // Positive means the chosen time is ahead of the NTP-based current time.
                long timeDiffMillis = futureOrderTime.getTime() - currentTime.getTime();
                long minimumDiffMillis = 7140000; // Just under two hours
                long specifiedDiffMillis = 604800000; // One week in milliseconds

                if(timeDiffMillis < 0){
                    Toast.makeText(getActivity(), "Selected date and time has passed, please select a date and time in the future.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // 7,140,000 ms is 119 minutes, which leaves a minute of slack below the two hours
                // the message states.
                if (timeDiffMillis < minimumDiffMillis) {
                    Toast.makeText(getActivity(), "Future orders must be placed at least 2 hours in advance.", Toast.LENGTH_SHORT).show();
                    return false;
                } else if(timeDiffMillis < ((WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime()) - 1) * 60000){
                    Toast.makeText(getActivity(), String.format(getActivity().getResources().getString(R.string.soonest_available_time), String.format(Locale.US, "%d", leadTimeCount), leadTimeUnit), Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (timeDiffMillis > specifiedDiffMillis) {
                    Toast.makeText(getActivity(), "Orders may only be placed for up to one week into the future.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Opening hours are checked at the chosen future time. Immediate orders are
                // checked against the current time instead.
                if (!restaurant.isOpenAt(futureOrderTime)) {
                    Toast.makeText(getActivity(), "Unable to place order, restaurant will be closed at the selected date and time.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                if (!restaurant.isOpenNow()) {
                    Toast.makeText(getActivity(), "Unable to order, restaurant is closed.", Toast.LENGTH_SHORT).show();
                   return false;
                }
            }
        } else {

            // The same recovery as in onCreateView: the loss is logged, the restaurant list is
            // restored with order review on top, and false is returned so the confirm handler
            // stops.
            Toast.makeText(getActivity(), "The app accidentally forgot the restaurant you were ordering from. Please try again.", Toast.LENGTH_LONG).show();
            String crashlyticsMessage = "Message: The app accidentally forgot the restaurant you were ordering from. Please try again.  userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
            Crashlytics.logException(new HttpResponseException(crashlyticsMessage));

            // Discard the activities on top of the restaurants activity
            Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Start the first activity
            Intent orderintent = new Intent(getActivity(), OrderReviewActivity.class);
            getActivity().startActivities(new Intent[]{intent, orderintent});
            return false;
        }

        return true;
    }

    void submitOrder(){

        // Every step needs getActivity, so nothing is written or started once the fragment is
        // detached.
        if(isAdded()) {

            WTROrderedItemsStore.getInstance(getActivity()).setOrderMethod(orderMethod);

            String number;
            String driverInstructions = null;

            if (this.telephoneNumber == null) {
                number = null;
            } else {
                // The stored and passed number is the formatted form. When no number is set, the
                // store keeps whatever number it already held.
                number = PhoneNumberFormatter.formatPhoneNumber(telephoneNumber);
            }

            if (number != null) {
                WTROrderedItemsStore.getInstance(getActivity()).setCustomerTelephoneNumber(number);
            }

            Date futureDate = null;
            // The ready-by time is taken only in future mode. In "now" mode the store's future
            // time is cleared to null.
            if (futureOrder) {
                futureDate = futureOrderTime;
            }

            WTROrderedItemsStore.getInstance(getActivity()).setFutureOrder(futureOrder);
            WTROrderedItemsStore.getInstance(getActivity()).setFutureOrderTime(futureDate);

            // A new submission replaces any previous one. It is read back and filled, then stored
            // again below.
            WTROrderedItemsStore.getInstance(getActivity()).setNewSubmission(new NewSubmission());

            NewSubmission submission = WTROrderedItemsStore.getInstance(getActivity()).getNewSubmission();

            if (orderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY) {
                // Both branches clear the stored customer address. For delivery the address
                // travels in the order submission instead.
                WTROrderedItemsStore.getInstance(getActivity()).setCustomerAddress(null);
                driverInstructions = driverInstructionsEditText.getText().toString();
                WTROrderedItemsStore.getInstance(getActivity()).setDriverInstructions(driverInstructions);
                WTROrderedItemsStore.getInstance(getActivity()).setHasDeliveryFee(true);
                WTROrderedItemsStore.getInstance(getActivity()).setDeliveryFee(deliveryFee);

                NewOrderSubmission newOrderSubmission = new NewOrderSubmission();
                newOrderSubmission.setOrderType("delivery");

                if (futureOrder) {
                    if (futureDate != null) {
                        // The chosen time is sent in whole seconds, for example 1,700,000,000,999
                        // ms becomes 1,700,000,000.
                        long futureSeconds = TimeUnit.MILLISECONDS.toSeconds(futureDate.getTime());
                        newOrderSubmission.setReadyBy(futureSeconds);
                    }
                }

                newOrderSubmission.setDriverInstructions(driverInstructions);

                // The profile address is copied field by field into the order model, with the
                // country fixed to "US" and the coordinates in a new Location.
                com.alvero.model.ordermodels.Address address = new com.alvero.model.ordermodels.Address();
                //Setting up address of order here

                if (deliveryAddress != null) {
                    address.setLine1(deliveryAddress.getLine1());
                    address.setLine2(deliveryAddress.getLine2());
                    address.setCity(deliveryAddress.getCity());
                    address.setState(deliveryAddress.getState());
                    address.setCountry("US");
                    address.setZip(deliveryAddress.getZip());
                    Location l = new Location();
                   l.setLat(deliveryAddress.getLocation().getLat());
                   l.setLon(deliveryAddress.getLocation().getLon());
                   address.setLocation(l);

                }

                // Both branches give the submission a new leader submission and an order
                // submission whose type names the method.
                submission.setLeaderSubmission(new NewMemberSubmission());
                newOrderSubmission.setDeliveryAddress(address);
                submission.setOrderSubmission(newOrderSubmission);
            } else {
                WTROrderedItemsStore.getInstance(getActivity()).setCustomerAddress(null);
                WTROrderedItemsStore.getInstance(getActivity()).setDriverInstructions(null);
                WTROrderedItemsStore.getInstance(getActivity()).setHasDeliveryFee(false);
                // Carryout stores a zero fee scaled to 0.00 and no driver notes, so nothing from a
                // previous delivery attempt is carried over.
                WTROrderedItemsStore.getInstance(getActivity()).setDeliveryFee(new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP));

                submission.setLeaderSubmission(new NewMemberSubmission());
                submission.setOrderSubmission(new NewOrderSubmission());
                submission.getOrderSubmission().setOrderType("carryout");

                if (futureOrder) {
                    if (futureDate != null) {
                        long futureSeconds = TimeUnit.MILLISECONDS.toSeconds(futureDate.getTime());
                        submission.getOrderSubmission().setReadyBy(futureSeconds);
                    }
                }
            }

            WTROrderedItemsStore.getInstance(getActivity()).setNewSubmission(submission);

            Intent intent = new Intent(getActivity(), PaymentActivity.class);

            // The number is always passed, even when null. Driver notes are added only for
            // delivery, and the last extra asks the payment screen to write the order after
            // authorisation.
            intent.putExtra("com.alvero.activities.PaymentActivity.telephoneNumber", number);
            if (driverInstructions != null) {
                intent.putExtra("com.alvero.activities.PaymentActivity.driverInstructions", driverInstructions);
            }

            intent.putExtra("com.alvero.activities.PaymentActivity.writeOrderAfterAuth", true);


            // The flag and loader are reset before leaving, so the screen is usable again if the
            // user comes back from payment.
            submitting = false;
            loadingView.setVisibility(View.GONE);
            startActivity(intent);
        }
    }
}
