/*
 * Shows a list of saved payment cards in a RecyclerView, one row per Card. onCreateViewHolder
 * inflates a row and wraps it in CardViewHolder, which looks up the row's views once and forwards
 * taps to the CardSelectListener by adapter position. onBindViewHolder fills a row with the
 * nickname, a masked number and a remotely loaded card image. It then parses the expiration date
 * and greys out cards whose date is out of range. The adapter reads the public cards list
 * directly, so callers that change it must notify the adapter themselves.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.model.usermodels.Card;

import java.util.Date;
import java.util.List;

public final class CreditCardAdapter extends RecyclerView.Adapter {

    /**
     * Receives row taps; while it is null, taps are ignored.
     */
    public CardSelectListener listener;
    public List<Card> cards;
    private boolean editable = true;
    private Context context;

    public interface CardSelectListener {
        public void onCardSelected(int position);
    }

    final class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView labelText;
        public TextView numberText;
        public ImageView cardImage;
        public TextView editText;
        public TextView expiredText;

        public CardViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.list_item_credit_card_LabelTextView);
            numberText = (TextView) itemView.findViewById(R.id.list_item_credit_card_creditCardNumberTextView);
            cardImage = (ImageView) itemView.findViewById(R.id.list_item_credit_card_creditCardImageView);
            editText = (TextView) itemView.findViewById(R.id.list_item_credit_card_edit);
            expiredText = (TextView) itemView.findViewById(R.id.list_item_credit_card_expired);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while a row is being removed or its data is
            // pending, so such taps are dropped rather than reported with an invalid index.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                cards.get(getAdapterPosition());
                listener.onCardSelected(getAdapterPosition());
            }
        }
    }

    public CreditCardAdapter(List<Card> cards) {
        this.cards = cards;
        editable = true;
    }

    @Override
    public final long getItemId(int position) {
        // The id is whatever Card.hashCode returns for the card at this position, not the row
        // index.
        return cards.get(position).hashCode();
    }

    @Override
    public final int getItemCount() {
        return cards.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_credit_card, parent, false);
        CreditCardAdapter.CardViewHolder holder = new CreditCardAdapter.CardViewHolder(view);
        context = view.getContext();
        view.setTag(holder);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CardViewHolder viewHolder = (CardViewHolder) holder;
        final Card card = cards.get(position);

        if (card != null) {
            // A missing or empty nickname hides the label with GONE, so the number takes its
            // space.
            if (card.getNickname() != null && !card.getNickname().equals("")) {
                viewHolder.labelText.setText(card.getNickname());
                viewHolder.labelText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.labelText.setVisibility(View.GONE);
            }

            // Four asterisks followed by the last four digits, e.g. last4 "1234" gives "****1234".
            String creditCardNumber = "****";
            creditCardNumber += card.getLast4();
            viewHolder.numberText.setText(creditCardNumber);
            Picasso.with(viewHolder.itemView.getContext()).load(card.getImageUrl()).into(viewHolder.cardImage, null);

            if (editable) {
                viewHolder.editText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.editText.setVisibility(View.INVISIBLE);
            }


            // Expects month/year with a full calendar year, because the year is compared against
            // the current calendar year below; a string without a slash or with non-numeric parts
            // makes the index or Integer.valueOf throw.
            String expiry = card.getExpirationDate();
            String[] fields = expiry.split("/");
            String monthStr = fields[0];
            String yearStr = fields[1];
            int month = Integer.valueOf(monthStr);
            int year = Integer.valueOf(yearStr);

            // A card counts as valid if its month is real and its year lies between now and 15 years ahead
            boolean ok = true;
            if (month <= 0 || month > 12)
                ok = false;
            else {
                // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. With
                // today in month 6 of year Y: 5/Y is out of range, 6/Y is valid, any month of Y+15
                // is valid and Y+16 is not.
                Date date = new Date();
                if (year > date.getYear() + 1900 + 15)
                    ok = false;
                if (year < date.getYear() + 1900)
                    ok = false;
                else if (year == date.getYear() + 1900)
                    if (month < date.getMonth() + 1)
                        ok = false;
            }

            // Out-of-range cards show the expired label and fade image and text to half opacity,
            // 128 of 255 matching the 0.5 text alpha. The else branch restores full opacity, which
            // recycled rows need.
            if (!ok) {
                viewHolder.expiredText.setVisibility(View.VISIBLE);
                viewHolder.cardImage.setImageAlpha(128);
                viewHolder.labelText.setAlpha(0.5F);
                viewHolder.numberText.setAlpha(0.5F);
            } else {
                viewHolder.expiredText.setVisibility(View.INVISIBLE);
                viewHolder.cardImage.setImageAlpha(255);
                viewHolder.labelText.setAlpha(1.0F);
                viewHolder.numberText.setAlpha(1.0F);
            }

        }
    }
}
