package com.alvero.utility;

/**
 * A request that failed for a reason other than the network.
 */
public class HttpGeneralErrorException extends Exception {
    public HttpGeneralErrorException(Throwable cause) {
        super(cause);
    }
}
