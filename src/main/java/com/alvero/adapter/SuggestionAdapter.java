/*
 * Shows search suggestion text in a RecyclerView and passes the tapped suggestion to listener. The
 * listener and the list are public fields read at bind and tap time. A tap is dropped when no
 * listener is set or the row has no current position.
 */
package com.alvero.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.model.searchModels.SearchSuggestion;

import java.util.List;

public final class SuggestionAdapter extends RecyclerView.Adapter {
    public SuggestionClickListener listener;
    /**
     * Read by position; after replacing it, a notify call on the adapter is needed to redraw.
     */
    public List<SearchSuggestion> suggestions;

    public SuggestionAdapter(List<SearchSuggestion> suggestions) {this.suggestions = suggestions;}

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_item_suggestion, viewGroup, false);
        @SuppressWarnings("UnnecessaryLocalVariable") SuggestionViewHolder viewHolder = new SuggestionViewHolder(v);

        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) viewHolder;
        SearchSuggestion suggestion = this.suggestions.get(i);
        // A null suggestion or null text leaves the text view untouched.
        if (suggestion != null && suggestion.getSuggestion() != null) {
            suggestionViewHolder.text.setText(suggestion.getSuggestion());
        }
    }

    @Override
    public final long getItemId(int i) { return this.suggestions.get(i).hashCode(); }

    @Override
    public final int getItemCount() { return this.suggestions.size(); }

    public interface SuggestionClickListener {
        void onSuggestionSelected(SearchSuggestion suggestion);
    }

    final class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.list_item_item_name_TextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // NO_POSITION marks a row being removed or not yet laid out, whose position can't
            // index the list.
            if (listener != null && this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onSuggestionSelected(suggestions.get(this.getAdapterPosition()));
            }
        }
    }
}
