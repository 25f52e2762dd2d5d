/*
 * Renders ordered items as ListView rows and skips null entries in the backing list. getCount and
 * getNonNullItem both walk the list counting only non-null items, so a row position is an index
 * among the non-null items. Each row shows the item name, coloured by what the shared
 * ordered-items store lets ownerId do with it. A price appears only for its owner or when
 * showPrices is set, followed by options, indented suboptions and special instructions stacked in
 * one container.
 */
package com.alvero.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.customui.WTRCustomTextViewAvenir;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WTROrderedOptionItem;
import com.alvero.service.retrofit.usersapi.SessionManager;

import java.util.List;
import java.util.Locale;

public final class OrderedItemListAdapter extends ArrayAdapter {
    private List<WTROrderedItem> items;
    /**
     * getView calls equals on this value, so it must not be null.
     */
    public String ownerId;
    private boolean showPrices;

    public OrderedItemListAdapter(Context context, List<WTROrderedItem> objects, String ownerId, boolean showPrices) {
        super(context, 0, objects);
        this.items = objects;
        this.ownerId = ownerId;
        this.showPrices = showPrices;
    }

    @Override
    public final Object getItem(int position) {
        return this.getNonNullItem(position);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates without a parent, and the cast requires the adapter's Context to be an
            // Activity.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.check_list_item_layout, null);
        }

        WTROrderedItem item = this.getNonNullItem(position);
        TextView itemName = (TextView) convertView.findViewById(R.id.check_list_item_name);
        TextView itemCost = (TextView) convertView.findViewById(R.id.check_list_item_cost);
        LinearLayout optionsContainer = (LinearLayout) convertView.findViewById(R.id.check_list_item_options_container);

        itemName.setText(item.getMenuItemName());
        // Modify is checked before delete: an item that is both modifiable and deletable is green,
        // one that is only deletable is blue, and all others use dark text.
        if (WTROrderedItemsStore.getInstance(getContext()).canModifyItem(item, ownerId)) {
            itemName.setTextColor(ContextCompat.getColor(getContext(), R.color.waitr_green));
        } else if (WTROrderedItemsStore.getInstance(getContext()).canDeleteItem(item, ownerId)) {
            itemName.setTextColor(ContextCompat.getColor(getContext(), R.color.waitr_blue));
        } else {
            itemName.setTextColor(ContextCompat.getColor(getContext(), R.color.waitr_dark_text));
        }
        // The price shows when ownerId matches the signed-in user, equals the key
        // "currentUserKey", or showPrices is set. With no signed-in user, only the last two tests
        // apply.
        if (SessionManager.getInstance().currentUser != null) {
            if (ownerId.equals(SessionManager.getInstance().currentUser.getId()) ||
                    ownerId.equals("currentUserKey") || showPrices) {
                itemCost.setText(String.format(Locale.US, "$%.2f", item.getTotalPrice()));
            } else {
                itemCost.setText("");
            }
        } else {
            if (ownerId.equals("currentUserKey") || showPrices) {
                itemCost.setText(String.format(Locale.US, "$%.2f", item.getTotalPrice()));
            } else {
                itemCost.setText("");
            }
        }

        // Rows are recycled, so option views left from the previous item must be cleared before
        // this item's are added.
        optionsContainer.removeAllViews();
        for (WTROrderedOptionItem ooi : item.getNonNullOrderedOptionItems()) {
            String optionName = ooi.getOptionItemName();
            if (optionName != null && !optionName.equals("")) {
                WTRCustomTextViewAvenir optionTextView = new WTRCustomTextViewAvenir(getContext());
                optionTextView.setText(optionName);
                optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                optionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.waitr_light_text));
                optionsContainer.addView(optionTextView);
            }

            // Suboptions are listed even when their parent option has an empty name; only
            // suboptions whose own name is empty are skipped.
            for (WTROrderedOptionItem soi : ooi.getNonNullOrderedSuboptionItems()) {
                String subName = soi.getOptionItemName();
                if (subName == null || subName.equals(""))
                    continue;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 30dp left indent converted to pixels, for example 60px at density 2.0.
                lp.setMargins((int) (30 * getContext().getResources().getDisplayMetrics().density), 0, 0, 0);
                WTRCustomTextViewAvenir subOptionTextView = new WTRCustomTextViewAvenir(getContext());
                subOptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                subOptionTextView.setText(subName);
                subOptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.waitr_light_text));
                optionsContainer.addView(subOptionTextView, lp);
            }
        }

        String specialInstructions = item.getSpecialInstructions();
        if (specialInstructions != null && !specialInstructions.equals("")) {
            WTRCustomTextViewAvenir specialInstructionsTextView = new WTRCustomTextViewAvenir(getContext());
            specialInstructionsTextView.setText(specialInstructions);
            specialInstructionsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            specialInstructionsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.waitr_light_text));
            optionsContainer.addView(specialInstructionsTextView);
        }

        return convertView;
    }

    @Override
    public final int getCount() {
        // Counts only non-null entries, so [A, null, B] gives 2, which matches the positions
        // getNonNullItem accepts.
        int count = 0;
        for(WTROrderedItem item : items) {
            if (item != null)
                count++;
        }
        return count;
    }

    /**
     * Returns the index-th non-null item, or null if there are fewer. For [A, null, B] and index
     * 1, A raises nonNulls to 1, the null is passed over, and B is returned because nonNulls is no
     * longer below index.
     */
    public final WTROrderedItem getNonNullItem(int index) {
        int nonNulls = 0;
        WTROrderedItem result = null;
        for (WTROrderedItem item : items) {
            if (item != null) {
                if (nonNulls < index) {
                    nonNulls++;
                } else {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }
}
