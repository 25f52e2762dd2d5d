/*
 * Shows the privacy policy web page in a WebView with JavaScript enabled. A loading view is shown
 * while the page loads and hidden once it finishes. The back key moves through the WebView's page
 * history before it reaches the host activity.
 */
package com.alvero.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvero.R;

public final class PrivacyPolicyFragment extends BaseFragment {

    private View loadingView;

    public static PrivacyPolicyFragment newInstance() {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        final View rootView =
                inflater.inflate(R.layout.fragment_privacy_policy,
                                 container,
                                 false);
        loadingView = rootView.findViewById(R.id.fragment_privacy_policy_loadingView);
        final WebView webView = (WebView) rootView.findViewById(R.id.privacy_policy_webview);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires on every finished page load, including later navigations. The view is
                // shown only once, below loadUrl, so later loads show no indicator.
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);


            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While history exists, both the key down and key up events are consumed, but
                // going back happens only on up, so one press moves back one page. With no history
                // it returns false and the activity handles Back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl("https://menuly.example/m/privacy-policy");
        // Loading runs asynchronously, so making the view visible after loadUrl still happens
        // before onPageFinished hides it.
        loadingView.setVisibility(View.VISIBLE);

        return rootView;
    }

}
