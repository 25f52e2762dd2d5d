package com.alvero.utility;

import android.location.Address;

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
}
