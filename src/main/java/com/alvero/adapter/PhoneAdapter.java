/*
 * Lists phone numbers in a RecyclerView, formatting those of ten or more characters with dashes
 * and showing a label when present. An edit view is shown only when the adapter was built as
 * selectable. Row taps report the phone and its position to listener, if one is set.
 */
package com.alvero.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.model.usermodels.Phone;

import java.util.List;

public final class PhoneAdapter extends RecyclerView.Adapter {
    /**
     * Read by position at bind and tap time; callers that replace it must notify the adapter
     * themselves.
     */
    public List<Phone> phones;
    public PhoneClickListener listener;

    /**
     * Fixed at construction; it decides whether the edit view is VISIBLE or INVISIBLE, and
     * INVISIBLE still keeps its space.
     */
    private boolean selectable;

    public PhoneAdapter(List<Phone> phones, boolean selectable) {
        this.phones = phones;
        this.selectable = selectable;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_telephone_number, viewGroup, false);
        @SuppressWarnings("UnnecessaryLocalVariable") PhoneViewHolder viewHolder = new PhoneViewHolder(v);

        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PhoneViewHolder phoneViewHolder = (PhoneViewHolder) viewHolder;
        Phone phone = phones.get(i);
        // Only the first ten characters are formatted, so "1234567890" and "12345678901" both
        // become "123-456-7890"; null or shorter numbers go to the else branch unformatted.
        if (phone.getPhoneNumber() != null && phone.getPhoneNumber().length() >= 10) {
            String str = phone.getPhoneNumber();
            str = str.substring(0, 3) + "-";
            str += phone.getPhoneNumber().substring(3, 6) + "-";
            str += phone.getPhoneNumber().substring(6, 10);

            ((PhoneViewHolder) viewHolder).number.setText(str);
            if (phone.getLabel() != null && !phone.getLabel().equals("")) {
                ((PhoneViewHolder) viewHolder).label.setText(phone.getLabel());
                ((PhoneViewHolder) viewHolder).label.setVisibility(View.VISIBLE);
            } else {
                ((PhoneViewHolder) viewHolder).label.setVisibility(View.GONE);
            }
            if (this.selectable) {
                ((PhoneViewHolder) viewHolder).edit.setVisibility(View.VISIBLE);
            } else {
                ((PhoneViewHolder) viewHolder).edit.setVisibility(View.INVISIBLE);
            }
        } else {
            ((PhoneViewHolder) viewHolder).number.setText(phone.getPhoneNumber());
            ((PhoneViewHolder) viewHolder).label.setText(phone.getLabel());
            ((PhoneViewHolder) viewHolder).label.setVisibility(phone.getLabel() != null && !phone.getLabel().equals("") ? View.VISIBLE : View.GONE);
            ((PhoneViewHolder) viewHolder).edit.setVisibility(this.selectable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final long getItemId(int i) { return this.phones.get(i).hashCode(); }

    @Override
    public final int getItemCount() { return phones.size(); }

    public interface PhoneClickListener {
        void onPhoneSelected(Phone phone, @SuppressWarnings("UnusedParameters") int pos);
    }

    final class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView number;
        public TextView label;
        public TextView edit;

        public PhoneViewHolder(View itemView) {
            super(itemView);
            this.number = (TextView) itemView.findViewById(R.id.list_item_telephone_number_telephoneNumberTextView);
            this.label = (TextView) itemView.findViewById(R.id.list_item_telephone_number_telephoneLabelTextView);
            this.edit = (TextView) itemView.findViewById(R.id.list_item_telephone_number_edit);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = this.getAdapterPosition();
            // NO_POSITION covers taps on a row that is being removed or not yet laid out.
            if (listener != null && position != RecyclerView.NO_POSITION) {listener.onPhoneSelected(phones.get(position), position); }
        }
    }
}
