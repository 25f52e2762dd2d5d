/*
 * Displays a list of Address objects in a RecyclerView, one list_item_address row per entry.
 * onCreateViewHolder inflates a row and wraps it in an AddressViewHolder. onBindViewHolder fills
 * that holder from the address at the row's position and hides each optional part that is null or
 * empty. A tap on a row goes through the holder to the public listener, along with the tapped
 * address and its position. The addresses list is read directly at every bind, count and click.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.model.usermodels.Address;

import java.util.List;

public final class AddressAdapter extends RecyclerView.Adapter {


    /**
     * Taken from the parent in each onCreateViewHolder call, so it is null until the first row has
     * been created.
     */
    private Context context;
    /**
     * Set by the owner after construction; while it is null, row taps are ignored.
     */
    public OnAddressClickListener listener;
    public List<Address> addresses;
    /**
     * When false, the edit view is made INVISIBLE rather than GONE, so it still takes up its space
     * in the row.
     */
    private boolean editable;


    //Constructor
    public AddressAdapter(List<Address> addressList, boolean isEditable) {

        this.addresses = addressList;

        this.editable = isEditable;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address, parent, false);
        AddressViewHolder vh = new AddressViewHolder(v);
        context = parent.getContext();
        v.setTag(vh);
        return vh;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        AddressViewHolder addressHolder = (AddressViewHolder) holder;

        // A null entry skips every step below, so the row keeps whatever a previous bind put into
        // its views.
        Address address = this.addresses.get(position);

        if (address != null) {

            if (address.getLine1() != null && !address.getLine1().equals("")) {

                addressHolder.line1View.setText(address.getLine1());
                addressHolder.line1View.setVisibility(View.VISIBLE);

            } else {

                addressHolder.line1View.setVisibility(View.GONE);
            }

            if (address.getLabel() != null && !address.getLabel().equals("")) {

                addressHolder.labelView.setText(address.getLabel());

                addressHolder.labelView.setVisibility(View.VISIBLE);
            } else {

                addressHolder.labelView.setVisibility(View.GONE);
            }


            // Notes that are empty or only a single newline count as absent and hide the
            // instructions view.
            if (address.getNotes() != null && !address.getNotes().equals("") && !address.getNotes().equals("\n")) {

                final TextView text = addressHolder.instructionsView;

                final String notes = address.getNotes();
                // Words are split on single spaces and feed the shortening loop in the posted
                // runnable.
                final String[] words = notes.split(" ");

                text.setText(notes);
                text.setVisibility(View.VISIBLE);

                // The line count depends on layout, so the check is posted to run later rather
                // than read straight after setText.
                text.post(new Runnable() {
                    @Override
                    public void run() { //Drop words from the end until the text fits on one line, ending with "..."

                        // If the TextView now shows other text, such as after being rebound to
                        // another address, this stale pass does nothing.
                        if (!notes.equals(text.getText().toString())) return;
                        int lineCount = text.getLineCount();
                        Log.e("lineCout Pre", Integer.toString(lineCount));

                        // Notes of a single word are left whole even when they wrap.
                        if (lineCount >= 2 && words.length > 1) {

                            int it = 0;
                            // Each pass drops one more trailing word. With the words a b c, pass
                            // one shows "a b...", pass two shows "a...", and pass three finds no
                            // words left and returns, keeping "a..." even if it still wraps.
                            while (lineCount >= 2) {

                                it++;
                                if (words.length - it - 1 >= 0) {
                                    String comment = "";
                                    for (int i = 0; i < words.length - it - 1; i++) {

                                        comment = comment + words[i] + " ";

                                    }

                                    comment = comment + words[words.length - it - 1];
                                    comment += "...";
                                    text.setText(comment);
                                    text.buildLayer();
                                    text.buildDrawingCache();
                                    lineCount = text.getLineCount();
                                    Log.e("lineCout Post", Integer.toString(lineCount));
                                } else {
                                    return;
                                }

                            }
                        } else {

                            text.setVisibility(View.VISIBLE);
                        }

                    }
                });


            } else {

                addressHolder.instructionsView.setVisibility(View.GONE);
            }

            if (address.getLine2() != null && !address.getLine2().equals("")) {
                addressHolder.line2View.setText(address.getLine2());
                addressHolder.line2View.setVisibility(View.VISIBLE);
            } else {

                addressHolder.line2View.setVisibility(View.GONE);
            }

            // The parts are joined without the null or empty checks used above: city Town, state
            // ST and zip 12345 give "Town, ST 12345".
            String cityStateZip = "";
            cityStateZip += address.getCity() + ", ";
            cityStateZip += address.getState() + " ";
            cityStateZip += address.getZip();
            addressHolder.cityStateZipView.setText(cityStateZip);
            if (editable) {
                addressHolder.editView.setVisibility(View.VISIBLE);
            } else {
                addressHolder.editView.setVisibility(View.INVISIBLE);
            }


        }
    }


    @Override
    public long getItemId(int position) {
        // The id is the entry's hashCode, so two entries with the same hashCode get the same id.
        return this.addresses.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return this.addresses.size();
    }


    /**
     * Looks up the row's text views once per inflated row and handles taps on the whole row.
     */
    final class AddressViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {


        public TextView line1View;
        public TextView line2View;
        public TextView cityStateZipView;
        public TextView instructionsView;
        public TextView labelView;
        public TextView editView;


        public AddressViewHolder(View v) {
            super(v);
            this.line1View = v.findViewById(R.id.list_item_address_line1TextView);
            this.line2View = v.findViewById(R.id.list_item_address_line2TextView);
            this.cityStateZipView = v.findViewById(R.id.list_item_address_cityStateZipTextView);
            this.instructionsView = v.findViewById(R.id.list_item_address_instructionsTextView);
            this.labelView = v.findViewById(R.id.list_item_address_LabelTextView);
            this.editView = v.findViewById(R.id.list_item_address_edit);

            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // getAdapterPosition is NO_POSITION (-1) while the row is being removed or is not yet
            // laid out, and using it would index the list with -1.
            if (AddressAdapter.this.listener != null && this.getAdapterPosition() != RecyclerView.NO_POSITION) {

                AddressAdapter.this.listener.onAddressClick(AddressAdapter.this.addresses.get(this.getAdapterPosition()), this.getAdapterPosition());
            }
        }
    }


    /**
     * Callback for row taps, given the tapped address and its current adapter position.
     */
    public interface OnAddressClickListener {

        void onAddressClick(Address address, int position);
    }

}
