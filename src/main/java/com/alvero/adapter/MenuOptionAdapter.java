/*
 * Shows the items of one option group as checkable rows and records each choice in a
 * WTROrderedItem shared by every level of the tree. A tap toggles the item: an ordered option
 * record is created and added if none exists, or the existing one is removed. In a sub-option
 * adapter the record goes under the parent item's ordered record instead. Binding a row builds a
 * heading plus a nested, non-scrolling list with a child MenuOptionAdapter for each sub-option
 * group that has items; the child shares the ordered item and listener. The nested views are shown
 * only while the row's item is selected, and every change redraws the adapter and calls the
 * listener.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.customui.WTRCustomTextViewAvenir;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedOptionItem;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionItem;

import java.util.List;

public final class MenuOptionAdapter extends RecyclerView.Adapter
{
	/**
	 * Shared by the adapter and all its nested child adapters; every toggle at any depth writes
	 * here.
	 */
	WTROrderedItem orderedItem;

	List< WTROptionItem > options;

	private Context context;

	/**
	 * True only for child adapters, which then add choices under parentItem's ordered record.
	 */
	boolean isSubOption;
	WTROptionItem parentItem;
	private WTROption optionGroup;
	/**
	 * Option group passed with each item when looking up or creating ordered records; child
	 * adapters receive it as their optionGroup.
	 */
	WTROption selectedOption;



	public interface OnOptionChangedListener
	{
		public void onOptionChanged();
	}

	public OnOptionChangedListener listener;

	final class MenuOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		CheckBox checkBox;
		TextView nameText;
		TextView costText;
		LinearLayout subOptionContainer;

		MenuOptionAdapter adapter;
		/**
		 * Set by onBindViewHolder, so onClick uses the position from the last bind rather than
		 * getAdapterPosition.
		 */
		int position;

		public MenuOptionViewHolder( View rootView )
		{
			super( rootView );

			checkBox = ( CheckBox ) rootView.findViewById( R.id.checkbox );
			nameText = ( TextView ) rootView.findViewById( R.id.option_item_name );
			costText = ( TextView ) rootView.findViewById( R.id.option_item_cost );
			subOptionContainer = ( LinearLayout ) rootView.findViewById( R.id.item_listrow_details_suboptionContainerView );

			rootView.setOnClickListener( this );
		}

		@Override
		public void onClick( View view )
		{
			MenuOptionAdapter clickedAdapter = adapter;
			int p = position;

			WTROptionItem o = clickedAdapter.options.get( p );

			Log.e( "Adapter", "Clicked" );
			Log.e( "isSubOption", Boolean.toString( adapter.isSubOption ) );

			if ( adapter.isSubOption )
			{
				// Add Suboption to ordered option item
				WTROptionItem parent = adapter.parentItem;

				if ( parent != null )
				{
					// The parent's ordered record must already exist; if it is missing the user
					// sees a toast and nothing changes.
					WTROrderedOptionItem orderedParent = adapter.orderedItem.getOrderedOptionItem( parent, optionGroup );

					if ( orderedParent == null )
					{
						Toast.makeText( context, "We had issues selecting this option. Please try again. If this problem persists, please leave this page and re-enter.", Toast.LENGTH_LONG ).show();
						return;
					}

					// Toggles: a missing sub-option record is created with the sub-option flag
					// true and the item's display price, an existing one is removed.
					WTROrderedOptionItem oo = orderedParent.getOrderedSuboptionItem( o, adapter.selectedOption );

					if ( oo == null )
					{
						orderedParent.addOrderedSuboptionItem( new WTROrderedOptionItem( adapter.selectedOption, o, true, o.getDisplayPrice() ) );
					}
					else
					{
						orderedParent.removeOrderedSuboptionItem( oo );
					}
				}
				else
				{
					// A child adapter without parentItem cannot place a choice, so this fails at
					// once.
					throw new RuntimeException( "Suboption adapter needs a specified parent option item." );
				}
			}
			else
			{
				// Add Ordered Option Item to ordered Item
				WTROrderedOptionItem oo = adapter.orderedItem.getOrderedOptionItem( o, selectedOption );

				if ( oo == null )
				{
					WTROrderedOptionItem noo = new WTROrderedOptionItem( adapter.selectedOption, o, false, o.getDisplayPrice() );

					adapter.orderedItem.addOrderedOptionItem( noo );
				}
				else
				{
					adapter.orderedItem.removeOrderedOptionItem( oo );
				}
			}

			// Redraws so checkboxes and sub-option containers show the new selection before the
			// listener runs.
			adapter.notifyDataSetChanged();

			if ( adapter.listener != null )
			{
				adapter.listener.onOptionChanged();
			}
		}
	}

	@Override
	public long getItemId( int position )
	{
		return options.get( position ).hashCode();
	}

	@Override
	public int getItemCount()
	{
		return options.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{

		View root = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_listrow_details, parent, false );
		RecyclerView.ViewHolder viewHolder = new MenuOptionViewHolder( root );
		context = parent.getContext();

		root.setTag( viewHolder );

		return viewHolder;
	}


	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
	{
		MenuOptionViewHolder vh = ( MenuOptionViewHolder ) holder;
		WTROptionItem item = options.get( position );

		vh.adapter = this;
		vh.position = position;

		vh.nameText.setText( item.name );

		String pString = item.getDisplayPrice();

		// A display price of "0.00" shows as an empty cost.
		if ( pString.equals( "0.00" ) )
		{
			pString = "";
		}

		vh.costText.setText( pString );

		// The checkbox is derived from the ordered item on every bind, not from the CheckBox's own
		// state.
		vh.checkBox.setChecked( orderedItem.optionItemIsSelected( item, selectedOption, parentItem, optionGroup ) );

		// ******* Setup Suboptions
		vh.subOptionContainer.removeAllViews();

		LinearLayout mainView = vh.subOptionContainer;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

		int padding;

		if ( item.getSuboptions() != null )
		{
			for ( WTROption o : item.getSuboptions() )
			{
				WTRCustomTextViewAvenir det = new WTRCustomTextViewAvenir( context );
				det.setSingleLine( true );
				det.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
				// Converts 3 dp to pixels, so a density of 2.0 gives 6 px of padding on each side.
				padding = ( int ) ( 3 * context.getResources().getDisplayMetrics().density );
				det.setPadding( padding, padding, padding, padding );
				det.setClickable( false );

				det.setText( o.name );

				RecyclerView rv = null;

				List< WTROptionItem > subOptions = o.getOptionItems();

				// Create the options
				if ( subOptions.size() > 0 )
				{
					rv = new RecyclerView( context );
					// Turning off vertical scrolling and enabling auto-measure makes the nested
					// list as tall as all its rows, so it scrolls with the outer list.
					rv.setLayoutManager( new LinearLayoutManager( context )
					{
						@Override
						public boolean canScrollVertically()
						{
							return false;
						}
					} );
					rv.getLayoutManager().setAutoMeasureEnabled( true );
					rv.setClickable( false );

					// The child's optionGroup becomes this adapter's selectedOption and its
					// selectedOption becomes sub-option group o.
					final MenuOptionAdapter adapter = new MenuOptionAdapter( selectedOption, subOptions, orderedItem, true, o );
					adapter.parentItem = item;
					adapter.listener = listener;

					rv.setAdapter( adapter );
				}

				if ( rv != null )
				{
					mainView.addView( det, params );
					mainView.addView( rv, params2 );
				}
			}
		}

		// Sub-options are shown only while their parent item is selected, so deselecting hides
		// them.
		if ( orderedItem.optionItemIsSelected( item, selectedOption, parentItem, optionGroup ) )
		{
			vh.subOptionContainer.setVisibility( View.VISIBLE );
		}
		else
		{
			vh.subOptionContainer.setVisibility( View.GONE );
		}
	}

	/**
	 * Maps option to optionGroup and optionRef to selectedOption; parentItem and listener are set
	 * by the caller afterwards.
	 */
	public MenuOptionAdapter( WTROption option, List< WTROptionItem > options, WTROrderedItem item, boolean isSubOption, WTROption optionRef )
	{
		optionGroup = option;
		selectedOption = optionRef;

		orderedItem = item;

		this.isSubOption = isSubOption;

		this.options = options;
	}
}
