/*
 * Links a Braze user to this device's push token: registerFcmToken switches the current Braze user
 * to userId, sets that user's email, then registers the token, so changeUser must come first for
 * the email to land on the right user.
 */
package com.alvero.braze;

import com.appboy.Appboy;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BrazeBridge extends ReactContextBaseJavaModule {
  private ReactApplicationContext moduleContext;

  BrazeBridge(ReactApplicationContext reactContext) {
    super(reactContext);
    moduleContext = reactContext;
  }

  @ReactMethod
  public void registerFcmToken(String userId, String userEmail, String token) {
    Appboy.getInstance(moduleContext).changeUser(userId);
    Appboy.getInstance(moduleContext).getCurrentUser().setEmail(userEmail);
    Appboy.getInstance(moduleContext).registerAppboyPushMessages(token);
  }

  @Override
  public String getName() {
    return "BrazeBridge";
  }
}
