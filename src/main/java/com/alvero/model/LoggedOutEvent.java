/*
 * Empty marker event type for a logged-out notification; carries no data.
 */
package com.alvero.model;

public class LoggedOutEvent {
    public LoggedOutEvent() {}
}
