/*
 * Empty marker event type for a logged-in notification; carries no data.
 */
package com.alvero.model;

@SuppressWarnings("WeakerAccess")
public class LoggedInEvent {

    public LoggedInEvent() {

    }
}
