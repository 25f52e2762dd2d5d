package com.alvero.customui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * A TextView in the app's Avenir font, for text views built in code (Calligraphy only sets the
 * font on inflated views).
 */
public class WTRCustomTextViewAvenir extends AppCompatTextView {

    public WTRCustomTextViewAvenir(Context context) {
        this(context, null);
    }

    public WTRCustomTextViewAvenir(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceUtils.load(context.getAssets(), "fonts/AvenirNext-Medium.ttf"));
    }
}
