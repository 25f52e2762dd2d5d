package com.alvero.model;

import com.alvero.stubserver.StubServer;

/**
 * Robolectric creates this in place of WTRApplication (its "Test" name rule), so the replacement
 * server runs, and its settings are set, before any app class reads them.
 */
public class TestWTRApplication extends WTRApplication {

    @Override
    public void onCreate() {
        StubServer.start();
        super.onCreate();
    }
}
