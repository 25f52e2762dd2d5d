package com.alvero.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The install attribution sent with a new account as its "attribution_detail". The app holds no
 * attribution source, so the detail is empty.
 */
public class CurrentAttributionHelper {

    private static CurrentAttributionHelper sInstance;

    public static CurrentAttributionHelper getInstance() {

        synchronized (CurrentAttributionHelper.class) {
            if (sInstance == null) {
                sInstance = new CurrentAttributionHelper();
            }
            return sInstance;
        }
    }

    private CurrentAttributionHelper() {}

    public Map<String, String> createAttributionDetail() {
        return new HashMap<>();
    }
}
