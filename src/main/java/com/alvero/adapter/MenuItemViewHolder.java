/*
 * Holds the picture and title views of one menu-item row and forwards a tap on the whole row to
 * its listener, which the adapter sets after construction; with no listener set, taps are ignored.
 */
package com.alvero.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.R;

public final class MenuItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener
{
    ImageView imageView;
    TextView titleText;
    MenuItemViewHolderListener listener;

    public MenuItemViewHolder(View itemView)
    {
        super(itemView);
        // The holder is its own click listener, so it can hand itself, and with it its adapter
        // position, to the listener.
        itemView.setOnClickListener(this);
        imageView = (ImageView)itemView.findViewById(R.id.list_item_search_result_menu_item_imageView);
        titleText = (TextView)itemView.findViewById(R.id.list_item_search_result_menu_item_textView);
    }

    @Override
    public void onClick(View view)
    {
        if (listener != null)
        {
            listener.onItemClick(this);
        }
    }

    public interface MenuItemViewHolderListener
    {
        void onItemClick(MenuItemViewHolder itemViewHolder);
    }
}
