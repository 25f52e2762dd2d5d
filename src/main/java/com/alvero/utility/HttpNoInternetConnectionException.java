package com.alvero.utility;

/**
 * The server could not be reached.
 */
public class HttpNoInternetConnectionException extends Exception {
    public HttpNoInternetConnectionException() {
        super("No internet connection.");
    }
}
