/*
 * Shows menu items as rows with a picture and a name, and reports which item the user tapped. The
 * adapter makes itself the listener of each row holder it creates, so a tap goes from the holder's
 * onClick to onItemClick here. That method turns the holder's current position back into an item
 * and passes it on. The list is kept by reference, so changes to it must be followed by a notify
 * call.
 */
package com.alvero.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.waitrmenumodel.WTRMenuItem;

import java.util.List;

public final class MenuItemSearchAdapter extends RecyclerView.Adapter implements
        MenuItemViewHolder.MenuItemViewHolderListener
{
    public MenuItemClickListener listener;
    private List<WTRMenuItem> menuItems;

    public MenuItemSearchAdapter(List<WTRMenuItem> menuItems)
    {
        this.menuItems = menuItems;
    }

    @Override
    public int getItemCount()
    {
        return menuItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_result_menu_item, parent, false);
        MenuItemViewHolder viewHolder = new MenuItemViewHolder(itemView);
        // Routes this row's taps back to the adapter, which holds the list that positions index
        // into.
        viewHolder.listener = this;
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final MenuItemViewHolder itemHolder = (MenuItemViewHolder) holder;
        final WTRMenuItem item = menuItems.get(position);
        final String imageUrl = item.imageUrl;
        final String itemName = item.name;

        if (imageUrl == null || imageUrl.equals(""))
        {
            // With no URL, cancel any load still pending from this recycled row's earlier item, so
            // it cannot replace the placeholder.
            Picasso.with(itemHolder.imageView.getContext()).cancelRequest(itemHolder.imageView);
            itemHolder.imageView.setImageResource(R.drawable.photo_placeholder);
        } else
        {
            // Fixed height of 640 px with the width following the aspect ratio; smaller images are
            // not enlarged and the memory cache is skipped.
            Picasso.with(itemHolder.imageView.getContext()).load(imageUrl)
                    .resize(0, 640)
                    .onlyScaleDown().memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.photo_placeholder)
                    .into(itemHolder.imageView, null);
        }

        itemHolder.titleText.setText(itemName);
    }

    public interface MenuItemClickListener
    {
        void onMenuItemClick(WTRMenuItem selectedItem);
    }

    @Override
    public void onItemClick(MenuItemViewHolder itemViewHolder)
    {
        if (listener != null)
        {
            int position = itemViewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
            {
                listener.onMenuItemClick(menuItems.get(position));
            }

        }
    }
}
