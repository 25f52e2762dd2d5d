package com.alvero.utility;

/**
 * The server did not answer in time.
 */
public class HttpServerDownException extends Exception {
    public HttpServerDownException() {
        super("The server is not responding.");
    }
}
