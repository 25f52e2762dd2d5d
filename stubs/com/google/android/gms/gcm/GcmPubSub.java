// Stand-in for GMS GCM's GcmPubSub (com.google.android.gms:play-services-gcm, not served on Maven Central).
package com.google.android.gms.gcm;

import android.content.Context;

public class GcmPubSub {

    private static final GcmPubSub INSTANCE = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }
}
