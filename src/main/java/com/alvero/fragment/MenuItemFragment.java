/*
 * Shows one menu item so the user can choose options, a quantity and special instructions, then
 * either add it to the cart or save changes to an item already in the cart. onCreate loads the
 * restaurant, menu, group and item from the local greenDAO database by the ids given to
 * newInstance and prepares a working WTROrderedItem. onCreateView wires the controls, and onResume
 * renders the item, fetches its options and builds one MenuOptionAdapter list per option; each
 * list writes selections straight into that working item. The add path passes coming-soon,
 * ordering-support, availability and restaurant-switch checks before submitToOrder stores the item
 * locally or sends it through OrderManager. Server replies arrive on OrderManager response streams
 * that the nested subscribers watch, and these subscribers re-attach whenever a stream ends.
 */
package com.alvero.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.activity.MenuItemActivity;
import com.alvero.adapter.MenuOptionAdapter;
import com.alvero.auth.OrderManager;
import com.alvero.customui.WTRCustomTextViewAvenir;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WTROrderedOptionItem;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.OrderItemModifierItem;
import com.alvero.model.ordermodels.OrderItemSubmodifierItem;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.NtpClock;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuDao;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuGroupDao;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRMenuItemDao;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionItem;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import de.greenrobot.dao.query.QueryBuilder;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnOptionChangedListener so every option adapter built in onResume can report
 * selection changes back through onOptionChanged.
 */
public final class MenuItemFragment extends BaseFragment2 implements MenuOptionAdapter.OnOptionChangedListener {
    /**
     * Bundle keys written by newInstance and read in onCreate. All four id keys must be present,
     * or onCreate leaves the records null and closes the activity.
     */
    private static final String ARGUMENT_RESTAURANT_ID = "restaurant_id";
    private static final String ARGUMENT_MENU_ID = "menu_id";
    private static final String ARGUMENT_MENU_GROUP_ID = "menu_group_id";
    private static final String ARGUMENT_MENU_ITEM_ID = "menu_item_id";
    private static final String ARGUMENT_MODIFY_ITEM = "com.alvero.fragments.MenuItemFragment.modifyItem";
    private static final String ARGUMENT_ORDERED_ITEM_INDEX = "com.alvero.fragments.MenuItemFragment.orderedItemIndex";
    private static final String ARGUMENT_SHOW_UNAVAILABLE_BANNER = "show_unavailable_banner";
    private static final String ARGUMENT_UNAVAILABLE_BANNER_MESSAGE = "unavailable_banner_message";

    /**
     * Assigned in onCreateView. It supplies both the submit call and the submit and update
     * response streams that this fragment subscribes to.
     */
    private OrderManager orderService;

    /**
     * Current subscriptions to the add and update response streams. The nested subscribers replace
     * them each time a stream completes or fails.
     */
    private Subscription addSubscription;
    private Subscription updateSubscription;

    private WTRRestaurant restaurant;
    private WTRMenu menu;
    private WTRMenuGroup menuGroup;
    WTRMenuItem menuItem;
    /**
     * Working item that the special-request watcher, the option adapters and the price display all
     * read or change. In modify mode it is the value returned by copy(), and it goes back into the
     * store only when Save runs.
     */
    WTROrderedItem orderedItem;
    /**
     * In modify mode the screen saves back to the entry at orderedItemIndex in the current user's
     * list instead of adding a new entry. An index of -1 means no entry was given.
     */
    private boolean modifyItem;
    private int orderedItemIndex;

    /**
     * Optional delivery-availability banner text passed in by the caller; onCreateView shows it
     * only when the flag is set.
     */
    private boolean showUnavailableBanner;
    private String unavailableBannerMessage;

    /**
     * Overlay shown while a network request is in flight and hidden by the response callbacks.
     */
    FrameLayout loader;
    Button addToCartButton;
    Button saveButton;

    private FrameLayout addItemLayout;
    private FrameLayout quantityLayout;
    private View quantitySeparator;
    private ImageView quantityUpButton;
    private ImageView quantityDownButton;

    private TextView nameText;
    private TextView descriptionText;
    TextView costTotalText;
    private EditText specialRequestEdit;
    private EditText quantityEdit;
    ImageView itemImage;
    ImageView noImageView;

    /**
     * Number of units to add. The buttons and the single-digit quantity field keep it between 1
     * and 9, and submitToOrder creates this many entries.
     */
    private int quantity = 1;

    LinearLayout optionsList;

    /**
     * Set when the user accepts the availability dialog, so the repeated click skips that dialog.
     * It is never reset, so later taps on this screen go straight past it.
     */
    boolean unavailableConfirmed = false;

    /**
     * optionsList receives the generated headers and lists, while optionsListView is the
     * surrounding container that is hidden when no option produced a list.
     */
    View optionsListView;

    private TextView deliveryAvailabilityText;

    /**
     * Packs every value into the arguments bundle, which the framework keeps when it re-creates
     * the fragment; onCreate reads the values back.
     */
    public static MenuItemFragment newInstance(long restaurantId, long menuId, long menuGroupId, long menuItemId, boolean modifyItem, int orderedItemIndex, boolean showUnavailableBanner, String unavailableBannerMessage) {
        MenuItemFragment f = new MenuItemFragment();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_RESTAURANT_ID, restaurantId);
        args.putLong(ARGUMENT_MENU_ID, menuId);
        args.putLong(ARGUMENT_MENU_GROUP_ID, menuGroupId);
        args.putLong(ARGUMENT_MENU_ITEM_ID, menuItemId);
        args.putBoolean(ARGUMENT_MODIFY_ITEM, modifyItem);
        args.putInt(ARGUMENT_ORDERED_ITEM_INDEX, orderedItemIndex);
        args.putBoolean(ARGUMENT_SHOW_UNAVAILABLE_BANNER, showUnavailableBanner);
        args.putString(ARGUMENT_UNAVAILABLE_BANNER_MESSAGE, unavailableBannerMessage);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get arguments to initialize correctly
        Bundle args = getArguments();
        // If any of the four ids is missing, the records stay null and the check below closes the
        // activity.
        if (args != null && args.containsKey(ARGUMENT_MENU_GROUP_ID) && args.containsKey(ARGUMENT_RESTAURANT_ID) && args.containsKey(ARGUMENT_MENU_ID) && args.containsKey(ARGUMENT_MENU_ITEM_ID)){
            long restaurantId = args.getLong(ARGUMENT_RESTAURANT_ID);
            long menuId = args.getLong(ARGUMENT_MENU_ID);
            long menuGroupId = args.getLong(ARGUMENT_MENU_GROUP_ID);
            long menuItemId = args.getLong(ARGUMENT_MENU_ITEM_ID);
            // Each lookup asks greenDAO for the single row with that id. unique() yields null when
            // no row matches, and the check below treats that as fatal.
            restaurant = QueryBuilder.internalCreate(((WTRApplication) WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().restaurantDao)
                    .where(WTRRestaurantDao.Properties.Id.eq(Long.valueOf(restaurantId))).build().unique();
            menu = QueryBuilder.internalCreate(((WTRApplication) WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().menuDao)
                    .where(WTRMenuDao.Properties.Id.eq(Long.valueOf(menuId))).build().unique();
            menuGroup = QueryBuilder.internalCreate(((WTRApplication) WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().menuGroupDao)
                    .where(WTRMenuGroupDao.Properties.Id.eq(Long.valueOf(menuGroupId))).build().unique();
            menuItem = QueryBuilder.internalCreate(((WTRApplication) WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().menuItemDao)
                    .where(WTRMenuItemDao.Properties.Id.eq(Long.valueOf(menuItemId))).build().unique();

            modifyItem = args.getBoolean(ARGUMENT_MODIFY_ITEM);

            orderedItemIndex = args.getInt(ARGUMENT_ORDERED_ITEM_INDEX);

            showUnavailableBanner = args.getBoolean(ARGUMENT_SHOW_UNAVAILABLE_BANNER);
            unavailableBannerMessage = args.getString(ARGUMENT_UNAVAILABLE_BANNER_MESSAGE);
        }

        // Without all four records the item cannot be priced or shown, so the host activity is
        // finished and setup stops here.
        if (restaurant == null || menu == null || menuGroup == null || menuItem == null){
            getActivity().finish();
            return;
        }

        // The action bar shows the restaurant's name when the host activity has one.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null){
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(restaurant.name);
        }

        // Modify mode uses a stored entry only when the current user's list is non-empty.
        // Otherwise control falls through and a fresh item is built as if adding.
        if (modifyItem && WTROrderedItemsStore.getInstance(getActivity()).getOrderedItems().get(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey()).size() > 0) {
            if (orderedItemIndex != -1) {
                // Works on the value returned by copy(), not on the stored entry. Edits reach the
                // store only through replaceOrderedItem when Save is pressed.
                orderedItem = WTROrderedItemsStore.getInstance(getActivity()).getOrderedItem(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey(), orderedItemIndex).copy();
            } else {
                // A modify request without an index cannot be resolved, so the screen closes.
                // orderedItem stays null here, and onResume checks for that before using it.
                getActivity().finish();
            }
        } else {
            // A null price, or the literal text "null", becomes "0.00", so the new item never
            // receives either.
            String price = menuItem.getPrice(restaurant);
            if (price == null || price.equals("0.00") || price.equals("null")) {
                price = "0.00";
            }
            // The last argument starts the item with empty special instructions; the watcher set
            // up in onCreateView fills them in.
            orderedItem = new WTROrderedItem(restaurant, menu, menuGroup, menuItem, price, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);
        orderService = OrderManager.getInstance(getActivity());

        loader = (FrameLayout) v.findViewById(R.id.item_info_loader);

        addToCartButton = (Button) v.findViewById(R.id.item_add_cart);

        quantityUpButton = (ImageView) v.findViewById(R.id.item_quantity_up);
        quantityDownButton = (ImageView) v.findViewById(R.id.item_quantity_down);

        nameText = (TextView) v.findViewById(R.id.item_name);
        descriptionText = (TextView) v.findViewById(R.id.item_description);
        costTotalText = (TextView) v.findViewById(R.id.item_cost_total);
        specialRequestEdit = (EditText) v.findViewById(R.id.item_special_request);
        quantityEdit = (EditText) v.findViewById(R.id.item_quantity);
        itemImage = (ImageView) v.findViewById(R.id.item_image);
        noImageView = (ImageView) v.findViewById(R.id.menu_item_no_image);

        optionsListView = v.findViewById(R.id.expandable_list_view);

        addItemLayout = (FrameLayout) v.findViewById(R.id.add_item_layout);
        quantityLayout = (FrameLayout) v.findViewById(R.id.quantity_layout);
        quantitySeparator = v.findViewById(R.id.quantity_separator);

        deliveryAvailabilityText = (TextView) v.findViewById(R.id.delivery_availability_textview);

        // The banner appears only when the caller asked for it, and it uses the message passed in
        // the arguments.
        if (showUnavailableBanner){
            deliveryAvailabilityText.setVisibility(View.VISIBLE);
            deliveryAvailabilityText.setText(unavailableBannerMessage);
        } else {
            deliveryAvailabilityText.setVisibility(View.GONE);
        }

        specialRequestEdit.addTextChangedListener(new TextWatcher() {

            // Stores the trimmed text on every edit, so leading and trailing spaces never reach
            // the order. A cleared field stores an empty string, which buildNewOrderItem then
            // sends as null.
            public void afterTextChanged(Editable s) {
                String instruction = "";
                if (s != null) {
                    instruction = s.toString().trim();
                }
                orderedItem.setSpecialInstructions(instruction);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // Set before the quantity watcher is attached below, so this initial value triggers
        // neither parsing nor a price update.
        quantityEdit.setText("1");
        quantityEdit.setSelection(quantityEdit.getText().length());
        quantityUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Caps the quantity at 9, matching the single-digit limit that the field's watcher
                // enforces.
                if (quantity < 9) {
                    quantity++;
                    quantityEdit.setText(Integer.toString(quantity));
                    updateTotalPrice();
                }
            }

        });

        quantityDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The floor is 1; an item can never be added with zero units.
                if (quantity > 1) {
                    quantity--;
                    quantityEdit.setText(Integer.toString(quantity));
                    updateTotalPrice();
                }
            }

        });

        quantityEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Keeps the field to one digit. When a second character appears, the first is
                // dropped and setText re-enters this watcher with the single character left. For
                // example, with "3" shown and the cursor at the end, typing 7 gives "37", which
                // becomes "7" and sets quantity to 7.
                if (s != null && s.length() > 1) {
                    quantityEdit.setText(s.subSequence(1, s.length()));
                    quantityEdit.setSelection(1);
                } else if (s.length() == 1) {
                    // A typed 0 counts as quantity 1. An emptied field matches neither branch and
                    // leaves quantity at its previous value.
                    quantity = Integer.parseInt(s.toString());
                    if (quantity == 0) {
                        quantity = 1;
                    }
                    quantityEdit.setSelection(1);
                }
                // Runs on every change, including the nested call from the trimming branch, so the
                // total follows the latest quantity.
                updateTotalPrice();

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // The add flow is a chain of checks that each return early: coming soon, no online
        // ordering, availability or lead time, then a change of restaurant. submitToOrder runs
        // only when all of them pass.
        addToCartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A restaurant whose order-methods text contains "Coming Soon" cannot take items.
                // The dialog's OK button closes the whole screen instead of returning to the item.
                if (restaurant.getOrderMethodsText().contains(("Coming Soon"))) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.modal_coming_soon_item_add, null);
                    dialogBuilder.setView(dialogView);
                    final AlertDialog comingSoonDialog = dialogBuilder.create();

                    TextView message = (TextView) dialogView.findViewById(R.id.coming_soon_message);
                    message.setText(restaurant.name + " isn't quite ready yet, but will be soon.");

                    final Button okButton = (Button) dialogView.findViewById(R.id.coming_soon_back_okay);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view_){
                            comingSoonDialog.dismiss();
                            okButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                            getActivity().finish();
                        }
                    });
                    comingSoonDialog.show();
                    if (comingSoonDialog.getWindow() != null) {
                        // Sets the dialog width to 85% of the screen, for example 918px on a
                        // 1080px-wide display. This runs after show() so the size applies to the
                        // window that is displayed.
                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
                        comingSoonDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    return;
                }

                // An order-methods mask equal to the unknown value means the restaurant takes no
                // online orders, so the click only shows a toast.
                if (restaurant.orderMethodsMask == WtrOrderMethod.ORDER_METHOD_UNKNOWN.getValue()){
                    Toast.makeText(getActivity(), "This restaurant does not yet support online ordering.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Availability is judged by the item against the restaurant, menu and group
                // together.
                boolean available = menuItem.isAvailable(restaurant, menu, menuGroup);

                // Items that are unavailable now, or that carry a lead time, need explicit
                // confirmation. The Yes button sets unavailableConfirmed and clicks again, so this
                // block is skipped the second time.
                if ((!available || menuItem.leadTime != -1) && !unavailableConfirmed) {
                    // The dialog needs an attached activity. If the fragment is detached, nothing
                    // is shown and the click returns.
                    if (isAdded()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.modal_item_unavailable, null);
                        dialogBuilder.setView(dialogView);
                        final AlertDialog unavailableDialog = dialogBuilder.create();
                        TextView textView = (TextView) dialogView.findViewById(R.id.item_unavailable_message);

                        String[] availableAtText = new String[2];


                        // calendar comes from the restaurant and is set to the NTP-corrected
                        // current time. It is later moved to the day the item next opens and
                        // formatted as that date.
                        Calendar calendar = restaurant.getCalendar();
                        calendar.setTime(NtpClock.getInstance().getCurrentTime());
                        int dow;
                        // Converts Calendar's Sunday-first DAY_OF_WEEK, where Sunday is 1, to a
                        // Monday-first 1-7 scale. Sunday becomes 7, Monday (2) becomes 1 and
                        // Friday (6) becomes 5.
                        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                            dow = 7;
                        } else {
                            dow = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        }

                        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

                        // One slot per weekday holds that day's opening time in seconds after
                        // midnight, or -1 when no hours are known for that day.
                        int[] availabilityArray = new int[7];
                        for (int i = 0; i < 7; i++) {
                            availabilityArray[i] = -1;
                        }

                        // Hours are layered from restaurant to menu, group and item. A later layer
                        // overwrites the same day's slot, so the most specific level that lists a
                        // day sets its start time, and days it does not list keep the earlier
                        // value.
                        if (restaurant.getHours().size() != 0) {
                            for (int i = 0; i < restaurant.getHours().size(); i++) {
                                availabilityArray[restaurant.getHours().get(i).dayOfWeek - 1] = restaurant.getHours().get(i).startTimeInSeconds;
                            }
                        }

                        if (menu.getHours().size() != 0) {
                            for (int i = 0; i < menu.getHours().size(); i++) {
                                availabilityArray[menu.getHours().get(i).dayOfWeek - 1] = menu.getHours().get(i).startTimeInSeconds;
                            }
                        }

                        if (menuGroup.getHours().size() != 0) {
                            for (int i = 0; i < menuGroup.getHours().size(); i++) {
                                availabilityArray[menuGroup.getHours().get(i).dayOfWeek - 1] = menuGroup.getHours().get(i).startTimeInSeconds;
                            }
                        }

                        if (menuItem.getHours().size() != 0) {
                            for (int i = 0; i < menuItem.getHours().size(); i++) {
                                availabilityArray[menuItem.getHours().get(i).dayOfWeek  - 1] = menuItem.getHours().get(i).startTimeInSeconds;
                            }
                        }

                        // Seconds since midnight on the device's default-zone calendar; for
                        // example, 14:30 gives 52200. The search below uses this to tell whether
                        // today's opening time has already passed.
                        Calendar localCal = Calendar.getInstance();
                        localCal.setTime(NtpClock.getInstance().getCurrentTime());

                        long currentInMilliseconds = localCal.getTimeInMillis();
                        localCal.set(Calendar.HOUR_OF_DAY, 0);
                        localCal.set(Calendar.MINUTE, 0);
                        localCal.set(Calendar.SECOND, 0);
                        localCal.set(Calendar.MILLISECOND, 0);
                        long midnightInMilliseconds = localCal.getTimeInMillis();

                        long currentInSeconds = (currentInMilliseconds - midnightInMilliseconds) / 1000;
                        // Dates in the message use the month/day/two-digit-year pattern in the
                        // device's default time zone.
                        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
                        df.setTimeZone(TimeZone.getDefault());


                        String checkedDates = "";
                        String dateString = "";
                        String timeString = "";
                        // Searches from today to Sunday for the first day with an opening time,
                        // and today counts only if its start is still ahead. On Friday (dow 5) at
                        // 10:00 with a Friday start of 39600, the result is 11:00 AM today. At
                        // 12:00, Friday is skipped and a Saturday start of 28800 gives 8:00 AM,
                        // dated one day later.
                        for (int i = dow ; i < 8; i++) {

                            if (availabilityArray[i-1] != -1) {
                                if (timeString.equals("")) {
                                    if (!(i == dow && currentInSeconds >= availabilityArray[i-1])) {
                                        timeString = formatTime(availabilityArray[i-1]);
                                        // Moves the date forward by the days between today and
                                        // slot i. A match on today keeps the current date.
                                        if (i != dow)
                                            calendar.set(Calendar.DAY_OF_YEAR, dayOfYear + i - dow);
                                        dateString = df.format(calendar.getTimeInMillis());
                                    }
                                }
                            }

                            checkedDates += df.format(calendar.getTimeInMillis()) + " , ";
                        }

                        // If nothing is left this week, the search wraps to next week, days 1
                        // through dow. Day i lies 7 - dow + i days ahead: on Friday, Monday is 3
                        // days ahead and i equal to dow is next Friday, 7 days ahead.
                        if (timeString.equals("")) {
                            for (int i = 1; i < dow + 1; i++) {

                                if (availabilityArray[i-1] != -1) {
                                    if (timeString.equals("")) {
                                        timeString = formatTime(availabilityArray[i-1]);
                                        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear + 7 - dow + i);
                                        dateString = df.format(calendar.getTimeInMillis());
                                    }
                                }
                                checkedDates += df.format(calendar.getTimeInMillis()) + " , ";
                            }
                        }

                        String wtrMenuActiveHours = "";
                        for (int i = 0; i < 7; i++) {
                            wtrMenuActiveHours += formatTime(availabilityArray[i]) + " , ";
                        }

                        // Index 0 holds the date and index 1 the time. Both stay empty when no
                        // level lists any hours, and the messages below are then formatted with
                        // empty strings.
                        availableAtText[0] = dateString;
                        availableAtText[1] = timeString;


                        // The thresholds treat leadTime as minutes (1440 per day, 10080 per week)
                        // and round to the nearest whole unit. For example, 90 gives 2 hours, 20
                        // gives 1 hour through the Math.max floor, 2160 gives 2 days and 20160
                        // gives 2 weeks.
                        if (menuItem.leadTime != -1) {
                            Long leadTime = menuItem.leadTime;
                            String units;
                            int displayedLeadTime;
                            if (leadTime < 1440) {
                                displayedLeadTime = Math.max(1, Math.round((float) (leadTime.intValue()/60.0)));
                                units = displayedLeadTime == 1 ? "hour" : "hours";
                            } else if (leadTime >= 1440 && leadTime < 2160) {
                                units = "day";
                                displayedLeadTime = Math.round((float) (leadTime.intValue()/1440.0));
                            } else if (leadTime >= 2160 && leadTime < 8640) {
                                units = "days";
                                displayedLeadTime = Math.round((float) (leadTime.intValue()/1440.0));
                            } else if (leadTime >= 8640 && leadTime < 14400) {
                                units = "week";
                                displayedLeadTime = Math.round((float) (leadTime.intValue()/10080.0));
                            } else {
                                units = "weeks";
                                displayedLeadTime = Math.round((float) (leadTime.intValue()/10080.0));
                            }
                            // There are three message forms. Unavailable with a lead time shows
                            // the lead time plus the next opening time and date; available with a
                            // lead time shows only the lead time; no lead time shows only the next
                            // opening.
                            if (!available) {
                                textView.setText(String.format(getActivity().getResources().getString(R.string.item_unavailable_message_lead_time_unavailable), String.format(Locale.US, "%d", displayedLeadTime), units, availableAtText[1], availableAtText[0]));
                            } else {
                                textView.setText(String.format(getActivity().getResources().getString(R.string.item_unavailable_message_lead_time), String.format(Locale.US, "%d", displayedLeadTime), units));
                            }
                        } else {
                            textView.setText(String.format(getActivity().getResources().getString(R.string.item_unavailable_message), availableAtText[1], availableAtText[0]));
                        }

                        final Button noButton = (Button) dialogView.findViewById(R.id.item_unavailable_no);
                        // Declining records the result in analytics as declined and closes the
                        // screen without adding anything.
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view_){
                                unavailableDialog.dismiss();
                                noButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                                AnalyticsSDKHelper.getInstance(getActivity()).logMenuItemUnavailableDialogDisplayed(menuItem, false, getActivity());
                                getActivity().finish();
                            }
                        });

                        final Button yesButton = (Button) dialogView.findViewById(R.id.item_unavailable_yes);
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view_){
                                unavailableDialog.dismiss();
                                yesButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                                // The store keeps the largest lead time among the items the user
                                // accepted, so accepting a shorter one never lowers the order's
                                // lead time.
                                if (menuItem.leadTime != -1l && WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() < menuItem.leadTime) {
                                    WTROrderedItemsStore.getInstance(getActivity()).setOrderLeadTime(menuItem.leadTime);
                                }
                                AnalyticsSDKHelper.getInstance(getActivity()).logMenuItemUnavailableDialogDisplayed(menuItem, true, getActivity());
                                unavailableConfirmed = true;
                                // Runs this click handler again with the flag set. The coming-soon
                                // and ordering checks repeat, then the restaurant-switch check and
                                // submission follow.
                                addToCartButton.callOnClick();
                            }
                        });
                        unavailableDialog.show();
                        if (unavailableDialog.getWindow() != null) {
                            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
                            unavailableDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                    // Returns in every case; the add continues only through the Yes button's
                    // repeated click.
                    return;
                }

                // Items from another restaurant cannot join the current order, so the user is
                // first asked to clear it.
                WTRRestaurant currentOrderRestaurant = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant();
                if (currentOrderRestaurant != null && currentOrderRestaurant.id != restaurant.id) {
                    // Both flags are read once, when the dialog is built, and captured for the Yes
                    // handler.
                    final boolean userHasSubmitted = WTROrderedItemsStore.getInstance(getActivity()).userHasSubmittedItems(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
                    final boolean checkActive = WTROrderedItemsStore.getInstance(getActivity()).isCheckActive();
                    if (isAdded()) {
                        try {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Change Restaurant")
                                    .setMessage("This item is from a different location than other items you've selected. Would you like to clear your order and add this item?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Nothing has reached the server yet, so clearing the
                                            // local unsubmitted items is enough. If the store
                                            // reports that clearing failed, the item is not added.
                                            if (!userHasSubmitted && !checkActive) {
                                                if (WTROrderedItemsStore.getInstance(getActivity()).clearUnsubmittedItems()) {
                                                    submitToOrder();
                                                } else {
                                                    Toast.makeText(getActivity(), "There was an issue clearing your order.", Toast.LENGTH_LONG).show();
                                                }

                                            } else {
                                                // Otherwise the server order must be cancelled
                                                // first. The just-cancelled flag is set before the
                                                // request goes out, and the local items, restaurant
                                                // and data are reset only after a 200 reply, after
                                                // which this item is submitted.
                                                NewCancellation cancellation = new NewCancellation();
                                                cancellation.setReason("Leader clicked cancel order");

                                                loader.setVisibility(View.VISIBLE);
                                                WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCancelled(true);
                                                // Runs the cancellation off the main thread and
                                                // delivers its callbacks on the main thread, so they
                                                // can change the loader and show toasts.
                                                Observable orderListObservable = OrdersService.getInstance(getContext()).cancelOrder(WTROrderedItemsStore.getInstance(getActivity()).getOrderId(), cancellation).
                                                        subscribeOn(Schedulers.newThread()).
                                                        observeOn(AndroidSchedulers.mainThread());

                                                orderListObservable.subscribe(new Subscriber() {
                                                    @Override
                                                    public void onCompleted() {
                                                        Log.e("Canceled Order", "on Complete");
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        Log.e("Canceled Order", "Failed to get order");
                                                        // A failed request hides the loader and shows the
                                                        // error, and the local reset and submission are
                                                        // skipped.
                                                        loader.setVisibility(View.GONE);
                                                        ErrorToaster.getInstance().showError(getActivity(), e);
                                                    }

                                                    @Override
                                                    public void onNext(Object o) {
                                                        Response<Void> response = (Response<Void>)o;
                                                        Log.e("Canceled Order", "in OnNext");
                                                        loader.setVisibility(View.GONE);

                                                        // Any code other than 200 only hides the loader; the
                                                        // order is neither reset nor replaced.
                                                        if (response.code() == 200) {
                                                            WTROrderedItemsStore.getInstance(getActivity()).setLocalItems(new ArrayList<>());
                                                            WTROrderedItemsStore.getInstance(getActivity()).setLocalRestaurant(null);
                                                            WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
                                                            submitToOrder();
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                    }).setNegativeButton("No", null).create().show();
                        } catch (IllegalStateException e) {
                            // If building or showing the dialog throws IllegalStateException, the
                            // exception is logged and the click does nothing more.
                            Log.d("ABSDIALOGFRAG", "Exception", e);
                        }

                    }
                } else {
                    submitToOrder();
                }
            }
        });

        saveButton = (Button) v.findViewById(R.id.item_info_layout_saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Save is refused while a required option has no selection.
                if (!orderedItem.orderedOptionItemsAreValid()) {
                    Toast.makeText(getActivity(), "One or more options for this item require selection(s). Please verify that you have made any necessary selections and try again.", Toast.LENGTH_LONG).show();
                    // log analytics
                    AnalyticsSDKHelper.getInstance(getActivity()).logRequiredSelectionsMissing(menuItem, getActivity());
                    return;
                }

                WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                // Once a server order exists, the edited item is sent as one new order item. The
                // response is passed into orderService.updateResponses, where UpdateItemSubscriber
                // closes the screen on a 200 reply; the loader stays up until that stream ends or
                // fails.
                if (store.getOrderCreated()) {
                    loader.setVisibility(View.VISIBLE);
                    NewOrderItem item = buildNewOrderItem();

                    orderService.ordersApi.addOrderItem(store.getOrderId(), store.getCurrentUserKey(), orderedItem.getMenuItemPosId(), item).
                            subscribeOn(Schedulers.newThread()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(orderService.updateResponses);
                } else {
                    // Without a server order, the edited copy replaces the stored entry at
                    // orderedItemIndex directly and the screen closes.
                    store.replaceOrderedItem(store.getCurrentUserKey(), orderedItem, orderedItemIndex);
                    AnalyticsSDKHelper.getInstance(getActivity()).logMenuItemModified(orderedItem, getActivity());
                    getActivity().finish();
                }
            }
        });

        TextView quantityText = (TextView) v.findViewById(R.id.item_quantity_label);

        // Both buttons start disabled and are enabled only after the options request completes in
        // onResume, so nothing can be added or saved before the option lists exist.
        addToCartButton.setEnabled(false);
        saveButton.setEnabled(false);

        optionsList = (LinearLayout) v.findViewById(R.id.expandable_list);

        // Modify mode hides the quantity controls, because Save replaces a single entry, and
        // starts with white text. Add mode starts with muted text, which onOptionChanged or the
        // options callback turns white once the selections are valid.
        if (modifyItem) {
            quantityDownButton.setVisibility(View.GONE);
            quantityUpButton.setVisibility(View.GONE);
            quantityEdit.setVisibility(View.GONE);
            quantityText.setVisibility(View.GONE);

            addToCartButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);

            addToCartButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            costTotalText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        } else {
            quantityDownButton.setVisibility(View.VISIBLE);
            quantityUpButton.setVisibility(View.VISIBLE);
            quantityText.setVisibility(View.VISIBLE);

            quantityEdit.setClickable(true);

            addToCartButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);

            addToCartButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
            costTotalText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));

        }

        WTROrderedItemsStore.getInstance(getActivity());
        // Each order method is one bit of orderMethodsMask, so ANDing with its value is non-zero
        // only when that method is offered. Bits for other methods do not keep these controls
        // visible.
        if (restaurant != null && (restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue()) == 0  && (restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) == 0) {
            // neither carryout nor delivery: hide the add-to-cart controls
            addItemLayout.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.GONE);
            quantitySeparator.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Multiplies orderedItem's per-unit total by quantity, which is given scale 2 first (3 becomes
     * 3.00), and formats the result with the device locale's currency format. For example, 4.50
     * times 3 shows $13.50 in a US locale.
     */
    private void updateTotalPrice() {
        BigDecimal multiple = new BigDecimal(quantity).setScale(2, BigDecimal.ROUND_HALF_UP);
        costTotalText.setText(NumberFormat.getCurrencyInstance().format(orderedItem.getTotalPrice().multiply(multiple)));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_menu_item;
    }

    @Override
    public void onOptionChanged() {
        updateTotalPrice();

        if (orderedItem.orderedOptionItemsAreValid()) {
            addToCartButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            costTotalText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            addToCartButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
            costTotalText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        }
    }

    /**
     * Maps the working item to the orders API model for a single unit, so callers repeat it once
     * per unit. A negative tax rate and a lead time of -1 are left unset, and empty special
     * instructions are sent as null.
     */
    public NewOrderItem buildNewOrderItem() {
        NewOrderItem item = new NewOrderItem();

        item.setMenuItemId(Long.toString(orderedItem.getMenuItemId()));
        item.setName(orderedItem.getMenuItemName());
        item.setPrice(orderedItem.getPrice().doubleValue());
        if (orderedItem.getTaxRate() >= 0.0) {
            item.setTaxRate(orderedItem.getTaxRate());
        }
        if (menuItem != null && menuItem.leadTime != -1l) {
            item.setLeadTime(menuItem.leadTime);
        }

        item.setRestaurantId(Long.toString(orderedItem.getRestaurantId()));
        if (orderedItem.getSpecialInstructions() != null && !orderedItem.getSpecialInstructions().equals("")) {
            item.setSpecialInstructions(orderedItem.getSpecialInstructions());
        } else {
            item.setSpecialInstructions(null);
        }

        // The modifier list is set only when at least one option is chosen; otherwise the field is
        // left as NewOrderItem's default.
        if (orderedItem.getOrderedOptionItems().size() > 0) {
            List<OrderItemModifierItem> modifiers = new ArrayList<>();
            for (WTROrderedOptionItem optionItem : orderedItem.getOrderedOptionItems()) {
                // Null entries in the option list are skipped rather than sent.
                if (optionItem == null) continue;
                OrderItemModifierItem modifierItem = new OrderItemModifierItem();
                modifierItem.setMenuModifierId(Long.toString(optionItem.getParentOptionId()));
                modifierItem.setMenuModifierItemId(Long.toString(optionItem.getOptionItemId()));
                modifierItem.setName(optionItem.getOptionItemName());
                modifierItem.setPrice(optionItem.getPrice().doubleValue());
                // Suboptions become submodifiers of their parent modifier. A modifier without
                // suboptions gets no submodifier list at all.
                if (optionItem.getOrderedSuboptionItems().size() > 0) {
                    List<OrderItemSubmodifierItem> submodifiers = new ArrayList<>();
                    for (WTROrderedOptionItem suboption : optionItem.getOrderedSuboptionItems()) {
                        if (suboption == null) continue;
                        OrderItemSubmodifierItem submodifier = new OrderItemSubmodifierItem();
                        submodifier.setMenuModifierId(Long.toString(suboption.getParentOptionId()));
                        submodifier.setMenuModifierItemId(Long.toString(suboption.getOptionItemId()));
                        submodifier.setName(suboption.getOptionItemName());
                        submodifier.setPrice(suboption.getPrice().doubleValue());
                        submodifiers.add(submodifier);
                    }
                    modifierItem.setModifierItems(submodifiers);
                }
                modifiers.add(modifierItem);
            }
            item.setModifierItems(modifiers);
        }

        return item;
    }

    /**
     * Last step of the add flow, reached directly or after the restaurant-switch dialog. Because
     * it can run after an asynchronous cancellation, it first checks that the fragment is still
     * attached.
     */
    void submitToOrder() {
        if (!isAdded()) {
            return;
        }
        // Required options are checked here, since the add button is enabled regardless of whether
        // the selections are valid.
        if (!orderedItem.orderedOptionItemsAreValid()) {
            Toast.makeText(getActivity(), "One or more options for this item require selection(s). Please verify that you have made any necessary selections and try again.", Toast.LENGTH_LONG).show();
            return;
        }

        // A user who is already in the submitted-members map cannot add more items to the shared
        // order.
        if (WTROrderedItemsStore.getInstance(getActivity()).getMembersSubmitted().containsKey(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
            Toast.makeText(getActivity(), "You have already submitted your order. Please wait for your leader to submit.", Toast.LENGTH_SHORT).show();
            return;
        }

        WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());

        // With a server order, quantity identical API items are built and passed together to
        // submitOrder; for example, quantity 3 gives a list of three. The reply arrives on
        // submitResponses and is handled by AddItemSubscriber.
        if (store.getOrderCreated()) {
            List<NewOrderItem> items = new ArrayList<>();
            for (int i = 0; i < quantity; i++) {
                NewOrderItem item = buildNewOrderItem();
                items.add(item);
            }
            loader.setVisibility(View.VISIBLE);

            orderService.submitOrder(store.getOrderId(), store.getCurrentUserKey(), items);
        } else {
            // Without a server order, everything stays local. The restaurant is recorded for the
            // cart before the first entry, and the original plus quantity - 1 copies give 3
            // entries for quantity 3.
            WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(restaurant);
            WTROrderedItemsStore.getInstance(getActivity()).addOrderedItem(orderedItem, WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
            for (int i = 1; i < quantity; i++) {
                // each additional quantity is added as its own copy
                WTROrderedItem copy = orderedItem.copy();
                WTROrderedItemsStore.getInstance(getActivity()).addOrderedItem(copy, WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
            }
            // Analytics is logged once with the quantity, not once for each copy.
            AnalyticsSDKHelper.getInstance(getActivity()).logMenuItemAddedToCart(orderedItem, quantity, getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so it re-renders the item and fetches its options again each time.
        // The guard covers the case where onCreate closed the screen without loading everything.
        super.onResume();

        if (!isAdded() || restaurant == null || menu == null || menuGroup == null || menuItem == null || orderedItem == null) {
            return;
        }

        nameText.setText(menuItem.name);
        descriptionText.setText(menuItem.description);
        // Shows the single-unit total as a plain two-decimal number. updateTotalPrice replaces it
        // with the currency-formatted, quantity-multiplied value on the next quantity or option
        // change.
        costTotalText.setText(String.format(Locale.US, "%.2f", orderedItem.getTotalPrice()));

        // Setting this text fires the special-request watcher, which writes the trimmed value back
        // into orderedItem.
        specialRequestEdit.setText(orderedItem.getSpecialInstructions());

        String imageUrl = menuItem.imageUrl;
        if (imageUrl != null && !imageUrl.equals("")) {
            // Loads the image scaled to a height of 640 pixels, with the width following the
            // aspect ratio, shrinking only larger images and bypassing the memory cache. The
            // callbacks switch between the image and the placeholder view.
            Picasso.with(getActivity())
                    .load(imageUrl)
                    .resize(0, 640)
                    .onlyScaleDown()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(itemImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            itemImage.setVisibility(View.VISIBLE);
                            noImageView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            itemImage.setVisibility(View.GONE);
                            noImageView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // With no URL, both the image and the placeholder are hidden.
            itemImage.setVisibility(View.GONE);
            noImageView.setVisibility(View.GONE);
        }

        // The option lists are built only after this fetch succeeds. On failure, an attached
        // fragment sets RESULT_CANCELED for the caller and closes the screen.
        WTRAPIv2Service.Holder.INSTANCE.fetchOptions(menuItem, new WTRAPIv2Service.CompletionHandler() {

            @Override
            public void apiRequestFailed(int errorCode, String message) {
                if (isAdded()) {
                    Log.e("MenuFragment", message);
                    getActivity().setResult(AppCompatActivity.RESULT_CANCELED);
                    getActivity().finish();
                }
            }

            @Override
            public void apiRequestCompleted(int statusCode, Map<Class<?>, Object> models) {
                final LinearLayout layout = optionsList;

                // Removes views from any earlier resume so the options are not listed twice.
                layout.removeAllViews();

                final LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                final LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                List<WTROption> options = menuItem.getValidOptions();
                // The loader is hidden once the fetch has answered, before the option views are
                // built.
                loader.setVisibility(View.GONE);
                if (isAdded()) {
                    for (WTROption option : options) {

                        WTRCustomTextViewAvenir header = new WTRCustomTextViewAvenir(getActivity());
                        header.setSingleLine(true);
                        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                        int padding_in_dp = 3;
                        // Converts 3dp to pixels with the screen density; for example, density 2.0
                        // gives 6px of padding on each side.
                        final float scale = getActivity().getResources().getDisplayMetrics().density;
                        int padding_in_px = (int) (padding_in_dp * scale);
                        header.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
                        header.setClickable(false);
                        // The header states the required count: minimumSelected 1 gives "(Requires
                        // 1 Selection)", 3 gives "(Requires 3 Selections)", and 0 shows the name
                        // alone.
                        if (option.minimumSelected == 1) {
                            header.setText(option.name + " (Requires 1 Selection)");
                        } else if (option.minimumSelected > 1) {
                            header.setText(option.name + " (Requires " + Integer.toString(option.minimumSelected) + " Selections)");
                        } else {
                            header.setText(option.name);
                        }

                        RecyclerView listView = null;
                        List<WTROptionItem> items = option.getOptionItems();

                        if (items.size() > 0) {
                            if (isAdded()) {
                                listView = new RecyclerView(getActivity());

                                // The inner lists never scroll and measure themselves to their
                                // full height, so every option row is laid out and the outer view
                                // does the scrolling.
                                listView.setLayoutManager(new LinearLayoutManager(getActivity()) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                });
                                listView.getLayoutManager().setAutoMeasureEnabled(true);
                                listView.setClickable(false);

                                // The adapter receives the shared orderedItem, so selections are
                                // written straight into the item that will be saved or submitted.
                                // It calls back here through listener.
                                MenuOptionAdapter adapter = new MenuOptionAdapter(null, items, orderedItem, false, option);
                                adapter.listener = MenuItemFragment.this;

                                listView.setAdapter(adapter);
                            }
                        }

                        // options without items get no header either
                        if (listView != null) {
                            layout.addView(header, headerParams);
                            layout.addView(listView, listParams);
                        }
                    }
                }

                // The buttons are enabled here whether or not the option loop ran.
                addToCartButton.setEnabled(true);
                saveButton.setEnabled(true);

                // An item with no required selections is valid at once, so its text turns white
                // now instead of waiting for an option change.
                if(orderedItem.orderedOptionItemsAreValid() && isAdded()) {
                    addToCartButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    costTotalText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
                // The whole options section is hidden when no option had items to list.
                if (optionsList.getChildCount() > 0) {
                    optionsListView.setVisibility(View.VISIBLE);
                } else {
                    optionsListView.setVisibility(View.GONE);
                }
            }


        });

    }

    /**
     * Turns seconds after midnight into a 12-hour clock string and drops any leftover seconds.
     * Negative input, such as the -1 of a day without hours, returns null, and values of a day or
     * more are wrapped first. For example, 0 gives 12:00 AM, 45000 gives 12:30 PM, 50400 gives
     * 2:00 PM, and 90000 wraps to 3600 for 1:00 AM.
     */
    private static String formatTime(int seconds) {
        if (seconds < 0) {
            return null;
        }

        while (seconds >= 86400) {
            seconds -= 86400;
        }

        int hour = seconds / 3600;
        seconds -= 3600 * hour;
        int minutes = seconds / 60;

        if (hour == 0) {
            return String.format(Locale.US, "%d:%02d AM", 12, minutes);
        } else if (hour == 12) {
            return String.format(Locale.US, "%d:%02d PM", hour, minutes);
        } else if (hour > 12) {
            return String.format(Locale.US, "%d:%02d PM", hour - 12, minutes);
        } else {
            return String.format(Locale.US, "%d:%02d AM", hour, minutes);
        }
    }

    @Override
    protected void subscribeForNetworkRequests() {
        Observable orderListObservable = orderService.submitResponses.
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread());
        addSubscription = orderListObservable.subscribe(new AddItemSubscriber());

        Observable updateOrderListObservable = orderService.updateResponses.
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread());
        updateSubscription = updateOrderListObservable.subscribe(new UpdateItemSubscriber());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        if (addSubscription != null) {
            addSubscription.unsubscribe();
        }
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
    }

    /**
     * Handles replies to submitOrder. A stream that has completed or failed delivers nothing more,
     * so the subscriber replaces itself with a fresh one on the stream from renewOrderResponses,
     * keeping later submissions observed.
     */
    final class AddItemSubscriber extends Subscriber {
        @Override
        public void onCompleted() {
            Log.e("Add Items", "in onCompleted");
            addSubscription.unsubscribe();
            Observable orderListObservable = orderService.renewOrderResponses().
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread());
            addSubscription = orderListObservable.subscribe(new AddItemSubscriber());
            loader.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            addSubscription.unsubscribe();
            Observable orderListObservable = orderService.renewOrderResponses().
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread());
            addSubscription = orderListObservable.subscribe(new AddItemSubscriber());
            loader.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), e);
        }

        @Override
        public void onNext(Object o) {
            Response<Void> response = (Response<Void>) o;
            Log.e("Add Items", "in OnNext");
            // Only a 200 reply counts as success. It refreshes the cart badge when the host has an
            // action provider, logs the addition with its quantity and closes the screen; other
            // codes are ignored here.
            if (response.code() == 200) {
                // The cast requires this fragment to be hosted by MenuItemActivity when an add
                // reply arrives.
                MenuItemActivity act = (MenuItemActivity) getActivity();
                if (act.checkActionProvider != null) {
                    act.checkActionProvider.updateBadge((WTRApplication) WTRApplication.getContext());
                }
                AnalyticsSDKHelper.getInstance(getActivity()).logMenuItemAddedToCart(orderedItem, quantity, getActivity());
                getActivity().finish();
            }
        }
    }

    /**
     * Uses the same re-attach pattern as AddItemSubscriber, for Save replies, subscribing again to
     * the stream from observeUpdateResponses.
     */
    final class UpdateItemSubscriber extends Subscriber {
        @Override
        public void onCompleted() {
            Log.e("Update Items", "in onCompleted");
            updateSubscription.unsubscribe();
            Observable orderListObservable = orderService.observeUpdateResponses().
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread());
            updateSubscription = orderListObservable.subscribe(new UpdateItemSubscriber());
            loader.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            updateSubscription.unsubscribe();
            Observable orderListObservable = orderService.observeUpdateResponses().
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread());
            updateSubscription = orderListObservable.subscribe(new UpdateItemSubscriber());
            loader.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), e);
        }

        @Override
        public void onNext(Object o) {
            Response<Void> response = (Response<Void>) o;
            Log.e("Update Items", "in OnNext");
            // A 200 reply logs the modification and closes the screen; any other code leaves the
            // screen open.
            if (response.code() == 200) {
                AnalyticsSDKHelper.getInstance(getActivity()).logMenuItemModified(orderedItem, getActivity());
                getActivity().finish();
            }
        }
    }
}
