package com.alvero.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvero.R;

/**
 * A track with a thumb that is dragged from start to end to confirm. Reaching the end reports
 * true to the state listener; letting go earlier slides the thumb back and reports false.
 */
public class SwipeButton extends FrameLayout {

    private final ImageView thumb;
    private BooleanCallback stateListener;
    private boolean active;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        thumb = new ImageView(context);
        thumb.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.swipe_button_thumb));
        addView(thumb, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setOnStateChangeListener(BooleanCallback stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Takes the touches of this button; the sheet behind it stops dragging while the thumb moves.
     */
    public void setNewTouchListener(final CustomBottomSheetBehavior sheetBehavior) {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isEnabled() || active) {
                    return false;
                }
                float end = getWidth() - thumb.getWidth();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (sheetBehavior != null) {
                            sheetBehavior.draggingEnabled = false;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        thumb.setTranslationX(Math.max(0, Math.min(end, event.getX() - thumb.getWidth() / 2f)));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (sheetBehavior != null) {
                            sheetBehavior.draggingEnabled = true;
                        }
                        active = end > 0 && thumb.getTranslationX() >= end * 0.9f;
                        thumb.animate().translationX(active ? end : 0).setDuration(150).start();
                        if (stateListener != null) {
                            stateListener.onResult(active);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Enabling the button again (e.g. after a failed submission) puts the thumb back at the start.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled && active) {
            active = false;
            thumb.setTranslationX(0);
        }
    }
}
