// Stand-in for Intercom's Registration (see Intercom).
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

/**
 * withUserAttributes drops attributes, unlike Intercom's.
 */
public class Registration {

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserAttributes(UserAttributes attributes) {
        return this;
    }
}
