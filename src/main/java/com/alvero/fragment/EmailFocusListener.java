/*
 * Recolors the registration screen's email underline as focus changes: the medium text color while
 * the email field has focus, and the inset separator gray once it loses focus.
 */
package com.alvero.fragment;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.alvero.R;

final class EmailFocusListener implements View.OnFocusChangeListener {

    final RegisterEmailFragment fragment;

    EmailFocusListener(RegisterEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean isInFocus) {
        if (isInFocus) {
            fragment.emailUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.waitr_medium_text)); //medium
        } else
            fragment.emailUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.waitr_separator_inset_gray));

    }
}
