/*
 * Lists restaurant locations, each row showing distance, open or closed status, and two address
 * lines. Binding also checks each row's neighbours. If an open row follows a closed one, or a
 * closed row precedes an open one, it posts a re-sort with RestaurantDistanceComparator and then
 * refreshes the list. The comparator takes the application's latitude and longitude and the
 * NtpClock time. Entries with id -1 are skipped by these checks and by clicks. Collections.sort
 * works in place on the list passed to the constructor, so the caller's list is reordered too.
 */
package com.alvero.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.model.WTRApplication;
import com.alvero.utility.NtpClock;
import com.alvero.utility.RestaurantDistanceComparator;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.Collections;
import java.util.List;

public final class RestaurantListAdapter extends
        RecyclerView.Adapter {
    /**
     * Set in onCreateViewHolder and used during binding to resolve the status colours.
     */
    private Context context;

    /**
     * This is the same list object the constructor received, not a copy, so sorting here changes
     * the caller's list.
     */
    List<WTRRestaurant> restaurants;
    /**
     * Package-private and set from outside this class. Clicks do nothing while it is null.
     */
    OnRestaurantClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RestaurantViewHolder vh = (RestaurantViewHolder) holder;
        final WTRRestaurant restaurant = restaurants.get(position);
        // Neighbours are null at the list edges, so the first row has no previous row and the last
        // row has no next row.
        WTRRestaurant prev = (position - 1 >= 0) ? restaurants.get(position - 1) : null;
        WTRRestaurant next = (position + 1 < restaurants.size()) ? restaurants.get(position + 1) : null;
        String distance = "";
        // Any exception from getDistanceText or setText falls back to the "Unknown Distance" text.
        try {
            distance = restaurant.getDistanceText() + " Mi";
            vh.distanceText.setText(distance);
        } catch (Exception ex) {
            distance = "Unknown Distance";
            vh.distanceText.setText(distance);
        }
        if (restaurant.isOpenNow()) {
            // The re-sort and refresh go through a Handler rather than running inline.
            // RecyclerView does not allow its data to be changed and re-notified while it is still
            // binding rows.
            if (prev != null && prev.id != -1 && !prev.isOpenNow()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        WTRApplication application = (WTRApplication) WTRApplication.getContext();
                        Collections.sort(restaurants, new RestaurantDistanceComparator(application.getLatitude(), application.getLongitude(), NtpClock.getInstance().getCurrentTime()));
                        notifyDataSetChanged();
                    }
                });
            }
            vh.openText.setText("OPEN");
            vh.openText
                    .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            // This is the mirror case of the open branch: a closed row directly before an open,
            // non-placeholder row triggers the same deferred re-sort.
            if (next != null && next.id != -1 && next.isOpenNow()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        WTRApplication application = (WTRApplication) WTRApplication.getContext();
                        Collections.sort(restaurants, new RestaurantDistanceComparator(application.getLatitude(), application.getLongitude(), NtpClock.getInstance().getCurrentTime()));
                        notifyDataSetChanged();
                    }
                });
            }
            vh.openText.setText("CLOSED");
            vh.openText.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        vh.addressLineOneText.setText(restaurant.addressLine1 + " " + restaurant.addressLine2);
        // The second line reads city, then a comma, then state and zip code separated by a space.
        vh.addressLineTwoText.setText(restaurant.city + ", " + restaurant.state + " " + restaurant.zipCode);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each restaurant's hashCode, so restaurants that hash equally share an id.
        return restaurants.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    public RestaurantListAdapter(List<WTRRestaurant> restaurants) {
        this.restaurants = restaurants;
    }

    public interface OnRestaurantClickListener {
        void onRestaurantClick(WTRRestaurant restaurant, int restaurantPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_restaurant_chain,
                parent, false);
        RestaurantViewHolder viewHolder = new RestaurantViewHolder(view);
        // This is the only place context is assigned, so binding depends on a row having been
        // created first.
        this.context = parent.getContext();
        view.setTag(viewHolder);
        return viewHolder;
    }

    final class RestaurantViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public TextView distanceText;
        public TextView addressLineOneText;
        public TextView addressLineTwoText;
        public TextView openText;
        public View separatorView;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            distanceText = (TextView) itemView
                    .findViewById(R.id.list_chain_distance);
            openText = (TextView) itemView
                    .findViewById(R.id.list_chain_open);
            addressLineOneText = (TextView) itemView
                    .findViewById(R.id.list_chain_address_line_one);
            addressLineTwoText = (TextView) itemView
                    .findViewById(R.id.list_chain_address_line_two);
            separatorView = itemView
                    .findViewById(R.id.list_chain_separator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // A click fires only with a valid adapter position and a restaurant whose id is
                // not -1. The listener receives that restaurant and its current position.
                if (getAdapterPosition() != RecyclerView.NO_POSITION && restaurants.get(getAdapterPosition()).id != -1) {
                    listener.onRestaurantClick(restaurants.get(getAdapterPosition()), getAdapterPosition());
                }
            }
        }
    }
}
