/*
 * Switches the password field between visible and masked text when the show-password checkbox
 * changes, while keeping the custom font and the cursor position.
 */
package com.alvero.fragment;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.CompoundButton;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

final class ChangeBirthdayShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeBirthdayFragment fragment;

    ChangeBirthdayShowPasswordListener(ChangeBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Saved first because replacing the text below moves the cursor.
        int selectionStart = this.fragment.passwordInput.getSelectionStart();
        if (isChecked) {
            this.fragment.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            this.fragment.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // changing the input type resets the font, so re-apply it
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(this.fragment.getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf"));
        // Rebuilds the whole text under one typeface span. INCLUSIVE_EXCLUSIVE extends the span to
        // text inserted at its start but not to text inserted at its end.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(this.fragment.passwordInput.getText().toString());
        builder.setSpan(typefaceSpan, 0, this.fragment.passwordInput.getText().toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Setting the text fires the fragment's text watcher, so the save button state is
        // re-checked.
        this.fragment.passwordInput.setText(builder, TextView.BufferType.SPANNABLE);
        // Restores the saved cursor position.
        this.fragment.passwordInput.setSelection(selectionStart);
    }
}
