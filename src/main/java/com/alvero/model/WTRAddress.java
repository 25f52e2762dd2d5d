/*
 * Holds one postal address, built either from a server JSON response or from separate fields, and
 * turns it into several outgoing shapes: a geocoding query string, a request JSON body, a string
 * map and a map for a document store. Coordinates are looked up only when needed: the first call
 * to either coordinate getter geocodes the toString() text through the Google Maps API and stores
 * latitude and longitude together. toMap causes that lookup, while toFirePost only reads whatever
 * coordinates are already stored. Serialization uses the default field-by-field form.
 */
package com.alvero.model;

import android.location.Geocoder;
import android.util.Log;

import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.model.GeocodingResult;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WTRAddress implements Serializable {
    public static final String TAG = "WTRAddress";

    /**
     * Keys for the body built by toJSONRequest; they differ from the response keys below, so the
     * two JSON formats are not interchangeable.
     */
    private static final String REQUEST_ADDRESS1_KEY = "streetAddress1";
    private static final String REQUEST_ADDRESS2_KEY = "streetAddress2";
    private static final String REQUEST_CITY_KEY = "city";
    private static final String REQUEST_STATE_KEY = "state";
    private static final String REQUEST_ZIP_KEY = "zip";
    private static final String REQUEST_LABEL_KEY = "label";

    /**
     * Keys read by the JSON constructor.
     */
    private static final String RESPONSE_ADDRESS1_KEY = "address_1";
    private static final String RESPONSE_ADDRESS2_KEY = "address_2";
    private static final String RESPONSE_CITY_KEY = "city_town";
    private static final String RESPONSE_COUNTRY_KEY = "country";
    private static final String RESPONSE_LABEL_KEY = "label";
    private static final String RESPONSE_STATE_KEY = "state_province";
    private static final String RESPONSE_ZIP_KEY = "postal_code";
    private static final String RESPONSE_ID_KEY = "address_id";

    /**
     * A fixed value keeps earlier serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 4100316496169421485L;

    /**
     * Static, so there is one client for the whole class and it is never serialized with an
     * instance.
     */
    private static final GeoApiContext GEO_API_CONTEXT = new GeoApiContext.Builder().apiKey("YOUR_MAPS_API_KEY").build();

    private String address, address2, city, state, zip;
    public String id;
    /**
     * Both stay 0.0 until a geocode succeeds and fills them together.
     */
    private double latitude, longitude;
    private String country;
    /**
     * Set only after a geocode returns at least one result, so a successful lookup is not
     * repeated.
     */
    public boolean hasLatLng;
    public String label;

    /**
     * A missing key yields an empty string, or "No Label" for the label.
     */
    public WTRAddress(JSONObject jsonObj, Geocoder g) {
        city = jsonObj.optString(RESPONSE_CITY_KEY, "");
        state = jsonObj.optString(RESPONSE_STATE_KEY, "");
        zip = jsonObj.optString(RESPONSE_ZIP_KEY, "");
        address = jsonObj.optString(RESPONSE_ADDRESS1_KEY, "");
        label = jsonObj.optString(RESPONSE_LABEL_KEY, "No Label");
        address2 = jsonObj.optString(RESPONSE_ADDRESS2_KEY, "");
        country = jsonObj.optString(RESPONSE_COUNTRY_KEY, "");
        id = jsonObj.optString(RESPONSE_ID_KEY, "");
        // Coordinates are resolved lazily through the Maps geocoding API
        hasLatLng = false;
    }

    /**
     * Leaves id and country null; hasLatLng starts false, so the first coordinate getter geocodes.
     */
    public WTRAddress(String address, String address2, String city, String state, String zip, String label) {
        this.address = address;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.label = label;
    }

    /**
     * Blocks the calling thread on await() until the response arrives, then takes the first
     * result. With no results or an exception, it returns the stored value (0.0 if never set), and
     * a later call tries again.
     */
    public double getLatitude() {
        if (!hasLatLng) {
            try {
                // When both street lines are empty, toString gives "INVALID ADDRESS", and that
                // text is what gets geocoded.
                GeocodingResult[] results = GeocodingApi.geocode(GEO_API_CONTEXT, toString()).await();
                if (results != null && results.length > 0) {
                    this.latitude = results[0].geometry.location.lat;
                    this.longitude = results[0].geometry.location.lng;
                    Log.v(TAG, "Address <ID:" + id + "> geocoded: latitude=" + latitude + " longitude=" + longitude);
                    hasLatLng = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Maps API Geocoding request failed: " + e.getLocalizedMessage());
                e.printStackTrace();
                hasLatLng = false;
            }
        }
        return latitude;
    }

    /**
     * Runs the same lookup as getLatitude; whichever runs first fills both fields.
     */
    public double getLongitude() {
        if (!hasLatLng) {
            try {
                GeocodingResult[] results = GeocodingApi.geocode(GEO_API_CONTEXT, toString()).await();
                if (results != null && results.length > 0) {
                    this.latitude = results[0].geometry.location.lat;
                    this.longitude = results[0].geometry.location.lng;
                    Log.v(TAG, "Address <ID:" + id + "> geocoded: latitude=" + latitude + " longitude=" + longitude);
                    hasLatLng = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Maps API Geocoding request failed: " + e.getLocalizedMessage());
                e.printStackTrace();
                hasLatLng = false;
            }
        }
        return longitude;
    }

    /**
     * Does not geocode, so coordinates are 0.0 unless a getter succeeded earlier; id and country
     * may be null here.
     */
    public HashMap<String, Object> toFirePost() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("address_id", id);
        result.put("city", city);
        result.put("country", country);
        result.put("label", label);
        result.put("latitude", latitude);
        result.put("longitude", longitude);
        result.put("state", state);
        result.put("street_address_1", address);
        result.put("street_address_2", address2);
        result.put("zip", zip);
        return result;
    }

    public Map<String, String> toMap() {
        Map<String, String> addressObj = new HashMap<>();
        addressObj.put("line_1", address);
        addressObj.put("line_2", address2);
        addressObj.put("city", city);
        addressObj.put("state", state);
        addressObj.put("zip", zip);
        // The return value is ignored; the call only fills the fields, so getLongitude can then
        // return the stored value without a second request.
        getLatitude();
        double lng = getLongitude();
        // Locale.US forces a dot separator: 40.7128 becomes "40.712800".
        addressObj.put("latitude", String.format(Locale.US, "%.6f", latitude));
        addressObj.put("longitude", String.format(Locale.US, "%.6f", lng));

        return addressObj;
    }

    @Override
    public String toString() {
        // Line 1\nCity, State Zip:
        if (address != null && address2 != null && !address.equals("") && !address2.equals(""))
            return address + "\n" + address2 + "\n" + city + ", " + state + " " + zip;
        // Example: "12 Elm St", an empty second line, "Springfield", "IL", "62701" gives "12 Elm
        // St\nSpringfield, IL 62701"; city, state and zip are not checked, so a null prints as
        // "null".
        if (address != null && !address.equals(""))
            return address + "\n" + city + ", " + state + " " + zip;
        if (address2 != null && !address2.equals(""))
            return address2 + "\n" + city + ", " + state + " " + zip;
        return "INVALID ADDRESS";
    }

    /**
     * In org.json, putting a null value removes the key, so null fields are left out of the body.
     */
    public JSONObject toJSONRequest() throws JSONException {
        JSONObject addressObj = new JSONObject();
        addressObj.put(REQUEST_ADDRESS1_KEY, address);
        addressObj.put(REQUEST_ADDRESS2_KEY, address2);
        addressObj.put(REQUEST_CITY_KEY, city);
        addressObj.put(REQUEST_STATE_KEY, state);
        addressObj.put(REQUEST_ZIP_KEY, zip);
        addressObj.put(REQUEST_LABEL_KEY, label);
        return addressObj;
    }

    /**
     * Writes every non-static, non-transient field, including the stored coordinates and
     * hasLatLng, so a restored copy that was already geocoded does not ask again.
     */
    private void writeObject(ObjectOutputStream o) throws IOException {
        o.defaultWriteObject();
    }

    private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
        o.defaultReadObject();
    }

    /**
     * Runs when the stream holds no data for this class; throwing rejects the object instead of
     * leaving every field at its default.
     */
    private void readObjectNoData() throws InvalidObjectException {
        throw new InvalidObjectException("Stream data required");
    }
}
