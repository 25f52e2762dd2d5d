/*
 * Lists phone numbers as a single-choice RecyclerView, formatting each number with dashes when it
 * is long enough and showing a label when present. Selection is kept in each Phone's clicked flag.
 * Construction and clearSelection clear all flags, a row tap sets only its own flag, and binding
 * shows the selected or unselected icon from it. Taps report the chosen phone and its position to
 * listener, if set.
 */
package com.alvero.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.model.usermodels.Phone;

import java.util.List;

public final class SelectablePhoneAdapter extends RecyclerView.Adapter {
    public SelectablePhoneClickListener listener;
    /**
     * Its Phone objects have their clicked flag changed in place.
     */
    public List<Phone> phones;

    public SelectablePhoneAdapter(List<Phone> phones) {
        this.phones = phones;
        // Starts with no phone selected, whatever flags the list came with.
        for (int i = 0; i < this.phones.size(); i++) {this.phones.get(i).setClicked(Boolean.FALSE); }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_phone_selected, viewGroup, false);
        @SuppressWarnings("UnnecessaryLocalVariable") SelectablePhoneViewHolder viewHolder = new SelectablePhoneViewHolder(v);

        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SelectablePhoneViewHolder phoneViewHolder = (SelectablePhoneViewHolder) viewHolder;
        Phone phone = phones.get(i);

        // Numbers of ten or more characters show their first ten as groups of 3, 3 and 4, e.g.
        // "1234567890" becomes "123-456-7890"; others are shown as they are.
        if (phone.getPhoneNumber() != null && phone.getPhoneNumber().length() >= 10) {
            String str = phone.getPhoneNumber();
            str = str.substring(0, 3) + "-";
            str += phone.getPhoneNumber().substring(3, 6) + "-";
            str += phone.getPhoneNumber().substring(6, 10);

            ((SelectablePhoneViewHolder) viewHolder).number.setText(str);
        } else {
            ((SelectablePhoneViewHolder) viewHolder).number.setText(phone.getPhoneNumber());
        }
            // A null or empty label hides the label view instead of leaving blank space.
            if (phone.getLabel() != null && !phone.getLabel().equals("")) {
                ((SelectablePhoneViewHolder) viewHolder).label.setText(phone.getLabel());
                ((SelectablePhoneViewHolder) viewHolder).label.setVisibility(View.VISIBLE);
            } else {
                ((SelectablePhoneViewHolder) viewHolder).label.setVisibility(View.GONE);
            }
            // Exactly one of the two icons is shown, depending on the clicked flag.
            if (phone.getClicked()) {
                ((SelectablePhoneViewHolder) viewHolder).selectedIcon.setVisibility(View.VISIBLE);
                ((SelectablePhoneViewHolder) viewHolder).unselectedIcon.setVisibility(View.GONE);
            } else {
                ((SelectablePhoneViewHolder) viewHolder).selectedIcon.setVisibility(View.GONE);
                ((SelectablePhoneViewHolder) viewHolder).unselectedIcon.setVisibility(View.VISIBLE);
            }
    }

    @Override
    public final long getItemId(int i) { return this.phones.get(i).hashCode(); }

    @Override
    public final int getItemCount() { return phones.size(); }

    /**
     * Unselects every phone and redraws; no listener call is made.
     */
    public final void clearSelection() {
        for (int i = 0; i < phones.size(); i++) {
            phones.get(i).setClicked(false);
        }
        notifyDataSetChanged();
    }

    public interface SelectablePhoneClickListener {
        void onPhoneSelected(Phone phone, @SuppressWarnings("UnusedParameters") int pos);
    }

    final class SelectablePhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout selectedIcon;
        public ImageView unselectedIcon;
        public TextView number;
        public TextView label;

        public SelectablePhoneViewHolder(View itemView) {
            super(itemView);
            this.selectedIcon = (FrameLayout) itemView.findViewById(R.id.list_item_phone_selected);
            this.unselectedIcon = (ImageView) itemView.findViewById(R.id.list_item_phone_unselected);
            this.number = (TextView) itemView.findViewById(R.id.list_item_telephone_number_telephoneNumberTextView);
            this.label = (TextView) itemView.findViewById(R.id.list_item_telephone_number_telephoneLabelTextView);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Taps on a row with no current position are ignored before any flag changes.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) { return; }
            // Clearing all flags first keeps at most one phone selected.
            for (int i = 0; i < phones.size(); i++) {
                phones.get(i).setClicked(false);
            }
            phones.get(this.getAdapterPosition()).setClicked(true);
            if (listener != null) {listener.onPhoneSelected(phones.get(this.getAdapterPosition()), this.getAdapterPosition()); }
            // A full redraw makes the old selected row lose its icon as well as the new row gain
            // it.
            notifyDataSetChanged();
        }
    }
}
