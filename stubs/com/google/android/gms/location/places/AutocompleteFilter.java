// Stand-in for Google Places' AutocompleteFilter (see Places: the Geocoder look-up does not filter by type,
// so the filter keeps nothing).
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static final int TYPE_FILTER_ADDRESS = 2;
    public static final int TYPE_FILTER_GEOCODE = 1007;

    public static class Builder {

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
