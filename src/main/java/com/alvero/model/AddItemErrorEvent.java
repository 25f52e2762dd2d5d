/*
 * Carries one final message string, set once by the constructor.
 */
package com.alvero.model;

public class AddItemErrorEvent {
    public final String message;

    public AddItemErrorEvent(String message) {
        this.message = message;
    }
}
