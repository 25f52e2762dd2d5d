/*
 * Keeps the FCM token in the default SharedPreferences under "fcmToken". updateToken overwrites
 * it, and getToken returns the stored value or, when none is stored, asks FirebaseInstanceId and
 * saves whatever it returns.
 */
package com.alvero.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class FcmTokenManager {
  private SharedPreferences sharedPreferences;

  public FcmTokenManager(Context context) {
     sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public void updateToken(String newToken) {
    Log.i("FCM", "FCM token updated");
    // apply writes to disk asynchronously, but the in-memory value is visible to getToken at once.
    sharedPreferences.edit().putString("fcmToken", newToken).apply();
  }

  public String getToken() {
    String token = sharedPreferences.getString("fcmToken", null);
    if (token == null) {
      token = FirebaseInstanceId.getInstance().getToken();
      updateToken(token);
    }
    return token;
  }
}
