/*
 * Builds the about screen: a hidden five-tap animation on the root view, a fixed version label,
 * and a support number from Firebase Remote Config that dials when tapped. The number is set
 * twice: first from values already fetched and activated, then again when a new fetch completes.
 * The tap timeline runs off one Handler on the thread that handled the click. surpriseShown limits
 * it to a single play per fragment instance.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.alvero.R;

public final class AboutFragment extends BaseFragment {
    /**
     * Remote Config key read on creation and again after each fetch completes; both reads use this
     * same key so the two updates agree.
     */
    static String supportNumberKey = "support_800_number";
    TextView bigSurpriseTextView;
    TextView smallSurpriseTextView;
    FirebaseRemoteConfig remoteConfig;
    TextView supportNumberTextView;
    /**
     * Counts root-view taps up to the fifth; counting stops once surpriseShown is set, and nothing
     * here resets it.
     */
    private int tapCount = 0;
    private boolean surpriseShown = false;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
        // Five taps on the screen play the hidden messages once.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!AboutFragment.this.surpriseShown) {
                    AboutFragment.this.tapCount++;
                    if (AboutFragment.this.tapCount == 5) {
                        AboutFragment.this.surpriseShown = true;
                        AboutFragment.this.bigSurpriseTextView.setVisibility(View.VISIBLE);
                        // Each postDelayed offset counts from this click, not from the previous
                        // step: the big text changes at 300, 1000 and 1300 ms and hides at 2100
                        // ms, then the small text shows from 2400 to 2900 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public final void run() {
                                AboutFragment.this.bigSurpriseTextView.setText(R.string.about_it);
                            }
                        }, 300);
                        handler.postDelayed(new Runnable() {
                            public final void run() {
                                AboutFragment.this.bigSurpriseTextView.setText(R.string.about_that);
                            }
                        }, 1000);
                        handler.postDelayed(new Runnable() {
                            public final void run() {
                                AboutFragment.this.bigSurpriseTextView.setText(R.string.about_tickles);
                            }
                        }, 1300);
                        handler.postDelayed(new Runnable() {
                            public final void run() {
                                AboutFragment.this.bigSurpriseTextView.setVisibility(View.INVISIBLE);
                            }
                        }, 2100);
                        handler.postDelayed(new Runnable() {
                            public final void run() {
                                AboutFragment.this.smallSurpriseTextView.setVisibility(View.VISIBLE);
                            }
                        }, 2400);
                        handler.postDelayed(new Runnable() {
                            public final void run() {
                                AboutFragment.this.smallSurpriseTextView.setVisibility(View.INVISIBLE);
                            }
                        }, 2900);
                    }
                }
            }
        });
        this.bigSurpriseTextView = (TextView) inflate.findViewById(R.id.about_bigSurpriseTextView);
        this.smallSurpriseTextView = (TextView) inflate.findViewById(R.id.about_smallSurpriseTextView);
        this.supportNumberTextView = (TextView) inflate.findViewById(R.id.about_support_number);
        this.supportNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // ACTION_DIAL opens the dialer prefilled with the displayed text and does not
                // place the call itself, so whatever string Remote Config supplied becomes the
                // tel: number.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + AboutFragment.this.supportNumberTextView.getText().toString()));
                AboutFragment.this.startActivity(intent);
            }
        });
        ((TextView) inflate.findViewById(R.id.about_version_number)).setText("Version " + "2.3.9" + ".3904");
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.setDeveloperModeEnabled(false);
        this.remoteConfig.setConfigSettings(settingsBuilder.build());
        // Activating before the first read lets values from an earlier fetch show at once instead
        // of waiting for the network.
        this.remoteConfig.activateFetched();
        this.supportNumberTextView.setText(this.remoteConfig.getString(supportNumberKey));
        // With developer mode off the cache expiration is 3600 seconds, so a fetch within an hour
        // of the last one is served from cache; because the listener is bound to the activity, the
        // Tasks API removes it when the activity stops.
        this.remoteConfig.fetch(this.remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AboutFragment.this.remoteConfig.activateFetched();
                }
                // Runs on success and failure alike; after a failed fetch the label is set again
                // from the values currently active.
                AboutFragment.this.supportNumberTextView.setText(AboutFragment.this.remoteConfig.getString(AboutFragment.supportNumberKey));
            }
        });
        return inflate;
    }
}
