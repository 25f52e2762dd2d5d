/*
 * Reverse-geocodes a latitude and longitude with google-maps-services and turns each result into
 * an android Address. It fills the address line, the coordinates and the fields of the known
 * address components.
 */
package com.alvero.model;

import android.location.Address;
import android.location.Geocoder;

import com.alvero.utility.GeocodingRequestHandler;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.errors.ApiException;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's part of android.location.Geocoder, which Robolectric answers with no address: getFromLocation asks the
 * replacement geocoder at alvero.geocoding.url, through google-maps-services and the app's GeocodingRequestHandler, as
 * a device asks its platform's geocoder. Registered in robolectric.properties.
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

    /**
     * Built once and shared by every call; requests go out through the app's
     * GeocodingRequestHandler.
     */
    private static final GeoApiContext GEOCODER = new GeoApiContext.Builder(new GeocodingRequestHandler()).apiKey("AIza_local").build();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<>();
        try {
            // await blocks until the reverse-geocoding response arrives, so the method returns
            // with the list complete.
            for (GeocodingResult result : GeocodingApi.reverseGeocode(GEOCODER, new LatLng(latitude, longitude)).await()) {
                // Stops once maxResults addresses are gathered; a maxResults of 0 gives an empty
                // list, because the check runs before the first address is added.
                if (addresses.size() == maxResults) {
                    break;
                }
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, result.formattedAddress);
                address.setLatitude(result.geometry.location.lat);
                address.setLongitude(result.geometry.location.lng);
                for (AddressComponent part : result.addressComponents) {
                    // Only the first type of each component decides its field; a component whose
                    // first type is not one of these is skipped.
                    switch (part.types[0]) {
                        case STREET_NUMBER: address.setSubThoroughfare(part.longName); break;
                        case ROUTE: address.setThoroughfare(part.longName); break;
                        case LOCALITY: address.setLocality(part.longName); break;
                        case ADMINISTRATIVE_AREA_LEVEL_1: address.setAdminArea(part.longName); break;
                        case POSTAL_CODE: address.setPostalCode(part.longName); break;
                        // The country code takes the short name, while the other fields take the
                        // long name.
                        case COUNTRY: address.setCountryCode(part.shortName); break;
                        default: break;
                    }
                }
                addresses.add(address);
            }
        } catch (ApiException | InterruptedException e) {
            // Both failures surface as IOException, the only checked exception Geocoder's method
            // declares.
            throw new IOException(e);
        }
        return addresses;
    }
}
