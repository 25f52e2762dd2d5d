/*
 * Shows the current user's recent orders in a RecyclerView, with sticky headers that group rows by
 * order month. Each row binds the restaurant name, total, date, a status colour and a comma-joined
 * list of ordered item names. A Runnable posted after layout then trims the name and item text
 * until each takes fewer than three lines. The constructor adds a scroll listener that asks
 * loadMoreListener for more data near the end of the list and sets isLoading. Clicks pass the
 * order at the current adapter position to listener.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.alvero.R;
import com.alvero.model.RecentOrder;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.service.retrofit.usersapi.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RecentOrdersAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder. Both bind methods read it, so they depend on a
     * row having been created first.
     */
    private Context context;
    private SessionManager userManager;

    /**
     * The caller fills this list. Rows, headers, ids and clicks all index into it by adapter
     * position.
     */
    public List<RecentOrder> orders;

    /**
     * Overwritten from the current order on each bind. It only drives the item-text switch inside
     * onBindViewHolder.
     */
    private int checkType;
    private int lastVisiblePosition, itemCount;

    /**
     * The scroll listener sets this to true after it triggers a load, and nothing in this class
     * sets it back. The caller must clear it before another load can start.
     */
    public boolean isLoading;
    /**
     * With 40 items, a load starts once the last visible index reaches 35, because 40 <= 35 + 5.
     */
    private int loadMoreThreshold = 5;
    public Refreshable loadMoreListener;

    public OnOrderClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecentOrderViewHolder vh = (RecentOrderViewHolder) holder;
        final RecentOrder order = orders.get(position);
        checkType = order.getCheckType();
        //beginning of ellipses test
        final String name = order.getOrderedRestaurantName();
        // The words are split on spaces so the name can be rebuilt one word shorter on each
        // trimming pass.
        final String[] parts = name.split(" ");
        vh.nameText.setText(name);
        // Posting defers the check until the TextView has laid out the text, so getLineCount
        // reflects the wrapped lines.
        vh.nameText.post(new Runnable() {
            @Override
            public void run() {
                // Skips the work if the holder was rebound to another order before this Runnable
                // ran.
                if (!name.equals(vh.nameText.getText().toString())) return;
                int lineCount = vh.nameText.getLineCount();
                Log.e("lineCout Pre", Integer.toString(lineCount));
				/*assuming that two lines is max*/
                if (lineCount >= 3) {
                    int removed = 0;
                    String finalText = "";
                    // Each pass drops one more trailing word and appends "...". It stops below
                    // three lines or when only the first word is left. For example, "Big Red Barn
                    // Grill" becomes "Big Red Barn..." on the first pass and "Big Red..." on the
                    // second.
                    while (lineCount >= 3 && removed < parts.length - 1) {
                        removed++;
                        finalText = "";
                        for (int i = 0; i < parts.length - removed - 1; i++) {
                            finalText += parts[i] + " ";
                        }
                        finalText += parts[parts.length - removed - 1]; //this adds last possible word
                        finalText += "...";
                        vh.nameText.setText(finalText);
                        vh.nameText.buildLayer();
                        vh.nameText.buildDrawingCache();
                        lineCount = vh.nameText.getLineCount();
                        Log.e("lineCout Post", Integer.toString(lineCount));
                    }
                }
            }
        });
        // A total of zero shows nothing. Any other total is formatted as US dollars with two
        // decimals.
        vh.priceText.setText((order.getTotal().doubleValue() != 0) ? String.format(Locale.US, "$%.2f", order.getTotal()) : "");
        vh.timeText.setText(order.getFormattedDate());
        // Active orders get green and others the plain icon. A cancelled order is checked last, so
        // its red icon overrides both.
        if (order.getIsActive()) {
            vh.statusIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.status_icon_green));
        } else {
            vh.statusIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.status_icon));
        }
        if (order.getIsCanceled()) {
            vh.statusIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.status_icon_red));
        }
        String text = "";
        Map<String, List<WTROrderedItem>> orderedItems = order.getOrderedItems();
        List<WTROrderedItem> items;
        // The unknown and individual types list only the current user's items. The group types
        // list the current user's items first, then every other user's items.
        switch (checkType) {
            case WTROrderedItemsStore.CHECK_TYPE_UNKNOWN:
            case WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL: {
                // If the current user has no entry, the text stays empty for these check types.
                if (orderedItems.containsKey(userManager.currentUser.getId())) {
                    items = orderedItems.get(userManager.currentUser.getId());
                    if (items.size() > 0) {
                        text = items.get(0).getMenuItemName();
                    } else {
                        break;
                    }
                    for (int i = 1; i < items.size(); i++) {
                        text += ", " + items.get(i).getMenuItemName();
                    }
                    if (text.startsWith(",")) {
                        text = text.substring(2);
                    }
                }

                break;
            }
            case WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED:
            case WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED: {
                if (orderedItems.containsKey(userManager.currentUser.getId())) {
                    items = orderedItems.get(userManager.currentUser.getId());
                    if (items.size() > 0) {
                        text = items.get(0).getMenuItemName();
                    }
                    for (int i = 1; i < items.size(); i++) {
                        text += ", " + items.get(i).getMenuItemName();
                    }
                }
                // Every other user's items are appended with a leading ", ", even when nothing
                // precedes them.
                for (Map.Entry<String, List<WTROrderedItem>> entry : orderedItems.entrySet()) {
                    if (!entry.getKey().equals(userManager.currentUser.getId())) {
                        items = entry.getValue();
                        for (int i = 0; i < items.size(); i++) {
                            text += ", " + items.get(i).getMenuItemName();
                        }
                    }
                }
                // This drops the leading ", " left when the current user had no items. For
                // example, other users' items A and B give ", A, B", which becomes "A, B".
                if (text.startsWith(",")) {
                    text = text.substring(2);
                }
                break;
            }
        }

        //beginning of ellipses test
        final String list = text;
        // Each piece after the first keeps its leading space, so rejoining the pieces with ","
        // restores the original spacing.
        final String[] partsList = list.split(",");
        vh.itemsText.setText(list);
        vh.itemsText.post(new Runnable() {
            @Override
            public void run() {
                if (!list.equals(vh.itemsText.getText().toString())) return;
                int lineCount = vh.itemsText.getLineCount();
                Log.e("list Pre", Integer.toString(lineCount));
				/*assuming that two lines is max*/
                if (lineCount >= 3) {
                    int removed = 0;
                    String finalText = "";
                    // Each pass drops one more trailing item and appends " and more". Empty pieces
                    // are skipped. For example, "Soup, Salad, Tea" becomes "Soup, Salad, and more"
                    // after one pass.
                    while (lineCount >= 3) {
                        removed++;
                        finalText = "";
                        for (int i = 0; i < partsList.length - removed; i++) {
                            if (!partsList[i].isEmpty())
                                finalText += partsList[i] + ",";
                        }
                        finalText += " and more";
                        vh.itemsText.setText(finalText);
                        vh.itemsText.buildLayer();
                        vh.itemsText.buildDrawingCache();
                        lineCount = vh.itemsText.getLineCount();
                        Log.e("list post", Integer.toString(lineCount));
                    }
                }
            }
        });
		/*end of ellipses test*/
    }

    public RecentOrdersAdapter(final RecyclerView mSpeedView) {
        orders = new ArrayList<RecentOrder>();
        userManager = SessionManager.getInstance();
        // Loading more on scroll is wired up only when the view already has a LinearLayoutManager,
        // so the layout manager must be set before this constructor runs.
        if (mSpeedView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) mSpeedView.getLayoutManager();
            mSpeedView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // The isLoading check stops repeated scroll events from firing refresh again
                    // while a load is pending. isLoading is set true even when no listener is
                    // attached.
                    if (!isLoading && itemCount <= (lastVisiblePosition + loadMoreThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.refresh();
                        }
                        isLoading = true;
                    }
                }
            });
        }
    }

    public interface OnOrderClickListener {
        void onOrderClick(RecentOrder order);
    }

    @Override
    public long getItemId(int position) {
        RecentOrder order = orders.get(position);
        // Ids come from the order's hashCode, so orders that hash equally share an id.
        return order.hashCode();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    // Header id: groups orders by year and month of the order date.
    @Override
    public long getHeaderId(int position) {
        Date date = new Date();
        long dateMs = orders.get(position).getOrderedDate();
        if (dateMs != -1) {
            date.setTime(dateMs);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The month from Calendar is zero-based. For example, month index 2 in year Y gives
            // Y*1000 + 20, so every order in that month shares one header. Orders with no date
            // (-1) all share header -1.
            return (calendar.get(Calendar.YEAR) * 1000) + (calendar.get(Calendar.MONTH) * 10);
        }
        return -1;
    }

    // Creates the header view holder.
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.header_recent_orders, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    // Binds the month and year of the order to the header.
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        Date date = new Date();
        long dateMs = orders.get(position).getOrderedDate();
        TextView viewHolder = (TextView) holder.itemView;
        if (dateMs != -1) {
            date.setTime(dateMs);
            // "LLL" gives the standalone short month name in US English. The resource format
            // receives the month first and the year second.
            String month = new SimpleDateFormat("LLL", Locale.US).format(date);
            String year = new SimpleDateFormat("yyyy", Locale.US).format(date);
            viewHolder.setText(String.format(context.getResources().getString(R.string.recent_orders_header), month, year));
        } else {
            // Orders with no date get a blank header.
            viewHolder.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_recent_orders, parent, false);
        RecentOrderViewHolder viewHolder = new RecentOrderViewHolder(view);
        // This is the only place context is assigned.
        this.context = parent.getContext();
        view.setTag(viewHolder);
        return viewHolder;
    }

    final class RecentOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public TextView priceText;
        public TextView timeText;
        public TextView itemsText;
        public View statusIcon;

        public RecentOrderViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.restaurant_name_textview);
            timeText = (TextView) itemView.findViewById(R.id.time_oredered_textview);
            priceText = (TextView) itemView.findViewById(R.id.items_order_price_textview);
            itemsText = (TextView) itemView.findViewById(R.id.items_ordered_textview);
            statusIcon = itemView.findViewById(R.id.status_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // Returns when the row has no adapter position, for example while a removal is
                // still pending in layout.
                if (position == RecyclerView.NO_POSITION) return;
                RecentOrder order = orders.get(position);
                getAdapterPosition();
                listener.onOrderClick(order);
            }
        }
    }
}
