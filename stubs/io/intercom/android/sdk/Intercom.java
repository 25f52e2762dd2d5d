// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk-base; the versions on Maven Central
// need androidx). Intercom is an outside messaging service: nothing is sent and no messenger is shown.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final Intercom INSTANCE = new Intercom();

    public static Intercom client() {
        return INSTANCE;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void displayMessageComposer() {
    }
}
