/*
 * Reacts to a tap on a search result item by asking the deliveries service whether the item's
 * restaurant delivers to the application's current location. The answer is handled by
 * DeliveryAvailabilitySubscriber on the main thread after the request runs on a new background
 * thread.
 */
package com.alvero.fragment;

import com.alvero.adapter.SearchItemAdapter;
import com.alvero.model.WTRApplication;
import com.alvero.model.searchModels.Meta;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.service.retrofit.deliveriesapi.DeliveriesService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class SearchItemClickListener implements SearchItemAdapter.OnSearchItemClickListener {

    private final SearchItemResultsFragment fragment;

    @Override
    public void onItemClick(SearchItem item) {
        // so we get the meta for this restaurant
        // check if we can deliver here
        // go to menu item

        Meta meta = item.getMeta();

        WTRApplication application = (WTRApplication)fragment.getActivity().getApplication();

        long restaurantId = meta.getRestaurantId();
        // Coordinates are narrowed from double to float and the restaurant id from long to int, so
        // ids beyond the int range would wrap.
        Observable observable = DeliveriesService.getInstance().fetchDeliveryAvailability((float)application.getLatitude(), (float)application.getLongitude(), null, (int)restaurantId, true);
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeliveryAvailabilitySubscriber(fragment, meta));
    }

    SearchItemClickListener(SearchItemResultsFragment fragment) {this.fragment = fragment;}
}
