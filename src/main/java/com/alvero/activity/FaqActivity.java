package com.alvero.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import com.alvero.R;

/**
 * Shows the FAQ page in a WebView, like the Terms of Use and Privacy Policy pages.
 */
public class FaqActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("FAQ");
        }
        ((WebView) findViewById(R.id.faq_webview)).loadUrl("https://service.example/m/faq");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
