/*
 * Event carrying the single boolean passed in as the location-toggled flag.
 */
package com.alvero.model;

public class LocationToggledEvent {

    public final boolean value;

    public LocationToggledEvent (boolean locationToggled) {
        value = locationToggled;
    }

}
