/*
 * Shows one restaurant's collections in a RecyclerView grid and marks each collection that already
 * holds that restaurant. Position 0 inflates a separate "new collection" tile (view type 0), and
 * every later position inflates a collection tile (view type 2); only type 2 is bound with data.
 * Membership is tested by building a RestaurantDigest that carries just the restaurant id and
 * checking whether the collection's digest list contains it, both when binding and on click. The
 * context saved in onCreateViewHolder is what Picasso uses in onBindViewHolder.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import com.alvero.R;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.List;

public final class RestaurantCollectionAdapter extends RecyclerView.Adapter
{
	/**
	 * Mutable holder for an adapter position, attached as the tag of a tile's image and name views
	 * during binding.
	 */
	static final class PositionTag
	{
		public int position;
	}
	
	final class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ImageView image;
		public ImageView noImage;
		public TextView name;
		public View selectedOverlay;
		public ImageView check;
		
		public CollectionViewHolder(View v)
		{
			super(v);
			
			this.image = (ImageView)v.findViewById(R.id.list_restaurant_grid_collection_image);
			this.noImage = (ImageView)v.findViewById(R.id.list_restaurant_grid_collection_no_image);
			this.name = (TextView)v.findViewById(R.id.list_restaurant_grid_collection_name);
			this.selectedOverlay = (View)v.findViewById(R.id.list_restaurant_grid_collection_image_selected_overlay);
			this.check = (ImageView)v.findViewById(R.id.list_restaurant_grid_collection_check);
			
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// getAdapterPosition returns -1 while the item is being removed or has not been laid
			// out yet, so a click at that moment is ignored.
			if (RestaurantCollectionAdapter.this.listener != null && this.getAdapterPosition() != -1)
			{
				RestaurantDigest restaurantDigest = new RestaurantDigest();
				restaurantDigest.setRestaurantId(Long.toString(RestaurantCollectionAdapter.this.restaurant.id));
				
				if (RestaurantCollectionAdapter.this.collections.get(this.getAdapterPosition()).getRestaurantDigests() != null)
				{
					// The flag is the negation of current membership: a tile whose collection
					// already contains the restaurant reports false, and one without it reports
					// true.
					listener.onCollectionClicked(RestaurantCollectionAdapter.this.collections.get(this.getAdapterPosition()), 
						this.getAdapterPosition(), 
						!(RestaurantCollectionAdapter.this.collections.get(this.getAdapterPosition()).getRestaurantDigests().contains(restaurantDigest)));
				}
				else
				{
					// A collection with a null digest list always reports false.
					listener.onCollectionClicked(RestaurantCollectionAdapter.this.collections.get(this.getAdapterPosition()), this.getAdapterPosition(), false);
				}
			}
		}
	}
	
	public static interface OnCollectionClickListener
	{
		void onCollectionClicked(Collection collection, int position, boolean isSelected);
	}
	
	public OnCollectionClickListener listener;
	
	private List<Collection> collections;
	private WTRRestaurant restaurant;
	
	private Context context;
	
	public RestaurantCollectionAdapter(List<Collection> collections, WTRRestaurant restaurant)
	{
		this.collections = collections;
		
		this.restaurant = restaurant;
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id is the collection's hashCode widened to long, so collections with equal hash
		// codes share an id.
		return this.collections.get(position).hashCode();
	}
	
	@Override
	public int getItemCount()
	{
		return this.collections.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Any view type other than 0 or 2 yields null.
		switch (viewType)
		{
			case 0:
				View newCollectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_restaurant_grid_collection_new, parent, false);
				CollectionViewHolder newCollectionVH = new CollectionViewHolder(newCollectionView);
				
				// Kept so onBindViewHolder can hand a context to Picasso, because the constructor
				// receives none.
				this.context = parent.getContext();
				
				newCollectionView.setTag(newCollectionVH);
				
				return newCollectionVH;
				
			case 2:
				View collectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_restaurant_grid_collection, parent, false);
				CollectionViewHolder vh = new CollectionViewHolder(collectionView);
				
				this.context = parent.getContext();
				
				collectionView.setTag(vh);
				
				return vh;
		}
		
		return null;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// For example, position 0 maps to type 0 and position 3 maps to type 2.
		if (position == 0)
		{
			return 0;
		}
		else
		{
			return 2;
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		CollectionViewHolder castHolder = (CollectionViewHolder)holder;
		
		// Type 0 holders keep their inflated layout unchanged, so only collection tiles get text,
		// selection state and images.
		switch (castHolder.getItemViewType())
		{
			case 2:
				// The position indexes collections directly, so collections.get(0) backs the "new"
				// tile and is never bound here.
				Collection collection = this.collections.get(position);
				RestaurantDigest restaurantDigest = new RestaurantDigest();
				restaurantDigest.setRestaurantId(Long.toString(this.restaurant.id));
				
				PositionTag tag = new PositionTag();
				tag.position = position;
				castHolder.image.setTag(tag);
				castHolder.name.setTag(tag);
				
				tag.position = position;
				castHolder.image.setTag(tag);
				castHolder.name.setTag(tag);
				
				castHolder.name.setText(collection.getCollectionInfo().getTitle());
				
				// Depends on RestaurantDigest equality matching a digest that has only its
				// restaurant id set.
				if (collection.getRestaurantDigests().contains(restaurantDigest))
				{
					castHolder.selectedOverlay.setVisibility(View.VISIBLE);
					castHolder.check.setVisibility(View.VISIBLE);
				}
				else
				{
					castHolder.selectedOverlay.setVisibility(View.GONE);
					castHolder.check.setVisibility(View.GONE);
				}
				
				// Hidden first so a recycled holder does not show the previous item's cover until
				// the new load succeeds.
				castHolder.image.setVisibility(View.GONE);
				
				final CollectionViewHolder viewHolder = castHolder;
				final String coverPhoto = collection.getCollectionInfo().getCoverPhoto();
				
				// resize(0, 160) targets a height of 160 px while keeping the aspect ratio,
				// onlyScaleDown leaves smaller images at their own size, and NO_CACHE neither
				// reads nor writes the memory cache.
				if (coverPhoto != null && !coverPhoto.equals(""))
				{
					// Show the image on a successful load, the placeholder on failure
					Picasso.with(context).load(coverPhoto).resize(0, 160).onlyScaleDown().memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.image, new Callback()
					{
						@Override
						public void onSuccess()
						{
							viewHolder.image.setVisibility(View.VISIBLE);
							viewHolder.noImage.setVisibility(View.GONE);
						}

						@Override
						public void onError()
						{
							viewHolder.image.setVisibility(View.GONE);
							viewHolder.noImage.setVisibility(View.VISIBLE);
						}
					});
				}
				else
				{
					// Cancels any load still pending from this holder's earlier binding, so an old
					// cover cannot appear after the placeholder is shown.
					Picasso.with(context).cancelRequest(viewHolder.image);
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.noImage.setVisibility(View.VISIBLE);
				}
				
				break;
		}
	}
}
