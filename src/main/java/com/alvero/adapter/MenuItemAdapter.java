/*
 * Lists menu items with name, price, description and an optional image, and passes row clicks to
 * the listener with the item and its position. Name and description go through
 * setTextWithEllipsis, which sets the full text and then, once the view is laid out, removes
 * trailing words until the text fits in fewer than three lines. The price comes from the item for
 * the given restaurant and is blanked when missing or zero. The image is scaled to a 640 pixel
 * height, and a placeholder is shown until the load succeeds.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.List;

public final class MenuItemAdapter extends RecyclerView.Adapter
{
	/**
	 * Set from the parent in onCreateViewHolder and used by Picasso during binding.
	 */
	private Context context;

	/**
	 * Passed to each item's getPrice, so the shown price depends on this restaurant.
	 */
	private WTRRestaurant restaurant;

	public OnMenuItemClickListener listener;
	private List< WTRMenuItem > menuItems;

	public interface OnMenuItemClickListener
	{
		public void onItemClick( WTRMenuItem item, int position );
	}

	public MenuItemAdapter( List< WTRMenuItem > menuItems, WTRRestaurant restaurant )
	{
		this.restaurant = restaurant;
		this.menuItems = menuItems;
	}

	@Override
	public long getItemId( int position )
	{
		return menuItems.get( position ).hashCode();
	}

	@Override
	public int getItemCount()
	{
		return menuItems.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View root = LayoutInflater.from( parent.getContext() ).inflate( R.layout.list_item_menu_item, parent, false );
		RecyclerView.ViewHolder viewHolder = new MenuItemViewHolder( root );
		context = parent.getContext();

		root.setTag( viewHolder );

		return viewHolder;
	}

	final class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		public TextView nameText;
		public TextView priceText;
		public TextView descriptionText;
		public ImageView image;
		public ImageView noImage;

		public MenuItemViewHolder( View rootView )
		{
			super( rootView );

			nameText = ( TextView ) rootView.findViewById( R.id.menu_item_name );
			priceText = ( TextView ) rootView.findViewById( R.id.menu_item_price );
			descriptionText = ( TextView ) rootView.findViewById( R.id.menu_item_description );
			image = ( ImageView ) rootView.findViewById( R.id.menu_item_image );
			noImage = ( ImageView ) rootView.findViewById( R.id.menu_item_no_image );

			rootView.setOnClickListener( this );
		}

		@Override
		public void onClick( View view )
		{
			// Skips clicks with no listener set, or on a row whose position is not known
			// (NO_POSITION).
			if ( listener != null && getAdapterPosition() != RecyclerView.NO_POSITION )
			{
				listener.onItemClick( menuItems.get( getAdapterPosition() ), getAdapterPosition() );
			}
		}
	}

	/**
	 * The full text is set first; the shortening runs in a posted Runnable so getLineCount comes
	 * from the laid-out view. Pass k keeps words 0 through n-1-k and adds "...". With "a b c d" (n
	 * = 4), pass 1 gives "a b c...", pass 2 "a b...", and pass 3 finds no words left to build and
	 * sets "a...". A single word is left as it is.
	 */
	private void setTextWithEllipsis( final TextView textView, final String htmlString )
	{
		textView.setText( htmlString );

		final String[] words = htmlString.split( " " );
		textView.post( new Runnable()
		{
			@Override
			public void run()
			{
				// skip if the view has since been given other text
				if ( !htmlString.equals( textView.getText().toString() ) )
				{
					return;
				}

				// get line count
				int lineCount = textView.getLineCount();

				Log.e( "lineCout Pre", Integer.toString( lineCount ) );

				// check if line count is 3 or more
				if ( lineCount >= 3 )
				{
					// track when to stop
					int index = 0;

					// while line count is 3 or more, shorten text
					while ( lineCount >= 3 )
					{
						// Each pass shortens by one more word than the last, starting from the
						// full text.
						index++;

						String wordString = "";

						// build string
						for ( int i = 0; i < ( words.length - index - 1 ); i++ )
						{
							wordString += words[ i ] + " ";
						}

						// if it can no longer be shrunk, set it then break out
						if ( words.length - index - 1 <= 0 )
						{

							// When nothing is left to drop, the text falls back to the first word
							// plus "...", or to the full text if it is only one word.
							textView.setText( words.length > 1 ? words[ 0 ] + "..." : htmlString );

							break;
						}
						else
						{
							wordString += words[ words.length - index - 1 ];

							wordString += "...";

							textView.setText( wordString );
							textView.buildLayer();
							textView.buildDrawingCache();

							lineCount = textView.getLineCount();

							Log.e( "lineCout Post", Integer.toString( lineCount ) );
						}
					}
				}

			}
		} );
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
	{
		final MenuItemViewHolder vh = ( MenuItemViewHolder ) holder;
		final WTRMenuItem item = menuItems.get( position );

		setTextWithEllipsis( vh.nameText, item.name );

		String price = item.getPrice( restaurant );

		// Treats null, "0.00" and the literal string "null" as no price, leaving the price view
		// empty.
		if ( price == null || price.equals( "0.00" ) || price.equals( "null" ) )
		{
			price = "";
		}

		String priceString = price;

		// A non-empty price gets a dollar sign, so "4.50" shows as "$4.50".
		if ( !price.equals( "" ) )
		{
			priceString = "$" + price;
		}

		vh.priceText.setText( priceString );

		// Description must be non-null here; an empty one removes the view from the layout.
		if ( !item.description.equals( "" ) )
		{
			vh.descriptionText.setVisibility( View.VISIBLE );
			setTextWithEllipsis( vh.descriptionText, item.description );
		}
		else
		{
			vh.descriptionText.setVisibility( View.GONE );
		}

		// Starts each bind with the placeholder, so a recycled row does not keep the previous
		// item's image; the callback swaps them if the load works.
		vh.image.setVisibility( View.GONE );
		vh.noImage.setVisibility( View.VISIBLE );

		String imageUrl = item.imageUrl;

		if ( imageUrl != null && !imageUrl.equals( "" ) )
		{
			// A target width of 0 keeps the aspect ratio at a 640 pixel height, onlyScaleDown
			// leaves smaller images as they are, and NO_CACHE bypasses Picasso's memory cache.
			Picasso
				.with( context )
				.load( imageUrl )
				.resize( 0, 640 )
				.onlyScaleDown()
				.memoryPolicy( MemoryPolicy.NO_CACHE )
				.into( vh.image, new com.squareup.picasso.Callback()
				{
					@Override
					public void onSuccess()
					{
						vh.image.setVisibility( View.VISIBLE );
						vh.noImage.setVisibility( View.GONE );
					}

					@Override
					public void onError()
					{
						vh.image.setVisibility( View.GONE );
						vh.noImage.setVisibility( View.VISIBLE );
					}
				} );
		}
		else
		{
			// Cancels any earlier load still aimed at this recycled view, then hides both image
			// and placeholder.
			Picasso.with( context ).cancelRequest( vh.image );
			vh.image.setVisibility( View.GONE );
			vh.noImage.setVisibility( View.GONE );
		}
	}
}
