// Stand-in for the mParticle Android SDK (com.mparticle:android-core). The served SDK only works once started
// with an API key, and then uploads to mParticle's servers; this stand-in is always started and drops events.
package com.mparticle;

import com.mparticle.identity.IdentityApi;

public class MParticle {

    public enum EventType {
        Navigation, Search, Transaction, UserContent, UserPreference, Social, Other
    }

    public enum IdentityType {
        Facebook
    }

    private static final MParticle INSTANCE = new MParticle();

    private final IdentityApi identityApi = new IdentityApi();

    public static MParticle getInstance() {
        return INSTANCE;
    }

    public void logEvent(MPEvent event) {
    }

    public IdentityApi Identity() {
        return identityApi;
    }
}
