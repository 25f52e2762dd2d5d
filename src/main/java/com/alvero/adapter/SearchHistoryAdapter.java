/*
 * Shows the keyword of each UserSearch in a list row and passes the tapped search to listener.
 * Holders are built from list_item_search_history and tagged on their view, and a bind only sets
 * the row's text.
 */
package com.alvero.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.model.UserSearch;

import java.util.List;

public final class SearchHistoryAdapter extends RecyclerView.Adapter
{
	/**
	 * The caller's list is held as given and read by position in bind and click.
	 */
	public List<UserSearch> searches;
	public OnSearchHistoryClickListener listener;

	public SearchHistoryAdapter(List<UserSearch> restaurants)
	{
		this.searches = restaurants;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the entry's hashCode widened to long.
		return searches.get(position).hashCode();
	}

	@Override
	public int getItemCount()
	{
		return searches.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_history, parent, false);
		SearchHistoryViewHolder vh = new SearchHistoryViewHolder(view);

		view.setTag(vh);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		SearchHistoryAdapter.SearchHistoryViewHolder vh = (SearchHistoryAdapter.SearchHistoryViewHolder) holder;
		final UserSearch model = searches.get(position);

		// A null entry or null keyword clears the text.
		if (model != null && model.getKeyword() != null)
		{
			vh.keywordText.setText(model.getKeyword());
		}
		else
		{
			vh.keywordText.setText(null);
		}
	}

	public interface OnSearchHistoryClickListener
	{
		void onSearchSelected(UserSearch restaurant);
	}

	final class SearchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public TextView keywordText;

		public SearchHistoryViewHolder(View view)
		{
			super(view);
			keywordText = view.findViewById(R.id.list_item_search_history_value);

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// The position is read once and reused for the lookup. Taps are dropped when no
			// listener is set or the row has no adapter position.
			int position = getAdapterPosition();
			if (listener != null && position != RecyclerView.NO_POSITION)
			{
				listener.onSearchSelected(searches.get(position));
			}
		}
	}
}
