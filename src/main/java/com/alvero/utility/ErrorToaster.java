/*
 * Shows a Throwable as a long toast in the given context, through one shared instance.
 */
package com.alvero.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a failed request's message to the user as a toast.
 */
public class ErrorToaster {

    private static final ErrorToaster INSTANCE = new ErrorToaster();

    public static ErrorToaster getInstance() {
        return INSTANCE;
    }

    public void showError(Context context, Throwable e) {
        String message = e.getMessage();
        // A null or empty message falls back to a generic retry prompt, so the toast is never
        // blank.
        if (message == null || message.isEmpty()) {
            message = "Something went wrong. Please try again.";
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
