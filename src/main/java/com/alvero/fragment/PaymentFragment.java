/*
 * Runs the checkout screen of an order. It shows subtotal, tax, delivery fee, promo discount and
 * an adjustable tip, lets the user pick or add a saved card, and sends the payment. onCreateView
 * reads amounts from the WTROrderedItemsStore singleton, wires the tip seek bar and the two text
 * watchers to applyGratuity and updateTotal, and validates again any promo code already held in
 * WTRPromoCode. Payment goes through OrderSubmissions, either as the whole order or as one
 * member's share. Inner Subscriber classes watch its three response streams, navigate on success
 * and resubscribe after each terminal event. For owned group checks, unsubmitted members are
 * removed one at a time before payment continues.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alvero.R;
import com.alvero.activity.AddCreditCardActivity;
import com.alvero.activity.EnterPromoCodeActivity;
import com.alvero.activity.MainActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.OrderSentActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.adapter.CreditCardAdapter2;
import com.alvero.auth.OrderSubmissions;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CurrencyTextWatcher;
import com.alvero.model.PercentTextWatcher;
import com.alvero.model.PromoCodeResult;
import com.alvero.model.RecentOrder;
import com.alvero.model.RecentOrders;
import com.alvero.model.SelectedRecentOrder;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WTRPromoCode;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.orderfirebasemodels.FirebaseMemberOrder;
import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.ordermodels.CreditCard;
import com.alvero.model.ordermodels.Discount;
import com.alvero.model.ordermodels.NewFinancials;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.usermodels.Card;
import com.alvero.service.CompletionHandler;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Checkout fragment that also receives callbacks from the tip amount and tip percent text
 * watchers. Money is held as BigDecimal with scale 2 and rounded half up. Every change to tip,
 * promo code or fee ends in updateTotal, which rebuilds the displayed total from the current
 * fields and the stores.
 */
public final class PaymentFragment extends BaseFragment2
        implements CurrencyTextWatcher.Callback, PercentTextWatcher.Callback {
    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }
    private RecyclerView cardList;
    /**
     * Whole-order payload taken from the store at submit time, or a new empty one. It is kept in a
     * field so showLargeTipDialog can send it after the user confirms.
     */
    private NewSubmission orderSubmission;
    OrderSubmissions orderService;
    private Subscription orderSubscription;
    /**
     * The leader part of orderSubmission, or a fresh object when it has none. It receives the
     * financials and is sent on its own for a member submission.
     */
    private NewMemberSubmission memberSubmission;
    private Subscription memberSubmitSubscription;
    private Subscription removeMemberSubscription;
    /**
     * Queue of member keys still to be removed from a group check. Index 0 is the member whose
     * removal request is in flight; MemberRemovalSubscriber drops that key and requests the next
     * one.
     */
    List<String> unsubmittedMembers;
    private CreditCardAdapter2 cardAdapter;
    /**
     * Card chosen in the list, or chosen automatically when the user has exactly one card or has
     * just added one. Null means a tap on the submit button shows the payment-method dialog
     * instead of submitting.
     */
    private Card selectedCard;
    /**
     * Read from WTROrderedItemsStore in onCreateView. updateTotal treats a null subtotal or tax as
     * an error state and disables the submit button.
     */
    private BigDecimal subtotal;
    private BigDecimal salesTax;
    /**
     * Set only for delivery orders the user pays for. Totals and submissions read the fee from the
     * store, not from this field.
     */
    private BigDecimal deliveryFee;
    /**
     * Tip in dollars at scale 2. It is either derived as gratuityRate times the store total or
     * taken directly from the amount field when the user types a value.
     */
    private BigDecimal gratuity;
    /**
     * Tip as a fraction with two decimals, e.g. 0.20 for 20 percent. The seek bar and the percent
     * field show it multiplied by 100.
     */
    private BigDecimal gratuityRate;
    /**
     * Last total computed by updateTotal. The order submission subscriber reports it to analytics
     * on success and on failure.
     */
    private BigDecimal total;
    /**
     * Watches the dollar tip field and calls currencyEditTextChanged. It is switched off while the
     * code itself writes that field.
     */
    private CurrencyTextWatcher gratuityAmountWatcher;
  /**
   * Watches the percent tip field and calls percentEditTextChanged. It is paused in the same way
   * while applyGratuity writes the percent text.
   */
  private PercentTextWatcher gratuityPercentWatcher;
    private TextView orderMethodLabel;
    private TextView subtotalView;
    private TextView salesTaxView;
    private View deliveryFeeContainer;
    private TextView deliveryFeeView;
    private EditText gratuityAmountEdit;
    private SeekBar gratuitySeekBar;
    private EditText gratuityPercentEdit;
    private TextView totalView;
    private TextView addCardView;
    private TextView addPromoCodeView;
    private Button submitButton;
    private WTRPromoCode promoCodeStore;
    private LinearLayout discountLayout;
    private TextView discountView;
    private LinearLayout creditCardLayout;
  /**
   * Spinner overlay shown while a request or a dialog decision is pending. The subscribers and the
   * cancelling dialog buttons hide it again.
   */
  View loadingView;
  /**
   * Number of saved cards at the moment the add-card screen was opened, or -1 when no add is
   * pending. onResume compares it with the current count to select a newly added card.
   */
  private int cardCountBeforeAdd = -1;

    /**
     * Caches the promo code singleton before any view exists, so the view setup, the promo
     * callbacks and the submit path can all use the field.
     */
    @Override
  public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        promoCodeStore = WTRPromoCode.getInstance();
    }

    /**
     * Finds the views, then fills them from WTROrderedItemsStore. Order matters: the delivery fee
     * is fixed first so every later total includes it. The login check and the restaurant check
     * can leave early. Only after both checks are the tip controls, card list and promo validation
     * set up.
     */
    @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(getLayoutResId(), container, false);

        // Holds the submit, member-submit and status request streams that
        // subscribeForNetworkRequests subscribes to. That method dereferences this field, so it
        // has to be created here.
        orderService = new OrderSubmissions(getActivity());
        unsubmittedMembers = new ArrayList<>();
        orderMethodLabel = (TextView) rootView.findViewById(R.id.fragment_payment_orderMethodLabel);
        subtotalView = (TextView) rootView.findViewById(R.id.fragment_payment_subtotalTextView);
        salesTaxView = (TextView) rootView.findViewById(R.id.fragment_payment_salesTaxTextView);
        deliveryFeeContainer = rootView.findViewById(R.id.fragment_payment_deliveryFeeContainerView);
        deliveryFeeView = (TextView) rootView.findViewById(R.id.fragment_payment_deliveryFeeTextView);
        discountLayout = (LinearLayout) rootView.findViewById(R.id.fragment_payment_discount_layout);
        discountView = (TextView) rootView.findViewById(R.id.fragment_payment_discountTextView);
        gratuityAmountEdit = (EditText) rootView.findViewById(R.id.fragment_payment_gratuityAmountEditText);
        gratuitySeekBar = (SeekBar) rootView.findViewById(R.id.fragment_payment_gratuitySeekBar);
        gratuityPercentEdit = (EditText) rootView.findViewById(R.id.fragment_payment_gratuityPercentEditText);
        totalView = (TextView) rootView.findViewById(R.id.fragment_payment_totalTextView);
        addCardView = (TextView) rootView.findViewById(R.id.fragment_payment_add_card);
        addPromoCodeView = (TextView) rootView.findViewById(R.id.fragment_payment_add_promo_code);
        submitButton = (Button) rootView.findViewById(R.id.fragment_payment_submitButton);
        loadingView = rootView.findViewById(R.id.fragment_payment_loadingView);
        creditCardLayout = (LinearLayout) rootView.findViewById(R.id.fragment_payment_credit_card_layout);

      WtrOrderMethod orderMethod = WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod();
      boolean ownsCheck = WTROrderedItemsStore.getInstance(getActivity()).ownsCheck();
      // A fee applies only to delivery orders where the user owns the check. In every other case
      // the store fee is forced to 0.00, because updateTotal and the submit path always add the
      // store fee. A member on a shared delivery check therefore sees no fee line and pays none.
      if (orderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY && ownsCheck) {
            deliveryFee = WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee();
            deliveryFeeContainer.setVisibility(View.VISIBLE);
            deliveryFeeView.setText(String.format(Locale.US, "$%.2f", deliveryFee));

        } else {
            WTROrderedItemsStore.getInstance(getActivity()).setDeliveryFee(
                    new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP));
            deliveryFeeContainer.setVisibility(View.GONE);
            deliveryFeeView.setText("0.00");
        }

      // Maps the order method to a header label. An unknown or null method hides both the label
      // and its separator.
      if (orderMethod == WtrOrderMethod.ORDER_METHOD_DINE_IN) {
            orderMethodLabel.setText("Dine In Order");

        } else if (orderMethod == WtrOrderMethod.ORDER_METHOD_CARRYOUT) {
            orderMethodLabel.setText("Carryout Order");

        } else if (orderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY) {
            orderMethodLabel.setText("Delivery Order");

        } else if (orderMethod == WtrOrderMethod.ORDER_METHOD_BAR) {
            orderMethodLabel.setText("Bar Order");

        } else {
            orderMethodLabel.setVisibility(View.GONE);
            rootView.findViewById(R.id.order_method_label_separator).setVisibility(View.GONE);
        }

      // The rest of setup needs the user's cards, so with no logged-in user it is skipped. The
      // user is sent to RestaurantListActivity with CLEAR_TOP, which removes the activities above
      // it if it is already in the stack, and the bare view is returned.
      if (SessionManager.getInstance().currentUser == null) {
          Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          Toast.makeText(getActivity(), "For some reason we couldn't refresh your login. Please login and try again.",
                  Toast.LENGTH_LONG).show();
          startActivity(intent);

      } else {
          // The submit button label also serves as its mode. With no saved cards it reads ADD A
          // CARD, and the click handler then opens the add-card screen instead of paying. onResume
          // sets the same pair again whenever the fragment resumes.
          if (SessionManager.getInstance().currentUser.getCards().size() > 0) {
              creditCardLayout.setVisibility(View.VISIBLE);
              submitButton.setText("PLACE MY ORDER");
          } else {
              creditCardLayout.setVisibility(View.GONE);
              submitButton.setText("ADD A CARD");
          }
          // If the store has lost the ordered restaurant, getSavedRestaurant is called and the
          // check is repeated to see whether that call restored it. If it is still null, a
          // non-fatal is logged and OrderReviewActivity is opened over RestaurantListActivity.
          // startActivities builds that two-entry back stack, so Back from the review screen lands
          // on the restaurant list.
          if (WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() == null) {
              WTROrderedItemsStore.getInstance(getActivity()).getSavedRestaurant();
              if (WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() == null) {
                  if (isAdded()) {
                      Toast.makeText(getActivity(),
                              "The app accidentally forgot the restaurant you were ordering from. Please try again.",
                              Toast.LENGTH_LONG).show();
                      String description = "Message: The app accidentally forgot the restaurant you were ordering from. Please try again.  " +
                              "userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                      Crashlytics.logException(
                              new HttpResponseException(description));
                      Intent orderReviewIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                      orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      Intent restaurantIntent = new Intent(getActivity(), OrderReviewActivity.class);
                      getActivity().startActivities(new Intent[] {orderReviewIntent, restaurantIntent});
                      return rootView;
                  }
              } else {
                  Log.e("Payment", "Fetched Restaurant");
                  String description = "Message: The app fetched the restaurant successfully  " +
                          "userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                  Crashlytics.logException(
                          new HttpResponseException(description));
              }
          }
          subtotal = WTROrderedItemsStore.getInstance(getActivity()).getSubtotal();
          salesTax = WTROrderedItemsStore.getInstance(getActivity()).getSalesTax();
          // The default tip is 20 percent. new BigDecimal(0.2) holds the binary value
          // 0.2000000000000000111..., and setScale(2, HALF_UP) turns it into exactly 0.20.
          // Example: a store total of 42.50 gives 0.20 × 42.50 = 8.5000, which rounds to 8.50.
          gratuityRate = new BigDecimal(0.2).setScale(2, BigDecimal.ROUND_HALF_UP);
          // getTotal on the store can throw. The tip then cannot be computed, so the user is sent
          // back to order review and the method returns before any control is wired.
          try {
              gratuity = gratuityRate.multiply(
                      WTROrderedItemsStore.getInstance(getActivity()).getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP);
          } catch (Exception e) {
              Crashlytics.logException(e);
              if (isAdded()) {
                  Toast.makeText(getActivity(),
                          "The app had trouble figuring out your total. Sorry for the inconvenience",
                          Toast.LENGTH_LONG).show();
                  String description = "Message: The app had trouble figuring out your total. Sorry for the inconvenience  " +
                          "userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                  Crashlytics.logException(
                          new HttpResponseException(description));
                  Intent orderReviewIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                  orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  Intent restaurantIntent = new Intent(getActivity(), OrderReviewActivity.class);
                  getActivity().startActivities(new Intent[] {orderReviewIntent, restaurantIntent});
                  return rootView;
              }
          }

          subtotalView.setText(String.format(Locale.US, "$%.2f", subtotal));
          salesTaxView.setText(String.format(Locale.US, "$%.2f", salesTax));
          // The first percent text and amount are written before the watchers are attached. That
          // way these writes do not reach currencyEditTextChanged or percentEditTextChanged.
          gratuityPercentEdit.setText("20");
          gratuityAmountEdit.setText(String.format(Locale.US, "$%.2f", gratuity));

          //attach text changed watchers to edit text views
          gratuityAmountWatcher = new CurrencyTextWatcher(gratuityAmountEdit, this);
          gratuityAmountEdit.addTextChangedListener(gratuityAmountWatcher);
          gratuityPercentWatcher = new PercentTextWatcher(gratuityPercentEdit, this);
          gratuityPercentEdit.addTextChangedListener(gratuityPercentWatcher);
          // Only user drags log analytics and recompute both rate and amount. setProgress calls
          // from the text watchers arrive with fromUser false and only refresh the total, because
          // those callers already set the tip themselves.
          gratuitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
              @Override
              public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                  if (fromUser) {
                      logTipChange(progress);
                      applyGratuity(progress, true, true);
                  }

                  updateTotal();
              }

              @Override
              public void onStartTrackingTouch(SeekBar seekBar) {}

              @Override
              public void onStopTrackingTouch(SeekBar seekBar) {}
          });

          // Starts the bar at 20 to match the 20 percent text. If this changes the progress, the
          // listener runs with fromUser false and only recomputes the total.
          gratuitySeekBar.setProgress(20);
          // With no successful promo code held, a tap opens EnterPromoCodeActivity and waits for
          // request code 1001 in onActivityResult. With a code applied, the tap offers to remove
          // it instead.
          addPromoCodeView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (!WTRPromoCode.getInstance().getPromoCodeResult().getSuccess()) {
                      Intent intent = new Intent(getActivity(), EnterPromoCodeActivity.class);
                      startActivityForResult(intent, 1001);
                  } else {
                      AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(getActivity());
                      confirmationDialog.setTitle("Remove Promo Code?");
                      confirmationDialog.setMessage("Do you want to remove this promo code from your order?");
                      confirmationDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              // Removal clears the result and the code, resets the label and hides
                              // the discount row. With changePercent false, applyGratuity ignores
                              // the 20 and recomputes the amount from the current gratuityRate.
                              // The following updateTotal then no longer subtracts a discount.
                              WTRPromoCode.getInstance().setPromoCodeResult(new PromoCodeResult());
                              WTRPromoCode.getInstance().setPromoCode("");
                              addPromoCodeView.setText("Add A Promo Code");
                              promoCodeStore.setPromoCodeResult(new PromoCodeResult());
                              promoCodeStore.setPromoCode("");
                              discountLayout.setVisibility(View.GONE);
                              applyGratuity(20, true, false);
                              updateTotal();
                          }
                      });
                      confirmationDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {

                          }
                      });
                      confirmationDialog.show();
                  }
              }
          });
          submitButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // In add-card mode, the current card count is recorded so onResume can detect
                  // the new card after AddCreditCardActivity returns. The parent_fragment extra
                  // carries ProfileFragment's class string.
                  if (submitButton.getText().equals("ADD A CARD")) {
                      cardCountBeforeAdd = SessionManager.getInstance().currentUser.getCards().size();
                      Bundle bundle = new Bundle();
                      bundle.putString("parent_fragment", ProfileFragment.class.toString());

                      Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                      intent.putExtras(bundle);
                      startActivity(intent);
                  } else {
                      if (selectedCard != null) {
                          loadingView.setVisibility(View.VISIBLE);

                          WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                          // The owner of a group check, separated or combined, pays only after
                          // every other member has submitted. Members of the Firebase order with
                          // no submission, apart from the current user, are queued in
                          // unsubmittedMembers. The list is cleared first so that a repeated tap
                          // does not queue the same keys twice.
                          if ((store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED ||
                                  store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED) && store.ownsCheck()) {
                              boolean didAddUnsubmittedMember = false;
                              unsubmittedMembers.clear();
                              FirebaseOrder firebaseOrder = WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder();
                              if (firebaseOrder != null) {
                                  Map<String, FirebaseMemberOrder> members = firebaseOrder.getMembers();

                                  for (Map.Entry<String, FirebaseMemberOrder> member : members.entrySet()) {
                                      if (member.getValue().getSubmission() == null
                                              && !member.getKey().equals(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
                                          unsubmittedMembers.add(member.getKey());
                                          didAddUnsubmittedMember = true;
                                      }
                                  }
                              }
                              // When members are queued, a non-cancelable dialog asks whether to
                              // remove them, and the method returns without paying. Remove Members
                              // starts with the first key; MemberRemovalSubscriber works through
                              // the rest and then runs this payment logic again. No only hides the
                              // spinner. Example: three queued members give "3 members have not
                              // submitted…".
                              if (didAddUnsubmittedMember) {
                                  if (unsubmittedMembers.size() > 0) {
                                      String missingMemberMessage = "";
                                      if (unsubmittedMembers.size() == 1) {
                                          missingMemberMessage = missingMemberMessage + "1 member has not submitted their order. Would you like to remove the member?";
                                      } else {
                                          missingMemberMessage = missingMemberMessage + Integer.toString(unsubmittedMembers.size()) + " members have not submitted their order. Would you like to remove them?";
                                      }
                                      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                      builder.setTitle("Unsubmitted members");
                                      builder.setMessage(missingMemberMessage)
                                              .setCancelable(false)
                                              .setPositiveButton("Remove Members", new DialogInterface.OnClickListener() {
                                                  public void onClick(DialogInterface dial, int id) {
                                                      WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                                                      orderService.updateStatus(store.getGroupOrderCode(), unsubmittedMembers.get(0));
                                                  }
                                              })
                                              .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                  public void onClick(DialogInterface dial, int id) {
                                                      loadingView.setVisibility(View.GONE);
                                                  }
                                              });
                                      AlertDialog alert = builder.create();
                                      alert.show();

                                  }

                                  return;
                              }
                          }

                          // Same formula as updateTotal, recomputed here from the fields and the
                          // stores rather than read from total. Example: subtotal 30.00 + tax 2.40
                          // + tip 6.00 + delivery 3.00 − discount 3.00 = 38.40, and
                          // movePointRight(2) gives 3840 cents.
                          BigDecimal totalToSubmit = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP);
                          totalToSubmit = totalToSubmit.add(subtotal);
                          totalToSubmit = totalToSubmit.add(salesTax);
                          totalToSubmit = totalToSubmit.add(gratuity);
                          totalToSubmit = totalToSubmit.add(WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee());
                          totalToSubmit = totalToSubmit.subtract(promoCodeStore.getPromoCodeResult().getDiscount());

                          long submissionTotal = totalToSubmit.movePointRight(2).longValue(); //total to submit
                          long tipValue = gratuity.movePointRight(2).longValue();

                          WTROrderedItemsStore ordersStore = WTROrderedItemsStore.getInstance(getActivity());
                          WTRRestaurant restaurant = ordersStore.getOrderedRestaurant();

                          // Starts from the submission the store already holds. An empty one is
                          // created only when the store has none, and the same applies to its
                          // leader submission.
                          orderSubmission = ordersStore.getNewSubmission();
                          if (orderSubmission == null) {
                              orderSubmission = new NewSubmission();
                          }

                          memberSubmission = orderSubmission.getLeaderSubmission();
                          if (memberSubmission == null) {
                              memberSubmission = new NewMemberSubmission();
                          }

                          // A contact number is required and only its digits are kept, so "(555)
                          // 123-4567" becomes "5551234567". Without a number, the user is asked to
                          // choose one and the activity is finished.
                          if (ordersStore.getCustomerTelephoneNumber() != null) {
                              memberSubmission.setContactNumber(ordersStore.getCustomerTelephoneNumber().replaceAll("[^0-9]", ""));

                              // The card is sent only as its payment token, last four digits and
                              // type.
                              NewFinancials financials = new NewFinancials();
                              CreditCard creditCard = new CreditCard();
                              creditCard.setPaymentToken(selectedCard.getToken());
                              creditCard.setLastFour(selectedCard.getLast4());
                              creditCard.setType(selectedCard.getCardType());
                              financials.setCreditCard(creditCard);

                              // Chooses between paying a member's share and paying the whole
                              // order. A member share is sent only for a GROUP_SEPARATED check the
                              // user does not own. INDIVIDUAL, GROUP_COMBINED and owned
                              // GROUP_SEPARATED checks take the else branch, which adds the
                              // delivery fee and calls submit for the whole order.
                              if (ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL &&
                                      ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED &&
                                      (ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED || !ordersStore.ownsCheck())) {
                                  // Member financials carry no delivery fee field. totalToSubmit
                                  // still adds the store fee, but that fee is 0.00 for any check
                                  // the user does not own, as set in onCreateView.
                                  if (ordersStore.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
                                      financials.setSubtotal(subtotal.doubleValue());
                                      financials.setGratuity(gratuity.doubleValue());
                                      financials.setTax(salesTax.doubleValue());
                                      financials.setTotal(totalToSubmit.doubleValue());
                                      if (promoCodeStore.getPromoCodeResult().getSuccess()) {
                                          Discount discount = new Discount();
                                          discount.setAmount(promoCodeStore.getPromoCodeResult().getDiscount().doubleValue());
                                          discount.setPromoCode(promoCodeStore.getPromoCode());
                                          discount.setType("delivery_fee");
                                          financials.setDiscount(discount);
                                      }

                                      // The submitted total and the tip are saved in the store
                                      // before sending, on both the direct path and the large-tip
                                      // dialog path.
                                      WTROrderedItemsStore.getInstance(getActivity()).setSubmittedTotal(totalToSubmit);
                                      WTROrderedItemsStore.getInstance(getActivity()).setGratuity(gratuity);
                                      // Tips of 50 dollars or more must be confirmed in
                                      // showLargeTipDialog, which sends the same financials if the
                                      // user agrees. Smaller tips are sent at once. The boolean
                                      // argument selects submitMember (false) or submit (true).
                                      if (gratuity.doubleValue() >= 50) {
                                          showLargeTipDialog(false, gratuity.toString(), ordersStore, financials);

                                      } else {
                                          memberSubmission.setFinancials(financials);
                                          orderService.submitMember(ordersStore.getOrderId(), ordersStore.getCurrentUserKey(), memberSubmission);
                                      }
                                  }

                              } else {
                                  financials.setSubtotal(subtotal.doubleValue());
                                  financials.setGratuity(gratuity.doubleValue());
                                  financials.setTax(salesTax.doubleValue());
                                  financials.setDeliveryFee(ordersStore.getDeliveryFee().doubleValue());
                                  financials.setTotal(totalToSubmit.doubleValue());
                                  if (promoCodeStore.getPromoCodeResult().getSuccess()) {
                                      Discount discount = new Discount();
                                      discount.setAmount(promoCodeStore.getPromoCodeResult().getDiscount().doubleValue());
                                      discount.setPromoCode(promoCodeStore.getPromoCode());
                                      discount.setType("delivery_fee");
                                      financials.setDiscount(discount);
                                  }

                                  WTROrderedItemsStore.getInstance(getActivity()).setSubmittedTotal(totalToSubmit);
                                  WTROrderedItemsStore.getInstance(getActivity()).setGratuity(gratuity);
                                  if (gratuity.doubleValue() >= 50) {
                                      showLargeTipDialog(true, gratuity.toString(), ordersStore, financials);

                                  } else {
                                      memberSubmission.setFinancials(financials);
                                      orderService.submit(ordersStore.getOrderId(), orderSubmission);
                                  }
                              }
                          } else {
                              Toast.makeText(getActivity(),
                                      "Error getting selected phone number. Please re-select a phone number",
                                      Toast.LENGTH_LONG).show();
                              getActivity().finish();
                          }



                      } else {
                          // With no card selected, nothing is submitted. A dialog sized to 85
                          // percent of the screen width asks for a payment method; on a
                          // 1080-pixel-wide screen that is 918 pixels. The spinner is not shown on
                          // this path.
                          if (isAdded()) {
                              //show select payment method dialog
                              android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                              LayoutInflater li = getActivity().getLayoutInflater();
                              final View paymentModalLayout = li.inflate(R.layout.modal_select_payment_method, null);
                              builder.setView(paymentModalLayout);
                              final android.support.v7.app.AlertDialog paymentModal = builder.create();
                              paymentModal.show();
                              if (paymentModal.getWindow() != null) {
                                  int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
                                  int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                  paymentModal.getWindow().setLayout(width, height);
                              }

                              //set up payment modal
                              Button okButton = (Button) paymentModalLayout.findViewById(R.id.payment_okay);
                              okButton.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                      paymentModal.dismiss();
                                  }
                              });
                          }
                      }
                  }
              }
          });
          // Opens the add-card screen directly, recording the card count first just as the submit
          // button does in its add-card mode.
          addCardView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  //navigate to add credit card activity
                  cardCountBeforeAdd = SessionManager.getInstance().currentUser.getCards().size();
                  Bundle bundle = new Bundle();
                  bundle.putString("parent_fragment", ProfileFragment.class.toString());

                  Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                  intent.putExtras(bundle);
                  startActivity(intent);
              }
          });
          cardList = (RecyclerView) rootView.findViewById(R.id.fragment_payment_select_card);
          // Vertical scrolling is turned off and auto-measure turned on, so the list takes the
          // height of all its rows and does not scroll on its own.
          cardList.setLayoutManager(new LinearLayoutManager(getActivity()) {
              @Override
            public boolean canScrollVertically() {
                  return false;
              }
          });
          cardList.getLayoutManager().setAutoMeasureEnabled(true);

          cardAdapter = new CreditCardAdapter2(SessionManager.getInstance().currentUser.getCards());
          // A tap only records the card in selectedCard and gives haptic feedback. The submit path
          // reads the card's token, last four digits and type from it.
          cardAdapter.listener = new CreditCardAdapter2.OnCardSelectedListener() {
              @Override
              public void onCardClick(Card cc, int position) {
                  rootView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                  selectedCard = cc;
              }
          };

          // With exactly one card, that card is selected up front and marked clicked, so the user
          // can pay without tapping it.
          if (SessionManager.getInstance().currentUser.getCards().size() == 1) {
              selectedCard = (Card) SessionManager.getInstance().currentUser.getCards().get(0);
              selectedCard.setClicked(true);
          }

          cardList.setAdapter(cardAdapter);
          // A promo code applied earlier is validated again against the current subtotal, delivery
          // fee, order method and check ownership. The spinner stays up until a callback arrives.
          // The code is upper-cased and URL-encoded as UTF-8; if encoding throws, the upper-cased
          // code is sent unencoded.
          if (promoCodeStore.getPromoCodeResult().getSuccess()) {
              loadingView.setVisibility(View.VISIBLE);
              String encodedPromoCode = promoCodeStore.getPromoCode().toUpperCase();
              try {
                  encodedPromoCode = URLEncoder.encode(promoCodeStore.getPromoCode().toUpperCase(), "utf-8");
              } catch (Exception e) {
                  Log.e("Encode Error", "Error Encoding Promo Code");
              }
              WTRAPIv2Service.instance.validatePromoCode(
                  WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().id,
                  subtotal.toPlainString(),
                  WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee().toPlainString(),
                  encodedPromoCode,
                  Long.valueOf(SessionManager.getInstance().currentUser.getId()),
                      WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod().getValue(),
                      WTROrderedItemsStore.getInstance(getActivity()).ownsCheck(),
                  new CompletionHandler() {
                      @Override
                  public void apiRequestCompleted(int requestCode, Map<Class<?>, Object> response) {
                          loadingView.setVisibility(View.GONE);
                          JSONObject result = (JSONObject) response.get(JSONObject.class);
                          boolean success;
                          double discount;
                          try {
                              success = result.getBoolean("success");
                              discount = result.getDouble("discount");
                              promoCodeStore.getPromoCodeResult().setDiscount(new BigDecimal(discount).setScale(2, BigDecimal.ROUND_HALF_UP));
                              promoCodeStore.getPromoCodeResult().setSuccess(success);
                              if (success) {
                                  if (promoCodeStore.getPromoCodeResult().getDiscount().doubleValue() > 0) {
                                      discountView.setText(String.format(Locale.US, "- $%.2f", promoCodeStore.getPromoCodeResult().getDiscount()));
                                      discountLayout.setVisibility(View.VISIBLE);
                                  } else {
                                      discountLayout.setVisibility(View.GONE);
                                  }
                                  String promoCodeSignifier = "Promo Code: " + promoCodeStore.getPromoCode();
                                  addPromoCodeView.setText(promoCodeSignifier);
                                  applyGratuity(20, true, false);
                                  updateTotal();
                              } else {
                                  // A rejected code is cleared from the store and the label is
                                  // reset, so neither the total nor the submission includes a
                                  // discount.
                                  promoCodeStore.setPromoCodeResult(new PromoCodeResult());
                                  promoCodeStore.setPromoCode("");
                                  if (promoCodeStore.getPromoCodeResult().getDiscount().doubleValue() > 0) {
                                      discountView.setText(String.format(Locale.US, "- $%.2f", promoCodeStore.getPromoCodeResult().getDiscount()));
                                      discountLayout.setVisibility(View.VISIBLE);
                                  } else {
                                      discountLayout.setVisibility(View.GONE);
                                  }
                                  addPromoCodeView.setText("Add A Promo Code");
                                  applyGratuity(20, true, false);
                                  updateTotal();
                              }
                          } catch (Exception e) {
                              Log.e("Error", "Error getting response");
                          }
                      }

                      @Override
                      public void apiRequestFailed(int requestCode, String message) {
                          loadingView.setVisibility(View.GONE);
                          promoCodeStore.setPromoCodeResult(new PromoCodeResult());
                          promoCodeStore.setPromoCode("");
                          discountLayout.setVisibility(View.GONE);
                          applyGratuity(50, true, false);
                          updateTotal();
                          AlertDialog.Builder fail_dialog = new AlertDialog.Builder(getActivity());
                          fail_dialog.setTitle("Info");
                          fail_dialog.setMessage("Remember that promo code you entered earlier? We’re sorry, but it isn’t valid with the changes you've made." +
                                  " Please try a new code or modify your order.");
                          fail_dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {

                              }
                          });
                          fail_dialog.show();
                      }
                  });
          }
      }

        return rootView;
    }

    /**
     * Handles the result of EnterPromoCodeActivity, request code 1001. Success, code and discount
     * come from the success, promoCode and discount extras. A missing discount extra counts as 0,
     * which keeps the discount row hidden. Only the total is refreshed; the tip amount is not
     * recomputed here.
     */
    @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                promoCodeStore.getPromoCodeResult().setSuccess(data.getBooleanExtra("success", false));
                String promoCodeSignifier = "Promo Code: " + data.getStringExtra("promoCode");
                promoCodeStore.setPromoCode(data.getStringExtra("promoCode"));
                addPromoCodeView.setText(promoCodeSignifier);
                promoCodeStore.getPromoCodeResult().setDiscount(new BigDecimal(data.getDoubleExtra("discount", 0)).setScale(2, BigDecimal.ROUND_HALF_UP));
                if (promoCodeStore.getPromoCodeResult().getDiscount().doubleValue() > 0) {
                    discountView.setText(String.format(Locale.US, "- $%.2f", promoCodeStore.getPromoCodeResult().getDiscount()));
                    discountLayout.setVisibility(View.VISIBLE);
                } else {
                    discountLayout.setVisibility(View.GONE);
                }
                updateTotal();
            }
        }
    }

    /**
     * Sets the action bar title when the fragment is shown. The cast throws ClassCastException if
     * the host is not an AppCompatActivity.
     */
    @Override
  public final void onDisplay() {
        super.onDisplay();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Check");
        }
    }

    /**
     * Subscribes to three response streams of orderService: whole-order submissions, member
     * submissions, and status updates used to remove members. Each stream is subscribed on a new
     * thread and observed on the main thread, because the subscribers change views and start
     * activities. The Subscription handles are kept so they can be released later, both here and
     * by the subscribers.
     */
    @Override
  protected final void subscribeForNetworkRequests() {

      Observable<Response<Order>> tempOrderObservable = orderService.submissionResponses;
      Scheduler orderReqScheduler = Schedulers.newThread();
      tempOrderObservable=tempOrderObservable.subscribeOn(orderReqScheduler).observeOn(AndroidSchedulers.mainThread());
      orderSubscription = tempOrderObservable.subscribe(new OrderSubmitSubscriber());

      Observable<Response<Order>> tempMemberSubmissionObservable = orderService.memberSubmissionResponses;
      Scheduler memberReqScheduler = Schedulers.newThread();
      tempMemberSubmissionObservable=tempMemberSubmissionObservable.subscribeOn(memberReqScheduler).observeOn(AndroidSchedulers.mainThread());
      memberSubmitSubscription = tempMemberSubmissionObservable.subscribe(new MemberSubmitSubscriber());

      Observable<Response<Order>> tempMemberRemovalObservable = orderService.statusResponses;
      Scheduler removeMemberReqScheduler = Schedulers.newThread();
      tempMemberRemovalObservable=tempMemberRemovalObservable.subscribeOn(removeMemberReqScheduler).observeOn(AndroidSchedulers.mainThread());
      removeMemberSubscription = tempMemberRemovalObservable.subscribe(new MemberRemovalSubscriber());
  }

    /**
     * Releases each subscription that exists. The null checks cover the case where
     * subscribeForNetworkRequests has not run.
     */
    @Override
  protected final void unsubscribeFromNetworkRequests() {
      if (orderSubscription!=null)
          orderSubscription.unsubscribe();
      if (memberSubmitSubscription!=null)
          memberSubmitSubscription.unsubscribe();
      if (removeMemberSubscription!=null)
          removeMemberSubscription.unsubscribe();

    }

    /**
     * Checks login again and refreshes the card state, since the user may be returning from
     * AddCreditCardActivity. If the count differs from cardCountBeforeAdd, every card is unmarked
     * and the last one is selected as the new card. Example: 2 cards before and 3 now selects
     * index 2 and resets the marker to -1. Finally the button mode is set from whether any card
     * exists.
     */
    @Override
  public final void onResume() {
        super.onResume();
        if (SessionManager.getInstance().currentUser == null) {
            Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Toast.makeText(getActivity(), "For some reason we couldn't refresh your login. Please login and try again.",
                    Toast.LENGTH_LONG).show();
            startActivity(intent);

        } else {
            if (SessionManager.getInstance().currentUser.getCards().size() > 0) {
                if (cardCountBeforeAdd != -1 &&
                        cardCountBeforeAdd != SessionManager.getInstance().currentUser.getCards().size()) {
                    for(int i = 0; i < SessionManager.getInstance().currentUser.getCards().size(); i++){
                        ((Card) SessionManager.getInstance().currentUser.getCards().get(i)).setClicked(false);
                    }
                    selectedCard = (Card) SessionManager.getInstance().currentUser.getCards().get(SessionManager.getInstance().currentUser.getCards().size() - 1);
                    selectedCard.setClicked(true);
                    cardAdapter.cards = SessionManager.getInstance().currentUser.getCards();
                    cardAdapter.notifyDataSetChanged();
                    cardCountBeforeAdd = -1;

                }

                creditCardLayout.setVisibility(View.VISIBLE);
                submitButton.setText("PLACE MY ORDER");
            } else {
                creditCardLayout.setVisibility(View.GONE);
                submitButton.setText("ADD A CARD");
            }
        }
    }

    /**
     * Each time the fragment starts, the tip amount is recomputed from gratuityRate against the
     * current store total. With changePercent false, the progress value passed in is not used.
     */
    @Override
  public final void onStart() {
        super.onStart();
        applyGratuity(gratuitySeekBar.getProgress(), true, false);
    }

    @Override
  public final void onStop() {
        super.onStop();
    }

    /**
     * Shows a non-cancelable confirmation for a large tip. tipAmount is gratuity.toString(), e.g.
     * "55.00", inserted as "$55.00" into large_tip_message. The span end 31 + 5 + 1 = 37 covers
     * the "$" and the five characters. Adjust closes the dialog and hides the spinner. Place sends
     * the prepared financials through submit for the whole order or submitMember for the user's
     * share.
     */
    private void showLargeTipDialog(boolean useOrderSubmission, String tipAmount,
                                    final WTROrderedItemsStore store, final NewFinancials financials) {
        android.support.v7.app.AlertDialog.Builder confirmationDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater li = getActivity().getLayoutInflater();
        View largeTipModalLayout = li.inflate(R.layout.modal_large_tip, null);
        confirmationDialog.setView(largeTipModalLayout);
        confirmationDialog.setCancelable(false);

        final android.support.v7.app.AlertDialog dialog = confirmationDialog.create();

        final TextView text = (TextView) largeTipModalLayout.findViewById(R.id.large_tip_message);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf"));

        String prefix = String.format(
                getActivity().getResources().getString(R.string.large_tip_message),
                "$" + tipAmount
        );
        builder.append(prefix);
        // the tip amount, including its "$", starts at index 31 of the formatted message
        builder.setSpan(
                typefaceSpan,
                31,
                tipAmount.length() + 31 + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        text.setText(builder, TextView.BufferType.SPANNABLE);

        Button adjustButton = (Button) largeTipModalLayout.findViewById(R.id.large_tip_adjust);
        adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                loadingView.setVisibility(View.GONE);
            }
        });

        Button placeButton = (Button) largeTipModalLayout.findViewById(R.id.large_tip_place);
        placeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (useOrderSubmission) {
                    memberSubmission.setFinancials(financials);
                    orderService.submit(store.getOrderId(), orderSubmission);
                } else {
                    memberSubmission.setFinancials(financials);
                    orderService.submitMember(store.getOrderId(), store.getCurrentUserKey(), memberSubmission);
                }

            }
        });

        dialog.show();
        // The dialog is widened to 85 percent of the screen width after it is shown, with its
        // height set to wrap the content.
        if (dialog.getWindow() != null) {
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }

    }

    /**
     * Rebuilds the total from subtotal, tax and tip, adds the store delivery fee and subtracts the
     * promo discount. It runs after every tip, promo or fee change. If any of the three fields is
     * null, no total can be formed: the button is disabled and greyed out and a non-fatal is
     * logged. A later successful call enables the button again.
     */
    private void updateTotal() {
        if (subtotal == null || salesTax == null || gratuity == null) {
            totalView.setText("Error Calculating Total");
            submitButton.setEnabled(false);
            submitButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
            String description = "Message: Error calculating tax  " +
                    "userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
            Crashlytics.logException(
                    new HttpResponseException(description));
            return;
        }
        total = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP);
        total = total.add(subtotal);
        total = total.add(salesTax);
        total = total.add(gratuity);
        total = total.add(WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee());
        total = total.subtract(promoCodeStore.getPromoCodeResult().getDiscount());
        totalView.setText(String.format(Locale.US, "$%.2f", total));
        submitButton.setEnabled(true);
        submitButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    /**
     * Central tip update. changePercent sets gratuityRate from newValue and rewrites the percent
     * field. changeAmount recomputes the dollar tip as gratuityRate times the store total and
     * rewrites the amount field. Example: newValue 15 gives rate 0.15, text "15", and a tip of
     * 6.00 on a 40.00 total. updateTotal runs at the end in every case.
     */
    private void applyGratuity(int newValue, boolean changeAmount, boolean changePercent) {
        if (changePercent) {
            // Each watcher is switched off while its field is written and switched on again
            // afterwards, so the text written here is not handled as a user edit.
            gratuityPercentWatcher.setActive(false);
            // newValue / 100.0 is a double, so 15 becomes 0.15 before rounding to two places. The
            // percent text is the rate shifted two places and printed without decimals.
            gratuityRate = new BigDecimal(newValue / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP);
            gratuityPercentEdit.setText(String.format(Locale.US, "%.0f", gratuityRate.movePointRight(2)));
            gratuityPercentWatcher.setActive(true);
        }

        if (changeAmount) {
            try {
                if (gratuityAmountWatcher != null) {
                    gratuityAmountWatcher.setActive(false);
                    gratuity = gratuityRate.multiply(
                            WTROrderedItemsStore.getInstance(getActivity()).getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    gratuityAmountEdit.setText(String.format(Locale.US, "$%.2f", gratuity));
                    gratuityAmountWatcher.setActive(true);
                } else {
                    gratuityAmountWatcher = new CurrencyTextWatcher(gratuityAmountEdit, this);
                    gratuityAmountEdit.addTextChangedListener(gratuityAmountWatcher);
                    gratuityAmountWatcher.setActive(false);
                    gratuity = gratuityRate.multiply(
                            WTROrderedItemsStore.getInstance(getActivity()).getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    gratuityAmountEdit.setText(String.format(Locale.US, "$%.2f", gratuity));
                    gratuityAmountWatcher.setActive(true);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                if (isAdded()) {
                    Toast.makeText(getActivity(),
                            "The app had trouble figuring out your total. Sorry for the inconvenience",
                            Toast.LENGTH_LONG).show();
                    String description = "Message: The app had trouble figuring out your total. Sorry for the inconvenience  " +
                            "userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                    Crashlytics.logException(
                            new HttpResponseException(description));
                    Intent orderReviewIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                    orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent restaurantIntent = new Intent(getActivity(), OrderReviewActivity.class);
                    getActivity().startActivities(new Intent[] {orderReviewIntent, restaurantIntent});
                }
            }
        }

        updateTotal();
    }

    /**
     * Logs the percentage together with the current tip amount. The seek bar calls this before
     * applyGratuity, so the amount logged is the one in effect before that move.
     */
    private void logTipChange(int percentage) {
        WTRRestaurant store = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant();
        AnalyticsSDKHelper.getInstance(getActivity())
                .logTipChanged(store, Integer.toString(percentage), gratuity.toString());
    }

    /**
     * Handles a typed dollar tip. Every character except digits and "." is stripped, so "$12.00"
     * parses as 12.0. The percentage is that amount divided by the store total, truncated to an
     * int: 12 on 40.00 gives 30, and 10 on 30.00 gives 33. The result is logged and then drives
     * the seek bar and the percent field.
     */
    @Override
  public void currencyEditTextChanged(EditText editText) {
        double newValue = Double.parseDouble(editText.getText().toString().replaceAll("[^0-9.]",""));
        WTRRestaurant store = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant();
        int newPercentage = (int) ((newValue / WTROrderedItemsStore.getInstance(getActivity()).getTotal().doubleValue()) * 100);
        AnalyticsSDKHelper.getInstance(getActivity())
                .logTipChanged(store, Integer.toString(newPercentage), Double.toString(newValue));
        // The tip comes from the typed text, not from the truncated percentage. So 10.00 stays
        // 10.00 rather than becoming 0.33 × 30.00 = 9.90.
        gratuity = new BigDecimal(editText.getText().toString().replaceAll("[^0-9.]","")).setScale(2, RoundingMode.HALF_UP);
        try {
            int newSeekBarValue = (int) ((newValue / WTROrderedItemsStore.getInstance(getActivity()).getTotal().doubleValue()) * 100);
            // The bar normally ends at 40. A larger percentage, e.g. 62, raises the max so the
            // progress can be shown. applyGratuity with changeAmount false then updates the rate
            // and the percent text but keeps the typed amount.
            if (newSeekBarValue > 40) {

                gratuitySeekBar.setMax(newSeekBarValue);
            } else {

                gratuitySeekBar.setMax(40);
            }
            gratuitySeekBar.setProgress(newSeekBarValue);
            applyGratuity(newSeekBarValue, false, true);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (isAdded()) {
                Toast.makeText(getActivity(),
                        "The app had trouble figuring out your total. Sorry for the inconvenience",
                        Toast.LENGTH_LONG).show();
                String description = "Message: The app had trouble figuring out your total. Sorry for the inconvenience  " +
                        "userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                Crashlytics.logException(
                        new HttpResponseException(description));
                Intent orderReviewIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent restaurantIntent = new Intent(getActivity(), OrderReviewActivity.class);
                getActivity().startActivities(new Intent[] {orderReviewIntent, restaurantIntent});
            }
        }
    }

    /**
     * Handles a typed percentage: "15" gives rate 0.15. The bar's max becomes the value when it
     * exceeds 40, otherwise 40, and then the progress is set; that callback has fromUser false.
     * applyGratuity recomputes the dollar amount without rewriting the percent field being typed
     * in. For 12.5, the bar and the log show 12, while gratuityRate rounds to 0.13.
     */
    @Override
  public void percentEditTextChanged(EditText editText) {
        double newValue = Double.parseDouble(editText.getText().toString().replaceAll("[^0-9.]",""));
        gratuityRate = new BigDecimal(newValue / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP);
        logTipChange((int) newValue);
        if (newValue > 40) {
            gratuitySeekBar.setMax((int) newValue);
        } else {
            gratuitySeekBar.setMax(40);
        }
        gratuitySeekBar.setProgress((int) newValue);
        applyGratuity((int) newValue, true, false);
    }

    @Override
  public final int getLayoutResId() {
        return R.layout.fragment_payment;
    }


  /**
   * Handles responses to whole-order submissions on the main thread. An Rx stream delivers nothing
   * after onCompleted or onError. So both handlers swap in the stream returned by
   * renewSubmissionResponses and subscribe a new instance, ready for the next attempt.
   */
  final class OrderSubmitSubscriber extends Subscriber {
    @Override
    public void onCompleted() {

      orderSubscription.unsubscribe();
      Observable<Response<Order>> tempMemberSubmissionObservable = orderService.renewSubmissionResponses();
      Scheduler memberReqScheduler = Schedulers.io();
      tempMemberSubmissionObservable=tempMemberSubmissionObservable.subscribeOn(memberReqScheduler).observeOn(AndroidSchedulers.mainThread());
      orderSubscription = tempMemberSubmissionObservable.subscribe(new OrderSubmitSubscriber());
      Log.e("Submit Order", "in onCompleted");
      loadingView.setVisibility(View.GONE);

    }

      @Override
    public void onError(Throwable e) {
        // For analytics, the delivery fee is reported net of the promo discount when a code is
        // applied, e.g. 3.00 − 3.00 = 0.00. The reported total is the last one computed by
        // updateTotal.
        WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
        loadingView.setVisibility(View.GONE);
        FirebaseOrder order = store.getFirebaseOrder();
        BigDecimal deliveryFee = WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee();
        if(promoCodeStore.getPromoCodeResult().getSuccess()) {
            deliveryFee = WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee()
                    .subtract(promoCodeStore.getPromoCodeResult().getDiscount());
        }
        if (order != null) {
            AnalyticsSDKHelper.getInstance(getActivity()).logPaymentFailed(order.getId(),
                    store.getOrderedRestaurant(),
                    store.getOrderMethod(),
                    total.toString(),
                    subtotal.toString(),
                    salesTax.toString(),
                    gratuity.toString(),
                    deliveryFee.toString(),
                    e.getMessage(), getActivity());
        }
        // The subscription is replaced before the error is handled, so a new stream is in place
        // even when the handling below starts another activity.
        orderSubscription.unsubscribe();

          Observable<Response<Order>> tempMemberSubmissionObservable = orderService.renewSubmissionResponses();
          Scheduler memberReqScheduler = Schedulers.io();
          tempMemberSubmissionObservable=tempMemberSubmissionObservable.subscribeOn(memberReqScheduler).observeOn(AndroidSchedulers.mainThread());
          orderSubscription = tempMemberSubmissionObservable.subscribe(new OrderSubmitSubscriber());
        // The handling depends on the text of the server message. "Order has already been" resets
        // local order data and shows the sent screen over the restaurant list. The two
        // payment-error phrases show the server message in a dialog the user must dismiss. Any
        // other error goes to ErrorToaster.
        if (e instanceof HttpResponseException) {
            if (String.valueOf(e.getMessage()).contains("Order has already been")) {
                WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
                Intent orderReviewIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent restaurantIntent = new Intent(getActivity(), OrderSentActivity.class);
                getActivity().startActivities(new Intent[] {orderReviewIntent, restaurantIntent});
            } else if (String.valueOf(e.getMessage()).contains("I found the following payment error") ||
                    String.valueOf(e.getMessage()).contains("Please notify the following member(s) that their card was declined.")) {

                android.support.v7.app.AlertDialog.Builder errorDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                LayoutInflater li = getActivity().getLayoutInflater();
                View paymentInformation = li.inflate(R.layout.modal_unable_process_payment, null);
                errorDialogBuilder.setView(paymentInformation);
                errorDialogBuilder.setCancelable(false);
                final android.support.v7.app.AlertDialog errorDialog = errorDialogBuilder.create();
                TextView message = (TextView) paymentInformation.findViewById(R.id.unable_to_process_payment_message_names);
                message.setText(e.getMessage());
                final Button okButton = (Button) paymentInformation.findViewById(R.id.unable_to_process_payment_okay);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                        okButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });
                errorDialog.show();
                if (errorDialog.getWindow() != null) {
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
                    int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    errorDialog.getWindow().setLayout(width, height);
                }
            } else {
                //show error message
                ErrorToaster.getInstance().showError(getActivity(), e);
            }
        } else {
            //show error message
            ErrorToaster.getInstance().showError(getActivity(), e);
        }
    }

    /**
     * Only HTTP 200 is handled; other codes are ignored here. The returned Order is logged,
     * wrapped as a RecentOrder, set as the selected recent order and added to the recent list.
     */
    @Override
    public void onNext(Object submitResponse) {
        Response response = (Response) submitResponse;
        Log.e("Submit Order", "in OnNext");
        if (response.code() == 200) {
        //start new activity
            Order responseobject = (Order) response.body();
            WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
            BigDecimal deliveryFee = WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee();
            if(promoCodeStore.getPromoCodeResult().getSuccess()) {
                deliveryFee = WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee()
                        .subtract(promoCodeStore.getPromoCodeResult().getDiscount());
            }
            AnalyticsSDKHelper.getInstance(getActivity()).logPaymentSucceeded(responseobject.getId(),
                    store.getOrderedRestaurant(),
                    store.getOrderMethod(),
                    total.toString(),
                    subtotal.toString(),
                    salesTax.toString(),
                    gratuity.toString(),
                    deliveryFee.toString(),
                    responseobject.getMembersList(),
                    getActivity());
            // The store is hard-reset only after the analytics call above, because that call reads
            // the restaurant, order method and fee from the store.
            RecentOrder orderme = new RecentOrder((Order) response.body());

            SelectedRecentOrder order = SelectedRecentOrder.getInstance();
            order.setSelectedRecentOrder(orderme);
            RecentOrders orders = RecentOrders.getInstance();
            orders.addRecentOrder(orderme);
            WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
            // startActivities places OrderSentActivity on top of RestaurantListActivity, so Back
            // from the sent screen reaches the restaurant list.
            Intent orderReviewIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent restaurantIntent = new Intent(getActivity(), OrderSentActivity.class);
            getActivity().startActivities(new Intent[] {orderReviewIntent, restaurantIntent});

            }
      }
    }

    /**
     * Handles responses to submitting one member's share. HTTP 200 shows a toast and opens order
     * review over MainActivity. Terminal events resubscribe to renewMemberSubmissionResponses, as
     * OrderSubmitSubscriber does.
     */
    final class MemberSubmitSubscriber extends Subscriber {
        @Override
        public void onCompleted() {
            memberSubmitSubscription.unsubscribe();
            Observable<Response<Order>> tempMemberSubmissionObservable = orderService.renewMemberSubmissionResponses();
            Scheduler memberReqScheduler = Schedulers.io();
            tempMemberSubmissionObservable=tempMemberSubmissionObservable.subscribeOn(memberReqScheduler).observeOn(AndroidSchedulers.mainThread());
            memberSubmitSubscription = tempMemberSubmissionObservable.subscribe(new MemberSubmitSubscriber());
            loadingView.setVisibility(View.GONE);
            Log.e("Submit Member", "in onCompleted");

        }

        /**
         * Every error is shown through ErrorToaster first. "Order has already been" resets the
         * store and opens the sent screen. "Member has already submitted" returns to order review
         * without resetting the store.
         */
        @Override
        public void onError(Throwable e) {
            memberSubmitSubscription.unsubscribe();
            Observable<Response<Order>> tempMemberSubmissionObservable = orderService.renewMemberSubmissionResponses();
            Scheduler memberReqScheduler = Schedulers.io();
            tempMemberSubmissionObservable=tempMemberSubmissionObservable.subscribeOn(memberReqScheduler).observeOn(AndroidSchedulers.mainThread());
            memberSubmitSubscription = tempMemberSubmissionObservable.subscribe(new MemberSubmitSubscriber());
            loadingView.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), e);
            if (e instanceof HttpResponseException) {
                if (String.valueOf(e.getMessage()).contains("Order has already been")) {
                    WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
                    Intent orderReviewIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                    orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent restaurantIntent = new Intent(getActivity(), OrderSentActivity.class);
                    getActivity().startActivities(new Intent[] {orderReviewIntent, restaurantIntent});
                } else if (String.valueOf(e.getMessage()).contains("Member has already submitted")) {
                    Intent orderReviewIntent = new Intent(getActivity(), MainActivity.class);
                    orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent menuIntent = new Intent(getActivity(), OrderReviewActivity.class);
                    getActivity().startActivities(new Intent[] {orderReviewIntent, menuIntent});
                }
            }
        }

        @Override
        public void onNext(Object submitResponse) {
            Response response = (Response) submitResponse;
            Log.e("Submit Order", "in OnNext");
            if (response.code() == 200) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Your items have been submitted", Toast.LENGTH_LONG).show();
                Intent orderReviewIntent = new Intent(getActivity(), MainActivity.class);
                orderReviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent menuIntent = new Intent(getActivity(), OrderReviewActivity.class);
                getActivity().startActivities(new Intent[] {orderReviewIntent, menuIntent});
            }
        }

    }

    /**
     * Works through the queued unsubmitted members. Each response removes the key at index 0 and,
     * if keys remain, requests removal of the next one through updateStatus. Once the queue is
     * empty, the submit button's payment steps run again, starting with a fresh check of the
     * Firebase order for members still missing a submission.
     */
    final class MemberRemovalSubscriber extends Subscriber {

        @Override
        public void onCompleted() {
            Log.e("Delete Member", "in onCompleted");
            removeMemberSubscription.unsubscribe();
            Observable<Response<Order>> tempMemberRemovalObservable = orderService.renewStatusResponses();
            Scheduler removeMemberReqScheduler = Schedulers.io();
            tempMemberRemovalObservable=tempMemberRemovalObservable.subscribeOn(removeMemberReqScheduler).observeOn(AndroidSchedulers.mainThread());
            removeMemberSubscription = tempMemberRemovalObservable.subscribe(new MemberRemovalSubscriber());
            loadingView.setVisibility(View.GONE);
        }

        /**
         * A failed removal still advances the queue. For an HttpResponseException, only the exact
         * message "Member doesn't belong…" hides the spinner and shows the error; other errors of
         * that type skip the message. Errors of any other type hide the spinner and are shown.
         */
        @Override
        public void onError(Throwable e) {
            removeMemberSubscription.unsubscribe();
            Observable<Response<Order>> tempMemberRemovalObservable = orderService.renewStatusResponses();
            Scheduler removeMemberReqScheduler = Schedulers.io();
            tempMemberRemovalObservable=tempMemberRemovalObservable.subscribeOn(removeMemberReqScheduler).observeOn(AndroidSchedulers.mainThread());
            removeMemberSubscription = tempMemberRemovalObservable.subscribe(new MemberRemovalSubscriber());
            if ((e instanceof HttpResponseException)) {
                if ("🤔 Member doesn't belong to the order.".equals(e.getMessage())) {
                    loadingView.setVisibility(View.GONE);
                    ErrorToaster.getInstance().showError(getActivity(), e);
                }
            } else {
                loadingView.setVisibility(View.GONE);
                ErrorToaster.getInstance().showError(getActivity(), e);
            }
            // The failed member is dropped just like a removed one. Example: the queue [a, b]
            // becomes [b], and removal of b is requested.
            unsubmittedMembers.remove(0);
            if (unsubmittedMembers.size() > 0) {
                WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                orderService.updateStatus(store.getGroupOrderCode(), unsubmittedMembers.get(0));
            } else {
                // With the queue empty, this runs the same payment steps as the submit button. The
                // list is empty at this point, so a recheck that finds members rebuilds the queue
                // without clearing it first.
                if (selectedCard != null) {
                    //turn on spinner

                    loadingView.setVisibility(View.VISIBLE);
                    WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                    if ((store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED ||
                            store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED) && store.ownsCheck()) {
                        boolean didAddUnsubmittedMember = false;
                        FirebaseOrder firebaseOrder = WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder();
                        if (firebaseOrder != null) {
                            Map<String, FirebaseMemberOrder> members = firebaseOrder.getMembers();

                            for (Map.Entry<String, FirebaseMemberOrder> member : members.entrySet()) {
                                if (member.getValue().getSubmission() == null
                                    && !member.getKey().equals(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
                                    unsubmittedMembers.add(member.getKey());
                                    didAddUnsubmittedMember = true;
                                }
                            }
                        }
                        if (didAddUnsubmittedMember) {
                            if (unsubmittedMembers.size() > 0) {
                                String missingMemberMessage = "";
                                if (unsubmittedMembers.size() == 1) {
                                    missingMemberMessage = missingMemberMessage + "1 member has not submitted their order. Would you like to remove the member?";
                                } else {
                                    missingMemberMessage = missingMemberMessage + Integer.toString(unsubmittedMembers.size()) + " members have not submitted their order. Would you like to remove them?";
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Unsubmitted members");
                                builder.setMessage(missingMemberMessage)
                                        .setCancelable(false)
                                        .setPositiveButton("Remove Members", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dial, int id) {
                                                WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                                                orderService.updateStatus(store.getGroupOrderCode(), unsubmittedMembers.get(0));
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dial, int id) {
                                                loadingView.setVisibility(View.GONE);
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                            }

                            return;
                        }
                    }

                    // This block copies the submit button's payment steps from the total through
                    // the large-tip check. The copies in the button handler, in onError and in
                    // onNext have to be changed together.
                    BigDecimal totalToSubmit = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP);
                    totalToSubmit = totalToSubmit.add(subtotal);
                    totalToSubmit = totalToSubmit.add(salesTax);
                    totalToSubmit = totalToSubmit.add(gratuity);
                    totalToSubmit = totalToSubmit.add(WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee());
                    totalToSubmit = totalToSubmit.subtract(promoCodeStore.getPromoCodeResult().getDiscount());
                    long submissionTotal = totalToSubmit.movePointRight(2).longValue(); //total to submit
                    long tipValue = gratuity.movePointRight(2).longValue();

                    WTROrderedItemsStore ordersStore = WTROrderedItemsStore.getInstance(getActivity());
                    WTRRestaurant restaurant = ordersStore.getOrderedRestaurant();

                    orderSubmission = ordersStore.getNewSubmission();
                    if (orderSubmission == null) {
                        orderSubmission = new NewSubmission();
                    }

                    memberSubmission = orderSubmission.getLeaderSubmission();
                    if (memberSubmission == null) {
                        memberSubmission = new NewMemberSubmission();
                    }

                    if (ordersStore.getCustomerTelephoneNumber() != null) {
                        memberSubmission.setContactNumber(ordersStore.getCustomerTelephoneNumber().replaceAll("[^0-9]", ""));

                        NewFinancials financials = new NewFinancials();
                        CreditCard creditCard = new CreditCard();
                        creditCard.setPaymentToken(selectedCard.getToken());
                        creditCard.setLastFour(selectedCard.getLast4());
                        creditCard.setType(selectedCard.getCardType());
                        financials.setCreditCard(creditCard);

                        // The same rule as in the button handler: a member share only for a
                        // GROUP_SEPARATED check the user does not own, otherwise the whole order.
                        if (ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL &&
                                ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED &&
                                (ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED || !ordersStore.ownsCheck())) {
                            if (ordersStore.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
                                financials.setSubtotal(subtotal.doubleValue());
                                financials.setGratuity(gratuity.doubleValue());
                                financials.setTax(salesTax.doubleValue());
                                financials.setTotal(totalToSubmit.doubleValue());
                                if (promoCodeStore.getPromoCodeResult().getSuccess()) {
                                    Discount discount = new Discount();
                                    discount.setAmount(promoCodeStore.getPromoCodeResult().getDiscount().doubleValue());
                                    discount.setPromoCode(promoCodeStore.getPromoCode());
                                    discount.setType("delivery_fee");
                                    financials.setDiscount(discount);
                                }

                                WTROrderedItemsStore.getInstance(getActivity()).setSubmittedTotal(totalToSubmit);
                                WTROrderedItemsStore.getInstance(getActivity()).setGratuity(gratuity);
                                if (gratuity.doubleValue() >= 50) {
                                    showLargeTipDialog(false, gratuity.toString(), ordersStore, financials);

                                } else {
                                    memberSubmission.setFinancials(financials);
                                    orderService.submitMember(ordersStore.getOrderId(), ordersStore.getCurrentUserKey(), memberSubmission);
                                }
                            }

                        } else {
                            financials.setSubtotal(subtotal.doubleValue());
                            financials.setGratuity(gratuity.doubleValue());
                            financials.setTax(salesTax.doubleValue());
                            financials.setDeliveryFee(ordersStore.getDeliveryFee().doubleValue());
                            financials.setTotal(totalToSubmit.doubleValue());
                            if (promoCodeStore.getPromoCodeResult().getSuccess()) {
                                Discount discount = new Discount();
                                discount.setAmount(promoCodeStore.getPromoCodeResult().getDiscount().doubleValue());
                                discount.setPromoCode(promoCodeStore.getPromoCode());
                                discount.setType("delivery_fee");
                                financials.setDiscount(discount);
                            }

                            WTROrderedItemsStore.getInstance(getActivity()).setSubmittedTotal(totalToSubmit);
                            WTROrderedItemsStore.getInstance(getActivity()).setGratuity(gratuity);
                            if (gratuity.doubleValue() >= 50) {
                                showLargeTipDialog(true, gratuity.toString(), ordersStore, financials);

                            } else {
                                memberSubmission.setFinancials(financials);
                                orderService.submit(ordersStore.getOrderId(), orderSubmission);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                "Error getting selected phone number. Please re-select a phone number",
                                Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }



                } else {
                    if (isAdded()) {
                        //show select payment method dialog
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        LayoutInflater li = getActivity().getLayoutInflater();
                        final View paymentModalLayout = li.inflate(R.layout.modal_select_payment_method, null);
                        builder.setView(paymentModalLayout);
                        final android.support.v7.app.AlertDialog paymentModal = builder.create();
                        paymentModal.show();
                        if (paymentModal.getWindow() != null) {
                            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
                            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            paymentModal.getWindow().setLayout(width, height);
                        }

                        //set up payment modal
                        Button okButton = (Button) paymentModalLayout.findViewById(R.id.payment_okay);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                paymentModal.dismiss();
                            }
                        });
                    }
                }
            }

        }

        /**
         * On HTTP 200, the subscription is replaced with a new one on renewStatusResponses before
         * the next removal is requested. The queue then advances as in onError. Other status codes
         * leave the queue and the spinner unchanged.
         */
        @Override
      public void onNext(Object submitResponse) {
            Response response = (Response) submitResponse;
            Log.e("Delete Member", "in OnNext");
            if (response.code() == 200) {
                removeMemberSubscription.unsubscribe();
                Observable<Response<Order>> tempMemberRemovalObservable = orderService.renewStatusResponses();
                Scheduler removeMemberReqScheduler = Schedulers.io();
                tempMemberRemovalObservable=tempMemberRemovalObservable.subscribeOn(removeMemberReqScheduler).observeOn(AndroidSchedulers.mainThread());
                removeMemberSubscription = tempMemberRemovalObservable.subscribe(new MemberRemovalSubscriber());
                unsubmittedMembers.remove(0);
                if (unsubmittedMembers.size() > 0) {
                    WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                    orderService.updateStatus(store.getGroupOrderCode(), unsubmittedMembers.get(0));
                } else {
                    if (selectedCard != null) {
                        //turn on spinner

                        loadingView.setVisibility(View.VISIBLE);
                        // If the recheck still finds members without a submission, the removal
                        // dialog is shown again and payment waits. Otherwise this copy builds and
                        // sends the financials as the button handler does.
                        WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                        if ((store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED ||
                                store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED) && store.ownsCheck()) {
                            boolean didAddUnsubmittedMember = false;
                            FirebaseOrder firebaseOrder = WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder();
                            if (firebaseOrder != null) {
                                Map<String, FirebaseMemberOrder> members = firebaseOrder.getMembers();

                                for (Map.Entry<String, FirebaseMemberOrder> member : members.entrySet()) {
                                    if (member.getValue().getSubmission() == null
                                            && !member.getKey().equals(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
                                        unsubmittedMembers.add(member.getKey());
                                        didAddUnsubmittedMember = true;
                                    }
                                }
                            }
                            if (didAddUnsubmittedMember) {
                                if (unsubmittedMembers.size() > 0) {
                                    String missingMemberMessage = "";
                                    if (unsubmittedMembers.size() == 1) {
                                        missingMemberMessage = missingMemberMessage + "1 member has not submitted their order. Would you like to remove the member?";
                                    } else {
                                        missingMemberMessage = missingMemberMessage + Integer.toString(unsubmittedMembers.size()) + " members have not submitted their order. Would you like to remove them?";
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Unsubmitted members");
                                    builder.setMessage(missingMemberMessage)
                                            .setCancelable(false)
                                            .setPositiveButton("Remove Members", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dial, int id) {
                                                    WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                                                    orderService.updateStatus(store.getGroupOrderCode(), unsubmittedMembers.get(0));
                                                }
                                            })
                                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dial, int id) {
                                                    loadingView.setVisibility(View.GONE);
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();

                                }

                                return;
                            }
                        }

                        BigDecimal totalToSubmit = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP);
                        totalToSubmit = totalToSubmit.add(subtotal);
                        totalToSubmit = totalToSubmit.add(salesTax);
                        totalToSubmit = totalToSubmit.add(gratuity);
                        totalToSubmit = totalToSubmit.add(WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee());
                        totalToSubmit = totalToSubmit.subtract(promoCodeStore.getPromoCodeResult().getDiscount());
                        long submissionTotal = totalToSubmit.movePointRight(2).longValue(); //total to submit
                        long tipValue = gratuity.movePointRight(2).longValue();

                        WTROrderedItemsStore ordersStore = WTROrderedItemsStore.getInstance(getActivity());
                        WTRRestaurant restaurant = ordersStore.getOrderedRestaurant();

                        orderSubmission = ordersStore.getNewSubmission();
                        if (orderSubmission == null) {
                            orderSubmission = new NewSubmission();
                        }

                        memberSubmission = orderSubmission.getLeaderSubmission();
                        if (memberSubmission == null) {
                            memberSubmission = new NewMemberSubmission();
                        }

                        if (ordersStore.getCustomerTelephoneNumber() != null) {
                            memberSubmission.setContactNumber(ordersStore.getCustomerTelephoneNumber().replaceAll("[^0-9]", ""));

                            NewFinancials financials = new NewFinancials();
                            CreditCard creditCard = new CreditCard();
                            creditCard.setPaymentToken(selectedCard.getToken());
                            creditCard.setLastFour(selectedCard.getLast4());
                            creditCard.setType(selectedCard.getCardType());
                            financials.setCreditCard(creditCard);

                            // The same member-versus-whole-order choice as in the button handler
                            // and in onError.
                            if (ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL &&
                                    ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED &&
                                    (ordersStore.getCheckType() != WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED || !ordersStore.ownsCheck())) {
                                if (ordersStore.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
                                    financials.setSubtotal(subtotal.doubleValue());
                                    financials.setGratuity(gratuity.doubleValue());
                                    financials.setTax(salesTax.doubleValue());
                                    financials.setTotal(totalToSubmit.doubleValue());
                                    if (promoCodeStore.getPromoCodeResult().getSuccess()) {
                                        Discount discount = new Discount();
                                        discount.setAmount(promoCodeStore.getPromoCodeResult().getDiscount().doubleValue());
                                        discount.setPromoCode(promoCodeStore.getPromoCode());
                                        discount.setType("delivery_fee");
                                        financials.setDiscount(discount);
                                    }

                                    WTROrderedItemsStore.getInstance(getActivity()).setSubmittedTotal(totalToSubmit);
                                    WTROrderedItemsStore.getInstance(getActivity()).setGratuity(gratuity);
                                    if (gratuity.doubleValue() >= 50) {
                                        showLargeTipDialog(false, gratuity.toString(), ordersStore, financials);

                                    } else {
                                        memberSubmission.setFinancials(financials);
                                        orderService.submitMember(ordersStore.getOrderId(), ordersStore.getCurrentUserKey(), memberSubmission);
                                    }
                                }

                            } else {
                                financials.setSubtotal(subtotal.doubleValue());
                                financials.setGratuity(gratuity.doubleValue());
                                financials.setTax(salesTax.doubleValue());
                                financials.setDeliveryFee(ordersStore.getDeliveryFee().doubleValue());
                                financials.setTotal(totalToSubmit.doubleValue());
                                if (promoCodeStore.getPromoCodeResult().getSuccess()) {
                                    Discount discount = new Discount();
                                    discount.setAmount(promoCodeStore.getPromoCodeResult().getDiscount().doubleValue());
                                    discount.setPromoCode(promoCodeStore.getPromoCode());
                                    discount.setType("delivery_fee");
                                    financials.setDiscount(discount);
                                }

                                WTROrderedItemsStore.getInstance(getActivity()).setSubmittedTotal(totalToSubmit);
                                WTROrderedItemsStore.getInstance(getActivity()).setGratuity(gratuity);
                                if (gratuity.doubleValue() >= 50) {
                                    showLargeTipDialog(true, gratuity.toString(), ordersStore, financials);

                                } else {
                                    memberSubmission.setFinancials(financials);
                                    orderService.submit(ordersStore.getOrderId(), orderSubmission);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    "Error getting selected phone number. Please re-select a phone number",
                                    Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }



                    } else {
                        if (isAdded()) {
                            //show select payment method dialog
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                            LayoutInflater li = getActivity().getLayoutInflater();
                            final View paymentModalLayout = li.inflate(R.layout.modal_select_payment_method, null);
                            builder.setView(paymentModalLayout);
                            final android.support.v7.app.AlertDialog paymentModal = builder.create();
                            paymentModal.show();
                            if (paymentModal.getWindow() != null) {
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
                                int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                paymentModal.getWindow().setLayout(width, height);
                            }

                            //set up payment modal
                            Button okButton = (Button) paymentModalLayout.findViewById(R.id.payment_okay);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                    paymentModal.dismiss();
                                }
                            });
                        }
                    }
                }


            }
        }

    }
}
