// Stand-in for Google Places' PlacesOptions: GEO_DATA_API takes no options (see Places).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class PlacesOptions implements Api.ApiOptions.Optional {
}
