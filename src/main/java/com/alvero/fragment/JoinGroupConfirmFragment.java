/*
 * Shows the details of a group order that the user has been invited to join, taken from the
 * fragment arguments, and lets the user join it from the options menu. Joining checks the login
 * state, the loaded user and the local restaurant row (fetching the restaurant if it is missing),
 * then calls joinGroupOrder. joinGroupOrder either places a member order right away or first
 * leaves or cancels the user's existing order. Three inner subscribers listen to the OrderActions
 * response streams. The cancel and remove-member subscribers go on to place the member order, and
 * the join subscriber moves to the menu or the order review. Each subscriber re-attaches itself to
 * a renewed stream after a terminal event, so the fragment keeps receiving responses.
 */
package com.alvero.fragment;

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
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.RegisterActivity;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.auth.OrderActions;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The inner subscribers and anonymous callbacks read and replace this fragment's fields
 * (groupOrderService, loadingView, restaurantId, groupCode and the subscriptions). They are
 * observed on the main thread, so their view updates happen there.
 */
public final class JoinGroupConfirmFragment
        extends BaseFragment2
{
    /**
     * Handles the result of cancelOrder, which joinGroupOrder sends when the user owns an existing
     * order. A 200 response leads on to placing the member order in the new group.
     */
    final class CancelOrderSubscriber
            extends Subscriber
    {

        @Override
        public final void onCompleted()
        {
            Log.e("Cancel Order", "in onCompleted");
            // A subscriber that has received onCompleted is finished, so the old subscription is
            // dropped and a fresh CancelOrderSubscriber is attached to the stream from
            // renewCancellationResponses, so later cancellation results are still received.
            cancelSubscription.unsubscribe();
            cancelSubscription = groupOrderService.renewCancellationResponses().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CancelOrderSubscriber());
        }

        @Override
        public final void onError(Throwable throwable)
        {
            // Same renewal as in onCompleted, done before the error is shown so the next
            // cancellation result is not lost.
            cancelSubscription.unsubscribe();
            cancelSubscription = groupOrderService.renewCancellationResponses().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CancelOrderSubscriber());
            loadingView.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), throwable);
        }

        @Override
        public final void onNext(Object obj)
        {
            Response response = (Response)obj;
            Log.e("CancelOrder", "in OnNext");
            // Only HTTP 200 goes on; any other code passes through this method with no action.
            if(response.code() == 200)
            {
                loadingView.setVisibility(View.GONE);
                // The store is reset right after the cancellation succeeds, and only then is the
                // NewOrder rebuilt from it.
                WTROrderedItemsStore.getInstance(getActivity()).resetData(false);
                NewOrder newOrder = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
                if(newOrder != null)
                {
                    // Any item from another restaurant means the stored cart has to be rebuilt
                    boolean hasOtherRestaurantItem = false;
                    // Copying between hasOtherRestaurantItem and hasOtherRestaurantItemSoFar only
                    // carries the flag across iterations. The result is true when any item of any
                    // member has a restaurant id unequal to the order's restaurant id. Example:
                    // order restaurant 7 with items 7, 7 and 9 sets the flag at the third item,
                    // and it stays true.
                    int i = 0;
                    while(i < newOrder.getMembers().size()) 
                    {
                        int j = 0;
                        boolean hasOtherRestaurantItemSoFar = hasOtherRestaurantItem;
                        for(; j < newOrder.getMembers().get(i).getItems().size(); j++)
                        {
                            hasOtherRestaurantItem = hasOtherRestaurantItemSoFar;
                            if(!newOrder.getRestaurant().getId().equals(newOrder.getMembers().get(i).getItems().get(j).getRestaurantId()))
                            {
                                hasOtherRestaurantItem = true;
                            }
                            hasOtherRestaurantItemSoFar = hasOtherRestaurantItem;
                        }

                        i++;
                        hasOtherRestaurantItem = hasOtherRestaurantItemSoFar;
                    }
                    if(hasOtherRestaurantItem)
                    {
                        // hardResetData clears the cart, the ordered restaurant is set back to the
                        // group's restaurant from the local database, and the order is rebuilt.
                        // restaurantId must parse as a long here.
                        WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
                        WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(JoinGroupConfirmFragment.getRestaurant(Long.valueOf(Long.parseLong(restaurantId))));
                        newOrder = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
                    }
                    // Only the first member's order is sent, so newOrder must hold at least one
                    // member. The just-created flag is set before placeMemberOrder, whose response
                    // reaches JoinGroupSubscriber.
                    NewMemberOrder memberOrder = newOrder.getMembers().get(0);
                    WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCreated(true);
                    groupOrderService.placeMemberOrder(groupCode, memberOrder);
                }
            }
        }
    }

    /**
     * Handles the result of removeMember, which joinGroupOrder sends when the user belongs to an
     * order they do not own. On success it places the member order like CancelOrderSubscriber, but
     * without resetting the store first.
     */
    final class DeleteMemberSubscriber
            extends Subscriber
    {

        @Override
        public final void onCompleted()
        {
            Log.e("Delete Member", "in onCompleted");
            deleteMemberSubscription.unsubscribe();
            // The renewed stream is observed on the io scheduler, while
            // subscribeForNetworkRequests first used newThread. Either way, callbacks run on the
            // main thread.
            deleteMemberSubscription = groupOrderService.renewStringOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteMemberSubscriber());
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public final void onError(Throwable throwable)
        {
            deleteMemberSubscription.unsubscribe();
            deleteMemberSubscription = groupOrderService.renewStringOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteMemberSubscriber());
            // Every error hides the loading view and is shown to the user.
            loadingView.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), throwable);
        }

        @Override
        public final void onNext(Object obj)
        {
            Response response = (Response)obj;
            Log.e("Delete Member", "in OnNext");
            if(response.code() == 200)
            {
                loadingView.setVisibility(View.GONE);
                // Unlike the other subscribers, success also swaps in a new subscription on a
                // renewed stream. This happens before the member order is placed.
                deleteMemberSubscription.unsubscribe();
                deleteMemberSubscription = groupOrderService.renewStringOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteMemberSubscriber());
                // No resetData call here, so the cart is built from the store as it stands after
                // the member removal.
                NewOrder newOrder = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
                if(newOrder != null)
                {
                    // Any item from another restaurant means the stored cart has to be rebuilt
                    boolean hasOtherRestaurantItem = false;
                    int i = 0;
                    while(i < newOrder.getMembers().size()) 
                    {
                        int j = 0;
                        boolean hasOtherRestaurantItemSoFar = hasOtherRestaurantItem;
                        for(; j < newOrder.getMembers().get(i).getItems().size(); j++)
                        {
                            hasOtherRestaurantItem = hasOtherRestaurantItemSoFar;
                            if(!newOrder.getRestaurant().getId().equals(newOrder.getMembers().get(i).getItems().get(j).getRestaurantId()))
                            {
                                hasOtherRestaurantItem = true;
                            }
                            hasOtherRestaurantItemSoFar = hasOtherRestaurantItem;
                        }

                        i++;
                        hasOtherRestaurantItem = hasOtherRestaurantItemSoFar;
                    }
                    if(hasOtherRestaurantItem)
                    {
                        WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
                        WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(JoinGroupConfirmFragment.getRestaurant(Long.valueOf(Long.parseLong(restaurantId))));
                        newOrder = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
                    }
                    // As in CancelOrderSubscriber, the first member must exist. Its order goes to
                    // the group identified by groupCode.
                    NewMemberOrder memberOrder = newOrder.getMembers().get(0);
                    WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCreated(true);
                    groupOrderService.placeMemberOrder(groupCode, memberOrder);
                }
            }
        }
    }

    /**
     * Receives the result of placeMemberOrder and decides where to navigate once the user is in
     * the group.
     */
    final class JoinGroupSubscriber
            extends Subscriber
    {

        @Override
        public final void onCompleted()
        {
            Log.e("Join Group", "in onCompleted");
            joinSubscription.unsubscribe();
            // Renews the subscription after completion so a later join attempt is still observed.
            // The loading view is hidden only on completion or error, not in onNext.
            joinSubscription = groupOrderService.renewMemberOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new JoinGroupSubscriber());
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public final void onError(Throwable throwable)
        {
            joinSubscription.unsubscribe();
            joinSubscription = groupOrderService.renewMemberOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new JoinGroupSubscriber());
            loadingView.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), throwable);
        }

        @Override
        public final void onNext(Object obj)
        {
            Response response = (Response)obj;
            Log.e("Join Group", "in OnNext");
            if(response.code() == 200)
            {
                // On 200 the store is asked to find the current user's active order before the
                // item count below is read.
                WTROrderedItemsStore.getInstance(getActivity()).findUserActiveOrder(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
                final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
                // An empty cart goes to the restaurant menu, otherwise straight to the order review
                if(store.getOrderedItems().get(store.getCurrentUserKey()).size() == 0)
                {
                    // The current user's key must be present in getOrderedItems, or the size check
                    // above fails. With an empty list, the restaurant row is looked up locally,
                    // and if it is missing it is fetched first, with navigation done in the
                    // callback.
                    if(JoinGroupConfirmFragment.getRestaurant(Long.valueOf(Long.parseLong(restaurantId))) == null)
                    {
                        WTRAPIv2Service.InstanceHolder.INSTANCE.fetchRestaurant(Long.valueOf(Long.parseLong(restaurantId)), new WTRAPIv2Service.CompletionHandler() {

                            @Override
                            public final void apiRequestCompleted(int i, Map<Class<?>, Object> map)
                            {
                                // setOrderedRestaurant runs before the activity check. The store
                                // is therefore updated even if the fragment was detached during
                                // the fetch; only analytics and navigation are skipped then.
                                store.setOrderedRestaurant(JoinGroupConfirmFragment.getRestaurant(Long.valueOf(Long.parseLong(restaurantId))));
                                if(getActivity() == null)
                                {
                                    return;
                                }
                                AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logJoinGroupOrder(JoinGroupConfirmFragment.getRestaurant(Long.valueOf(Long.parseLong(restaurantId))), leaderBuying, getActivity());
                                // startActivities stacks the restaurant list under the restaurant
                                // info screen, so Back from the info screen lands on the list.
                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                // list instance.
                                Intent listIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                                listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Intent intent = new Intent(getActivity(), RestaurantInfoActivity.class);
                                intent.putExtra("restaurant_id", Long.valueOf(Long.parseLong(restaurantId)));
                                getActivity().startActivities(new Intent[] {
                                        listIntent, intent
                                });
                            }

                            @Override
                            public final void apiRequestFailed(int i, String s)
                            {
                                Log.e("JoinGroupConfirmFragmen", "Fetch menu failed! ".concat(String.valueOf(s)));
                                // showJoinError also hides the loading view, which would otherwise
                                // stay visible after a failed fetch.
                                showJoinError("Failed to get find Restaurant");
                            }
                        });
                        return;
                    }
                    // The restaurant is already stored locally, so the same steps as the fetch
                    // callback run at once, without the detached-activity check.
                    store.setOrderedRestaurant(JoinGroupConfirmFragment.getRestaurant(Long.valueOf(Long.parseLong(restaurantId))));
                    AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logJoinGroupOrder(JoinGroupConfirmFragment.getRestaurant(Long.valueOf(Long.parseLong(restaurantId))), leaderBuying, getActivity());
                    Intent listIntent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                    listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent intent = new Intent(getActivity(), RestaurantInfoActivity.class);
                    intent.putExtra("restaurant_id", Long.valueOf(Long.parseLong(restaurantId)));
                    getActivity().startActivities(new Intent[] {
                            listIntent, intent
                    });
                    return;
                } else
                {
                    // A non-empty cart means the user already has items, so they go straight to
                    // the order review, with activities above an existing review screen cleared.
                    Intent reviewIntent = new Intent(getActivity(), OrderReviewActivity.class);
                    reviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(reviewIntent);
                    return;
                }
            }
        }
    }


    public JoinGroupConfirmFragment()
    {
    }

    /**
     * greenDAO query on the restaurant primary key. unique() returns null when no row matches, and
     * callers treat null as "fetch from the API first".
     */
    static WTRRestaurant getRestaurant(long id)
    {
        return QueryBuilder.internalCreate(((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().restaurantDao).where(WTRRestaurantDao.Properties.Id.eq(Long.valueOf(id))).build().unique();
    }

    /**
     * Packs the group details into arguments under the keys that onCreate reads. Limits that are
     * absent are left out of the bundle, so onCreate gets its default of 0, which onCreateView
     * treats as no limit.
     */
    public static JoinGroupConfirmFragment newInstance(String groupCode, String leaderName, boolean leaderBuying, double amountPerUserLimit, double totalAmountLimit, int numberUsersLimit, String restaurantName, 
            String restaurantId)
    {
        JoinGroupConfirmFragment fragment = new JoinGroupConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.alvero.fragments.JoinGroupConfirmFragment.groupCode", groupCode);
        bundle.putString("com.alvero.fragments.JoinGroupConfirmFragment.leaderName", leaderName);
        bundle.putBoolean("com.alvero.fragments.JoinGroupConfirmFragment.leaderBuying", leaderBuying);
        // Double.compare skips exactly 0.0; any other value, including a negative one, is stored.
        if(Double.compare(amountPerUserLimit, 0.0D) != 0)
        {
            bundle.putDouble("com.alvero.fragments.JoinGroupConfirmFragment.amountPerUserLimit", amountPerUserLimit);
        }
        if(Double.compare(totalAmountLimit, 0.0D) != 0)
        {
            bundle.putDouble("com.alvero.fragments.JoinGroupConfirmFragment.totalAmountLimit", totalAmountLimit);
        }
        // Only positive counts are stored; zero or a negative count leaves the key absent.
        if(numberUsersLimit > 0)
        {
            bundle.putInt("com.alvero.fragments.JoinGroupConfirmFragment.numberUsersLimit", numberUsersLimit);
        }
        // These two keys use a different prefix from the others. onCreate reads them with exactly
        // the same strings, so both sides must change together.
        bundle.putString("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", restaurantName);
        bundle.putString("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", restaurantId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final int getLayoutResId()
    {
        return R.layout.fragment_join_group_confirm;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Arguments come from newInstance and must be non-null. The saved-state bundle is not used
        // after super.onCreate.
        bundle = getArguments();
        groupCode = bundle.getString("com.alvero.fragments.JoinGroupConfirmFragment.groupCode", "");
        leaderName = bundle.getString("com.alvero.fragments.JoinGroupConfirmFragment.leaderName", "");
        leaderBuying = bundle.getBoolean("com.alvero.fragments.JoinGroupConfirmFragment.leaderBuying", false);
        amountPerUserLimit = bundle.getDouble("com.alvero.fragments.JoinGroupConfirmFragment.amountPerUserLimit", 0.0D);
        totalAmountLimit = bundle.getDouble("com.alvero.fragments.JoinGroupConfirmFragment.totalAmountLimit", 0.0D);
        numberUsersLimit = bundle.getInt("com.alvero.fragments.JoinGroupConfirmFragment.numberUsersLimit", 0);
        restaurantName = bundle.getString("com.alvero.fragments.JoinGroupConfirmActivity.restaurantName", "");
        // restaurantId defaults to an empty string, which Long.parseLong rejects wherever the id
        // is later parsed.
        restaurantId = bundle.getString("com.alvero.fragments.JoinGroupConfirmActivity.restaurantId", "");
        // Needed for onCreateOptionsMenu to be called, so the join item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(getLayoutResId(), viewgroup, false);
        // groupOrderService is created here. subscribeForNetworkRequests, joinGroupOrder and the
        // subscribers all use it, so they depend on the view having been created.
        groupOrderService = new OrderActions(getActivity());
        restaurantNameTextView = (TextView)view.findViewById(R.id.restaurant_name_textview);
        leaderNameTextView = (TextView)view.findViewById(R.id.fragment_join_group_confirm_leaderNameTextView);
        buyingTextView = (TextView)view.findViewById(R.id.fragment_join_group_confirm_buyingTextView);
        amountPerUserLimitTextView = (TextView)view.findViewById(R.id.fragment_join_group_confirm_amountPerUserLimitTextView);
        totalAmountLimitTextView = (TextView)view.findViewById(R.id.fragment_join_group_confirm_totalAmountLimitTextView);
        numberUsersLimitTextView = (TextView)view.findViewById(R.id.fragment_join_group_confirm_numberUsersLimitTextView);
        amountPerUserContainerView = view.findViewById(R.id.fragment_join_group_confirm_amountPerUserContainerView);
        totalAmountContainerView = view.findViewById(R.id.fragment_join_group_confirm_totalAmountContainerView);
        numberUsersContainerView = view.findViewById(R.id.fragment_join_group_confirm_numberUsersContainerView);
        loadingView = view.findViewById(R.id.fragment_join_group_confirm_loadingView);
        final TextView nameView = restaurantNameTextView;
        final String words[] = restaurantName.split(" ");
        nameView.setText(restaurantName);
        // Drop trailing words and add an ellipsis until the name fits on one line
        nameView.post(new Runnable() {

            @Override
            public final void run()
            {
                int lineCount = nameView.getLineCount();
                if(lineCount >= 2)
                {
                    int dropped = 0;
                    for(; lineCount >= 2; lineCount = nameView.getLineCount())
                    {
                        dropped++;
                        String s = "";
                        for(int i = 0; i < words.length - dropped - 1; i++)
                        {
                            s = s + words[i] + " ";
                        }
                        if(words.length - dropped - 1 <= 0)
                        {
                            return;
                        }
                        String s1 = s + words[words.length - dropped - 1];
                        String s2 = s1 + "...";
                        nameView.setText(s2);
                        nameView.buildLayer();
                        nameView.buildDrawingCache();
                    }
                }
            }
        });
        leaderNameTextView.setText(leaderName);
        String s;
        // Shows whether the group leader pays, as Yes or No.
        if(leaderBuying)
        {
            s = "Yes";
        } else
        {
            s = "No";
        }
        buyingTextView.setText(s);
        // Limit rows appear only when the leader is buying and the value is nonzero. Locale.US
        // keeps a dot as the decimal separator, e.g. 12.5 becomes "$12.50".
        if(leaderBuying)
        {
            if(amountPerUserLimit != 0.0D)
            {
                amountPerUserContainerView.setVisibility(View.VISIBLE);
                s = String.format(Locale.US, "$%.2f", new Object[] {
                    Double.valueOf(amountPerUserLimit)
                });
                amountPerUserLimitTextView.setText(s);
            } else
            {
                amountPerUserContainerView.setVisibility(View.GONE);
            }
            if(totalAmountLimit != 0.0D)
            {
                totalAmountContainerView.setVisibility(View.VISIBLE);
                s = String.format(Locale.US, "$%.2f", new Object[] {
                    Double.valueOf(totalAmountLimit)
                });
                totalAmountLimitTextView.setText(s);
            } else
            {
                totalAmountContainerView.setVisibility(View.GONE);
            }
            // A user limit of 6 is shown as "6"; 0 hides the row.
            if(numberUsersLimit != 0)
            {
                numberUsersContainerView.setVisibility(View.VISIBLE);
                s = String.format(Locale.US, "%d", new Object[] {
                    Integer.valueOf(numberUsersLimit)
                });
                numberUsersLimitTextView.setText(s);
            } else
            {
                numberUsersContainerView.setVisibility(View.GONE);
            }
        } else
        {
            // When the leader is not buying, no limit row is shown, whatever the arguments held.
            amountPerUserContainerView.setVisibility(View.GONE);
            totalAmountContainerView.setVisibility(View.GONE);
            numberUsersContainerView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onDisplay()
    {
        super.onDisplay();
        // The host must be an AppCompatActivity for this cast. The title is set only when an
        // action bar exists.
        ActionBar actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionbar != null)
        {
            actionbar.setTitle("Group Details");
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        // Clearing first removes items added by the host or other fragments, so only this
        // fragment's join menu is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuinflater);
        menuinflater.inflate(R.menu.menu_fragment_group_join, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // Only the join item is handled here; every other item goes to the superclass.
        switch(menuitem.getItemId())
        {
        default:
            return super.onOptionsItemSelected(menuitem);

        case R.id.menu_item_join: 
            break;
        }
        // The checks run in order: logged in, then the current user loaded, then the restaurant
        // present locally. Each failing step shows a message and stops.
        if(!SessionManager.getInstance().loggedIn)
        {
            (new AlertDialog.Builder(getActivity())).setTitle("Not Logged In").setMessage("You need to login to join a group order.").setPositiveButton("Login/Sign Up", new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialoginterface, int i)
                {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    // The value 4 is passed through unchanged to RegisterActivity under this key.
                    intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 4);
                    startActivity(intent);
                }

            }
            ).setNegativeButton("Cancel", null).create().show();
            return true;
        }
        if(SessionManager.getInstance().currentUser != null)
        {
            // A missing restaurant row is fetched first, and joinGroupOrder runs only after the
            // fetch succeeds. A failure shows the join error dialog.
            if(getRestaurant(Long.valueOf(Long.parseLong(restaurantId))) == null)
            {
                WTRAPIv2Service.InstanceHolder.INSTANCE.fetchRestaurant(Long.valueOf(Long.parseLong(restaurantId)), new WTRAPIv2Service.CompletionHandler() {

                    @Override
                    public final void apiRequestCompleted(int i, Map<Class<?>, Object> map)
                    {
                        joinGroupOrder();
                    }

                    @Override
                    public final void apiRequestFailed(int i, String s)
                    {
                        Log.e("JoinGroupConfirmFragmen", "Fetch menu failed! ".concat(String.valueOf(s)));
                        showJoinError("Failed to get find Restaurant");
                    }
                });
            } else
            {
                joinGroupOrder();
            }
        } else
        {
            Log.e("JoinGroupConfirm", "User still null");
            Toast.makeText(getActivity(), "Still fetching user information. Please try again.", Toast.LENGTH_LONG).show();
        }
        // The join item is always consumed, whichever path was taken.
        return true;
    }

    /**
     * Needs the store's active-order info to be retrieved, otherwise it only shows a toast. With
     * no existing order, it places the member order directly. With an existing order, it stops if
     * that order is already in this group, otherwise it leaves or cancels the existing order and
     * lets a subscriber place the new one.
     */
    private void joinGroupOrder()
    {
        if(WTROrderedItemsStore.getInstance(getActivity()).getRetrievedActiveOrderInfo())
        {
            WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(getRestaurant(Long.valueOf(Long.parseLong(restaurantId))));
            // No existing order, so the member order is placed at once. The loading view shown
            // here is hidden in JoinGroupSubscriber's onCompleted or onError.
            if(!WTROrderedItemsStore.getInstance(getActivity()).getOrderCreated())
            {
                loadingView.setVisibility(View.VISIBLE);
                NewOrder newOrder = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
                if(newOrder != null)
                {
                    // Any item from another restaurant means the stored cart has to be rebuilt
                    boolean hasOtherRestaurantItem = false;
                    // Same cross-restaurant check as in the subscribers: true when any item's
                    // restaurant id differs from the order's.
                    for(int i = 0; i < newOrder.getMembers().size(); i++)
                    {
                        for(int j = 0; j < newOrder.getMembers().get(i).getItems().size(); j++)
                        {
                            if(!newOrder.getRestaurant().getId().equals(newOrder.getMembers().get(i).getItems().get(j).getRestaurantId()))
                            {
                                hasOtherRestaurantItem = true;
                            }
                        }
                    }
                    if(hasOtherRestaurantItem)
                    {
                        WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
                        WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(getRestaurant(Long.valueOf(Long.parseLong(restaurantId))));
                        newOrder = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
                    }
                    // The first member must exist. Its order is sent to the group identified by
                    // groupCode.
                    NewMemberOrder memberOrder = newOrder.getMembers().get(0);
                    WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCreated(true);
                    groupOrderService.placeMemberOrder(groupCode, memberOrder);
                }
                return;
            }
            // The cancellation is built up front but used only in the owner branch below.
            NewCancellation cancellation = new NewCancellation();
            cancellation.setReason("Existing order was deleted");
            FirebaseOrder firebaseOrder = WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder();
            // groupCode must parse as an Integer here. If the existing order already belongs to
            // this group, nothing is sent and only a toast is shown.
            if(firebaseOrder.getGroup() != null && firebaseOrder.getGroup().getGroup_code().equals(Integer.valueOf(groupCode)))
            {
                Toast.makeText(getActivity(), "Already a part of this group", Toast.LENGTH_LONG).show();
                return;
            }
            // A member of someone else's order leaves it; the owner of an order cancels it
            if(!WTROrderedItemsStore.getInstance(getActivity()).ownsCheck())
            {
                loadingView.setVisibility(View.VISIBLE);
                // The response arrives at DeleteMemberSubscriber, which then places the member
                // order in the new group.
                groupOrderService.removeMember(WTROrderedItemsStore.getInstance(getActivity()).getGroupOrderCode(), WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // The flag is set before cancelOrder. CancelOrderSubscriber handles the response,
            // resets the store and places the member order.
            WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCancelled(true);
            groupOrderService.cancelOrder(WTROrderedItemsStore.getInstance(getActivity()).getOrderId(), cancellation);
            return;
        }
        // Active-order info is not loaded yet, so the user is asked to retry later.
        Log.e("JoinGroupConfirm", "Still retrieving Active Order Info");
        Toast.makeText(getActivity(), "Still fetching user information. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the loading view and shows the reason in a dialog. Both restaurant fetch failures use
     * it.
     */
    private void showJoinError(String reason)
    {
        loadingView.setVisibility(View.GONE);
        (new AlertDialog.Builder(getActivity())).setTitle("Unable to Join").setMessage("Waitr was unable to add you to this group check.\n\nReason: ".concat(String.valueOf(reason))).setPositiveButton("OK", null).create().show();
    }

    @Override
    protected final void subscribeForNetworkRequests()
    {
        // Each stream is subscribed on a new thread and observed on the main thread, because the
        // subscribers touch views. The subscribers later replace these fields with renewed
        // subscriptions.
        joinSubscription = groupOrderService.memberOrderResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new JoinGroupSubscriber());
        cancelSubscription = groupOrderService.cancellationResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CancelOrderSubscriber());
        deleteMemberSubscription = groupOrderService.stringOrderResponses.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteMemberSubscriber());
    }

    @Override
    protected final void unsubscribeFromNetworkRequests()
    {
        // Null checks are needed because these fields are unset until subscribeForNetworkRequests
        // runs. The renewed subscriptions are stored in the same fields, so this stops the current
        // ones.
        if(joinSubscription != null)
        {
            joinSubscription.unsubscribe();
        }
        if(cancelSubscription != null)
        {
            cancelSubscription.unsubscribe();
        }
        if(deleteMemberSubscription != null)
        {
            deleteMemberSubscription.unsubscribe();
        }
    }

    /**
     * 0 means no per-user limit and hides its row.
     */
    private double amountPerUserLimit;
    private TextView amountPerUserLimitTextView;
    private View amountPerUserContainerView;
    private TextView buyingTextView;
    /**
     * Replaced by CancelOrderSubscriber each time it renews itself.
     */
    private Subscription cancelSubscription;
    private Subscription deleteMemberSubscription;
    /**
     * Package-private so the inner subscribers and anonymous callbacks can read it for analytics.
     */
    boolean leaderBuying;
    /**
     * Sent with placeMemberOrder and compared, parsed as an Integer, against the existing order's
     * group code.
     */
    private String groupCode;
    private OrderActions groupOrderService;
    private Subscription joinSubscription;
    private TextView leaderNameTextView;
    private String leaderName;
    /**
     * Shown by joinGroupOrder, and hidden by the subscribers and showJoinError.
     */
    View loadingView;
    /**
     * 0 means no user-count limit and hides its row.
     */
    private int numberUsersLimit;
    private View numberUsersContainerView;
    private TextView numberUsersLimitTextView;
    /**
     * Decimal string parsed to a long at every use. It is package-private for use in the inner
     * classes.
     */
    String restaurantId;
    private String restaurantName;
    private TextView restaurantNameTextView;
    /**
     * 0 means no total limit and hides its row.
     */
    private double totalAmountLimit;
    private View totalAmountContainerView;
    private TextView totalAmountLimitTextView;
}
