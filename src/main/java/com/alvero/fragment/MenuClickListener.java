/*
 * Decides what a "View menu" tap does by checking the restaurant in a fixed order: the coming-soon
 * text, then the open hours, then, for a signed-in user only, a server pause check; every case
 * that passes ends in openMenu. openMenu shares three fragment flags with MenuLoadCallback:
 * menuDownloaded, menuFlag (a tap is waiting for the backbone) and menuLoadFailed (the last fetch
 * failed and is resent on the next tap). The loading view stays up while either the pause check or
 * the backbone fetch is pending.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.alvero.activity.MenuActivity;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.HttpResponseException;

import retrofit2.Response;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * "View menu": a restaurant that is coming soon, closed or paused explains itself in a dialog
 * first; otherwise the menu opens.
 */
final class MenuClickListener implements View.OnClickListener {
    private final RestaurantInfoFragment fragment;

    MenuClickListener(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        // The coming-soon test is a case-sensitive substring match on the order methods text, and
        // it is checked before the open hours.
        if (fragment.restaurant.getOrderMethodsText().contains("Coming Soon")) {
            RestaurantInfoFragment.showComingSoonDialog(fragment);
        } else if (!fragment.restaurant.isOpenNow()) {
            RestaurantInfoFragment.showRestaurantClosedDialog(fragment);
        } else if (SessionManager.getInstance().loggedIn) {
            // the pause check needs a signed-in user, as at checkout
            fragment.loadingView.setVisibility(View.VISIBLE);
            // The request runs on a new thread and reports on the main thread, so the callbacks
            // below can change views directly.
            OrdersService.getInstance(fragment.getActivity())
                    .getRestaurantPauseAvailability(String.valueOf(fragment.restaurant.id))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<Void>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            fragment.loadingView.setVisibility(View.GONE);
                            // Only an HTTP error whose message contains "ispaused", in any letter
                            // case, shows the paused dialog; any other failure, such as a network
                            // error, still opens the menu.
                            if (e instanceof HttpResponseException && ((HttpResponseException) e).errorMessage != null
                                    && ((HttpResponseException) e).errorMessage.toLowerCase().contains("ispaused")) {
                                RestaurantInfoFragment.showRestaurantPausedDialog(fragment, e.getMessage());
                            } else {
                                openMenu(fragment);
                            }
                        }

                        @Override
                        public void onNext(Response<Void> response) {
                            fragment.loadingView.setVisibility(View.GONE);
                            openMenu(fragment);
                        }
                    });
        } else {
            openMenu(fragment);
        }
    }

    /**
     * Opens the menu with the info screen's arguments (restaurant_id, menu_id). Until the menu
     * backbone has arrived, the loading view shows and MenuLoadCallback opens it; a backbone fetch
     * that failed earlier is sent again.
     */
    static void openMenu(RestaurantInfoFragment fragment) {
        // Asynchronous callers can reach this after the fragment is detached, when getActivity
        // returns null.
        if (!fragment.isAdded()) {
            return;
        }
        if (!fragment.menuDownloaded) {
            // The pending tap is recorded so MenuLoadCallback opens the menu on arrival; a new
            // fetch is sent here only when the last one failed.
            fragment.menuFlag = true;
            fragment.loadingView.setVisibility(View.VISIBLE);
            if (fragment.menuLoadFailed) {
                fragment.menuLoadFailed = false;
                WTRAPIv2Service.InstanceHolder.INSTANCE.fetchMenuBackbone(fragment.restaurant, new MenuLoadCallback(fragment));
            }
            return;
        }
        Intent menuIntent = new Intent(fragment.getActivity(), MenuActivity.class);
        menuIntent.putExtras(fragment.getArguments());
        fragment.startActivity(menuIntent);
    }
}
