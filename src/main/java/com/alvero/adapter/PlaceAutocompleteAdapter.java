/*
 * Suggests places for text typed into an AutoCompleteTextView. The Filter it returns runs a
 * blocking Places autocomplete request on the filter's worker thread and hands the predictions to
 * publishResults. publishResults swaps them into resultList, which getCount, getItem and getView
 * all read. Bounds and filter are fixed at construction and used for every request.
 */
package com.alvero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the text typed into an AutoCompleteTextView, from the Places API, biased
 * toward the given bounds.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    /**
     * Replaced as a whole by publishResults on each filtering pass. The ArrayAdapter's own item
     * list is never filled; the overridden count and item methods use this list instead.
     */
    private List<AutocompletePrediction> resultList = new ArrayList<>();

    private final GoogleApiClient googleApiClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds,
                                    AutocompleteFilter filter) {
        // The built-in two-line layout gives each row text1 for the place's primary text and text2
        // for its secondary text.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return resultList.get(position);
    }

    public AutocompletePrediction getPrediction(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row; both text views are then overwritten with the
        // prediction's parts.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(null));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<AutocompletePrediction> predictions = new ArrayList<>();
                // A null constraint gives an empty result and skips the network call.
                if (constraint != null) {
                    predictions = getAutocomplete(constraint);
                }
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so swapping the list here keeps the list the adapter
                // reads from being changed during a layout pass.
                resultList = (List<AutocompletePrediction>) results.values;
                // Some results refresh the rows. None marks the old rows as no longer valid, so
                // stale suggestions are not left showing.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Text placed into the input when a suggestion is picked: the prediction's full
                // text, not just its primary part.
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
        };
    }

    /**
     * Runs on the filter's worker thread; an empty list when the look-up fails.
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // Blocks for up to 60 seconds, which is acceptable only on the filter's worker thread. A
        // timeout comes back as a failed status.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, placeFilter)
                .await(60, TimeUnit.SECONDS);
        if (!buffer.getStatus().isSuccess()) {
            // The buffer is released before returning, so a failed result frees its resources as
            // well.
            buffer.release();
            return new ArrayList<>();
        }
        // Copies frozen predictions out and closes the buffer, so the returned items stay usable
        // after the buffer is gone.
        return DataBufferUtils.freezeAndClose(buffer);
    }
}
