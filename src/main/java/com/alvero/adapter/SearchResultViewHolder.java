package com.alvero.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.R;

/**
 * Holds the image, name and distance views of one search-result row and reports taps on the whole
 * row to a listener.
 */
public final class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView image;
    TextView name;
    TextView distance;
    /**
     * Package-private and assigned outside this class; until it is set, taps do nothing.
     */
    SearchResultClickListener listener;

    public SearchResultViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.image = (ImageView) itemView.findViewById(R.id.list_item_search_result_restaurant_imageView);
        this.name = (TextView) itemView.findViewById(R.id.list_item_search_result_restaurant_nameTextView);
        this.distance = (TextView) itemView.findViewById(R.id.list_item_search_result_restaurant_distanceTextView);
    }

    @Override
    public final void onClick(View view) {
        // The holder itself is passed, so the receiver can read its position or views.
        if (this.listener != null) {this.listener.onSearchResultClick(this);}
    }

    public interface SearchResultClickListener {
        void onSearchResultClick(SearchResultViewHolder holder);
    }
}
