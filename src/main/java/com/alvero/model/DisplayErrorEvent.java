package com.alvero.model;

/**
 * Handled by BaseActivity.onDisplayErrorEvent, which shows mThrowable through ErrorToaster.
 */
public class DisplayErrorEvent {
    public final Throwable mThrowable;

    public DisplayErrorEvent(Throwable throwable) {
        this.mThrowable = throwable;
    }
}
