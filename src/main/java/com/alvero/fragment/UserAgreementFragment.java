/*
 * Shows the terms page in a WebView, with optional reject and agree buttons below it. newInstance
 * stores a return-to code and the buttons flag in the arguments, and onCreate reads them back. A
 * loading view covers the page until it finishes loading. The back key walks back through the page
 * history before it leaves the screen.
 */
package com.alvero.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alvero.R;

public final class UserAgreementFragment extends BaseFragment {
  private boolean showButtons = false;

  private int accountCreatedReturnTo = 00;

  private View loadingView;

  /**
   * This factory is needed to get the buttons, because a fragment created without arguments keeps
   * showButtons false.
   */
  public static UserAgreementFragment newInstance(int returnTo, boolean showButtons) {
    UserAgreementFragment fragment = new UserAgreementFragment();
    Bundle args = new Bundle();
    args.putBoolean("com.alvero.fragments.user_agreement_fragment.show_buttons", showButtons);
    args.putInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to", returnTo);
    fragment.setArguments(args);

    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();

    // Without arguments the field defaults stay; with arguments, a missing key reads as 0 or
    // false.
    if (args != null) {
      accountCreatedReturnTo = args.getInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to");
      showButtons = args.getBoolean("com.alvero.fragments.user_agreement_fragment.show_buttons");
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View fragView = inflater.inflate(R.layout.fragment_user_agreement, container, false);
    loadingView = fragView.findViewById(R.id.fragment_user_agreement_loadingView);
    final WebView webView = (WebView) fragView.findViewById(R.id.user_agreement_webview);
    webView.getSettings().setJavaScriptEnabled(true);

    webView.setWebViewClient(new WebViewClient() {
      @Override public void onPageFinished(WebView view, String url) {
        loadingView.setVisibility(View.GONE);
      }

    });

    webView.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
      }

    });

    // Back goes through the page history while there is any. Both key events are consumed, and
    // only the up event navigates.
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

    webView.loadUrl("https://service.example/m/terms");
    // Shown after the load starts, and hidden again in onPageFinished above.
    loadingView.setVisibility(View.VISIBLE);

    View buttonsView = fragView.findViewById(R.id.fragment_user_agreement_buttonsView);

    if (showButtons) {
      Button rejectButton = (Button) fragView.findViewById(R.id.fragment_user_agreement_rejectButton);
      Button agreeButton = (Button) fragView.findViewById(R.id.fragment_user_agreement_agreeButton);

      rejectButton.setOnClickListener(new View.OnClickListener() {
        // Reject closes the whole host activity.
        @Override public void onClick(View v) {
          getActivity().finish();
        }
      });

      agreeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
        }
      });
    } else {
      // INVISIBLE hides the buttons but keeps their space in the layout, unlike GONE.
      buttonsView.setVisibility(View.INVISIBLE);
    }

    return fragView;
  }
}
