package com.alvero.utility;

/**
 * A reply with an error status. errorMessage holds the server's error code when its body had one,
 * responseBody the server's debug text.
 */
public class HttpResponseException extends Exception {
    public String errorMessage;
    public String responseBody = "";

    public HttpResponseException(String message) {
        super(message);
    }
}
