package com.alvero.utility;

/**
 * The server could not refresh the login; the request is retried.
 */
public class HttpRefreshResponseException extends Exception {
    public String responseBody = "";

    public HttpRefreshResponseException(String message) {
        super(message);
    }
}
