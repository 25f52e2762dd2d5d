package com.alvero.utility;

import org.json.JSONObject;

/**
 * JSON helpers for request bodies.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** The compact JSON text of the object, as sent in a request body. */
    public static String stringify(JSONObject json) {
        return json.toString();
    }
}
