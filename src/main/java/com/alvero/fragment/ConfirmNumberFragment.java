/*
 * Handles the step where the user confirms a telephone number before a group order goes ahead. The
 * confirm button validates the fragment's telephoneNumber field; for group-separated checks it
 * opens PaymentActivity, and otherwise it posts a member submission built from the store's
 * customer number. No result is returned to the button's listener. Results arrive through the
 * order service's memberSubmissionResponses observable, which the base class's subscribe and
 * unsubscribe hooks attach and detach. On completion or error, SubmitOrderSubscriber switches to a
 * renewed observable so that later submissions are still seen.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.MainActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.PaymentActivity;
import com.alvero.auth.OrderSubmissions;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public final class ConfirmNumberFragment extends BaseFragment2 {
    private FrameLayout confirmLoadingView;
    public Button enterPhoneButton;
    public String telephoneNumber;
    private WTROrderedItemsStore orderedItemsStore;

    private OrderSubmissions orderService;
    private Subscription subscription;

    public ConfirmNumberFragment() { }
    public static ConfirmNumberFragment newInstance() { return new ConfirmNumberFragment(); }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured so the anonymous listeners can reach the fragment, since inside them "this" is
        // the listener.
        final ConfirmNumberFragment thisFragment = this;

        orderService = new OrderSubmissions(this.getActivity());
        this.orderedItemsStore = WTROrderedItemsStore.getInstance(getActivity());

        // Looked up in the host activity's views rather than in rootView, so the overlay must be
        // part of the activity layout.
        confirmLoadingView = (FrameLayout) this.getActivity().findViewById(R.id.confirm_number_load);

        View rootView = inflater.inflate(this.getLayoutResId(), container, false);
        enterPhoneButton = (Button) rootView.findViewById(R.id.enter_phone_button);
        enterPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                BaseFragment2.BackStackManager manager = thisFragment.getBackStackManager();
                // With no back stack manager, the click does nothing.
                if (manager != null) {
                    manager.pushFragment(SelectTelephoneNumberFragment.newInstance(), "SelectTelephoneNumberFr");
                }
            }
        });

        Button confirmNumberButton = (Button) rootView.findViewById(R.id.confirm_number_button);
        confirmNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed check has already shown a toast, so the click just stops here.
                if (!validateTelephoneNumber(thisFragment)) { return; }

                int checkType = orderedItemsStore.getCheckType();

                // Group-separated checks skip the member submission entirely and go straight to
                // payment.
                if (checkType == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
                    Intent intent;
                    intent = new Intent(getActivity(), PaymentActivity.class);
                    startActivity(intent);
                    return;
                }

                NewMemberSubmission memberSubmission;
                memberSubmission = new NewMemberSubmission();
                // Every non-digit is removed before sending, e.g. "(555) 010-2000" becomes
                // "5550102000".
                String strippedNumber = orderedItemsStore.getCustomerTelephoneNumber().replaceAll("[^0-9]", "");
                memberSubmission.setContactNumber(strippedNumber);
                // The overlay is hidden again in SubmitOrderSubscriber's onNext or onError.
                confirmLoadingView.setVisibility(View.VISIBLE);
                orderService.submitMember(orderedItemsStore.getOrderId(), orderedItemsStore.getCurrentUserKey(), memberSubmission);
            }
        });

        return rootView;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_confirm_number;
    }

    @Override
    protected final void subscribeForNetworkRequests() {
        // Raw Observable: each emitted item is cast to a Retrofit Response in onNext, and
        // observeOn delivers it on the main thread so views can be touched.
        Observable state = orderService.memberSubmissionResponses;
        Observable o = state.subscribeOn(Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        subscription = o.subscribe(new SubmitOrderSubscriber());
    }

    @Override
    protected final void unsubscribeFromNetworkRequests() {
        // Null when subscribeForNetworkRequests has not run yet.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns false, with a short toast, when the field is null or exactly empty; any other text,
     * including spaces, passes.
     */
    private static boolean validateTelephoneNumber(ConfirmNumberFragment thisFragment) {
        ConfirmNumberFragment fragment = thisFragment;
        boolean isValid = true;

        String errorLabel = "Please ensure telephone number is correctly filled and try again.";


        if (fragment.telephoneNumber == null || fragment.telephoneNumber.equals("")) {
            isValid = false;
        }

        if (!isValid) {
            Toast.makeText(fragment.getActivity(), errorLabel, Toast.LENGTH_SHORT).show();
        }

        return isValid;
    }

    /**
     * Reacts to member-submission responses, and replaces the subscription itself after each
     * terminal event.
     */
    private final class SubmitOrderSubscriber extends Subscriber {
        @Override
        public final void onNext(Object perhapsSomething) {
            Response responseWrapper = (Response) perhapsSomething;
            Log.e("Submit Order", "in OnNext");
            confirmLoadingView.setVisibility(View.GONE);
            // Any other status code only hides the overlay, with no message shown.
            if ( responseWrapper.code() == 200) {
                Toast.makeText(ConfirmNumberFragment.this.getActivity(),
                        "Your items have been submitted", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ConfirmNumberFragment.this.getActivity(), MainActivity.class);
                // startActivities builds the stack at once: MainActivity with CLEAR_TOP at the
                // bottom, OrderReviewActivity shown on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent intent2 = new Intent(ConfirmNumberFragment.this.getActivity(), OrderReviewActivity.class);
                ConfirmNumberFragment.this.getActivity().startActivities(new Intent[]{intent, intent2});
            }
        }

        @Override
        public final void onCompleted() {
            // Subscribe again so that later submissions are still observed
            subscription.unsubscribe();
            Observable state = orderService.renewMemberSubmissionResponses();
            // Renewed subscriptions use the io scheduler, unlike the first one on a new thread,
            // and still deliver on the main thread.
            Observable obs = state.subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            subscription = obs.subscribe(new SubmitOrderSubscriber());
            Log.e("Submit Order", "in onCompleted");

        }

        @Override
        public final void onError(Throwable e) {
            // The same renewal as in onCompleted runs before the error is shown, so a failed
            // submission does not stop later ones from being observed.
            subscription.unsubscribe();
            Observable state = orderService.renewMemberSubmissionResponses();
            Observable obs = state.subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            subscription = obs.subscribe(new SubmitOrderSubscriber());
            confirmLoadingView.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), e);
        }
    }
}
