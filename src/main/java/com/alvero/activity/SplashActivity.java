/*
 * Touches the SessionManager singleton at launch, then starts MainActivity and finishes, so the
 * splash screen leaves the back stack.
 */
package com.alvero.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alvero.service.retrofit.usersapi.SessionManager;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }
}
