package com.alvero.activity;

import android.os.Bundle;

import io.intercom.android.sdk.Intercom;

/**
 * Drawer item "Help & Support": opens the support chat, as the app's other help buttons do.
 */
public class HelpSupportActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intercom.client().displayMessageComposer();
        finish();
    }
}
