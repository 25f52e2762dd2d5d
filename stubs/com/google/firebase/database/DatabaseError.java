// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory stand-in has no network and lets
// anyone read, so it never cancels a listener; the type exists for the listeners' onCancelled and for
// writes that the rules refuse.
package com.google.firebase.database;

public class DatabaseError {

    public static final int PERMISSION_DENIED = -3;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
