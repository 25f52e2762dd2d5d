/*
 * Empty marker event type for a login conflict; carries no data.
 */
package com.alvero.model;

public class LogInConflictEvent {

    public LogInConflictEvent() {

    }
}
