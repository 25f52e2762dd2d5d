/*
 * Shows each restaurant's name in a single-text list row, reusing convertView when one is given.
 */
package com.alvero.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.List;

public final class RestaurantArrayAdapter extends ArrayAdapter<WTRRestaurant> {
    private List<WTRRestaurant> restaurants;

    public RestaurantArrayAdapter(Context context, List<WTRRestaurant> restaurants) {
        // Resource id 0 is passed because getView inflates its own layout and never uses one given
        // here.
        super(context, 0, restaurants);
        this.restaurants = restaurants;
    }

    @Override
    public final View getView(int position, View convertView, @SuppressWarnings("UnusedParameters") ViewGroup parent) {
        if (convertView == null) {
            // The context must be an Activity, because its inflater is taken by a cast. The
            // platform layout's root is a TextView, which the casts below rely on.
            convertView = ((Activity) this.getContext()).getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        }

        WTRRestaurant restaurant = getItem(position);
        if (restaurant.name != null && !restaurant.name.equals("")) {
            ((TextView) convertView).setText(restaurant.name);
        } else {
            ((TextView) convertView).setText("NAME NOT SET");
        }
        return convertView;
    }
}
