/*
 * Callback contract for API results, delivered as a status code or JSON object with JSON
 * parameters, for bundles and bitmaps, plus a Context.
 */
package com.alvero.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public interface WTRListener {
    public void onAPIConnected();

    public void onCallbackAPI(int connectionStatusCode, JSONArray params, Bundle tag);
    public void onCallbackAPISecure(JSONObject connectionStatus, JSONArray params);
    public void onCallBack(Bundle bundle);

    public void onCallbackBitmap(Bundle tag, Bitmap bitmap);

    public Context getContext();
}
