// Stand-in for the Braze (Appboy) Android SDK's AppboyUser (not served on Maven Central), as called by
// braze/BrazeBridge: the user's attributes are kept in memory.
package com.appboy;

public class AppboyUser {

    String userId;
    private String email;

    public boolean setEmail(String email) {
        this.email = email;
        return true;
    }
}
