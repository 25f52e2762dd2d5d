/*
 * Lets a signed-in user enter a group code, look up the matching group invitation and move on to a
 * confirmation screen. Tapping the next menu item checks the input and the login state, then sends
 * the lookup through InvitationRequests; the request's events are fed into invitationResponses,
 * which is also the stream this fragment observes. A GroupInvitationSubscriber handles each
 * result, and whenever that stream completes or fails it replaces the shared subscription with one
 * on the stream returned by renewInvitationResponses. A 200 response is stored in
 * CurrentInvitation. JoinGroupConfirmActivity opens only if the user's current order is compatible
 * with the invitation's restaurant.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.RegisterActivity;
import com.alvero.auth.InvitationRequests;
import com.alvero.model.CurrentInvitation;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.ordermodels.Group;
import com.alvero.model.ordermodels.Invitation;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class JoinGroupFragment extends BaseFragment2 {
    private EditText groupCodeEditText;
    /**
     * Created in onCreateView, so the next button and subscribeForNetworkRequests both need the
     * view to exist before they dereference it.
     */
    private InvitationRequests joinGroupRequester;
    private View loadingView;
    private InputMethodManager inputMethodManager;
    /**
     * Holds the subscription currently attached to the invitation stream; each
     * GroupInvitationSubscriber reassigns it when its stream ends, so
     * unsubscribeFromNetworkRequests releases whichever one is current.
     */
    private Subscription subscription;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_join_group;
    }

    public static JoinGroupFragment newInstance() {
        return new JoinGroupFragment();
    }

    public JoinGroupFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Fetched once here because both onResume and the next button use it to show or hide the
        // keyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        joinGroupRequester = new InvitationRequests(getActivity());

        groupCodeEditText = (EditText) view.findViewById(R.id.fragment_join_group_codeEditText);
        loadingView = view.findViewById(R.id.fragment_join_group_loadingView);

        return view;
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Join Group");
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items already in the shared options menu, so only what the
        // superclass call and this menu file add remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_fragment_order_method, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_next:
                // The keyboard is dismissed before any outcome, whether toast, dialog or network
                // request.
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String groupCodeText = groupCodeEditText.getText().toString();

                // Only a completely empty code is rejected here; text made only of spaces is still
                // sent as the code.
                if (groupCodeText.equals("")) {
                    Toast.makeText(getActivity(), "Please enter a group code.", Toast.LENGTH_SHORT).show();
                } else if (!SessionManager.getInstance().loggedIn) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Not Logged In")
                            .setMessage("You need to login to join a group order.")
                            .setPositiveButton("Login/Sign Up", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                                    intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 3);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                } else if (SessionManager.getInstance().currentUser != null) {
                    // Results are delivered through invitationResponses
                    joinGroupRequester.invitationApi.getInvitation(groupCodeText)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(joinGroupRequester.invitationResponses);
                }
                // Reached for each outcome of the next item, including the logged-in case where
                // currentUser is null and no request is made; the item is reported as handled in
                // every case.
                break;
            default:
                // Any other menu item is left to the superclass.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus and the keyboard are requested on every resume so the code can be typed straight
        // away.
        groupCodeEditText.requestFocus();
        inputMethodManager.showSoftInput(groupCodeEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void subscribeForNetworkRequests() {
        // Results are observed on the main thread because the subscriber updates views and starts
        // activities.
        Observable<Response<Invitation>> invitationResponseObservable = joinGroupRequester.invitationResponses
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        subscription = invitationResponseObservable.subscribe(
                new GroupInvitationSubscriber());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        // The guard covers the case where no subscription has been made yet.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Each instance observes one stream; when that stream ends, it hands over to a new instance on
     * the renewed stream, so responses keep arriving after one lookup finishes.
     */
    final class GroupInvitationSubscriber extends Subscriber<Response<Invitation>> {

        @Override
        public void onCompleted() {
            Log.e("Get Group", "in onCompleted");
            // A completed stream delivers nothing more, so the old subscription is dropped and a
            // fresh subscriber is attached to the renewed stream, replacing the shared field.
            subscription.unsubscribe();
            Observable<Response<Invitation>> myResponseObservable = joinGroupRequester.renewInvitationResponses()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            subscription = myResponseObservable.subscribe(new GroupInvitationSubscriber());
        }

        @Override
        public void onError(Throwable e) {
            // Renewal happens before the error is shown, so a failed lookup still leaves the
            // fragment listening for the next one.
            subscription.unsubscribe();
            Observable<Response<Invitation>> myResponseObservable = joinGroupRequester.renewInvitationResponses()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            subscription = myResponseObservable.subscribe(new GroupInvitationSubscriber());
            loadingView.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), e);
        }

        @Override
        public void onNext(Response<Invitation> response) {
            Log.e("Get Group", "in OnNext");
            loadingView.setVisibility(View.GONE);
            // For a code other than 200, the only effect is hiding the loading view; no message is
            // shown.
            if (response.code() == 200) {
                Invitation invitation = response.body();

                // The invitation is stored before the restaurant check, so it stays set even when
                // the mismatch toast follows.
                CurrentInvitation.getInstance().setInvitation(invitation);

                Group group = invitation.getGroup();
                String leaderName = invitation.getLeader().getName();

                WTROrderedItemsStore orderedItemsStore =
                        WTROrderedItemsStore.getInstance(getActivity());
                Map<String, ? extends List<?>> orderedItems =
                        orderedItemsStore.getOrderedItems();
                String currentKey = orderedItemsStore.getCurrentUserKey();
                // Items are looked up under the current user's key to decide whether the user
                // already has an order in progress.
                List<?> currentUserItems = orderedItems.get(currentKey);
                WTRRestaurant orderedRestaurant = orderedItemsStore.getOrderedRestaurant();

                // Joining is allowed if the user has no items, or no restaurant is recorded, or
                // the recorded restaurant's numeric id, written as a decimal string, equals the
                // invitation's restaurant id; for example, id 42 becomes "42" and must match
                // exactly.
                if ((currentUserItems.size() == 0) || (orderedRestaurant == null)
                        || ((Long.toString(orderedRestaurant.id))
                        .equals(invitation.getRestaurant().getId()))) {
                    Intent intent = new Intent(getActivity(), JoinGroupConfirmActivity.class);
                    intent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName",
                            response.body().getRestaurant().getName());
                    intent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId",
                            response.body().getRestaurant().getId());
                    intent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.groupCode",
                            Integer.toString(group.getGroupCode()));
                    intent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderName", leaderName);
                    intent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.leaderBuying",
                            group.getIsLeaderBuying());
                    intent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.amountPerUserLimit",
                            group.getMaxAmountMember());
                    intent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.totalAmountLimit",
                            group.getMaxAmountOrder());
                    intent.putExtra("com.alvero.fragments.JoinGroupConfirmActivity.numberUsersLimit",
                            group.getMaxNumberOfPeople());

                    startActivity(intent);
                } else {
                    // The user already has items from a different restaurant, so joining is
                    // refused.
                    Toast.makeText(getActivity(),
                            "The group order is not for the same restaurant.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
