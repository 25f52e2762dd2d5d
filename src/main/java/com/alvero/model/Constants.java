package com.alvero.model;

/**
 * Base URLs of the REST APIs. Both are settings (system properties alvero.api.url and
 * alvero.monolith.url), pointing at this machine when not set. Retrofit needs them to end in "/".
 */
public final class Constants {
    public static final String API_BASE_URL_ORDER = System.getProperty("alvero.api.url", "http://127.0.0.1:8089/api/");
    public static final String API_BASE_URL_RETROFIT = System.getProperty("alvero.monolith.url", "http://127.0.0.1:8089/monolith/");
}
