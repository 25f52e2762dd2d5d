/*
 * Empty marker event for a location broadcast; it carries no data.
 */
package com.alvero.model;

@SuppressWarnings("WeakerAccess")
public class LocationBroadcastEvent {

    public LocationBroadcastEvent() {

    }
}
