/*
 * Shows a list of saved payment cards, each row with an optional nickname, the last four digits
 * behind a mask, a card image loaded by Picasso, a selected or unselected marker and an expired
 * label. Selection lives in each Card's clicked flag. The constructor and clearSelection turn it
 * off everywhere, selectCard turns it on by token, and a row click turns it on for one card, tells
 * the listener and redraws all rows. Binding works out expiry from the card's month/year string
 * through isValidExpiration and stores it on the card, and a click only selects a card whose
 * stored flag says it has not expired.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.model.orderfirebasemodels.FirebaseCreditCard;
import com.alvero.model.usermodels.Card;

import java.util.Date;
import java.util.List;

public final class CreditCardAdapter2 extends RecyclerView.Adapter
{
	/**
	 * The rows in display order; the clicked and expired flags on these Card objects are the
	 * adapter's only selection and expiry state.
	 */
	public List< Card > cards;

	/**
	 * Taken from the inflated root in onCreateViewHolder and used by Picasso in onBindViewHolder.
	 */
	private Context context;

	/**
	 * Optional; called only when a click selects a card that is not expired.
	 */
	public OnCardSelectedListener listener;

	public interface OnCardSelectedListener
	{
		public void onCardClick( Card card, int position );
	}

	public CreditCardAdapter2( List< Card > cards )
	{
		this.cards = cards;

		// Starts with nothing selected, so flags left set on the passed-in Card objects do not
		// show as a selection.
		for ( int i = 0; i < cards.size(); i++ )
		{
			cards.get( i ).setClicked( false );
		}
	}

	@Override
	public long getItemId( int position )
	{
		return cards.get( position ).hashCode();
	}

	@Override
	public int getItemCount()
	{
		return cards.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View root = LayoutInflater.from( parent.getContext() ).inflate( R.layout.list_item_credit_card_payment, parent, false );
		RecyclerView.ViewHolder viewHolder = new CreditCardViewHolder( root );
		context = root.getContext();

		root.setTag( viewHolder );

		return viewHolder;
	}

	public void clearSelection()
	{
		for ( int i = 0; i < cards.size(); i++ )
		{
			cards.get( i ).setClicked( false );
		}

		notifyDataSetChanged();
	}

	/**
	 * Selects every card whose token equals the given payment token and clears all others; if none
	 * match, nothing stays selected.
	 */
	public void selectCard( FirebaseCreditCard card )
	{
		for ( int i = 0; i < cards.size(); i++ )
		{
			Card c = cards.get( i );

			if ( c.getToken().equals( card.getPayment_token() ) )
			{
				c.setClicked( true );
			}
			else
			{
				c.setClicked( false );
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
	{
		CreditCardViewHolder vh = ( CreditCardViewHolder ) holder;
		Card card = cards.get( position );

		if ( card != null )
		{
			// The nickname row is hidden when the nickname is null or empty.
			if ( card.getNickname() != null && !card.getNickname().equals( "" ) )
			{
				vh.label.setText( card.getNickname() );
				vh.label.setVisibility( View.VISIBLE );
			}
			else
			{
				vh.label.setVisibility( View.GONE );
			}

			// For example, a last4 of "1234" shows as "****1234".
			String creditCardString = "****" + card.getLast4();

			vh.cardNumber.setText( creditCardString );

			Picasso.with( context )
				.load( card.getImageUrl() )
				.into( vh.cardImage, null );

			if ( card.getClicked() )
			{
				vh.selectedIndicator.setVisibility( View.VISIBLE );
				vh.unselectedIndicator.setVisibility( View.GONE );
			}
			else
			{
				vh.selectedIndicator.setVisibility( View.GONE );
				vh.unselectedIndicator.setVisibility( View.VISIBLE );
			}

			// Splits the expiry on "/", so "07/2030" gives month "07" and year "2030"; a string
			// without "/" leaves no second element to read.
			String[] parsedExpiration = card.getExpirationDate().split( "/" );

			boolean expired = !isValidExpiration( parsedExpiration[ 0 ], parsedExpiration[ 1 ] );

			// Expired rows show the label and drop image and text to half opacity (128 of 255, or
			// 0.5f); the flag written here is what onClick later checks.
			if ( expired )
			{
				card.setExpired( true );
				vh.expiredLabel.setVisibility( View.VISIBLE );
				vh.cardImage.setImageAlpha( 128 );
				vh.label.setAlpha( 0.5f );
				vh.cardNumber.setAlpha( 0.5f );
				vh.unselectedIndicator.setImageAlpha( 128 );
			}
			else
			{
				card.setExpired( false );
				// INVISIBLE rather than GONE keeps the label's space, so row height is the same
				// whether or not a card has expired.
				vh.expiredLabel.setVisibility( View.INVISIBLE );
				vh.cardImage.setImageAlpha( 255 );
				vh.label.setAlpha( 1f );
				vh.cardNumber.setAlpha( 1f );
				vh.unselectedIndicator.setImageAlpha( 255 );
			}
		}
	}

	/**
	 * Valid when the month is 1 to 12 and the year runs from the current year to 15 years on; in
	 * the current year the month must not be before the current month. Date.getYear counts from
	 * 1900 and getMonth from 0, hence the +1900 and +1. If today is in month 3 of year Y, then 3/Y
	 * passes, 2/Y fails, and any month of Y+16 fails. Integer.valueOf throws NumberFormatException
	 * on non-numeric input.
	 */
	public static boolean isValidExpiration( String month, String year )
	{
		int validMonth = Integer.valueOf( month );
		int validYear = Integer.valueOf( year );
		boolean valid = false;

		if ( ( validMonth <= 12 && validMonth > 0 ) )
		{
			Date date = new Date();

			// make sure year is valid
			if ( ( validYear <= date.getYear() + 1900 + 15 ) )
			{
				if ( validYear > date.getYear() + 1900 )
				{
					valid = true;
				}
				else if ( validYear == date.getYear() + 1900 )
				{
					if ( validMonth >= date.getMonth() + 1 )
					{
						valid = true;
					}
				}
			}
		}

		return valid;
	}

	final class CreditCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public FrameLayout selectedIndicator;
		public ImageView unselectedIndicator;
		public TextView label;
		public TextView cardNumber;
		public ImageView cardImage;
		public TextView expiredLabel;

		public CreditCardViewHolder( View rootView )
		{
			super( rootView );

			selectedIndicator = ( FrameLayout ) rootView.findViewById( R.id.list_item_credit_card_selected );
			unselectedIndicator = ( ImageView ) rootView.findViewById( R.id.list_item_credit_card_unselected );
			label = ( TextView ) rootView.findViewById( R.id.list_item_credit_card_LabelTextView );
			cardNumber = ( TextView ) rootView.findViewById( R.id.list_item_credit_card_creditCardNumberTextView );
			cardImage = ( ImageView ) rootView.findViewById( R.id.list_item_credit_card_creditCardImageView );
			expiredLabel = ( TextView ) rootView.findViewById( R.id.list_item_credit_card_expired );

			rootView.setOnClickListener( this );
		}

		@Override
		public void onClick( View view )
		{
			// NO_POSITION means the row is being removed or its layout is pending, so the click is
			// dropped.
			if ( getAdapterPosition() == RecyclerView.NO_POSITION )
			{
				return;
			}

			if ( !cards.get( getAdapterPosition() ).getExpired() )
			{

				// Clears every card before setting one, so at most one card is selected after a
				// click.
				for ( int i = 0; i < cards.size(); i++ )
				{
					cards.get( i ).setClicked( false );
				}

				cards.get( getAdapterPosition() ).setClicked( true );

				if ( listener != null )
				{
					listener.onCardClick( cards.get( getAdapterPosition() ), getAdapterPosition() );
				}

				// Redraws every row, not just the clicked one, so the previously selected row
				// loses its marker.
				notifyDataSetChanged();
			}
		}
	}
}
