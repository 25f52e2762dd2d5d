// Stand-in for Intercom's IntercomPushClient (see Intercom). A message is Intercom's when its "receiver" is
// "intercom_sdk", as the SDK marks its pushes; such pushes and the push token are dropped.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {

    public boolean isIntercomPush(Map<String, String> message) {
        return "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
    }

    public void sendTokenToIntercom(Application application, String token) {
    }
}
