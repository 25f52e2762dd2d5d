package com.alvero.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvero.R;

/**
 * Tells how card details are handled, opened from the link under the add card form.
 */
public final class SecurityInfoFragment extends BaseFragment {

    public static SecurityInfoFragment newInstance() {
        return new SecurityInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_security_info, container, false);
    }
}
