/*
 * Event carrying one message string about another user paying the check.
 */
package com.alvero.model;

public class OtherUserPaidCheckEvent {
    public final String message;

    public OtherUserPaidCheckEvent(String msg) {
        this.message = msg;
    }
}
