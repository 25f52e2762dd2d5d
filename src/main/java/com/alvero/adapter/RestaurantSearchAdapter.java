/*
 * Shows restaurants as rows with a logo, name and distance, and reports the restaurant the user
 * tapped. Each SearchResultViewHolder it creates gets this adapter as its click listener.
 * onSearchResultClick maps the holder's current position back into the list and hands that
 * restaurant to the public listener, if one is set.
 */
package com.alvero.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.List;
import java.util.Locale;

public final class RestaurantSearchAdapter extends RecyclerView.Adapter
        implements SearchResultViewHolder.SearchResultClickListener
{
    public RestaurantSelectListener listener;
    private List<WTRRestaurant> restaurants;

    public RestaurantSearchAdapter(List<WTRRestaurant> restaurants)
    {
        this.restaurants = restaurants;
    }

    @Override
    public int getItemCount()
    {
        return restaurants.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      int viewType)
    {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_result_restaurant,
                        parent, false);
        SearchResultViewHolder viewHolder =
                new SearchResultViewHolder(itemView);

        viewHolder.listener = this;

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position)
    {
        final SearchResultViewHolder itemHolder =
                (SearchResultViewHolder) holder;
        final WTRRestaurant restaurant = restaurants.get(position);
        final String imageUrl = restaurant.logoUrl;
        final String restaurantName = restaurant.name;
        // Locale.US keeps a period as the decimal separator on any device, and one decimal is
        // kept, so a distance of 2.36 shows as "2.4 miles away".
        final String distanceString = String.format(Locale.US,
                "%.1f miles away", restaurant.getDistanceMiles());

        if (imageUrl == null || imageUrl.equals(""))
        {
            // Cancel first so a load still running for the row's previous restaurant cannot
            // replace the fallback icon on this recycled view.
            Picasso.with(itemHolder.image.getContext()).cancelRequest(itemHolder.image);
            itemHolder.image.setImageResource(R.drawable.icon_40);
        } else
        {
            // Height of 80 px with the width by aspect ratio and never enlarged; the icon shows
            // until the logo arrives.
            Picasso.with(itemHolder.image.getContext()).load(imageUrl)
                    .resize(0, 80)
                    .onlyScaleDown().memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.icon_40)
                    .into(itemHolder.image, null);
        }

        itemHolder.name.setText(restaurantName);
        itemHolder.distance.setText(distanceString);
    }

    public interface RestaurantSelectListener
    {
        void onRestaurantSelected(final WTRRestaurant selectedRestaurant);
    }

    @Override
    public void onSearchResultClick(SearchResultViewHolder itemViewHolder)
    {
        // NO_POSITION means the row is being removed or its position is not yet known, so there is
        // no reliable index to look up.
        if (listener != null && itemViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
        {
            int position = itemViewHolder.getAdapterPosition();
            listener.onRestaurantSelected(restaurants.get(position));

        }
    }
}
