/*
 * Shows a hiring page in a WebView with JavaScript turned on and exposes a native bridge named
 * "Android" to that page. A loading view covers the page from the load request until a page
 * finishes loading. Page script can call hello on the bridge to open a modal. The modal's OK
 * button, handled by DriverDialogOkListener, returns to the restaurant list.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alvero.R;

public final class BecomeADriverFragment extends BaseFragment {
  private View loadingView;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View fragView = inflater.inflate(R.layout.fragment_become_a_driver, container, false);
    loadingView = fragView.findViewById(R.id.fragment_become_a_driver_loadingView);
    final WebView webView = (WebView) fragView.findViewById(R.id.become_a_driver_webview);
    webView.getSettings().setJavaScriptEnabled(true);

    webView.setWebViewClient(new DriverWebViewClient());
    webView.setWebChromeClient(new AlertWebChromeClient());

    // The back key steps back through the WebView's history while it has any. Both the down and
    // the up event are consumed, but only the up event navigates, so one press goes back one page.
    // With no history, the key falls through to the activity.
    webView.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            webView.goBack();
          }
          return true;
        }
        return false;
      }
    });

    // Script in the loaded page can reach the annotated methods of DriverJsBridge as
    // window.Android.
    webView.addJavascriptInterface(new DriverJsBridge(getActivity()), "Android");
    webView.loadUrl("https://service.example/careers/jobs?team=Operations");
    loadingView.setVisibility(View.VISIBLE);
    return fragView;
  }

  final class AlertWebChromeClient extends WebChromeClient {
    /**
     * Alerts from the page are written to the log and confirmed at once, so no native alert dialog
     * appears.
     */
    @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      Log.d("LogTag", message);
      result.confirm();
      return true;
    }
  }

  final class DriverWebViewClient extends WebViewClient {
    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Returning false makes the WebView load every link itself instead of handing it to another
      // app.
      return false;
    }

    @Override public void onPageFinished(WebView view, String url) {
      loadingView.setVisibility(View.GONE);
      // Loads a javascript: URL that declares a testHello function calling the bridge's hello.
      view.loadUrl("javascript:"
          + "function testHello()"
          + "{"
          + "return Android.hello('HAI');"
          + " testHello();"
          + "}");
    }
  }

  public final class DriverJsBridge {
    Activity hostActivity;

    public DriverJsBridge(Activity activity) {
      hostActivity = activity;
    }

    @JavascriptInterface public void hello(final String string) {
      // Page script calls in on the WebView's bridge thread; the dialog is built on the main thread.
      if (Looper.myLooper() != Looper.getMainLooper()) {
        hostActivity.runOnUiThread(() -> hello(string));
        return;
      }
      // Skips the dialog if the fragment is no longer attached, since getActivity and getResources
      // need a host.
      if (isAdded()) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View view =
            getActivity().getLayoutInflater().inflate(R.layout.modal_become_a_driver, null);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();
        Button button = (Button) view.findViewById(R.id.driver_okay);
        button.setOnClickListener(new DriverDialogOkListener(BecomeADriverFragment.this, dialog));
        dialog.show();
        if (dialog.getWindow() != null) {
          //Set the width of the dialog to 85% the width of the screen
          double screenWidth = getResources().getDisplayMetrics().widthPixels;
          // For example, a 1080-pixel-wide screen gives a 918-pixel-wide dialog, and the height
          // wraps the content.
          dialog.getWindow().setLayout((int) (screenWidth * .85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
      }
    }
  }


}
