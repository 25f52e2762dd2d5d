// Stand-in for the Braze (Appboy) Android SDK's Appboy class (not served on Maven Central), as called by
// braze/BrazeBridge. No Braze service here: the current user and push token are only kept in memory.
package com.appboy;

import android.content.Context;

public class Appboy {

    private static final Appboy INSTANCE = new Appboy();

    private final AppboyUser currentUser = new AppboyUser();
    private String pushToken;

    public static Appboy getInstance(Context context) {
        return INSTANCE;
    }

    public void changeUser(String userId) {
        currentUser.userId = userId;
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    public void registerAppboyPushMessages(String registrationId) {
        pushToken = registrationId;
    }
}
