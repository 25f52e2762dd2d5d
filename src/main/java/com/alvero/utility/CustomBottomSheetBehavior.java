/*
 * Puts the sheet's touch and nested-scroll handling behind one public flag. While draggingEnabled
 * is false, each override returns false before the superclass sees the event, so the sheet does
 * not intercept touches or start nested scrolls.
 */
package com.alvero.utility;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link BottomSheetBehavior} whose dragging can be switched off, e.g. while a swipe button
 * inside the sheet takes the touches.
 */
public class CustomBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public boolean draggingEnabled = true;

    public CustomBottomSheetBehavior() {
        super();
    }

    /**
     * This two-argument constructor lets the behavior be inflated from a layout attribute, as
     * CoordinatorLayout does for app:layout_behavior.
     */
    public CustomBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // The && short-circuits, so with dragging off the superclass never sees the event.
        return draggingEnabled && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return draggingEnabled && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
                                       View target, int axes, int type) {
        // Returning false here keeps scrolling children inside the sheet from dragging it too.
        return draggingEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
