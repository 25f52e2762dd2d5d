/*
 * Binds ordered items to RecyclerView rows built from the check-list row layout, with optional
 * prices and a dimmed price colour. onCreateViewHolder inflates the row, wraps it in an
 * ItemViewHolder that caches its three views, and records the parent's Context in a field.
 * onBindViewHolder later reads that field for colours, density and assets, so binding relies on a
 * holder having been created first. Each bind fills in the name and price, then rebuilds the
 * options container with option names, indented suboptions and italic special instructions, and
 * hides the container when nothing was added.
 */
package com.alvero.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.customui.WTRCustomTextViewAvenir;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedOptionItem;

import java.util.List;
import java.util.Locale;

public final class OrderedItemsRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<WTROrderedItem> items;
    private boolean showPrices;
    private boolean dimmed;
    /**
     * Italic typeface shared by all rows; it is left null until a row with special instructions is
     * bound.
     */
    private Typeface font;

    /**
     * No Context is taken here; it is captured when a view holder is created.
     */
    public OrderedItemsRecyclerAdapter(List<WTROrderedItem> items, boolean showPrices, boolean dimmed) {
        super();
        this.showPrices = showPrices;
        this.items = items;
        this.dimmed = dimmed;
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from hashCode, so two items with the same hash report the same id.
        return items.get(position).hashCode();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.check_list_item_layout, parent, false);
        ItemViewHolder vh = new ItemViewHolder(v);

        // Kept for onBindViewHolder, which has no Context of its own. Each newly created holder
        // overwrites it with its parent's Context.
        context = parent.getContext();

        v.setTag(vh);

        return vh;
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView costView;
        public LinearLayout optionsContainer;

        public ItemViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.check_list_item_name);
            costView = (TextView) v.findViewById(R.id.check_list_item_cost);
            optionsContainer = (LinearLayout) v.findViewById(R.id.check_list_item_options_container);

            v.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ItemViewHolder holder = (ItemViewHolder) vh;

        WTROrderedItem item = items.get(position);
        holder.nameView.setText(item.getMenuItemName());
        // The cost text is cleared when prices are hidden, because a recycled holder may still
        // show an earlier item's price.
        if (showPrices) {
            holder.costView.setText(String.format(Locale.US, "$%.2f", item.getTotalPrice()));
        } else {
            holder.costView.setText("");
        }

        // Only the price colour follows dimmed; the name and option colours are the same either
        // way.
        if (dimmed) {
            holder.costView.setTextColor(ContextCompat.getColor(context, R.color.muted_dark_text));
        } else {
            holder.costView.setTextColor(ContextCompat.getColor(context, R.color.waitr_dark_text));
        }

        Log.e("Position", Integer.toString(position));
        Log.e("itemName", item.getMenuItemName());
        Log.e("price", String.format(Locale.US,"$%.2f", item.getTotalPrice()));

        List<WTROrderedOptionItem> optionItems = item.getOrderedOptionItems();
        Log.e("options", Integer.toString(optionItems.size()));

        // Clearing first keeps views from the holder's previous item from piling up.
        holder.optionsContainer.removeAllViews();
        for (int i = 0; i < optionItems.size(); i++) {
            WTROrderedOptionItem optionItem = optionItems.get(i);
            if (optionItem == null)
                continue;

            String optionName = optionItem.getOptionItemName();
            if (optionName != null && !optionName.equals("")) {
                WTRCustomTextViewAvenir textView = new WTRCustomTextViewAvenir(context);
                textView.setText(optionName);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(ContextCompat.getColor(context,R.color.waitr_light_text));
                holder.optionsContainer.addView(textView);

                // Suboptions are listed only under an option with a non-empty name; under an
                // unnamed option they are not shown at all.
                List<WTROrderedOptionItem> subOptionItems = optionItem.getOrderedSuboptionItems();
                for (int j = 0; j < subOptionItems.size(); j++) {
                    WTROrderedOptionItem subOptionItem = subOptionItems.get(j);
                    if (subOptionItem == null)
                        continue;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Suboptions get a 20dp left indent converted to pixels, for example 40px at
                    // density 2.0, with wrap-content width.
                    lp.setMargins((int) (20 * context.getResources().getDisplayMetrics().density), 0, 0, 0);

                    String subOptionName = subOptionItem.getOptionItemName();
                    if (subOptionName != null && !subOptionName.equals("")) {
                        WTRCustomTextViewAvenir subOptionTextView = new WTRCustomTextViewAvenir(context);
                        subOptionTextView.setText(subOptionName);
                        subOptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        subOptionTextView.setLayoutParams(lp);
                        subOptionTextView.setTextColor(ContextCompat.getColor(context,R.color.waitr_light_text));
                        holder.optionsContainer.addView(subOptionTextView);
                    }
                }
            }
        }

        if (item.getSpecialInstructions() != null && !item.getSpecialInstructions().equals("")) {
            WTRCustomTextViewAvenir textView = new WTRCustomTextViewAvenir(context);
            textView.setText(item.getSpecialInstructions());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The font asset is read only once per adapter, and later rows reuse the cached
            // typeface.
            if (font == null) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNext-Italic.ttf");
            }

            textView.setTypeface(font);
            textView.setTextColor(ContextCompat.getColor(context,R.color.waitr_light_text));
            holder.optionsContainer.addView(textView);
        }

        // A recycled holder may have been hidden for an earlier item without options
        if (holder.optionsContainer.getChildCount() == 0)
            holder.optionsContainer.setVisibility(View.GONE);
        else
            holder.optionsContainer.setVisibility(View.VISIBLE);
    }
}
