package com.alvero.utility;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link RecyclerView} that stops scrolling while {@link #scrollEnabled} is false, so a row can
 * keep a gesture to itself.
 */
public class ScrollLockRecyclerView extends RecyclerView {

    public boolean scrollEnabled = true;

    public ScrollLockRecyclerView(Context context) {
        super(context);
    }

    public ScrollLockRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
