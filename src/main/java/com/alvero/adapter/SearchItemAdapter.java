/*
 * Shows search result items in a grid, each with the item name, its restaurant's name, distance,
 * open or closed state, a coming-soon label, carryout and delivery icons taken from a bit mask,
 * and an image. If the RecyclerView already has a GridLayoutManager, the constructor adds a scroll
 * listener that asks loadMoreListener for more rows when the last visible position comes within
 * visibleThreshold of the end. The listener then sets loading, and nothing here clears it, so a
 * caller must set loading back to false after appending rows, or no further loads are asked for.
 * Row clicks pass the item to the listener.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.model.searchModels.SearchRestaurant;

import java.util.List;

/**
 * Search Item Adapter
 */
public final class SearchItemAdapter extends RecyclerView.Adapter
{
	private Context context;
	public List< SearchItem > items;

	private String query;

	public OnSearchItemClickListener listener;
	public Refreshable loadMoreListener;

	/**
	 * Updated on every scroll event from the layout manager.
	 */
	public int totalItems;
	public int lastVisibleItem;

	/**
	 * With 40 items and last visible position 30, 40 <= 30 + 10, so a load is requested.
	 */
	private int visibleThreshold = 10;

	public boolean loading;

	public interface OnSearchItemClickListener
	{
		public void onItemClick( SearchItem item );
	}

	public SearchItemAdapter( List< SearchItem > items, RecyclerView recyclerView )
	{
		query = "";
		this.items = items;

		// The layout manager must be set before this constructor runs; any other manager gets no
		// paging listener.
		if ( recyclerView.getLayoutManager() instanceof GridLayoutManager )
		{
			final GridLayoutManager layoutManager = ( GridLayoutManager ) recyclerView.getLayoutManager();
			recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener()
			{

				@Override
				public void onScrolled( RecyclerView recyclerView, int dx, int dy )
				{
					super.onScrolled( recyclerView, dx, dy );
					totalItems = layoutManager.getItemCount();
					lastVisibleItem = layoutManager.findLastVisibleItemPosition();

					// loading is set even when no loadMoreListener is registered, which stops
					// later checks from firing.
					if ( !loading && totalItems <= ( lastVisibleItem + visibleThreshold ) )
					{
						if ( loadMoreListener != null )
						{
							loadMoreListener.refresh();
						}

						loading = true;
					}
				}
			} );
		}
	}

	@Override
	public long getItemId( int position )
	{
		return items.get( position ).hashCode();
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View root = LayoutInflater.from( parent.getContext() ).inflate( R.layout.list_item_item_grid, parent, false );

		RecyclerView.ViewHolder viewHolder = new SearchItemViewHolder( root );
		context = parent.getContext();

		root.setTag( viewHolder );

		return viewHolder;
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
	{
		final SearchItemViewHolder vh = ( SearchItemViewHolder ) holder;
		SearchItem item = items.get( position );
		SearchRestaurant r = item.getRestaurant();

		vh.itemName.setText( item.getName() );

		if ( r != null )
		{
			vh.restaurantName.setText( r.getName() );

			// Any exception from building the distance string shows "Unknown Distance" instead.
			try
			{
				vh.distanceText.setText( r.getDistanceInMilesString() + " Mi" );
			}
			catch ( Exception e )
			{
				vh.distanceText.setText( "Unknown Distance" );
			}

			if ( r.isOpen() )
			{
				vh.openText.setText( "OPEN" );
				vh.openText.setTextColor( ContextCompat.getColor( context, R.color.colorPrimary ) );
				vh.closedOverlay.setVisibility( View.GONE );
			}
			else
			{
				vh.openText.setText( "CLOSED" );
				vh.openText.setTextColor( ContextCompat.getColor( context, R.color.red ) );
				vh.closedOverlay.setVisibility( View.VISIBLE );
			}

			// "Coming Soon" is detected as a substring of the order methods text.
			if ( r.getOrderMethodsString().contains( "Coming Soon" ) )
			{
				vh.comingSoonText.setVisibility( View.VISIBLE );
			}
			else
			{
				vh.comingSoonText.setVisibility( View.GONE );
			}

			// The restaurant's supported methods are a bit mask; a nonzero AND with the carryout
			// value shows the full icon, otherwise the muted one.
			if ( ( r.getSupportedOrderMethods() & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue() ) != 0 )
			{
				vh.carryoutIcon.setVisibility( View.VISIBLE );
				vh.carryoutIconMute.setVisibility( View.GONE );
			}
			else
			{
				vh.carryoutIcon.setVisibility( View.GONE );
				vh.carryoutIconMute.setVisibility( View.VISIBLE );
			}

			if ( ( r.getSupportedOrderMethods() & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue() ) != 0 )
			{
				vh.deliveryIcon.setVisibility( View.VISIBLE );
				vh.deliveryIconMute.setVisibility( View.GONE );
			}
			else
			{
				vh.deliveryIcon.setVisibility( View.GONE );
				vh.deliveryIconMute.setVisibility( View.VISIBLE );
			}

			// Resets to the placeholder so a recycled cell does not keep the previous image; the
			// load callback swaps them on success.
			vh.restaurantImage.setVisibility( View.GONE );
			vh.noImage.setVisibility( View.VISIBLE );

			String imageUrl = item.getImageUrl();

			if ( imageUrl != null && !imageUrl.equals( "" ) )
			{
				// A target width of 0 keeps the aspect ratio at a 320 pixel height, onlyScaleDown
				// leaves smaller images unscaled, and NO_CACHE bypasses the memory cache.
				Picasso
					.with( context )
					.load( imageUrl )
					.resize( 0, 320 )
					.onlyScaleDown()
					.memoryPolicy( MemoryPolicy.NO_CACHE )
					.into( vh.restaurantImage, new com.squareup.picasso.Callback()
					{
						@Override
						public void onSuccess()
						{
							vh.restaurantImage.setVisibility( View.VISIBLE );
							vh.noImage.setVisibility( View.GONE );
						}

						@Override
						public void onError()
						{
							vh.restaurantImage.setVisibility( View.GONE );
							vh.noImage.setVisibility( View.VISIBLE );
						}
					} );
			}
			else
			{
				// Cancels any earlier load still aimed at this recycled view so it cannot replace
				// the placeholder.
				Picasso.with( context ).cancelRequest( vh.restaurantImage );
				vh.restaurantImage.setVisibility( View.GONE );
				vh.noImage.setVisibility( View.VISIBLE );
			}
		}
		else
		{
			// With no restaurant, every restaurant field and icon is cleared so nothing from a
			// recycled cell remains; only the item name and placeholder show.
			Picasso.with( context ).cancelRequest( vh.restaurantImage );
			vh.restaurantName.setText( "" );
			vh.distanceText.setText( "" );
			vh.openText.setText( "" );
			vh.closedOverlay.setVisibility( View.GONE );
			vh.comingSoonText.setVisibility( View.GONE );
			vh.carryoutIcon.setVisibility( View.GONE );
			vh.carryoutIconMute.setVisibility( View.GONE );
			vh.deliveryIcon.setVisibility( View.GONE );
			vh.deliveryIconMute.setVisibility( View.GONE );
			vh.restaurantImage.setVisibility( View.GONE );
			vh.noImage.setVisibility( View.VISIBLE );
		}
	}

	final class SearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		public ImageView restaurantImage;
		public ImageView noImage;
		public TextView itemName;
		public TextView restaurantName;
		public TextView distanceText;
		public TextView openText;
		public TextView comingSoonText;
		public View closedOverlay;

		public ImageView deliveryIcon;
		public ImageView deliveryIconMute;

		public ImageView carryoutIcon;
		public ImageView carryoutIconMute;


		public SearchItemViewHolder( View rootView )
		{
			super( rootView );

			restaurantImage = ( ImageView ) rootView.findViewById( R.id.list_item_image );
			noImage = ( ImageView ) rootView.findViewById( R.id.list_item_no_image );
			itemName = ( TextView ) rootView.findViewById( R.id.list_item_name );
			restaurantName = ( TextView ) rootView.findViewById( R.id.list_restaurant_name );
			distanceText = ( TextView ) rootView.findViewById( R.id.list_restaurant_distance );
			openText = ( TextView ) rootView.findViewById( R.id.list_restaurant_open );
			comingSoonText = ( TextView ) rootView.findViewById( R.id.list_restaurant_coming_soon );
			closedOverlay = rootView.findViewById( R.id.list_restaurant_closed_overlay );

			deliveryIcon = ( ImageView ) rootView.findViewById( R.id.grid_layout_delivery_icon );
			deliveryIconMute = ( ImageView ) rootView.findViewById( R.id.grid_layout_delivery_icon_mute );
			carryoutIcon = ( ImageView ) rootView.findViewById( R.id.grid_layout_carryout_icon );
			carryoutIconMute = ( ImageView ) rootView.findViewById( R.id.grid_layout_carryout_icon_mute );

			rootView.setOnClickListener( this );
		}

		@Override
		public void onClick( View view )
		{
			// -1 is RecyclerView.NO_POSITION, so clicks on rows with no known position are
			// ignored.
			if ( listener != null && getAdapterPosition() != -1 )
			{
				listener.onItemClick( items.get( getAdapterPosition() ) );
			}
		}
	}
}
