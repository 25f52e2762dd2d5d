package com.alvero.utility;

import android.location.Address;

import com.google.android.gms.location.places.Place;

/**
 * Short one-line location labels, such as "123 Main St, Springfield".
 */
public class AddressFormatter {

    /**
     * The street line (the first address line when there is no street) and the city.
     */
    public static String formatAddress(Address address) {
        String street = address.getAddressLine(0);
        if (address.getThoroughfare() != null) {
            street = address.getSubThoroughfare() == null ? address.getThoroughfare() : address.getSubThoroughfare() + " " + address.getThoroughfare();
        }
        return address.getLocality() == null ? street : street + ", " + address.getLocality();
    }

    /**
     * The first two parts of the place's address, the street and the city.
     */
    public static String formatPlace(Place place) {
        String[] parts = place.getAddress().toString().split(", ");
        return parts.length > 1 ? parts[0] + ", " + parts[1] : parts[0];
    }
}
