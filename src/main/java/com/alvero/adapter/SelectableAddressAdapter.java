/*
 * Lists addresses as a single-choice RecyclerView, where each row shows a label, the first and
 * second lines, notes and city, state and zip, plus a selected or unselected icon. Selection is
 * kept in each Address's clicked flag. The constructor and clearSelection set all flags false, a
 * row tap sets only its own flag true, and binding draws the icons from the flag. Long notes are
 * cut to one line by an AddressNotesTrimmer posted to the notes view after binding.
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

import com.alvero.R;
import com.alvero.model.usermodels.Address;

import java.util.List;

public final class SelectableAddressAdapter extends RecyclerView.Adapter {
    /**
     * Told of each tap with the chosen address and its position; it may be null.
     */
    public AddressSelectedListener listener;
    private Context context;
    /**
     * Its Address objects are changed in place whenever the selection changes.
     */
    public List<Address> addresses;

    public SelectableAddressAdapter(List<Address> addresses) {
        this.addresses = addresses;
        // Marks every address unselected, so a list passed in with flags already set starts with
        // none chosen.
        for (int i = 0; i < this.addresses.size(); i++) {this.addresses.get(i).setClicked(Boolean.FALSE);}
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_address_selected, viewGroup, false);
        @SuppressWarnings("UnnecessaryLocalVariable")
        AddressViewHolder viewHolder = new AddressViewHolder(v);

        this.context = viewGroup.getContext();
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AddressViewHolder addressViewHolder = (AddressViewHolder) viewHolder;
        Address address = addresses.get(i);

        // A null entry leaves the row's views as they were.
        if (address != null) {
            if (address.getLine1() != null && !address.getLine1().equals("")) {
                ((AddressViewHolder) viewHolder).line1.setText(address.getLine1());
                ((AddressViewHolder) viewHolder).line1.setVisibility(View.VISIBLE);
            } else {
                ((AddressViewHolder) viewHolder).line1.setVisibility(View.GONE);
            }
            if (address.getLabel() != null && !address.getLabel().equals("")) {
                ((AddressViewHolder) viewHolder).label.setText(address.getLabel());
                ((AddressViewHolder) viewHolder).label.setVisibility(View.VISIBLE);
            } else {
                ((AddressViewHolder) viewHolder).label.setVisibility(View.GONE);
            }
            // Notes that are null, empty or exactly one newline hide the notes view.
            if (address.getNotes() != null && !address.getNotes().equals("") && !address.getNotes().equals("\n")) {
                TextView text = ((AddressViewHolder) viewHolder).instructions;
                String msg = address.getNotes();
                // Splitting on single spaces gives the words the trimmer drops from the end; e.g.
                // "ring the back bell" becomes four words.
                String[] words = msg.split(" ");
                text.setText(msg);
                text.setVisibility(View.VISIBLE);

                // Line count is only known after layout, so trim once the view has been laid out
                text.post(new AddressNotesTrimmer(this, text, words));
            } else {
                ((AddressViewHolder) viewHolder).instructions.setVisibility(View.GONE);
            }
            if (address.getLine2() != null && !address.getLine2().equals("")) {
                ((AddressViewHolder) viewHolder).line2.setText(address.getLine2());
                ((AddressViewHolder) viewHolder).line2.setVisibility(View.VISIBLE);
            } else {
                ((AddressViewHolder) viewHolder).line2.setVisibility(View.GONE);
            }
            // The parts are joined as city, comma, state, space, zip; e.g. "Springfield", "IL" and
            // "62701" give "Springfield, IL 62701".
            String str = address.getCity() + ", ";

            str = str + address.getState() + " ";
            str = str + address.getZip();

            ((AddressViewHolder) viewHolder).cityStateZip.setText(str);

            // Exactly one of the two icons is visible, chosen by the address's clicked flag.
            if (address.getClicked()) {
                ((AddressViewHolder) viewHolder).selectedIcon.setVisibility(View.VISIBLE);
                ((AddressViewHolder) viewHolder).unselectedIcon.setVisibility(View.GONE);
            } else {
                ((AddressViewHolder) viewHolder).selectedIcon.setVisibility(View.GONE);
                ((AddressViewHolder) viewHolder).unselectedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final long getItemId(int i) { return addresses.get(i).hashCode(); }

    @Override
    public final int getItemCount() { return addresses.size(); }

    /**
     * Unselects every address and redraws all rows; the listener is not told.
     */
    public final void clearSelection() {
        for (int i = 0; i < addresses.size(); i++) {
            addresses.get(i).setClicked(false);
        }
        this.notifyDataSetChanged();
    }

    public interface AddressSelectedListener {
        void onAddressSelected(Address address, @SuppressWarnings("UnusedParameters") int pos);
    }

    final class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout selectedIcon;
        public ImageView unselectedIcon;
        public TextView line1;
        public TextView line2;
        public TextView cityStateZip;
        public TextView label;
        public TextView instructions;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.selectedIcon = (FrameLayout) itemView.findViewById(R.id.list_item_address_selected);
            this.unselectedIcon = (ImageView) itemView.findViewById(R.id.list_item_address_unselected);
            this.line1 = (TextView) itemView.findViewById(R.id.list_item_address_line1TextView);
            this.line2 = (TextView) itemView.findViewById(R.id.list_item_address_line2TextView);
            this.cityStateZip = (TextView) itemView.findViewById(R.id.list_item_address_cityStateZipTextView);
            this.instructions = (TextView) itemView.findViewById(R.id.list_item_address_instructionsTextView);
            this.label = (TextView) itemView.findViewById(R.id.list_item_address_LabelTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Taps on a row without a current position, such as one being removed, change nothing.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) { return; }
            // Clearing all flags before setting one keeps at most one address selected.
            for (int i = 0; i < addresses.size(); i++) {
                addresses.get(i).setClicked(false);
            }
            addresses.get(this.getAdapterPosition()).setClicked(true);
            // The listener runs before the redraw but after the flags are updated, so it sees the
            // new selection.
            if (listener != null) {listener.onAddressSelected(addresses.get(this.getAdapterPosition()), this.getAdapterPosition()); }
            // A full redraw is needed because the row selected before, wherever it is, must swap
            // its icons too.
            notifyDataSetChanged();
        }
    }
}
